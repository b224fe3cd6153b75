/*
 * Resolves strings and colors by resource id through the application instance, so callers need no
 * Context of their own.
 */
package com.garletia.lockscreen.device;

import android.support.v4.content.ContextCompat;

import com.garletia.zzzz.ApplicationLike;

public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static String getString(int resId) {
        return ApplicationLike.getInstance().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(ApplicationLike.getInstance(), resId);
    }
}
