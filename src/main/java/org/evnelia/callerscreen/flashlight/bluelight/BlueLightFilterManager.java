/*
 * Draws a non-touchable full-screen tint window over other apps and plays animated windows when it
 * is switched on or off. The on/off flag lives in preferences; updateBlueLightFilter reads it and
 * either attaches the tint, removes it at once, or hands off to the showDismissView fade-out.
 * Switching on fades the tint in while a toolbar window spins an icon and sweeps a scan line for 3
 * s, then shows an ad panel; switching off mirrors this on a dismiss window. Intensity and color
 * preferences become view and background alpha, and bus events can restyle or re-show the tint.
 */
package org.evnelia.callerscreen.flashlight.bluelight;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.ads.loader.AdLoader;
import com.garletia.ads.loader.AdSource;
import com.garletia.zzzz.broadcast.events.DismissEvent;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.lockscreen.device.CountryUtil;
import com.garletia.lockscreen.device.EventLogger;
import com.garletia.lockscreen.device.ScreenUtils;

import event.EventBus;

import java.util.ArrayList;

import org.evnelia.callerscreen.flashlight.ApplicationEx;
import org.evnelia.callerscreen.flashlight.camera.ToolStatusEvent;
import org.evnelia.callerscreen.flashlight.ui.MainActivity;

/**
 * A single eagerly built instance owns every window view; its methods create and change Android
 * views, so they belong on the thread that created them.
 */
public class BlueLightFilterManager {

    /**
     * Created during class initialisation, so the constructor's bus registration and initial
     * overlay check run the first time the class is used.
     */
    public static BlueLightFilterManager instance = new BlueLightFilterManager();
    /**
     * Window shown while the filter is switched off with animation; both this and the toolbar
     * window are removed before either is shown again, so earlier ones do not stack.
     */
    private RelativeLayout dismissView;
    /**
     * Full-screen tint view, created lazily by updateBlueLightFilter and kept for reuse after
     * removal; null until the filter is first enabled.
     */
    private View blueLightView;
    private WindowManager windowManager;
    /**
     * Parameters last used to attach blueLightView; the dismiss and toolbar windows build their
     * own.
     */
    private LayoutParams layoutParams;
    /**
     * Window shown while the filter is switched on with animation; it holds the intensity slider
     * and the ad panel.
     */
    private RelativeLayout toolbarView;

    private LayoutInflater layoutInflater;

