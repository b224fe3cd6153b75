/*
 * Tests the notification listener's flash-on-alert decision through a shadow camera. A torch
 * callback counts each switch-on in `torchOn`, and flashes() posts a StatusBarNotification
 * straight to onNotificationPosted and reports whether that count grew within 300 ms. Chosen apps
 * are saved as FlashOnAlertAppItem rows before the service is created, and the flash_alert_enabled
 * preference must be on before any post flashes. A choice added later only takes effect after an
 * AlertSettingEvent makes the service reload its list.
 */
package org.evnelia.callerscreen.flashlight.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.garletia.lockscreen.prefs.Preferences;

import event.EventBus;

import java.util.concurrent.atomic.AtomicInteger;

import org.evnelia.callerscreen.flashlight.camera.FlashlightController;
import org.evnelia.callerscreen.flashlight.domain.FlashOnAlertAppItem;
import org.evnelia.callerscreen.flashlight.events.AlertSettingEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * Only enabled=true callbacks increment it; switch-offs add 0. The count is read before and
     * after each post, so earlier flashes do not count.
     */
    private final AtomicInteger torchOn = new AtomicInteger();
    private NotificationService service;

    /** Posts a notification of the app and tells whether the torch came on within 300 ms. */
    private boolean flashes(String pkg, int flags) throws InterruptedException {
        Notification n = new Notification();
        n.flags = flags;
        int before = torchOn.get();
        // The same string serves as package and op package, with id 1 and no tag, so only the
        // package and the notification flags change between calls.
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, n, Process.myUserHandle(), null, 0));
        // The flash does not happen within the call, so the check waits rather than reading the
        // count at once.
        Thread.sleep(300);
        return torchOn.get() > before;
    }

    private static void choose(String pkg) {
        FlashOnAlertAppItem chosen = new FlashOnAlertAppItem();
        chosen.packageName = pkg;
        // Persists the row so the service sees it when it loads its list of chosen apps.
        chosen.save();
    }

    @Test
    public void aNotificationOfAChosenAppFlashesTheTorch() throws Exception {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        FlashlightController.getInstance().destroy(); // the next controller finds this camera
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torchOn.addAndGet(enabled ? 1 : 0);
            }
        }, null);
        choose("com.whatsapp");
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        service = controller.get();

        assertFalse(flashes("com.whatsapp", 0)); // flash_alert_enabled is off
        Preferences.setBoolean("flash_alert_enabled", true);
        // Ongoing notifications are skipped, even from a chosen app.
        assertFalse(flashes("com.whatsapp", Notification.FLAG_ONGOING_EVENT));
        // An app that has not been chosen does not flash.
        assertFalse(flashes("com.viber.voip", 0));
        assertTrue(flashes("com.whatsapp", 0));

        choose("com.viber.voip");
        EventBus.getDefault().post(new AlertSettingEvent()); // reloads the list in the background
        boolean reloaded = false;
        // Each attempt waits 300 ms, so the background reload gets up to about 3 s.
        for (int i = 0; i < 10 && !reloaded; i++) {
            reloaded = flashes("com.viber.voip", 0);
        }
        assertTrue(reloaded);
        controller.destroy();
    }
}
