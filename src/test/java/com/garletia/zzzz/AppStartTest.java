/*
 * Drives the app through Robolectric the way the system would: Application start-up, the splash
 * screen, screen-off broadcasts that open the lock or charging screen, battery broadcasts,
 * close-system-dialogs broadcasts, a server config update and the swipe settings screen. Much of
 * the app's work runs on background threads or the main looper. The helpers therefore advance the
 * paused main looper in small steps and poll in real time until an activity, service or condition
 * shows up. Some tests subscribe this instance to the default EventBus to collect DismissEvent and
 * ChargingEvent posts, and tearDown removes it again.
 */
package com.garletia.zzzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.garletia.battery.BatteryDetailManager;
import com.garletia.battery.BatteryTracker;
import com.garletia.battery.ChargingEvent;
import com.garletia.battery.ChargingStateReceiver;
import com.garletia.lockscreen.event.ConfigUpdatedEvent;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.zzzz.activity.LockScreenActivity;
import com.garletia.zzzz.activity.SmartLockScreenActivity;
import com.garletia.zzzz.activity.SplashActivity;
import com.garletia.zzzz.broadcast.BatteryChangeReceiver;
import com.garletia.zzzz.broadcast.HomeKeyReceiver;
import com.garletia.zzzz.broadcast.UninstallReceiver;
import com.garletia.zzzz.broadcast.events.ScreenOnEvent;
import com.garletia.zzzz.broadcast.events.DismissEvent;
import com.garletia.zzzz.daemon.JobSchedulerService;
import com.garletia.zzzz.daemon.KeyguardService;
import com.garletia.zzzz.widget.SwipeSettingActivity;
import com.quick.easyswipe.EasySwipe;
import com.quick.easyswipe.swipe.EasySwipeApp;
import com.quick.easyswipe.swipe.service.SwipeService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import event.EventBus;

