/*
 * Robolectric tests of MainActivity on a fixed 360x640dp xhdpi screen: the single flashlight page,
 * the right-hand drawer opened from menu or discovery and closed by Back or return, the two-step
 * Back exit, the drawer switches and entries, and the first-launch tutorial. Tests put Preferences
 * values in place before the activity is built, then act through click(), which lets the main
 * looper's clock run on. drawerOpen() steps the drawer's slide by hand, and image() reads icons
 * back as resource ids. tearDown releases the flashlight controller and finishes whichever
 * activity the test stored in the activity field.
 */
package org.evnelia.callerscreen.flashlight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.lockscreen.prefs.Preferences;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.time.Duration;

import event.EventBus;

import org.evnelia.callerscreen.flashlight.camera.FlashlightController;
import org.evnelia.callerscreen.flashlight.view.PermissionDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: page, tabs, drawer, Back, tutorial. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    /**
     * Every test sets this, through start() or directly, because tearDown calls finish() on it.
     */
    private MainActivity activity;

    /**
     * The tutorial flag is written before the activity is built so that creating it sees the
     * value; false makes the first-launch tutorial run. setup() takes the activity through create,
     * start and resume until it is visible.
     */
    private MainActivity start(boolean tutorShown) {
        Preferences.setBoolean("tutor_shown", tutorShown);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    @After
    public void tearDown() {
        // The controller comes from a static getInstance rather than from the activity, so it is
        // destroyed here and not carried into the next test.
        FlashlightController.getInstance().destroy();
        activity.finish();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Moving the clock one second runs anything the click posted with a delay of up to that
        // long, before the test makes its checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as each frame would step it. */
    private boolean drawerOpen() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.layout_drawer);
        // 40 steps of 16 ms move the clock 640 ms. Each computeScroll advances the drawer's
        // scroller by one frame, and the open or close slide must have finished by the end.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // isDrawerVisible is true while any part of the right panel is on screen, so a slide that
        // has not finished still counts as open.
        return drawer.isDrawerVisible(activity.findViewById(R.id.layout_RightContainer));
    }

    /**
     * Gives the resource id the ImageView's current drawable was created from, so icons are
     * compared by id.
     */
    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns from the queue, so each call yields
        // the next start in order. With no start queued it gives null and the line below throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void opensOnTheFlashlightPageWithTheDrawerClosed() {
        start(true);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.layout_viewpager);
        // The pager holds exactly one page, the flashlight fragment.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof FlashlightFragment2);
        assertTrue(activity.findViewById(R.id.flashlight_switch).isShown());
        assertEquals(R.drawable.icon_notification_flashlight_on, image(R.id.iv_flashlight));
        assertEquals(0xFFFFE666, ((TextView) activity.findViewById(R.id.tv_flashlight)).getCurrentTextColor());
        assertEquals(R.drawable.ic_switch_off, image(R.id.iv_caller_screen)); // off until turned on, as the caller screen is
        assertFalse(drawerOpen());
    }

    @Test
    public void menuAndDiscoveryOpenTheDrawerAndBackClosesItThenExits() {
        start(true);
        click(R.id.layout_menu);
        assertTrue(drawerOpen());
        // With the drawer open, Back only closes it.
        activity.onBackPressed();
        assertFalse(drawerOpen());

        click(R.id.layout_discovery);
        assertTrue(drawerOpen());
        click(R.id.layout_return);
        assertFalse(drawerOpen());

        // With the drawer closed, the first Back only shows the quit hint and the second finishes
        // the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.quithint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedActivityLeavesTheEventBus() {
        Preferences.setBoolean("tutor_shown", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = controller.get();
        // recreate() tears down the first instance and builds a second. The event bus must then
        // hold the new instance and not the old one.
        activity = controller.recreate().get();
        assertFalse(EventBus.getDefault().isRegistered(old));
        assertTrue(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void drawerSwitchesFlipTheirSettingAndIcon() {
        start(true);
        assertEquals(R.drawable.ic_switch_off, image(R.id.iv_light_on_start));
        click(R.id.layout_light_on_start);
        assertTrue(Preferences.getBoolean("light_on_start", false));
        assertEquals(R.drawable.ic_switch_on, image(R.id.iv_light_on_start));

        assertEquals(R.drawable.ic_switch_on, image(R.id.iv_sound));
        click(R.id.layout_sound);
        assertFalse(Preferences.getBoolean("sound_enabled", true));
        assertEquals(R.drawable.ic_switch_off, image(R.id.iv_sound));
    }

    @Test
    public void callerScreenSwitchShowsCallerScreenSettingOnlyAndFollowsThePreviewPage() {
        // Both settings are fixed before start, so the drawer's two icons begin in known states,
        // off and on.
        Preferences.setBoolean("caller_screen_enabled", false);
        Preferences.setBoolean("flash_alert_enabled", true);
        start(true);
        assertEquals(R.drawable.ic_switch_off, image(R.id.iv_caller_screen));
        assertEquals(R.drawable.ic_switch_on, image(R.id.iv_flash_alert));

        // turned on in the caller-screen page (no interstitial waiting), the drawer follows
        ShadowChoreographer.setPaused(true);
        // A fresh last-shown time means no preview interstitial is due, so the switch acts at
        // once. The click happens in a second activity, and MainActivity's drawer icon must follow
        // without being touched.
        Preferences.setLong("last_time_show_preview_interstitial_ad", System.currentTimeMillis());
        Robolectric.buildActivity(PreviewActivity.class).setup().get().findViewById(R.id.iv_switch).performClick();
        assertEquals(R.drawable.ic_switch_on, image(R.id.iv_caller_screen));
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndDialogs() {
        start(true);
        // Each click is followed by started(), which takes one intent off the queue, so every
        // entry here must start exactly one screen.
        click(R.id.layout_drawer_filter);
        assertEquals(BluelighFilterActivity.class.getName(), started());
        click(R.id.layout_caller_screen);
        assertEquals(PreviewActivity.class.getName(), started());
        click(R.id.layout_flash_alert);
        assertEquals(FlashOnAlertActivity.class.getName(), started());
        click(R.id.layout_drawer_screen_light);
        assertEquals(ScreenLightActivity.class.getName(), started());
        click(R.id.layout_ringtone);
        assertEquals(RingtoneListActivity.class.getName(), started());

        click(R.id.layout_rate);
        Dialog rate = ShadowDialog.getLatestDialog();
        // The rate dialog is recognised by its OK button, score1_ok.
        assertTrue(rate.isShowing() && rate.findViewById(R.id.score1_ok) != null);
        rate.dismiss();

        click(R.id.layout_permission);
        Dialog permission = ShadowDialog.getLatestDialog();
        assertTrue(permission instanceof PermissionDialog && permission.isShowing());
        // Confirming the permission dialog must open the system accessibility settings and dismiss
        // the dialog.
        permission.findViewById(R.id.permission_ok).performClick();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(permission.isShowing());
    }

    @Test
    public void firstLaunchShowsTheTutorialOnTheCallerFlashButton() {
        start(false);
        // Moves the clock 200 ms so anything posted briefly after startup has run before the
        // window is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // TapTargetView adds its overlay to the window's decor view, so the last child there is
        // taken as the tutorial.
        View tutorial = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(tutorial instanceof TapTargetView && ((TapTargetView) tutorial).isVisible());
        // Showing the tutorial must also store the flag, so later launches skip it.
        assertTrue(Preferences.getBoolean("tutor_shown", false));
    }
}
