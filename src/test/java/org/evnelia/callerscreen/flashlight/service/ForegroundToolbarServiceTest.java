package org.evnelia.callerscreen.flashlight.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.TextView;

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

    private View toolbar() {
        Notification n = shadowOf(controller.get()).getLastForegroundNotification();
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private static int icon(View toolbar, int id) {
        return shadowOf(((ImageView) toolbar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int button) throws InterruptedException {
        Thread.sleep(1100); // a tap within a second of the last one is ignored
        app.sendBroadcast(new Intent("intent.action.toolbar").putExtra("click_button", button));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Overlay windows of BlueLightFilterManager: the tint (LinearLayout) or its popups (RelativeLayout). */
    private int windows(Class<? extends View> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int n = 0;
        for (View v : wm.getViews()) {
            n += type.isInstance(v) && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theAppStartsTheToolbarWhoseFlashlightButtonLightsTheTorch() throws Exception {
        boolean started = false;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started |= ForegroundToolbarService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(started);
        FlashlightController.getInstance().destroy(); // the torch starts off
        controller = Robolectric.buildService(ForegroundToolbarService.class).create();
        View bar = toolbar();
        assertEquals("Filter", ((TextView) bar.findViewById(R.id.tv_toolbar_filter)).getText().toString());
        assertEquals("Flashlight", ((TextView) bar.findViewById(R.id.tv_toolbar_flashlight)).getText().toString());
        assertEquals("Caller screen", ((TextView) bar.findViewById(R.id.tv_toolbar_auto)).getText().toString());
        assertEquals(R.drawable.ico_toolbar_flashlight_off, icon(bar, R.id.iv_toolbar_flashlight));
        assertEquals(R.drawable.ico_toolbar_filter_off, icon(bar, R.id.iv_toolbar_filter));

        tap(1);
        for (int i = 0; i < 100 && !FlashlightController.getInstance().getLightStatus(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle(); // ToolStatusEvent redraws the toolbar
        assertEquals(R.drawable.ico_toolbar_flashlight_on, icon(toolbar(), R.id.iv_toolbar_flashlight));
        controller.destroy();
    }

    @Test
    public void theOtherButtonsToggleTheFilterAndOpenTheScreens() throws Exception {
        controller = Robolectric.buildService(ForegroundToolbarService.class).create();
        tap(2);
        assertTrue(BlueLightFilterUtils.isBlueLightFilterEnabled());
        assertEquals(1, windows(LinearLayout.class));
        assertEquals(1, windows(RelativeLayout.class));
        assertEquals(R.drawable.ico_toolbar_filter_on, icon(toolbar(), R.id.iv_toolbar_filter));

        tap(4);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue((preview.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        tap(3);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("toolbar", settings.getStringExtra("start_from"));
        app.sendBroadcast(new Intent("intent.action.toolbar").putExtra("click_button", 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(2); // off: the tint fades out behind the "filter off" popup
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(BlueLightFilterUtils.isBlueLightFilterEnabled());
        assertEquals(0, windows(LinearLayout.class));
        assertEquals(R.drawable.ico_toolbar_filter_off, icon(toolbar(), R.id.iv_toolbar_filter));
        controller.destroy();
    }
}
