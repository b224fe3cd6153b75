/*
 * Listens to posted notifications and flashes the light when a clearable, non-ongoing notification
 * comes from a package the user picked, while the flash_alert_enabled preference is on. The chosen
 * packages are read from the flash_alert_app table into an in-memory list at creation. The list is
 * reloaded whenever an AlertSettingEvent is posted, so edits take effect without restarting the
 * listener.
 */
package org.evnelia.callerscreen.flashlight.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.garletia.lockscreen.prefs.Preferences;
import com.activeandroid.query.Select;

import event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.evnelia.callerscreen.flashlight.camera.FlashlightController;
import org.evnelia.callerscreen.flashlight.domain.FlashOnAlertAppItem;
import org.evnelia.callerscreen.flashlight.events.AlertPermissionEvent;
import org.evnelia.callerscreen.flashlight.events.AlertSettingEvent;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {
    /**
     * In-memory copy of the package names stored as FlashOnAlertAppItem rows; onNotificationPosted
     * reads this list, not the database.
     */
    volatile List<String> flashAlertPackages = new ArrayList<String>();

    private void reloadFlashAlertApps() {
        List<String> packages = new ArrayList<String>();
        List<FlashOnAlertAppItem> flashAlertApps = new Select().from(FlashOnAlertAppItem.class).execute();
        for (FlashOnAlertAppItem flashAlertApp : flashAlertApps) {
            packages.add(flashAlertApp.packageName);
        }
        flashAlertPackages = packages;
    }

    private void triggerFlash() {
        FlashlightController.getInstance().flashFunction();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("-notify-", "oncreate");

        EventBus.getDefault().post(new AlertPermissionEvent());
        // The registration check keeps a repeated onCreate from registering twice, and the package
        // list is loaded only with that first registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            reloadFlashAlertApps();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on an EventBus background thread, so the database read does not block the main thread.
     */
    public void onEventAsync(AlertSettingEvent event) {
        reloadFlashAlertApps();
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.d("-notify-", "收到消息");
        // Ongoing or non-clearable notifications never trigger a flash, and the preference
        // defaults to off.
        if (sbn.isClearable() && !sbn.isOngoing()) {
            if (Preferences.getBoolean("flash_alert_enabled", false)) {
                if (flashAlertPackages.contains(sbn.getPackageName())) {
                    triggerFlash();
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }
}
