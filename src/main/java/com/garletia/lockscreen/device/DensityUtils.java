/*
 * Converts dp to pixels with the given resources' display metrics, rounding to the nearest whole
 * pixel.
 */
package com.garletia.lockscreen.device;

import android.content.res.Resources;
import android.util.TypedValue;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(int dp, Resources res) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
    }
}
