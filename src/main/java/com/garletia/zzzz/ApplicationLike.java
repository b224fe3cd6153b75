/*
 * Application subclass whose initSuper sets everything up, but only while initialized is true.
 * Setup starts analytics, a periodic job, a keyguard service, the ad controller, two receivers and
 * server config, then configures the swipe library. The swipe library's callbacks route back here:
 * showing the swipe view fills its container with ads through loadAds. Its behaviour flags come
 * from server config and Preferences. A ConfigUpdatedEvent starts or stops the swipe service using
 * the same server flag.
 */
package com.garletia.zzzz;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.FrameLayout;

import com.garletia.app.ads.AdController;
import com.garletia.app.ads.ServerConfig;
import com.garletia.zzzz.broadcast.BatteryChangeReceiver;
import com.garletia.zzzz.broadcast.BroadcastManager;
import com.garletia.zzzz.broadcast.UninstallReceiver;
import com.garletia.zzzz.daemon.JobSchedulerService;
import com.garletia.zzzz.daemon.KeyguardService;
import com.garletia.lockscreen.event.ConfigUpdatedEvent;
import com.garletia.ads.loader.AdLoader;
import com.garletia.ads.loader.AdSource;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.zzzz.widget.SwipeSettingActivity;
import com.flurry.android.FlurryAgent;
import com.quick.easyswipe.EasySwipe;
import com.quick.easyswipe.callback.ServerConfigCallback;
import com.quick.easyswipe.callback.SettingCallback;
import com.quick.easyswipe.callback.SettingResultCallback;
import com.quick.easyswipe.callback.SwipeViewCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ApplicationLike extends Application {

    /**
     * Returned by getInstance; the settings callback builds its Intent from it, so it must be set
     * before that callback fires.
     */
    protected static Application sInstance;

    // initSuper() only does its work while this is set
    protected AtomicBoolean initialized = new AtomicBoolean();

    /**
     * The library is initialized before any callback is set, and tryStartService is called only
     * after all three callbacks are registered.
     */
    private void configureSwipe() {
        EasySwipe.init(this);
        EasySwipe.setOpenSwipeActivityCallback(new SettingCallback() {
            @Override
            public void openSettingActivity(SettingResultCallback callback) {

                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
                // Application rather than on an Activity context.
                Intent intent = new Intent(getInstance(), SwipeSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Success is reported as soon as the activity is started, without waiting for any
                // result from it.
                if (callback != null) {
                    callback.openSettingActivityResult(true);
                }
            }
        });
        EasySwipe.setEasySwipeViewCallback(new SwipeViewCallback() {
            @Override
            public void swipeViewShown(FrameLayout adContainer) {
                // Each time the swipe view appears, a fresh AdLoader is built for its container.
                loadAds(adContainer);
            }

            @Override
            public void swipeViewHidden() {

            }
        });

        EasySwipe.setServerConfigCallback(new ServerConfigCallback() {
            @Override
            public boolean needHideInRecent() {
                return true;
            }

            @Override
            public boolean needDisplaySelf() {
                return false;
            }

            @Override
            public boolean blankClickCancelable() {
                // Server flag with false as its fallback; the getters below likewise pass their
                // own defaults.
                return ServerConfig.getController().getServerConfig("default_b_status", false);
            }

            @Override
            public long delayedCloseSwipeViewTimeMillis() {
                return ServerConfig.getController().getServerConfig("swtcl", 800L);
            }

            @Override
            public boolean defaultEasySwipeOn() {
                // The preference check short-circuits the expression: when it is false, the server
                // flag is never read and the answer is false.
                return Preferences.isFacebookReceiver() && ServerConfig.getController().getServerConfig("default_sw_status", true);
            }
        });
        EasySwipe.tryStartService();
    }

    /**
     * Binds a loader to the given container and the layout below, hands it the sources, then
     * starts loading; clicking an ad also hides the swipe view.
     */
    private void loadAds(FrameLayout adContainer) {
        AdLoader adLoader = new AdLoader(adContainer, new AdLoader.AdListener() {
            @Override
            public int getLayoutResId() {
                return R.layout.layout_like_sss;
            }

            @Override
            public void onAdClick(String adType) {
                super.onAdClick(adType);
                EasySwipe.hideSwipeView();
            }
        });
        // Four sources, in the order the loader is given them; only the first carries an extra
        // placement label.
        ArrayList<AdSource> sources = new ArrayList<>();
        sources.add(new AdSource("facebook", "SWIPE", "FACEBOOK_PLACEMENT_ID_1"));
        sources.add(new AdSource("facebook", "FACEBOOK_PLACEMENT_ID_2"));
        sources.add(new AdSource("admob", "ADMOB_AD_UNIT_ID"));
        sources.add(new AdSource("baidu", 156633));
        adLoader.setAds(sources);
        adLoader.startLoading();
    }

    public static Application getInstance() {
        return sInstance;
    }

    /**
     * Each call made while initialized is true repeats every step, including registering two new
     * receiver objects and scheduling job 1 again.
     */
    protected void initSuper() {
        if (initialized.get()) {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .build(this, "FLURRY_API_KEY");

            // JobScheduler exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Job id 1 targets JobSchedulerService. Scheduling the same id again replaces the
                // earlier job. It is persisted across reboots and runs only while charging with
                // any network.
                jobScheduler.schedule(new JobInfo.Builder(1, new ComponentName(getPackageName(), JobSchedulerService.class.getName()))
                .setPeriodic(500)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setRequiresCharging(true)
                .build());
            }

            startService(new Intent(this, KeyguardService.class));
            // Called only to create the shared manager; the returned instance is discarded.
            BroadcastManager.getInstance();

            AdController.initialize();

            IntentFilter appInstallFilter = new IntentFilter();
            appInstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            appInstallFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            appInstallFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match none of them.
            appInstallFilter.addDataScheme("package");
            UninstallReceiver uninstallReceiver = new UninstallReceiver();
            registerReceiver(uninstallReceiver, appInstallFilter);

            BatteryChangeReceiver batteryChangeReceiver = new BatteryChangeReceiver();
            IntentFilter batteryChangedFilter = new IntentFilter();
            batteryChangedFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED can only be received by a receiver registered in code, as
            // here.
            batteryChangedFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(batteryChangeReceiver, batteryChangedFilter);

            // Initialized just before configureSwipe, whose callbacks read server config values.
            ServerConfig.getController().initialize();
            configureSwipe();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The server flag (default true) starts or stops the swipe service, but only when
     * Preferences.isFacebookReceiver() is true; otherwise the event changes nothing.
     */
    public void onEventMainThread(ConfigUpdatedEvent event) {
        if (Preferences.isFacebookReceiver()) {
            if (ServerConfig.getServerConfig("default_sw_status", true)) {
                EasySwipe.tryStartService();
            } else {
                EasySwipe.stopService(true);
            }
        }
    }
}
