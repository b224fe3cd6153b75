package org.evnelia.callerscreen.flashlight.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger torchOn = new AtomicInteger();

    private static StatusBarNotification posted(String pkg, int flags) {
        Notification n = new Notification();
        n.flags = flags;
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, n, Process.myUserHandle(), null, 0);
    }

    /** Posts the notification and tells whether the torch came on within 300 ms. */
    private boolean flashes(NotificationService service, StatusBarNotification sbn) throws InterruptedException {
        int before = torchOn.get();
        service.onNotificationPosted(sbn);
        Thread.sleep(300);
        return torchOn.get() > before;
    }

    @Test
    public void aNotificationOfAChosenAppFlashesTheTorch() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        FlashlightController.getInstance().destroy(); // the next controller finds this camera
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                if (enabled) {
                    torchOn.incrementAndGet();
                }
            }
        }, null);
        FlashOnAlertAppItem chosen = new FlashOnAlertAppItem();
        chosen.packageName = "com.whatsapp";
        chosen.save();
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        NotificationService service = controller.get();

        assertFalse(flashes(service, posted("com.whatsapp", 0)));
        Preferences.setBoolean("flash_alert_enabled", true);
        assertFalse(flashes(service, posted("com.whatsapp", Notification.FLAG_ONGOING_EVENT)));
        assertFalse(flashes(service, posted("com.viber.voip", 0)));
        assertTrue(flashes(service, posted("com.whatsapp", 0)));

        // choosing another app reloads the list in the background
        chosen = new FlashOnAlertAppItem();
        chosen.packageName = "com.viber.voip";
        chosen.save();
        EventBus.getDefault().post(new AlertSettingEvent());
        boolean reloaded = false;
        for (int i = 0; i < 10 && !reloaded; i++) {
            reloaded = flashes(service, posted("com.viber.voip", 0));
        }
        assertTrue(reloaded);
        controller.destroy();
    }
}
