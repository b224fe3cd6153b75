/*
 * Splash screen that runs an 8000 ms progress bar from 0 to 100 while ads load, then opens the
 * main activity by class name unless an ad has loaded. If an ad loads first, the bar is sped to
 * 100 over 500 ms and the ad layout is shown instead. The user then leaves by the close button or
 * the ad. If the second listed source fails first, the bar is sped up the same way, and at 100
 * adLoaded decides the outcome. Back is ignored, and a DismissEvent schedules launchMain through
 * ThreadUtils.
 */
package com.garletia.zzzz.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garletia.zzzz.R;
import com.garletia.zzzz.broadcast.events.DismissEvent;
import com.garletia.lockscreen.device.ScreenUtils;
import com.garletia.ads.loader.AdLoader;
import com.garletia.ads.loader.AdSource;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.lockscreen.thread.ThreadUtils;
import com.garletia.ads.ui.PopupActivity;

import event.EventBus;

import java.util.ArrayList;

public class SplashActivity extends PopupActivity {

    /**
     * Set true in onCreate and false in onDestroy, or earlier in onPause when the activity is
     * finishing; static, so it is shared by all instances.
     */
    public static boolean isRunning;

    private ValueAnimator progressAnimator;
    /**
     * Set when an ad loads; the progress listeners read it at 100 to choose between opening main
     * and showing the ad layout.
     */
    private boolean adLoaded;

    /**
     * Last value reported by the long animator, from 0 to 100; the speed-up animators start from
     * it but never update it.
     */
    int progress = 0;

    @Override
    public void onBackPressed() {
        // Back presses are swallowed, so the splash can only be left through launchMain.
        return;
    }

    /**
     * Unchecked cast to whatever type the caller names; the class argument only fixes T, so a
     * wrong type fails with ClassCastException where the result is used.
     */
    public <T> T findViewById(Class<T> clazz, int id) {
        return (T) super.findViewById(id);
    }

    /**
     * Starts the target by class name in a new task, then finishes this activity; every exit from
     * the splash goes through here.
     */
    private void launchMain() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(this, "org.evnelia.callerscreen.flashlight.ui.MainActivity");
        startActivity(intent);
        finish();
    }

    private void startProgressAnimation() {
        progressAnimator = ValueAnimator.ofInt(0, 100);
        // 8000 ms across 0 to 100 is about one step every 80 ms.
        progressAnimator.setDuration(8000);

        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                progress = value;
                findViewById(ProgressBar.class, R.id.pb_download).setProgress(value);
                // Reaching 100 here opens main only when no ad has loaded.
                if (value == 100 && !adLoaded) {
                    launchMain();
                }
            }
        });

        progressAnimator.start();
    }

    private void loadAds() {
        AdLoader loader = new AdLoader(getWindow().getDecorView(), new AdLoader.AdListener() {
            @Override
            public int getLayoutResId() {
                return R.layout.layout_fb_splash;
            }

            @Override
            public void onAdClick(String adType) {
                super.onAdClick(adType);
                launchMain();
            }

            @Override
            public void onAdLoaded(String adType) {
                super.onAdLoaded(adType);
                if (!isFinishing()) {
                    adLoaded = true;
                    // A bar already at 100 or below 0 is left alone. Otherwise the long animator
                    // is cancelled and a 500 ms one runs from progress to 100. Example: progress
                    // 40 animates from 40 to 100 in half a second, then the ad layout is shown.
                    if (progress >= 100 || progress < 0) return;
                    if (progressAnimator != null) {
                        progressAnimator.cancel();
                    }
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(progress, 100);
                    valueAnimator.setDuration(500);
                    valueAnimator.start();
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            findViewById(ProgressBar.class, R.id.pb_download).setProgress(value);
                            if (value == 100) {
                                findViewById(LinearLayout.class, R.id.ll_splash_layout).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdLoadFailed(String adType) {
                super.onAdLoadFailed(adType);
                if (isFinishing()) return;
                // Only a failure from this one source type speeds up the bar; failures of other
                // types leave the 8000 ms run going.
                if ("baidu".equals(adType)) {
                    if (progress >= 100 || progress < 0) return;
                    if (progressAnimator != null) {
                        progressAnimator.cancel();
                    }
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(progress, 100);
                    valueAnimator.setDuration(500);
                    valueAnimator.start();
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            findViewById(ProgressBar.class, R.id.pb_download).setProgress(value);
                            if (value == 100) {
                                // At 100, adLoaded decides: if false, main opens; if an ad loaded
                                // in the meantime, its layout is shown instead.
                                if (!adLoaded) {
                                    launchMain();
                                } else {
                                    findViewById(LinearLayout.class, R.id.ll_splash_layout).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        });

        // Two sources, given to the loader in this order.
        ArrayList<AdSource> sources = new ArrayList<>();
        sources.add(new AdSource("facebook", "FACEBOOK_PLACEMENT_ID_1"));
        sources.add(new AdSource("baidu", 156635));
        loader.setAds(sources);
        loader.startLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        Preferences.setLong("lsst", System.currentTimeMillis());
        setContentView(R.layout.activity_splash);
        // Pushes the top bar below the status bar by setting its top margin to the status bar
        // height; the cast requires its parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(RelativeLayout.class, R.id.ll_splash_top).getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(this);
        findViewById(RelativeLayout.class, R.id.ll_splash_top).setLayoutParams(params);
        // Ads start loading before the animator exists, so a load callback may find
        // progressAnimator still null; the null checks in the listeners cover that case.
        loadAds();
        startProgressAnimation();
        findViewById(R.id.iv_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMain();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Cancelling stops the long animator, so its listener cannot call launchMain after
        // destruction.
        if (progressAnimator != null) progressAnimator.cancel();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered asynchronously by the bus, so launchMain is handed to
     * ThreadUtils.scheduleTaskOnUiThread rather than called directly.
     */
    public void onEventAsync(DismissEvent event) {
        ThreadUtils.scheduleTaskOnUiThread(1000, new Runnable() {
            @Override
            public void run() {
                launchMain();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears isRunning at a finishing pause rather than waiting for onDestroy.
        if (isFinishing()) {
            isRunning = false;
        }
    }
}
