package com.garletia.lockscreen.device;

import android.content.Context;
import android.provider.Settings;

public final class BrightnessUtils {

    private BrightnessUtils() {
    }

    /** The system brightness, 0-255; 255 when it cannot be read. */
    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }
}
