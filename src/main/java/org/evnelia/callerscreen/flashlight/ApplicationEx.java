package org.evnelia.callerscreen.flashlight;

import android.app.ActivityManager;
import android.content.Context;

import com.garletia.battery.BatteryTracker;
import com.garletia.battery.ChargingStateReceiver;
import com.garletia.zzzz.ApplicationLike;

import event.EventBus;

/** The app's Application: sets up the shared instance and, in the main process, starts the app's parts. */
public class ApplicationEx extends ApplicationLike {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isMainProcess()) {
            initialized.set(true);
            EventBus.getDefault().register(this);
            ChargingStateReceiver.getInstance(this);
            BatteryTracker.getInstance();
            initSuper();
        }
    }

    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    return getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }
}
