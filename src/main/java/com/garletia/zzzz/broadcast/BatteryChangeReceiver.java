/*
 * Turns each ACTION_BATTERY_CHANGED broadcast into a BatteryStatus event on the default EventBus.
 * The event carries the level as a percentage, a charging flag and the raw status, scale,
 * temperature, voltage and plug extras.
 */
package com.garletia.zzzz.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.garletia.battery.BatteryStatus;

import event.EventBus;

/** Posts each battery change as a BatteryStatus, for BatteryTracker. */
public class BatteryChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only battery-change intents are handled; any other action returns without posting.
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A FULL status counts as charging, as CHARGING does; any other status, including the -1
        // default for a missing extra, gives false.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        // The level is converted with integer math: level 45 on scale 50 gives 90. A scale of zero
        // or less would divide by zero, so the raw level is passed instead.
        EventBus.getDefault().post(new BatteryStatus(scale > 0 ? level * 100 / scale : level, charging, status)
                .setScale(scale)
                .setTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0))
                .setVoltage(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0))
                .setPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)));
    }
}
