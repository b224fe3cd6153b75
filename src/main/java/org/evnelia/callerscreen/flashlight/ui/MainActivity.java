/*
 * Runs the app's main screen: a ViewPager of flashlight pages with a two-tab bar, plus a
 * right-hand settings drawer whose switches read and write Preferences keys. onCreate builds the
 * pager, then the tab bar, then the drawer, registers for EventBus events, and schedules a
 * one-time tutorial and a delayed interstitial preload. The DismissEvent, ThemeEvent and
 * OpenDrawerEvent handlers then finish the screen, rebuild the drawer or open it. Back presses go
 * through a chain of cases: an open drawer, an active screen light, a ready interstitial, then
 * double-press exit. One interstitial placement is preloaded here and shown on back press or on
 * dismissal, and each show stamps a time that gates the next preload.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.zzzz.ApplicationLike;
import com.garletia.zzzz.BaseActivity;
import com.garletia.app.ads.AdManager;
import com.garletia.app.ads.AdShowListener;
import com.garletia.app.ads.ServerConfig;
import com.garletia.lockscreen.thread.ThreadUtils;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.lockscreen.device.CountryUtil;
import com.garletia.lockscreen.device.EventLogger;
import com.garletia.lockscreen.device.ResourceUtil;
import com.garletia.lockscreen.device.ScreenUtils;
import com.garletia.zzzz.view.CustomDurationDrawerLayout;
import com.garletia.zzzz.view.DrawerDragger;
import com.garletia.zzzz.broadcast.events.DismissEvent;
import com.garletia.ads.loader.AdLoader;
import com.garletia.ads.loader.AdSource;
import com.garletia.ads.loader.BasicAdLoader;
import com.garletia.zzzz.viewpage.ViewPageAdapter;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.ArrayList;
import java.util.List;

import event.EventBus;

import org.evnelia.callerscreen.flashlight.event.OpenDrawerEvent;
import org.evnelia.callerscreen.flashlight.event.ThemeEvent;
import org.evnelia.callerscreen.flashlight.camera.FlashlightController;
import org.evnelia.callerscreen.flashlight.camera.SoundPlayer;
import org.evnelia.callerscreen.flashlight.service.MyAccessibilityService;
import org.evnelia.callerscreen.flashlight.view.PermissionDialog;

/**
 * Acts as the click listener for the tab bar, the discovery button and every drawer row, so
 * onClick tells them apart by view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set true in onCreate and false in onDestroy; it is static, so other components can read it
     * without an instance.
     */
    public static boolean isRunning;
    private ViewPager viewPager;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press is
     * always far outside the window and only shows the hint.
     */
    private long lastBackPressTime;
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private long backPressInterval = 3000L;
    private FlashlightFragment2 flashlightFragment;
    private RateDialog ratingDialog;
    private CustomDurationDrawerLayout drawerLayout;
    private RelativeLayout rightContainer;
    private DrawerDragger rightDragger;

    /**
     * Mirrors the "filter_red_hot_guided" preference, loaded in onCreate, so the filter-tab badge
     * is hidden and the flag persisted only the first time that tab is chosen.
     */
    private boolean filterRedHotGuided;

    private ImageView callerScreenSwitch;
    private ImageView flashAlertSwitch;
    private ImageView lightOnStartSwitch;
    private ImageView soundSwitch;

    /**
     * The Class argument only fixes T for the caller. The cast is unchecked, so a layout view of
     * another type fails with ClassCastException where the result is used, not here.
     */
    private <T> T findTypedView(int id, Class<T> type) {
        return (T) findViewById(id);
    }
    /**
     * Shows a one-off TapTargetView highlight over the caller-screen button, with an italic
     * description spanning the whole text. Called from the delayed task in onCreate, which records
     * "tutor_shown" only after this returns.
     */
    private void showTutorial() {
        SpannableString content = new SpannableString(ResourceUtil.getString(R.string.tutor_caller_screen));
        content.setSpan(new android.text.style.StyleSpan(Typeface.ITALIC), 0,
                content.length(), 0);
        TapTargetView.showFor(this, TapTarget.forView(this.findViewById(R.id.iv_call_flash), ResourceUtil.getString(R.string.caller_screen),
                        content)
                        .cancelable(false)
                        .drawShadow(true)
                        .outerCircleColor(R.color.color_FF00A9FF)
                        .targetCircleColor(android.R.color.white)
                        .transparentTarget(true)
                        .cancelable(true)
                        .textColor(R.color.white)
                        .tintTarget(true)
                , new TapTargetView.Listener() {
                    // A tap on the target does more than dismiss the highlight: it also launches
                    // PreviewActivity.
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        Intent intent = new Intent(MainActivity.this,PreviewActivity.class);
                        MainActivity.this.startActivity(intent);
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onTargetClick(view);
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                    }
                });
    }
    /**
     * Both tab icons are first reset to their off images, so only the selected tab ends up lit;
     * text colors are set per case. An index other than 0 or 1 leaves both icons off and the text
     * colors unchanged.
     */
    private void updateTabSelection(int selectedIndex) {
        findTypedView(R.id.iv_flashlight, ImageView.class).setImageResource(R.drawable.icon_notification_flashlight_off);
        findTypedView(R.id.iv_filter, ImageView.class).setImageResource(R.drawable.ico_bluelightfilter_off);

        switch (selectedIndex) {
            case 0:
                findTypedView(R.id.tv_flashlight, TextView.class).setTextColor(ResourceUtil.getColor(R.color.color_FFFFE666));
                findTypedView(R.id.tv_filter, TextView.class).setTextColor(ResourceUtil.getColor(R.color.color_CDFFFFFF));
                findTypedView(R.id.iv_flashlight, ImageView.class).setImageResource(R.drawable.icon_notification_flashlight_on);
                break;
            case 1:
                findTypedView(R.id.tv_filter, TextView.class).setTextColor(ResourceUtil.getColor(R.color.color_FFFFE666));
                findTypedView(R.id.tv_flashlight, TextView.class).setTextColor(ResourceUtil.getColor(R.color.color_CDFFFFFF));
                findTypedView(R.id.iv_filter, ImageView.class).setImageResource(R.drawable.ico_bluelightfilter_on);
                // On the first visit to tab 1, this hides the badge and persists the flag, so the
                // badge stays hidden on later launches and this branch is skipped.
                if (!filterRedHotGuided) {
                    findViewById(R.id.layout_filter_red_hot).setVisibility(View.INVISIBLE);
                    Preferences.setBoolean("filter_red_hot_guided", true);
                    filterRedHotGuided = true;
                }
                break;
        }
    }
    /**
     * Only "popup" or "toolbar" as the "start_from" extra switches to page 1; any other value, or
     * no extra, leaves the pager alone. Called from onCreate and onNewIntent, so viewPager must
     * already exist.
     */
    private void handleStartIntent(Intent intent) {
        if (intent.hasExtra("start_from")) {
            String start_from = intent.getStringExtra("start_from");
            if ("popup".equals(start_from) ||
                "toolbar".equals(start_from)) {
                viewPager.setCurrentItem(1);
                updateTabSelection(1);
            }
        }
    }

    private void initOptionalFeatures() {}

    /**
     * Binds the drawer views, routes their clicks to onClick and sets each switch icon from its
     * stored preference. It runs again on ThemeEvent, so each call finds the views again and
     * rereads the preferences instead of relying on earlier state.
     */
    private void initDrawer() {
        drawerLayout = (CustomDurationDrawerLayout) findViewById(R.id.layout_drawer);
        rightContainer = findTypedView(R.id.layout_RightContainer, RelativeLayout.class);
        // The drawer panel takes 80 percent of the screen width; for example, 1080 px gives
        // (int)(1080 * 0.8f) = 864 px.
        rightContainer.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth() * 0.8f);
        drawerLayout.setDrawerListener(new CustomDurationDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            // The permission row is hidden when the drawer opens and the accessibility service
            // reports enabled; nothing here shows it again.
            @Override
            public void onDrawerOpened(View drawerView) {
                if (MyAccessibilityService.isAccessibilityEnabled(MainActivity.this)) {
                    findViewById(R.id.layout_permission).setVisibility(View.GONE);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        });
        rightDragger = drawerLayout.getRightDragger();


        callerScreenSwitch = (ImageView) drawerLayout.findViewById(R.id.iv_caller_screen);
        flashAlertSwitch = (ImageView) drawerLayout.findViewById(R.id.iv_flash_alert);
        // Defaults for keys never written: flash alert off, light on start off, sound on, caller
        // screen off. onClick reads the same defaults, so a toggle flips exactly what is shown.
        boolean flashAlertEnabled = Preferences.getBoolean("flash_alert_enabled", false);
        flashAlertSwitch.setImageResource(flashAlertEnabled ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
        soundSwitch = (ImageView) drawerLayout.findViewById(R.id.iv_sound);
        lightOnStartSwitch = (ImageView) drawerLayout.findViewById(R.id.iv_light_on_start);

        drawerLayout.findViewById(R.id.layout_return).setOnClickListener(this);
        drawerLayout.findViewById(R.id.layout_caller_screen).setOnClickListener(this);
        drawerLayout.findViewById(R.id.layout_flash_alert).setOnClickListener(this);
        drawerLayout.findViewById(R.id.layout_flash_alert_switch).setOnClickListener(this);
        drawerLayout.findViewById(R.id.layout_drawer_screen_light).setOnClickListener(this);
        drawerLayout.findViewById(R.id.layout_light_on_start).setOnClickListener(this);
        drawerLayout.findViewById(R.id.layout_sound).setOnClickListener(this);
        drawerLayout.findViewById(R.id.layout_permission).setOnClickListener(this);
        drawerLayout.findViewById(R.id.layout_ringtone).setOnClickListener(this);
        drawerLayout.findViewById(R.id.layout_rate).setOnClickListener(this);
        drawerLayout.findViewById(R.id.layout_drawer_filter).setOnClickListener(this);

        boolean lightOnStart = Preferences.getBoolean("light_on_start", false);
        lightOnStartSwitch.setImageResource(lightOnStart ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
        boolean soundEnabled = Preferences.getBoolean("sound_enabled", true);
        soundSwitch.setImageResource(soundEnabled ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
        boolean callerScreenEnabled = Preferences.getBoolean("caller_screen_enabled", false);
        callerScreenSwitch.setImageResource(callerScreenEnabled ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
    }


    /**
     * Unregisters right after finishing so no further events reach a closing activity. onDestroy
     * repeats this, and both check isRegistered, so the second call finds nothing to remove.
     */
    @Override
    public void finish() {
        super.finish();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Any child activity that returns RESULT_OK, whatever the request code, causes the torch state
     * to be broadcast again so listeners can refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                EventBus.getDefault().post(new FlashlightController.TorchStateEvent());
                break;
        }
    }

    /**
     * Cases are tried in order and only the first applies: close an open drawer, else turn off an
     * active screen light by event, else show a ready interstitial and stay, else apply
     * double-press exit. Example: a press at 10000 ms stores the time and shows the hint. A press
     * at 12000 ms (2000 < 3000) finishes. A press at 14000 ms instead (4000 ms later) restarts the
     * window and shows the hint again.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerVisible(rightContainer)) {
            drawerLayout.closeDrawers(CustomDurationDrawerLayout.CloseReason.NotProcessed);
        } else if (FlashlightController.getInstance().screenLightState > 0) {
            EventBus.getDefault().post(new FlashlightController.ScreenLightToggleEvent());
        } else {
            // When the interstitial is shown, the method returns before the exit logic, so this
            // press neither exits nor counts toward the double-press window.
            if (Preferences.isFacebookReceiver()) {
                boolean canShow = AdManager.instance.canShow("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
                if (canShow) {
                    AdManager.instance.showAd("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID", new AdShowListener() {
                        @Override
                        public void onAdShow() {
                            // The delayed preload in onCreate reads this timestamp to space
                            // interstitials apart.
                            Preferences.setLong("last_time_show_main_interstitial_ad", System.currentTimeMillis());
                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdClicked() {

                        }
                    });
                    return;
                }
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime < backPressInterval) {
                finish();
            } else {
                lastBackPressTime = currentTime;
                // The hint toast uses the application context and is skipped if the activity is
                // already finishing.
                if (!isFinishing()) {
                    Toast.makeText(getApplicationContext(), ResourceUtil.getString(R.string.quithint), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * One dispatcher for the tab bar, the discovery button and the drawer rows; an id not listed
     * falls through with no effect.
     */
    @Override
    public void onClick(View v) {
        boolean isOn;
        switch (v.getId()) {
            case R.id.layout_return:
                onBackPressed();
                break;
            case R.id.layout_drawer_filter:
                startActivity(new Intent(this,BluelighFilterActivity.class));
                // The drawer is closed after the activity starts, so it is shut on return. The
                // caller-screen, flash-alert and screen-light rows leave it open.
                drawerLayout.closeDrawer(rightContainer);
                break;
            case R.id.layout_caller_screen:
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                EventLogger.logEventForce("侧边栏-来电秀");
                break;
            case R.id.layout_flash_alert:
                intent = new Intent(this, FlashOnAlertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                EventLogger.logEventForce("侧边栏-通知提醒");
                break;
            // The switch toggles only when CountryUtil.isNotificationPermissionAllow() returns
            // true. Otherwise it opens the flash-alert screen and leaves the stored value
            // unchanged.
            case R.id.layout_flash_alert_switch: {
                boolean enable = Preferences.getBoolean("flash_alert_enabled", false);
                if (CountryUtil.isNotificationPermissionAllow()) {
                    boolean newEnabled = !enable;
                    flashAlertSwitch.setImageResource(newEnabled ?  R.drawable.ic_switch_on : R.drawable.ic_switch_off);
                    Preferences.setBoolean("flash_alert_enabled", newEnabled);

                }else{
                    intent = new Intent(this, FlashOnAlertActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    EventLogger.logEventForce("侧边栏-通知提醒");
                }
            }
            break;
            case R.id.layout_drawer_screen_light:
                intent = new Intent(this, ScreenLightActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                EventLogger.logEventForce("侧边栏-屏幕灯光");
                break;
            case R.id.layout_ringtone:
                startActivity(new Intent(this, RingtoneListActivity.class));
                drawerLayout.closeDrawer(rightContainer);
                break;
            // The old value picks the icon: if it was on, the new state is off, so the off image
            // shows. The sound row below follows the same pattern with a default of on.
            case R.id.layout_light_on_start:
                isOn = Preferences.getBoolean("light_on_start", false);
                Preferences.setBoolean("light_on_start", !isOn);
                lightOnStartSwitch.setImageResource(isOn ? R.drawable.ic_switch_off : R.drawable.ic_switch_on);
                break;
            case R.id.layout_sound:
                isOn = Preferences.getBoolean("sound_enabled", true);
                Preferences.setBoolean("sound_enabled", !isOn);
                soundSwitch.setImageResource(isOn ? R.drawable.ic_switch_off : R.drawable.ic_switch_on);
                break;
            // The dialog window becomes TYPE_SYSTEM_ALERT only below Android M or when overlay
            // permission is granted, because from M onward that type needs the overlay permission.
            // Choosing the dialog's action closes the drawer.
            case R.id.layout_permission:
                PermissionDialog permissionDialog = new PermissionDialog(this);
                permissionDialog.setCanceledOnTouchOutside(false);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                    permissionDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                permissionDialog.setDialogCallback(new PermissionDialog.Callback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onClick() {
                        drawerLayout.closeDrawer(rightContainer);
                    }
                });
                permissionDialog.show();
                break;
            // RateDialog.show is called statically with this activity. It is skipped while
            // finishing, so no dialog attaches to a window being torn down.
            case R.id.layout_rate:
                if (ratingDialog == null) {
                    ratingDialog = new RateDialog();
                }
                if (!isFinishing()) {
                    RateDialog.show(this);
                }
                break;
            // The discovery button opens the settings drawer; OpenDrawerEvent does the same.
            case R.id.layout_discovery:
                drawerLayout.openDrawer(rightContainer);
                break;
            case R.id.layout_flashlight:
                updateTabSelection(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.layout_filter:
                updateTabSelection(1);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Order matters here. The layout must be set before any findViewById, the pager must exist
     * before handleStartIntent, and drawerLayout must be built by initDrawer before EventBus
     * registration lets OpenDrawerEvent reach it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.isRunning = true;
        setContentView(R.layout.activity_main);
        SoundPlayer.instance.playAppStartAudio();
        // init viewpager

        viewPager = (ViewPager) findViewById(R.id.layout_viewpager);
        // Keeps up to three pages on each side of the current one alive instead of recreating
        // their fragments on swipe.
        viewPager.setOffscreenPageLimit(3);
        List<Fragment> fragmentList = new ArrayList<>();

        flashlightFragment = new FlashlightFragment2();
        fragmentList.add(flashlightFragment.bind(this));
        viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(0);
        handleStartIntent(getIntent());
        updateTabSelection(0);
        findViewById(R.id.layout_flashlight).setOnClickListener(this);
        findViewById(R.id.layout_filter).setOnClickListener(this);
        findViewById(R.id.layout_discovery).setOnClickListener(this);

        initDrawer();

        // The filter badge appears only after the caller badge has been guided and while the
        // filter badge has not.
        filterRedHotGuided = Preferences.getBoolean("filter_red_hot_guided", false);
        if (!filterRedHotGuided && Preferences.getBoolean("caller_red_hot_guided", false)) {
            findViewById(R.id.layout_filter_red_hot).setVisibility(View.VISIBLE);
        }

        initOptionalFeatures();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs 100 ms later on the UI thread. "tutor_shown" is written only if showTutorial
        // completes, so if it throws, the flag stays false and the tutorial is tried again on the
        // next launch.
        if(!Preferences.getBoolean("tutor_shown",false)){
            ThreadUtils.scheduleTaskOnUiThread(100, new Runnable() {
                @Override
                public void run() {
                    try {
                        showTutorial();
                        Preferences.setBoolean("tutor_shown",true);
                    }catch (Throwable t){
                        t.printStackTrace();
                    }

                }
            });
        }

        // Banner loading happens only until "first_time_launch" becomes true, which the
        // DismissEvent handler sets when the ad is not skipped.
        if (!Preferences.getBoolean("first_time_launch", false)) {
            AdLoader bannerAdLoader = new BasicAdLoader();
            AdLoader.AdListener bannerListener = new AdLoader.AdListener() {

                @Override
                public void onAdLoaded(String adapterSource) {
                    super.onAdLoaded(adapterSource);
                }

                @Override
                public void onAdLoadFailed(String adapterSource) {
                    super.onAdLoadFailed(adapterSource);
                }
            };
            bannerAdLoader.setListener(bannerListener);
            ArrayList<AdSource> adSources = new ArrayList<>();
            adSources.add(new AdSource("facebook", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID"));
            bannerAdLoader.setAds(adSources);
            bannerAdLoader.setBanner(true);
            bannerAdLoader.startLoading();
        }

        // Stores the first launch time once; later launches see a non-zero value and keep it.
        if (Preferences.getLong("first_install_time", 0) == 0) {
            long time = System.currentTimeMillis();
            Preferences.setLong("first_install_time", time);

        }
        // Five seconds after creation, this preloads the interstitial when the server config
        // allows it, enough time has passed since the last show, and none is ready yet. Showing
        // happens later, on back press or dismissal.
        if (Preferences.isFacebookReceiver()) {
            ThreadUtils.scheduleTaskOnUiThread(5000, new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && ServerConfig.getServerConfig("main_interstitial_status", true)) {
                        long lastTime = Preferences.getLong("last_time_show_main_interstitial_ad", 0);
                        int intervalDays = ServerConfig.getServerConfig("main_ceszxv_intexval_day", 2);
                        // The interval is computed in long so large day counts cannot overflow int
                        // (25 days would be 2,160,000,000 ms). With the default of 2 days the
                        // threshold is 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms. Math.abs also
                        // counts a clock set backwards as elapsed time.
                        boolean shouldLoadInterstitialAd = Math.abs(System.currentTimeMillis() - lastTime) > (long) intervalDays * 24L * 60L * 60L * 1000L;
                        if (shouldLoadInterstitialAd) {
                            boolean canShow = AdManager.instance.canShow("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
                            if (!canShow) {
                                AdManager.instance.loadAd(ApplicationLike.getInstance(), "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID", null);
                            }
                        }

                    }

                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundPlayer.instance.playAppExitAudio();
        MainActivity.isRunning = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Finishes the screen unless it is already finishing. Unless skipAd is set, it also marks
     * "first_time_launch" so later launches skip the banner, unregisters, and shows a ready
     * interstitial, stamping its show time.
     */
    public void onEventMainThread(DismissEvent dismissEvent) {
        if (!isFinishing()) {
            finish();
        }
        if (!dismissEvent.skipAd) {

            //添加广告
            Preferences.setBoolean("first_time_launch", true);
            // Unregistering here stops further events from reaching this instance before it is
            // destroyed.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            if (Preferences.isFacebookReceiver()) {
                boolean canShow = AdManager.instance.canShow("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
                if (canShow) {
                    AdManager.instance.showAd("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID", new AdShowListener() {
                        @Override
                        public void onAdShow() {
                            Preferences.setLong("last_time_show_main_interstitial_ad", System.currentTimeMillis());
                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdClicked() {

                        }
                    });
                }
            }

        }
    }

    /**
     * Rebuilds the drawer so its switch icons and listeners reflect the current preferences after
     * a theme change.
     */
    public void onEventMainThread(ThemeEvent event) {
        initDrawer();
    }


    /**
     * Requires initDrawer to have run, which onCreate ensures before registering for events.
     */
    public void onEventMainThread(OpenDrawerEvent event) {
        drawerLayout.openDrawer(rightContainer);
    }


    /**
     * A relaunch delivered to the existing instance uses the same "start_from" routing as
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleStartIntent(intent);
    }

    /**
     * The screen stays on only while the activity is in the foreground: onResume adds the flag and
     * this clears it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Paired with onPause, which clears the flag again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