/** App start, splash, lock and charging screens, battery and Home key, started as the system starts them. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The Application Robolectric created for this test; its shadow records broadcasts, started
     * activities and started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events the bus delivered to this test, in arrival order; only filled in tests that register
     * this instance.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * The event bus finds this method by its name and parameter type while this instance is
     * registered.
     */
    public void onEvent(DismissEvent event) {
        events.add(event);
    }

    public void onEvent(ChargingEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        // The default bus outlives each test, so a registration left behind would deliver later
        // posts to this old instance. The check is needed because most tests never register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs the tasks that fall due by then,
        // such as posted delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for work that the app hands to its background threads. */
    private Intent nextStartedActivity(Class<?> cls) throws InterruptedException {
        // Runs up to 100 rounds, each advancing the looper 10 ms and then sleeping 20 ms of real
        // time so background threads can post their starts. With no match it gives up after about
        // 1 s of looper time and returns null.
        for (int i = 0; i < 100; i++) {
            idle(10);
            Intent intent;
            // Started activities of any other class are taken off the shadow's queue and dropped,
            // so a later call cannot find them.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(cls.getName())) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Runs up to 200 rounds of 10 ms looper time plus a 10 ms sleep. The final assertion makes
        // a timeout fail the test instead of returning quietly.
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static void setServerConfig(String json) throws Exception {
        // Replaces the controller's private values field with the parsed JSON, so keys absent from
        // json are no longer in the config the controller holds.
        Field values = ServerConfigAccess.controllerClass().getDeclaredField("values");
        values.setAccessible(true);
        values.set(com.garletia.app.ads.ServerConfig.getController(), new JSONObject(json));
    }

    /**
     * Only yields the nested controller class for the reflective field lookup above.
     */
    private static final class ServerConfigAccess {
        static Class<?> controllerClass() {
            return com.garletia.app.ads.ServerConfig.Controller.class;
        }
    }

    private void sendBattery(int level, int plugged) {
        // The broadcast is sticky, so receivers registered later still get the last state. Scale
        // 100 makes level the percent directly, e.g. 42 shows as 42%. Any nonzero plugged value
        // reports charging; 0 reports discharging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged != 0
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Lets receivers on the main looper handle the broadcast before the caller asserts.
        idle(10);
    }

    @Test
    public void appStartRunsInitSuper() {
        // Collects the classes of the receivers the app registered in code during start-up.
        List<Class<?>> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(w.broadcastReceiver.getClass());
        }
        assertTrue(receivers.contains(UninstallReceiver.class));
        assertTrue(receivers.contains(BatteryChangeReceiver.class));
        assertTrue(receivers.contains(HomeKeyReceiver.class));

        // The job is looked up by id 1. If start-up scheduled nothing under that id, job is null
        // and the next line fails with an exception.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertTrue(job.isRequireCharging());

        List<String> started = new ArrayList<>();
        Intent service;
        // Drains the shadow's started-service queue, which holds the starts made since the
        // Application was created.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(KeyguardService.class.getName()));
        assertTrue(EasySwipeApp.getInstance().hasInitialized());
        assertNotNull(EasySwipeApp.getInstance().getSettingActCallback());
        // After start-up the Application object is itself an event bus subscriber.
        assertTrue(EventBus.getDefault().isRegistered(app));
    }

    @Test
    public void splashShowsLoadedAdAndItsCloseOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time lets the splash finish loading and fill the progress bar to
        // 100.
        idle(1000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_splash_layout).getVisibility());
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.pb_download)).getProgress());
        // Until the close button is tapped, the splash has not started anything yet.
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);

        splash.findViewById(R.id.iv_ad_close).performClick();
        // The click starts the main screen at once, so no idling is needed before reading the
        // intent.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("org.evnelia.callerscreen.flashlight.ui.MainActivity", main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutAdsEndsWhenTheLastSourceFails() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the splash must end by itself: it starts the main
        // screen and hides its layout.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1000);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("org.evnelia.callerscreen.flashlight.ui.MainActivity", main.getComponent().getClassName());
        assertEquals(View.GONE, splash.findViewById(R.id.ll_splash_layout).getVisibility());
    }

    @Test
    public void screenOffStartsLockScreenWhichClosesOnTouchAndScreenOn() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The launch may come from a background thread, hence the polling helper rather than a
        // single read.
        Intent lock = nextStartedActivity(LockScreenActivity.class);
        assertNotNull(lock);

        // Built from the intent the app sent, so the activity sees the same extras as a real
        // launch.
        LockScreenActivity touched = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (5, 5) on the decor view is enough to finish the activity; no
        // move or up event follows.
        touched.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(touched.isFinishing());

        // A second instance is needed because the first is already finishing. The bus delivers
        // ScreenOnEvent before post returns, so the check needs no idling.
        LockScreenActivity screenOn = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        EventBus.getDefault().post(new ScreenOnEvent());
        assertTrue(screenOn.isFinishing());
    }

    @Test
    public void screenOffWhileChargingOpensChargingScreen() throws Exception {
        // Replaces the whole server config with just this key before anything reads it.
        setServerConfig("{\"slstauts\": true}");
        sendBattery(42, BatteryManager.BATTERY_PLUGGED_USB);
        // The receiver's charging flag decides which screen a screen-off opens, so the test waits
        // for it before sending the broadcast.
        waitUntil(() -> ChargingStateReceiver.getInstance(app).isCharging());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent charging = nextStartedActivity(SmartLockScreenActivity.class);
        assertNotNull(charging);
        SmartLockScreenActivity screen = Robolectric.buildActivity(SmartLockScreenActivity.class, charging).setup().get();
        assertEquals("42%", ((TextView) screen.findViewById(R.id.tv_battery_percent)).getText().toString());
        assertEquals(app.getString(R.string.charging), ((TextView) screen.findViewById(R.id.tv_charge_state)).getText().toString());
        TextView toFull = (TextView) screen.findViewById(R.id.tv_full_time);
        // The shown time covers the 58 missing points: 1 h 44 min is 104 minutes on USB and 1 h 9
        // min is 69 minutes on AC, about 1.8 and 1.2 minutes a point.
        assertEquals(app.getString(R.string.time_to_full, 1, 44), toFull.getText().toString()); // 58% on USB
        // Same level, new power source: the screen already shown updates the same TextView, so it
        // follows battery broadcasts while open.
        sendBattery(42, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(app.getString(R.string.time_to_full, 1, 9), toFull.getText().toString()); // faster on AC

        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Paging to item 0 dismisses the screen and records a positive long under the qcet
        // preference.
        assertTrue(screen.isFinishing());
        assertTrue(Preferences.getLong("qcet", 0) > 0);

        // within 15 s of the swipe it stays away
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The plain lock screen still opens, while the charging screen is held back by the recent
        // dismissal.
        assertNotNull(nextStartedActivity(LockScreenActivity.class));
        assertEquals(null, nextStartedActivity(SmartLockScreenActivity.class));
    }

    @Test
    public void homeKeyPostsDismissAndClosesChargingScreen() {
        EventBus.getDefault().register(this);
        // Registered before the broadcasts so that events indexes 0 and 1 match the first two
        // reasons.
        SmartLockScreenActivity screen = Robolectric.buildActivity(SmartLockScreenActivity.class).setup().get();

        // The recentapps reason posts a DismissEvent with longPress and skipAd set and leaves the
        // charging screen open.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle(10);
        assertTrue(((DismissEvent) events.get(0)).longPress);
        assertTrue(((DismissEvent) events.get(0)).skipAd);
        assertFalse(screen.isFinishing());

        // The homekey reason posts with skipAd false and closes the screen.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(10);
        assertFalse(((DismissEvent) events.get(1)).skipAd);
        assertTrue(screen.isFinishing());

        // The lock reason posts nothing, so the count stays at 2.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "lock"));
        idle(10);
        assertEquals(2, events.size());
    }

    @Test
    public void batteryChangeReachesTrackerAndChargingState() throws Exception {
        EventBus.getDefault().register(this);
        sendBattery(80, BatteryManager.BATTERY_PLUGGED_AC);
        // Both the tracker's percent and the first ChargingEvent must arrive, and they may come at
        // different moments.
        waitUntil(() -> BatteryTracker.availBatteryPercent() == 80 && !events.isEmpty());
        assertTrue(((ChargingEvent) events.get(0)).charging);
        assertTrue(BatteryTracker.availBatteryCapacity() > 0);

        // Recomputes the estimates from the tracker's current battery state; the assertions
        // require fewer hours for video than for standby.
        BatteryDetailManager.getInstance().updateData();
        assertTrue(BatteryDetailManager.getInstance().getStandbyBean().hours > 0);
        assertTrue(BatteryDetailManager.getInstance().getVideoBean().hours
                < BatteryDetailManager.getInstance().getStandbyBean().hours);

        // Plugged 0 means discharging, which must produce a second event with charging false.
        sendBattery(80, 0);
        waitUntil(() -> events.size() == 2);
        assertFalse(((ChargingEvent) events.get(1)).charging);
    }

    @Test
    public void configUpdateStopsSwipeForFacebookUsers() throws Exception {
        // The stop asserted below is expected for this channel value, so it is set before the
        // service starts.
        Preferences.setString("channel", "facebook");
        EasySwipe.toggleEasySwipe(true);
        EasySwipe.tryStartService();
        // The start may happen off the main thread, so the test polls for the first started
        // service.
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the start-up services
        }

        // With default_sw_status false, the ConfigUpdatedEvent must stop SwipeService before post
        // returns.
        setServerConfig("{\"default_sw_status\": false}");
        EventBus.getDefault().post(new ConfigUpdatedEvent());
        assertEquals(SwipeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void swipeSettingTurnsThePanelOffAndOn() {
        EasySwipe.toggleEasySwipe(true);
        // Swipe was turned on just before, so the switch starts checked.
        SwipeSettingActivity settings = Robolectric.buildActivity(SwipeSettingActivity.class).setup().get();
        Switch sw = (Switch) settings.findViewById(R.id.sw_easy_swipe);
        assertTrue(sw.isChecked());
        // Each click flips the stored state, so two clicks return it to on.
        sw.performClick();
        assertFalse(EasySwipe.isEasySwipeOn());
        sw.performClick();
        assertTrue(EasySwipe.isEasySwipeOn());
        settings.findViewById(R.id.iv_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
