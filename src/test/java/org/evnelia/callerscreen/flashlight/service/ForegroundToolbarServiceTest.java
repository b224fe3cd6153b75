/*
 * Robolectric tests of the foreground toolbar service. The helpers read the last foreground
 * notification, inflate its RemoteViews into a throwaway FrameLayout, and look up the resource
 * each ImageView's drawable was created from. A tap is simulated by broadcasting the toolbar
 * action with a click_button number, then draining the main looper so the receiver runs. As the
 * tests use them, button 1 is the flashlight, 2 the blue-light filter, 3 the settings screen and 4
 * the preview screen. The helpers share the `controller` field, so each test must build the
 * service before calling toolbar(), icon() or tap().
 */
package org.evnelia.callerscreen.flashlight.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.zzzz.activity.SplashActivity;

import java.time.Duration;

import org.evnelia.callerscreen.flashlight.bluelight.BlueLightFilterUtils;
import org.evnelia.callerscreen.flashlight.camera.FlashlightController;
import org.evnelia.callerscreen.flashlight.ui.PreviewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ForegroundToolbarServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ForegroundToolbarService> controller;

    /**
     * Fails unless the notification carries FLAG_ONGOING_EVENT. The view is inflated fresh on each
     * call, so it shows only the latest notification posted.
     */
    private View toolbar() {
        Notification n = shadowOf(controller.get()).getLastForegroundNotification();
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return n.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * Reads the resource id that the drawable shadow recorded for the ImageView with the given id.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) toolbar().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int button, long after) throws InterruptedException {
        Thread.sleep(after); // a tap within a second of the last one is ignored
        app.sendBroadcast(new Intent("intent.action.toolbar").putExtra("click_button", button));
        // Runs the broadcast delivery and anything the receiver posts back to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Overlay windows of BlueLightFilterManager: the tint (LinearLayout) or its popups (RelativeLayout). */
    private int windows(Class<? extends View> type) {
        // Only TYPE_PHONE windows of the given view class are counted, so other windows in the
        // shadow window manager are ignored.
        int n = 0;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            n += type.isInstance(v) && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theAppStartsTheToolbarWhoseFlashlightButtonLightsTheTorch() throws Exception {
        boolean started = false;
        // Drains the queue of services started so far, because the runner created the Application
        // before the test body ran.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started |= ForegroundToolbarService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(started);
        FlashlightController.getInstance().destroy(); // the torch starts off
        controller = Robolectric.buildService(ForegroundToolbarService.class).create();
        assertEquals(R.drawable.ico_toolbar_flashlight_off, icon(R.id.iv_toolbar_flashlight));
        assertEquals(R.drawable.ico_toolbar_filter_off, icon(R.id.iv_toolbar_filter));

        // Waits 1100 ms first so the tap is not dropped by the one-second debounce.
        tap(1, 1100);
        // The torch may light after the broadcast returns, so this polls up to 100 x 20 ms (2 s)
        // until the controller reports it lit.
        for (int i = 0; i < 100 && !FlashlightController.getInstance().getLightStatus(); i++) {
            Thread.sleep(20);
        }
        // Extra margin for the status event to be posted to the main looper before the looper is
        // idled.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle(); // ToolStatusEvent redraws the toolbar
        assertEquals(R.drawable.ico_toolbar_flashlight_on, icon(R.id.iv_toolbar_flashlight));
        controller.destroy();
    }

    @Test
    public void theOtherButtonsToggleTheFilterAndOpenTheScreens() throws Exception {
        controller = Robolectric.buildService(ForegroundToolbarService.class).create();
        // Button 2 enables the filter: one tint window (LinearLayout) and one popup
        // (RelativeLayout) appear, and the toolbar icon switches to its on state.
        tap(2, 1100);
        assertTrue(BlueLightFilterUtils.isBlueLightFilterEnabled());
        assertEquals(1, windows(LinearLayout.class));
        assertEquals(1, windows(RelativeLayout.class));
        assertEquals(R.drawable.ico_toolbar_filter_on, icon(R.id.iv_toolbar_filter));

        // Button 4 opens the preview screen, and button 3 opens the splash screen tagged as
        // started from the toolbar.
        tap(4, 1100);
        assertEquals(PreviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(3, 1100);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("toolbar", settings.getStringExtra("start_from"));
        // Sent with no delay after the previous tap, so it falls inside the one-second window and
        // starts no activity.
        tap(4, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(2, 1100); // off: the tint fades out behind the "filter off" popup
        // Advancing the clock 4 s lets the fade-out finish, so the tint window is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(BlueLightFilterUtils.isBlueLightFilterEnabled());
        assertEquals(0, windows(LinearLayout.class));
        assertEquals(R.drawable.ico_toolbar_filter_off, icon(R.id.iv_toolbar_filter));
        controller.destroy();
        // Destroying the service must unregister its receiver for the toolbar action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("intent.action.toolbar")).isEmpty());
    }
}
