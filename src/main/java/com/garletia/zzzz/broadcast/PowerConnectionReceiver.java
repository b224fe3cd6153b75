/*
 * Records whether the device is charging, taken from a battery broadcast, in a static flag that
 * other code can read without holding the receiver.
 */
package com.garletia.zzzz.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class PowerConnectionReceiver extends BroadcastReceiver {

	public static boolean isCharging;

	@Override
	public void onReceive(Context context, Intent intent) {
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// Both CHARGING and FULL count as charging. A missing status extra reads as -1, which
		// counts as not charging.
		isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
				status == BatteryManager.BATTERY_STATUS_FULL;

		int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
		if (acCharge) {

		}
	}
}
