/*
 * Tracks whether the device is charging from battery-changed broadcasts and announces each change
 * as a ChargingEvent on the default event bus. The constructor registers the receiver, and each
 * broadcast is handed to ThreadUtils.scheduleInQueue, where the plug type sets the charging flag,
 * the plug-in level and charge start time are recorded, and the flag is saved to preferences.
 */
package com.garletia.battery;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.lockscreen.thread.ThreadUtils;

@SuppressLint("NewApi")
public class ChargingStateReceiver {

    public static String chargingTag = "battery-charging";

    private Context context;

    private boolean charging = false;
    private int batteryLevelAtPlug;
    private int level;
    private float temperature;
    private long chargeStartTime;

    // 0 = 未充电, 1 = 充电中
    private int quickChargingLastStatus = 0;

    private static volatile ChargingStateReceiver instance;

    /**
     * Each constructed instance registers its own receiver; this method keeps one shared instance.
     */
    public static ChargingStateReceiver getInstance(Context context) {
        if (instance == null) {
            synchronized (ChargingStateReceiver.class) {
                if (instance == null) instance = new ChargingStateReceiver(context);
            }
        }
        return instance;
    }

    public ChargingStateReceiver(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Battery changed is a sticky broadcast, so registering delivers the current state at
        // once; close-system-dialogs broadcasts arrive too but the handler acts only on battery
        // changes.
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.context.registerReceiver(chargeReceiver, filter);
    }

    public boolean isCharging() {
        return charging;
    }

    private final BroadcastReceiver chargeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            ThreadUtils.scheduleInQueue(new Runnable() {

                @Override
                public void run() {
                    String action = intent.getAction();
                    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        // The value saved by the previous broadcast is read before the new one is
                        // written below.
                        quickChargingLastStatus = Preferences.getInt(
                                "quick_charging_last_status",
                                0);

                        switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
                            case BatteryManager.BATTERY_PLUGGED_AC:
                            case BatteryManager.BATTERY_PLUGGED_USB:
                            case BatteryManager.BATTERY_PLUGGED_WIRELESS:

                                // An event is posted only on a change from not charging to
                                // charging, so repeated broadcasts while plugged in post nothing
                                // more; the level at that moment is kept as the plug-in level.
                                if (!charging) {
                                    event.EventBus.getDefault().post(new ChargingEvent(true));
                                    batteryLevelAtPlug = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                                }
                                charging = true;
                                // Set only while still 0, so later broadcasts keep the first time.
                                if (chargeStartTime == 0) {
                                    chargeStartTime = SystemClock.elapsedRealtime();
                                }
                                break;
                            // A plugged value of 0 means running on battery; any other value not
                            // listed above also counts as not charging.
                            default:
                                if (charging) {
                                    event.EventBus.getDefault().post(new ChargingEvent(false));
                                }
                                charging = false;
                                break;
                        }
                        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        // EXTRA_TEMPERATURE is in tenths of a degree Celsius and is divided as an
                        // int, so 325 becomes 32 and is stored as 32.0.
                        temperature = intent.getIntExtra(
                                BatteryManager.EXTRA_TEMPERATURE, 0) / 10;

                        Preferences.setInt(
                                "quick_charging_last_status",
                                charging ? 1
                                        : 0);
                    }

                }
            });
        }
    };
}
