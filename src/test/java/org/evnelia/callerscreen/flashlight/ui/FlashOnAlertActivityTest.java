/*
 * Tests the flash-on-alert app list. installApps() registers three launcher apps in the shadow
 * package manager, posts a PackageChangeEvent for each, then subscribes this test to EventBus so
 * onEvent counts AlertSettingEvent posts. open() builds the activity and waits for its background
 * sort; rows are then fetched by package through the adapter, and stored() reads the
 * FlashOnAlertAppItem table to see which taps were saved. Notification access decides what a tap
 * does: with access it saves or removes the app and posts an event, and without access the guide
 * overlay appears instead.
 */
package org.evnelia.callerscreen.flashlight.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.activeandroid.query.Select;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.zzzz.broadcast.events.PackageChangeEvent;

import event.EventBus;

import java.time.Duration;

import org.evnelia.callerscreen.flashlight.domain.FlashOnAlertAppItem;
import org.evnelia.callerscreen.flashlight.events.AlertSettingEvent;
import org.evnelia.callerscreen.flashlight.service.NotificationService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class FlashOnAlertActivityTest {

    /**
     * The tests expect CHAT to land in the popular section, while MAIL and NOTES are ordinary
     * apps.
     */
    private static final String CHAT = "com.whatsapp", MAIL = "org.example.mail", NOTES = "org.example.notes";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<FlashOnAlertActivity> controller;
    private BaseAdapter adapter;
    /**
     * Counts the AlertSettingEvent posts that onEvent receives while the test is registered; JUnit
     * makes a new instance for each test, so it starts at 0.
     */
    private int settingEvents;

    public void onEvent(AlertSettingEvent event) {
        settingEvents++;
    }

    @Before
    public void installApps() {
        for (String pkg : new String[]{MAIL, NOTES, CHAT}) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            // Gives each package an activity that matches a MAIN/LAUNCHER intent.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
            PackageChangeEvent added = new PackageChangeEvent(); // what UninstallReceiver posts
            added.packageName = pkg;
            EventBus.getDefault().post(added);
        }
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // theGuideStopsPulsingWhenTheScreenCloses destroys the activity itself, so it is destroyed
        // here only if still alive.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    private void open() throws InterruptedException {
        controller = Robolectric.buildActivity(FlashOnAlertActivity.class).setup();
        adapter = (BaseAdapter) ((ListView) controller.get().findViewById(R.id.listview_apps)).getAdapter();
        // the list is sorted on a worker thread, then redrawn on the UI thread
        for (int i = 0; i < 250 && position(CHAT) > Math.min(position(MAIL), position(NOTES)); i++) {
            Thread.sleep(20);
        }
        // Gives the worker time to post the redraw, which the looper idle then runs.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int position(String pkg) {
        for (int i = 0; i < adapter.getCount(); i++) {
            FlashOnAlertActivity.AppEntry entry = (FlashOnAlertActivity.AppEntry) adapter.getItem(i);
            if (entry.packageName.equals(pkg)) {
                // A CHAT entry that is not yet popular counts as absent; any other package reports
                // its index.
                return entry.popular || !pkg.equals(CHAT) ? i : Integer.MAX_VALUE;
            }
        }
        return Integer.MAX_VALUE;
    }

    private View row(String pkg) {
        // Builds a fresh row with no recycled view and no parent, so it reflects the adapter's
        // current data.
        return adapter.getView(position(pkg), null, null);
    }

    private static int stored(String pkg) {
        // Number of saved rows for the package; the tests expect 1 after a first tap and 0 after a
        // second.
        return new Select().from(FlashOnAlertAppItem.class).where("packageName=?", pkg).execute().size();
    }

    private void grantAccess() {
        // Lists NotificationService as an enabled notification listener, which is how notification
        // access is granted here.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
    }

    @Test
    public void withAccessTappingAnAppStoresItAndTurnsAlertsOn() throws Exception {
        grantAccess();
        FlashOnAlertAppItem chosen = new FlashOnAlertAppItem();
        chosen.packageName = MAIL;
        // MAIL is saved before the screen opens, so it shows as already chosen.
        chosen.save();
        open();
        // whitelisted apps first under "Popular", then the chosen ones under "General"
        assertEquals("Popular", ((TextView) adapter.getView(0, null, null).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("General", ((TextView) row(MAIL).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((RadioButton) row(MAIL).findViewById(R.id.iv_checked_status)).isChecked());

        Switch master = (Switch) controller.get().findViewById(R.id.flash_alert_switch);
        // With access, the first tap saves NOTES, turns the master switch and the preference on,
        // and posts one AlertSettingEvent; the second tap deletes the row and posts another.
        row(NOTES).findViewById(R.id.layout_item).performClick();
        assertEquals(1, stored(NOTES));
        assertTrue(master.isChecked());
        assertTrue(Preferences.getBoolean("flash_alert_enabled", false));
        assertEquals(1, settingEvents);
        row(NOTES).findViewById(R.id.layout_item).performClick();
        assertEquals(0, stored(NOTES));
        assertEquals(2, settingEvents);
        // Turning the master switch off clears the preference.
        master.setChecked(false);
        assertFalse(Preferences.getBoolean("flash_alert_enabled", true));
    }

    @Test
    public void theGuideStopsPulsingWhenTheScreenCloses() throws Exception {
        ShadowChoreographer.setPaused(true); // frames run only as the clock moves
        open();
        View led = controller.get().findViewById(R.id.led_light);
        row(NOTES).findViewById(R.id.layout_item).performClick();
        row(NOTES).findViewById(R.id.layout_item).performClick(); // a second guide pulse replaces the first
        controller.pause().stop().destroy();
        float alpha = led.getAlpha();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame each step
        }
        // Each of the three 100 ms steps would run a frame, so an exact match shows the pulse no
        // longer moves the led after destroy.
        assertEquals(alpha, led.getAlpha(), 0f);
    }

    @Test
    public void withoutAccessTheGuideShowsUntilAccessIsGranted() throws Exception {
        open();
        View guide = controller.get().findViewById(R.id.layout_notify_guide_root);
        row(NOTES).findViewById(R.id.layout_item).performClick();
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Without access, a tap neither saves the app nor posts an event.
        assertEquals(0, stored(NOTES) + settingEvents);
        Switch master = (Switch) controller.get().findViewById(R.id.flash_alert_switch);
        master.setChecked(true);
        // The master switch cannot be turned on without access; it flips back.
        assertFalse(master.isChecked());

        guide.performClick();
        // Tapping the guide asks for the notification-listener settings screen, expecting a
        // result.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());
        // the user grants access: the system binds the listener, whose start hides the guide
        master.setChecked(true);
        // Turning the switch on again does not hide the guide while access is still missing.
        assertEquals(View.VISIBLE, guide.getVisibility());
        grantAccess();
        // Once the service has been created the guide stays hidden, even after the service is
        // destroyed.
        Robolectric.buildService(NotificationService.class).create().destroy();
        assertEquals(View.GONE, guide.getVisibility());
    }
}
