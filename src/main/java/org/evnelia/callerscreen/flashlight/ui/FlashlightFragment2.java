/*
 * Drives the main flashlight screen: once the host activity exists it sets up the views, a
 * five-entry frequency picker and banner ads, and it turns taps into bus events or new activities.
 * The torch is never switched here directly; the switch and the light-on-start preference post a
 * FlashlightController.TorchStateEvent, and the picker posts a FlashlightController.FrequencyEvent
 * on the shared bus. The fragment registers itself as the controller's UI callback, so light state
 * comes back through renderLightButton, which swaps the button and tower images. It joins the bus
 * in onActivityCreated and leaves it in onDestroy.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.ads.loader.AdLoader;
import com.garletia.ads.loader.AdSource;
import com.garletia.app.ads.ServerConfig;
import com.garletia.lockscreen.thread.ThreadUtils;
import com.garletia.zzzz.broadcast.events.DismissEvent;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.lockscreen.device.CountryUtil;
import com.garletia.lockscreen.device.ScreenUtils;
import com.garletia.zzzz.viewpage.AbstractFragment;
import com.garletia.zzzz.widget.ScrollPickerView;
import com.garletia.zzzz.widget.StringScrollPicker;

import java.util.ArrayList;

import org.evnelia.callerscreen.flashlight.event.OpenDrawerEvent;
import org.evnelia.callerscreen.flashlight.camera.FlashlightController;
import org.evnelia.callerscreen.flashlight.camera.SoundPlayer;
import org.evnelia.callerscreen.flashlight.view.FrontLightView;

public class FlashlightFragment2 extends AbstractFragment implements View.OnClickListener, FlashlightController.ControlCallback {


    /**
     * Static, so the 100 ms tap guard on the call-flash button holds across fragment instances.
     */
    private static long lastClickTime = 0;
    /**
     * Set to true only after onActivityCreated has finished setup, and never reset in this class.
     */
    public static boolean initialized = false;

    /**
     * Zero means no DismissEvent has arrived yet; after that it keeps the time of the first one.
     */
    private long firstEventTime;

    private long lastUpdateTime = 0;

    FrontLightView frontLightView;
    private StringScrollPicker frequencyPicker;
    /**
     * Entries shown by the picker: "0" to "3", then "SOS" at index 4. frequencyLabels holds the
     * same text as plain strings at the same indexes.
     */
    private ArrayList<CharSequence> frequencyItems;
    private String[] frequencyLabels;

    /**
     * Casts the plain findViewById result to the requested type; the Class argument only fixes T,
     * and a wrong type fails at the caller's use.
     */
    @SuppressWarnings("unchecked")
    private <T> T findViewOfType(Class<T> type, int id) {
        return (T) findViewById(id);
    }

    private void initViews() {

        // On small screens the three feature labels drop to text size 10.
        if (CountryUtil.isSmallScreen(getContext())) {

            ((TextView) findViewById(R.id.tv_screen_light)).setTextSize(10);
            ((TextView) findViewById(R.id.tv_flash_alert_main)).setTextSize(10);
            ((TextView) findViewById(R.id.tv_call_flash)).setTextSize(10);
        }
        frontLightView = (FrontLightView) findViewById(R.id.front_light_container);
        findViewById(R.id.layout_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event.EventBus.getDefault().post(new OpenDrawerEvent());
            }
        });
        // Done before any image is set, so the tower takes its height from the screen width.
        adjustTowerHeight();

        // From here on, the controller reports state changes back through renderLightButton,
        // renderSOSStatus and lightOnScreen.
        FlashlightController.getInstance().setUICallback(this);

        frequencyPicker = findViewById(R.id.frequency_ssp, StringScrollPicker.class);
        frequencyLabels = new String[5];
        frequencyItems = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            frequencyItems.add(Html.fromHtml("" + i));
            frequencyLabels[i] = (i + "");
        }
        frequencyItems.add(Html.fromHtml("SOS"));
        frequencyLabels[4] = ("SOS");
        frequencyPicker.setData(frequencyItems);
        frequencyPicker.setSelectedPosition(0);
        frequencyPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                // the last entry switches to SOS mode
                if (position == 4) {
                    event.EventBus.getDefault().post(new FlashlightController.FrequencyEvent(-1));
                } else {
                    // Picker positions 0 to 3 map to unit times position, and unit is 3, or 2 on
                    // small screens. Position 2 therefore posts 6 normally and 4 on a small
                    // screen, while position 0 posts 0.
                    int unit = 3;
                    if (CountryUtil.isSmallScreen(getContext())) {
                        unit = 2;
                    }

                    event.EventBus.getDefault().post(new FlashlightController.FrequencyEvent(unit * position));
                }
            }
        });
        frequencyPicker.setOnMoveListener(new ScrollPickerView.OnMoveListener() {
            @Override
            public void onMove() {
                // Plays a sound on each picker move, separate from the frequency change posted on
                // selection.
                SoundPlayer.instance.playMove();
            }
        });

        // If enabled, a banner loads at once, and the scheduled task loads it again later unless
        // the activity is finishing.
        if (ServerConfig.getServerConfig("main_banner_enabled", true)) {
            loadBannerAds();
            ThreadUtils.scheduleTaskOnUiThread(12000, new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!getActivity().isFinishing()) {
                            loadBannerAds();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    private void loadBannerAds() {
        // The native ad height goes through a dp-to-px conversion, but the other banner height is
        // passed as a plain 64. A successful load stores the current time under
        // "last_time_click_ad".
        AdLoader adLoader = new AdLoader(getView(), new AdLoader.AdListener() {
            @Override
            public void onAdLoaded(String name) {
                super.onAdLoaded(name);
                Preferences.setLong("last_time_click_ad", System.currentTimeMillis());
            }

            @Override
            public int getNativeHeight() {
                return ScreenUtils.dp2Px(64);
            }

            @Override
            public int getBannerAdmobHeight() {
                return 64;
            }

        });

        // Sources are added in this order and handed to the loader as one list.
        ArrayList<AdSource> sources = new ArrayList<>();
        sources.add(new AdSource("facebook", "MAIN_BANNER", "YOUR_FACEBOOK_PLACEMENT_ID"));
        sources.add(new AdSource("admob", "YOUR_ADMOB_AD_UNIT_ID"));
        sources.add(new AdSource("baidu", Integer.valueOf(156633)));
        adLoader.setAds(sources);
        adLoader.setBanner(true);
        adLoader.startLoading();
    }

    private void adjustTowerHeight() {
        // Sets the tower height to screen width × 94 / 180, cut to an int; a 1080-pixel-wide
        // screen gives 1080 × 94 / 180 = 564.
        int towerWidth = (int) (ScreenUtils.getScreenWidth() * 94.0 / 180.0);
        ViewGroup.LayoutParams params = findViewById(R.id.iv_tower).getLayoutParams();
        params.height = towerWidth;
        findViewById(R.id.iv_tower).setLayoutParams(params);
    }

    private void refreshState() {
    }

    private void initData() {
        // "light on start": the page lights the torch when it opens
        if (Preferences.getBoolean("light_on_start", false) && !FlashlightController.getInstance().getLightStatus()) {
            event.EventBus.getDefault().post(new FlashlightController.TorchStateEvent());
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.flashlight_switch).setOnClickListener(this);
        findViewById(R.id.layout_screen_light).setOnClickListener(this);
        findViewById(R.id.iv_call_flash).setOnClickListener(this);
        findViewById(R.id.layout_flash_alert_main).setOnClickListener(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_main_2;
    }

    @Override
    public void lightOnScreen(float alpha) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
        bindClickListeners();
        // The isRegistered check stops a second register call if the activity is created again
        // while this fragment stays registered.
        if (!event.EventBus.getDefault().isRegistered(this)) {
            event.EventBus.getDefault().register(this);
        }
        initialized = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.flashlight_switch: {
                // The counter only moves when the light is on before the tap, that is, on taps
                // that turn it off. The count is post-incremented, so when the stored count is 3
                // the rate dialog shows and 4 is saved. From then on the count goes 4, 5 and up
                // and never matches 3 again.
                int flashlightCount = Preferences.getInt("toolbar_flashlight_count", 0);
                if (FlashlightController.getInstance().getLightStatus()) {
                    if (flashlightCount++ == 3) {
                        if (!getActivity().isFinishing()) {
                            RateDialog.show(getActivity());
                            Preferences.setInt("toolbar_flashlight_count", flashlightCount);
                        }
                    } else {
                        Preferences.setInt("toolbar_flashlight_count", flashlightCount);
                    }
                }


                // Posted on every switch tap, whatever the counter did; the controller's callback
                // later updates the images.
                event.EventBus.getDefault().post(new FlashlightController.TorchStateEvent());
            }
            break;
            case R.id.layout_screen_light: {
                startActivity(new Intent(getActivity(), BluelighFilterActivity.class));
            }
            break;
            case R.id.layout_flash_alert_main: {
                startActivity(new Intent(getActivity(), FlashOnAlertActivity.class));
            }
            break;

            case R.id.iv_call_flash: {

                // A tap counts only if more than 100 ms have passed since the last accepted one.
                // Rejected taps leave lastClickTime unchanged.
                final long nowTap = System.currentTimeMillis();
                final long interval = 100;
                if (nowTap - lastClickTime > interval) {
                    lastClickTime = nowTap;
                    startActivity(new Intent(getActivity(), PreviewActivity.class));
                }
            }
            break;
        }
    }


    public void onEventAsync(DismissEvent event) {
        if (firstEventTime == 0) {
            firstEventTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }

    @Override
    public void renderLightButton(int status) {
        try {
            // Views are touched only while MainActivity is running and this fragment's activity
            // exists and is not finishing.
            if (MainActivity.isRunning && getActivity() != null && !getActivity().isFinishing()) {
                // Status 1 shows the on images, and any other value shows the off images.
                if (status == 1) {
                    findViewOfType(ImageView.class, R.id.flashlight_switch)
                            .setImageResource(R.drawable.ic_light_button_on);
                    findViewOfType(ImageView.class, R.id.iv_tower)
                            .setImageResource(R.drawable.ic_tower_light_on);

                } else {
                    findViewOfType(ImageView.class, R.id.flashlight_switch)
                            .setImageResource(R.drawable.ic_light_button_off);
                    findViewOfType(ImageView.class, R.id.iv_tower)
                            .setImageResource(R.drawable.ic_tower_light_off);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void renderSOSStatus(int status) {
    }

}
