/*
 * Registers itself as the shared instance as soon as the base context is attached. Then, only in
 * the app's main process, it initializes ActiveAndroid, registers on the event bus, creates the
 * charging, battery, blue-light and call singletons and starts the toolbar service. Any other
 * process of the app runs super.onCreate and nothing more.
 */
package org.evnelia.callerscreen.flashlight;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.ActiveAndroid;

import com.garletia.battery.BatteryTracker;
import com.garletia.battery.ChargingStateReceiver;
import com.garletia.zzzz.ApplicationLike;

import org.evnelia.callerscreen.flashlight.bluelight.BlueLightFilterManager;
import org.evnelia.callerscreen.flashlight.call.CallController;
import org.evnelia.callerscreen.flashlight.service.ForegroundToolbarService;

import event.EventBus;

/** The app's Application: sets up the shared instance and, in the main process, starts the app's parts. */
public class ApplicationEx extends ApplicationLike {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set in attachBaseContext rather than onCreate, so the instance is already in place
        // before onCreate runs.
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isMainProcess()) {
            initialized.set(true);
            ActiveAndroid.initialize(this);
            EventBus.getDefault().register(this);
            ChargingStateReceiver.getInstance(this);
            BatteryTracker.getInstance();
            initSuper();
            try {
                // A failed service start is only logged, so the blue-light and call controllers
                // below are still created.
                startService(new Intent(this, ForegroundToolbarService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            BlueLightFilterManager.getInstance();
            // CallController registers itself on the bus in its constructor, so creating it here
            // is what lets it receive call events.
            CallController.getInstance();
        }
    }

    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    // The first pid match decides: only a process named exactly like the package
                    // counts as main, so a secondary process such as "package:remote" returns
                    // false.
                    return getPackageName().equals(info.processName);
                }
            }
        }
        // When the process list is null or holds no entry for this pid, the process is treated as
        // the main one.
        return true;
    }
}
