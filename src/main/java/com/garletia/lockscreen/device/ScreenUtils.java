/*
 * Static screen and phone-state helpers; most read through the application instance, while the
 * status bar methods use the Context passed in.
 */
package com.garletia.lockscreen.device;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.garletia.zzzz.ApplicationLike;

import java.lang.reflect.Method;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    private static Context context() {
        return ApplicationLike.getInstance();
    }

    public static int dp2Px(int dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 25 dp at
        // density 2.75 is 68.75, giving 69.
        return (int) (dp * context().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2Dp(int px) {
        return (int) (px / context().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // With no system dimen, 25 dp is assumed.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dp2Px(25);
    }

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) context().getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20 on; older systems use isScreenOn.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn();
    }

    public static boolean isCalling() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            // Ringing and off-hook both count as calling; any failure reads as not calling.
            return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            return false;
        }
    }

    /** Closes the notification shade (needs EXPAND_STATUS_BAR). */
    public static void collapseNotification(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            // The collapse method is looked up by name, collapsePanels from API 17 on, and any
            // failure is only printed.
            Method collapse = statusBar.getClass().getMethod(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "collapsePanels" : "collapse");
            collapse.invoke(statusBar);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