    /**
     * Registers with the bus only once, so the onEventMainThread handlers receive events. It then
     * fetches the window and inflater services and applies the saved flag without animation. Both
     * services must be set before that call, which adds or removes windows; if the flag is off and
     * no view exists yet, the call changes nothing.
     */
    private BlueLightFilterManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        windowManager = (WindowManager) ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) ApplicationEx.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        updateBlueLightFilter(false);
    }


    /**
     * Plays the switch-off sequence. The tint fades out over 3 s while a dismiss window spins an
     * icon and sweeps a scan line; then the icon shrinks, the header shows and the ad panel fades
     * in. Called from updateBlueLightFilter once the flag is already off; it animates
     * blueLightView, so that view must exist.
     */
    private void showDismissView() {
        CountryUtil.safeRemoveView(windowManager, dismissView);
        CountryUtil.safeRemoveView(windowManager, toolbarView);

        // Uses the same mapping as updateBlueLightFilterView, so the fade starts from the current
        // alpha: intensity 25 gives (int)12.5 + 40 = 52, so the alpha goes from 0.52 down to 0.
        int alphaProgress = (int) (Preferences.getInt("blue_light_filter", 25) *0.5f)+40;
        ValueAnimator dimAnimator = ValueAnimator.ofFloat(alphaProgress / 100f, 0f);
        dimAnimator.setDuration(3000);
        dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                blueLightView.setAlpha((float) animation.getAnimatedValue());
            }
        });
        dimAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // re-enabled while fading out: keep the tint
                if (BlueLightFilterUtils.isBlueLightFilterEnabled()) {
                    updateBlueLightFilterView();
                } else {
                    // The view is removed directly, so unlike removeBlueLightFilter no
                    // ToolStatusEvent is posted here.
                    CountryUtil.safeRemoveView(windowManager, blueLightView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        dimAnimator.start();

        dismissView = (RelativeLayout)
                layoutInflater.inflate(R.layout.layout_bluelightfilter_dismiss, null);

        // Ad panel inside the dismiss window; each ad is laid out from the popup layout with a 48
        // dp width margin.
        final AdLoader adLoader = new AdLoader(dismissView, new AdLoader.AdListener() {
            @Override
            public int getLayoutResId() {
                return R.layout.layout_facebook_popup;
            }

            @Override
            public int getWidthMargin() {
                return ScreenUtils.dp2Px(48);
            }

        });
        ArrayList<AdSource> ads = new ArrayList<>();
        ads.add(new AdSource("facebook", "YOUR_FACEBOOK_PLACEMENT_ID"));
        ads.add(new AdSource("admob", "YOUR_ADMOB_AD_UNIT_ID"));
        // replace with the Baidu ad placement id
        ads.add(new AdSource("baidu", Integer.valueOf(0)));
        adLoader.setAds(ads);
        EventLogger.logParamsEventForce("广告","蓝光关闭");

        // This local shadows the field. Unlike the tint, this window omits FLAG_NOT_FOCUSABLE and
        // FLAG_NOT_TOUCHABLE, so its taps are handled.
        LayoutParams layoutParams = null;
        try {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.TYPE_PHONE,
                    LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.RGBA_8888);
            layoutParams.gravity = Gravity.TOP;
            windowManager.addView(dismissView,layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            // If the window cannot be added, the method stops here: no ads load and no icon or
            // scan animation starts, but the tint fade already started keeps running.
            return;
        }

        // Ads begin loading only after the dismiss window is attached.
        adLoader.startLoading();

        final ImageView iconView = (ImageView) dismissView.findViewById(R.id.iv_bluelightfilter_icon);
        // 1080 degrees is three full turns about the icon's centre, run over the same 3 s as the
        // tint fade.
        RotateAnimation iconRotateAnimation = new RotateAnimation(0, 1080,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        iconRotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        iconRotateAnimation.setDuration(3000);
        iconRotateAnimation.setFillAfter(true);
        iconView.setAnimation(iconRotateAnimation);

        final View scanView = dismissView.findViewById(R.id.iv_bluelightfilter_scan);
        final TextView adjustingText = (TextView) dismissView.findViewById(R.id.tv_adjusting);
        // Keyframes move the scan view 300 px up, back, 300 px down and back, 375 ms per leg. One
        // repeat makes two passes, 3 s in all, so the sweep ends together with the rotation.
        ValueAnimator scanAnimator = ValueAnimator.ofInt(0,-300,0,300,0);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.setRepeatCount(1);
        scanAnimator.setDuration(1500);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                scanView.setTranslationY(value);
            }
        });
        scanAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                scanView.setVisibility(View.VISIBLE);
                scanView.setAlpha(1.0f);
            }

            // After both passes the scan line is hidden, the off text is shown, and the icon group
            // shrinks to nothing in 300 ms.
            @Override
            public void onAnimationEnd(Animator animation) {
                scanView.setVisibility(View.GONE);
                adjustingText.setText(R.string.filter_off);
                final View iconLayout = dismissView.findViewById(R.id.layout_icon);
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f,0.0f);
                valueAnimator.setDuration(300);
                valueAnimator.setInterpolator(new AccelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        iconLayout.setScaleX((float)animation.getAnimatedValue());
                        iconLayout.setScaleY((float)animation.getAnimatedValue());
                    }
                });
                valueAnimator.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    // The header and ad panel appear only once the icon has fully shrunk.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        iconLayout.setVisibility(View.GONE);
                        adjustingText.setVisibility(View.GONE);
                        dismissView.findViewById(R.id.layout_head).setVisibility(View.VISIBLE);
                        showDismissAdvertisementPopup(dismissView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                valueAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            // Fires once, between the two passes. The scan view then fades over 1.5 s after a 300
            // ms delay, and fillAfter keeps it transparent.
            @Override
            public void onAnimationRepeat(Animator animation) {
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(1500);
                fadeOut.setStartOffset(300);
                fadeOut.setFillAfter(true);
                scanView.startAnimation(fadeOut);
            }
        });
        scanAnimator.start();
    }

    /**
     * Shows the close icon and the ad container and fades the ad panel in over 500 ms. Taps are
     * wired only after the fade ends, so a tap during the fade does not close the window.
     */
    private void showDismissAdvertisementPopup(final RelativeLayout dismissView) {
        Log.d("filter","tryShowDismissAdvertisementPopup");
        final LinearLayout layoutAd = (LinearLayout) dismissView.findViewById(R.id.layout_advertisement);
        dismissView.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
        ValueAnimator adAnimator = ValueAnimator.ofFloat(0, 1.0f);
        adAnimator.setDuration(500);
        layoutAd.setVisibility(View.VISIBLE);
        dismissView.findViewById(R.id.layout_ad_root).setVisibility(View.VISIBLE);
        adAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutAd.setAlpha((float) animation.getAnimatedValue());
            }
        });
        adAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // An empty click listener makes the ad area clickable, so taps on it are consumed
                // by that view.
                dismissView.findViewById(R.id.layout_advertisement).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // A tap on the canvas fades the whole dismiss window out and removes it. Clearing
                // the listener stops a second tap from starting another fade.
                dismissView.findViewById(R.id.layout_canvas).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideAdvertisementPopup(dismissView);
                        dismissView.findViewById(R.id.layout_canvas).setOnClickListener(null);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        adAnimator.setInterpolator(new AccelerateInterpolator());
        adAnimator.start();
    }



    // Applies the screen-dim preference as the alpha of the given color.
    private static int getBlueLightColor(int color) {
        // Screen-dim 25 gives (int)12.5 + 40 = 52, so the alpha is 52 × 255 / 100 = 132.6,
        // truncated to 132. A preference of 0 gives 102, and 80 gives 204.
        int alphaProgress = (int) (Preferences.getInt("blue_light_filter_screen_dim", 25) *0.5f)+40;
        return Color.argb((int) (alphaProgress*255f/100), Color.red(color), Color.green(color), Color.blue(color));
    }


    /**
     * Toolbar version of the ad reveal, with the same 500 ms fade and deferred tap wiring, plus a
     * settings icon that opens the main screen.
     */
    private void showToolbarAdvertisementPopup(final RelativeLayout layout) {
        final LinearLayout layoutAd = (LinearLayout) layout.findViewById(R.id.layout_advertisement);
        final ValueAnimator adAnimator = ValueAnimator.ofFloat(0, 1.0f);
        layout.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
        adAnimator.setDuration(500);
        layoutAd.setVisibility(View.VISIBLE);
        layout.findViewById(R.id.layout_ad_root).setVisibility(View.VISIBLE);
        adAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutAd.setAlpha((float) animation.getAnimatedValue());
            }
        });
        adAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layout.findViewById(R.id.layout_advertisement).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                layoutAd.findViewById(R.id.iv_popup_setting).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // FLAG_ACTIVITY_NEW_TASK is required because the application context, not
                        // an activity, starts this screen.
                        Intent intent = new Intent(ApplicationEx.getInstance(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("start_from", "popup");
                        ApplicationEx.getInstance().startActivity(intent);
                        // After the launch, the toolbar window fades out and is removed.
                        hideAdvertisementPopup(layout);
                    }
                });
                layout.findViewById(R.id.layout_canvas).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideAdvertisementPopup(layout);
                        layout.findViewById(R.id.layout_canvas).setOnClickListener(null);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        adAnimator.setInterpolator(new AccelerateInterpolator());
        adAnimator.start();
    }

    /**
     * Fades the whole window, not just its ad panel, from opaque to transparent in 500 ms, then
     * detaches it. Used for both the dismiss and the toolbar windows.
     */
    private void hideAdvertisementPopup(final RelativeLayout layout) {
        ValueAnimator adAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        adAnimator.setDuration(500);
        adAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layout.setAlpha((float) animation.getAnimatedValue());
            }
        });
        adAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                CountryUtil.safeRemoveView(windowManager, layout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        adAnimator.start();
    }

    public static BlueLightFilterManager getInstance() {
        return instance;
    }


    /**
     * Re-shows the tint only when it exists and the flag is on. It changes visibility only and
     * never attaches the view, so a detached tint stays off screen.
     */
    public void onEventMainThread(DismissEvent dismissEvent) {
        if (blueLightView != null) {
            if (BlueLightFilterUtils.isBlueLightFilterEnabled()) {
                blueLightView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies the event's color and alpha exactly as given. It writes no preferences and adds no
     * screen-dim alpha, so the next updateBlueLightFilterView restores the saved style.
     */
    public void onEventMainThread(FilterStyleEvent filterStyleEvent) {
        if (blueLightView != null) {
            blueLightView.setAlpha(filterStyleEvent.alpha);
            blueLightView.setBackgroundColor(filterStyleEvent.color);
        }
    }

    /**
     * Acts only while the tint is attached, so repeated calls post no extra ToolStatusEvent. The
     * view object is kept so updateBlueLightFilter can add it again.
     */
    public void removeBlueLightFilter() {
        if (blueLightView != null && blueLightView.getParent() != null) {
            CountryUtil.safeRemoveView(windowManager, blueLightView);
            EventBus.getDefault().post(new ToolStatusEvent());
        }
    }

    /**
     * Plays the switch-on sequence. The tint fades from transparent to the saved intensity over 3
     * s while a toolbar window spins an icon and sweeps a scan line; then the icon shrinks and the
     * ad panel appears. Called after updateBlueLightFilter has attached blueLightView.
     */
    public void showOpenBlueLightFilterAnimation() {
        CountryUtil.safeRemoveView(windowManager, dismissView);
        CountryUtil.safeRemoveView(windowManager, toolbarView);
        int alphaProgress = Preferences.getInt("blue_light_filter", 25);
        // The target alpha uses the same mapping as updateBlueLightFilterView: intensity 80 gives
        // 40 + 40 = 80, so the fade ends at 0.8.
        ValueAnimator dimAnimator = ValueAnimator.ofFloat(0f,((int) (alphaProgress*0.5f)+40)/100f);
        dimAnimator.setDuration(3000);
        dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                blueLightView.setAlpha((float) animation.getAnimatedValue());
            }
        });
        dimAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The color is set as the fade starts, so the tint has the right color from its
                // first frame.
                int color = BlueLightFilterUtils.getColorByType(Preferences.getString("filter_color","auto"));
                blueLightView.setBackgroundColor(getBlueLightColor(color));
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        dimAnimator.start();

        toolbarView = (RelativeLayout)
                layoutInflater.inflate(R.layout.layout_bluelightfilter_toolbar, null);

        final AdLoader adLoader = new AdLoader(toolbarView, new AdLoader.AdListener() {
            @Override
            public int getLayoutResId() {
                return R.layout.layout_facebook_popup;
            }

            @Override
            public int getWidthMargin() {
                return ScreenUtils.dp2Px(48);
            }
        });
        ArrayList<AdSource> ads = new ArrayList<>();
        ads.add(new AdSource("facebook", "YOUR_FACEBOOK_PLACEMENT_ID"));
        ads.add(new AdSource("admob", "YOUR_ADMOB_AD_UNIT_ID"));
        // replace with the Baidu ad placement id
        ads.add(new AdSource("baidu", Integer.valueOf(0)));
        adLoader.setAds(ads);
        // Here ads start loading before the window is added, so loading goes ahead even if addView
        // then fails.
        adLoader.startLoading();
        EventLogger.logParamsEventForce("广告","蓝光开启");

        try {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.TYPE_PHONE,
                    LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.RGBA_8888);
            layoutParams.gravity = Gravity.TOP;
            windowManager.addView(toolbarView,layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure no slider, rotation or scan is set up, but the tint fade keeps running.
            return;
        }

        ImageView iconView = (ImageView) toolbarView.findViewById(R.id.iv_bluelightfilter_icon);
        TextView intensityText = (TextView) toolbarView.findViewById(R.id.tv_intensity_value);
        intensityText.setText(alphaProgress + "%");
        SeekBar intensitySeekbar = (SeekBar) toolbarView.findViewById(R.id.seekbar_popup);
        // The slider range 0–80 maps to a view alpha of 0.40–0.80. setProgress runs before the
        // listener is attached, so showing the saved value writes nothing back.
        intensitySeekbar.setMax(80);
        intensitySeekbar.setProgress(alphaProgress);
        intensitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move is saved at once and, while the flag is on, applied live to the tint.
                Preferences.setInt("blue_light_filter", progress);
                if (BlueLightFilterUtils.isBlueLightFilterEnabled()) {
                    BlueLightFilterManager.getInstance().updateBlueLightFilterView();
                }
                intensityText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        RotateAnimation iconRotateAnimation = new RotateAnimation(0, 1080,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        iconRotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        iconRotateAnimation.setDuration(3000);
        iconRotateAnimation.setFillAfter(true);
        iconView.setAnimation(iconRotateAnimation);

        final View scanView = toolbarView.findViewById(R.id.iv_bluelightfilter_scan);
        final View adjustingText = toolbarView.findViewById(R.id.tv_adjusting);
        // The same two-pass, 3 s sweep as in the dismiss window.
        ValueAnimator scanAnimator = ValueAnimator.ofInt(0,-300,0,300,0);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.setRepeatCount(1);
        scanAnimator.setDuration(1500);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                scanView.setTranslationY(value);
            }
        });
        scanAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                scanView.setVisibility(View.VISIBLE);
                scanView.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scanView.setVisibility(View.GONE);
                final View iconLayout = toolbarView.findViewById(R.id.layout_icon);
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f,0.0f);
                valueAnimator.setDuration(300);
                valueAnimator.setInterpolator(new AccelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        iconLayout.setScaleX((float)animation.getAnimatedValue());
                        iconLayout.setScaleY((float)animation.getAnimatedValue());
                    }
                });
                valueAnimator.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        iconLayout.setVisibility(View.GONE);
                        adjustingText.setVisibility(View.GONE);
                        showToolbarAdvertisementPopup(toolbarView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                valueAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            // Between the passes, the scan line and the adjusting label both start the shared
            // fade. The label is hidden for good once the icon finishes shrinking.
            @Override
            public void onAnimationRepeat(Animator animation) {
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(1500);
                fadeOut.setStartOffset(300);
                fadeOut.setFillAfter(true);
                scanView.startAnimation(fadeOut);
                adjustingText.startAnimation(fadeOut);
            }
        });
        scanAnimator.start();
    }

    /**
     * Flips the saved flag and applies it with animation. Turning off runs showDismissView;
     * turning on attaches the tint and runs the open sequence.
     */
    public void toggleBlueLightFilterByToolbar() {
        BlueLightFilterUtils.setEnabled(!BlueLightFilterUtils.isBlueLightFilterEnabled());
        BlueLightFilterManager.getInstance().updateBlueLightFilter(true);
    }

    /**
     * Makes the windows match the saved flag. When off, anim runs the fade-out sequence; otherwise
     * the tint is removed at once. When on, the tint view is created only once; if it is already
     * attached it is refreshed in place, and if not it is attached and then either animated in or
     * styled directly.
     */
    public void updateBlueLightFilter(boolean anim) {
        if (!BlueLightFilterUtils.isBlueLightFilterEnabled()) {
            if (anim) {
                showDismissView();
            } else {
                removeBlueLightFilter();
            }
            return;
        }

        if (blueLightView == null) {
            blueLightView = new LinearLayout(ApplicationEx.getInstance());
            // Returning false means key events are not consumed by the tint.
            blueLightView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        } else if (blueLightView.getParent() != null) {
            // The tint is already on screen, so only its color and alpha are refreshed and no
            // second window is added.
            updateBlueLightFilterView();
            return;
        }

        // Full-screen tint overlay that neither takes focus nor receives touches.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_FULLSCREEN
                        | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.RGBA_8888);

        layoutParams.gravity = Gravity.TOP;

        try {
            if (blueLightView.getParent() == null) {
                blueLightView.setVisibility(View.VISIBLE);
                // addView throws when the app may not draw over other apps, and that case lands in
                // the catch below.
                windowManager.addView(blueLightView, layoutParams);
                // Listeners are told the tint is on screen before any animation starts.
                EventBus.getDefault().post(new ToolStatusEvent());
                if (anim) {
                    showOpenBlueLightFilterAnimation();
                } else {
                    updateBlueLightFilterView();
                }
            }
        } catch (Exception e) {
            // no overlay could be added: the filter is off, and the toolbar is told so
            e.printStackTrace();
            BlueLightFilterUtils.setEnabled(false);
            EventBus.getDefault().post(new ToolStatusEvent());
        }
    }

    /**
     * Sets two alphas that multiply: the background color carries the screen-dim alpha, and the
     * view alpha comes from the intensity. With both at 25 the view alpha is 0.52 and the color
     * alpha 132/255, about 0.27 overall. blueLightView must already have been created by
     * updateBlueLightFilter.
     */
    public void updateBlueLightFilterView() {
        int color = BlueLightFilterUtils.getColorByType(Preferences.getString("filter_color","auto"));
        blueLightView.setBackgroundColor(getBlueLightColor(color));
        int alphaProgress = Preferences.getInt("blue_light_filter", 25);
        blueLightView.setAlpha(((int) (alphaProgress * 0.5f) + 40) / 100f);
    }
}
