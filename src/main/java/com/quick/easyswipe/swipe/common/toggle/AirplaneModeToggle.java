/*
 * Reads the airplane-mode setting and picks the matching on or off icon; it keeps no state, so
 * each call reflects the setting as it is now.
 */
package com.quick.easyswipe.swipe.common.toggle;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;

import com.quick.easyswipe.R;

public class AirplaneModeToggle {
    public static boolean getAirplaneMode(Context ctx) {
        // A missing setting defaults to 0 and counts as off; only the value 1 means on.
        int airplaneMode = Settings.System.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        return airplaneMode == 1;
    }

    public static BitmapDrawable getDrawableState(Context ctx) {
        boolean state = getAirplaneMode(ctx);
        return state ? (BitmapDrawable)ctx.getResources().getDrawable(R.drawable.swipe_ic_airplane_mode_on) : (BitmapDrawable)ctx.getResources().getDrawable(R.drawable.swipe_ic_airplane_mode_off);
    }
}
