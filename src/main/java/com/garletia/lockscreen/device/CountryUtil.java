/*
 * Static device helpers: checking and opening notification-listener access, a small-screen test, a
 * first-day-of-use test, and removing a window view without letting errors escape.
 */
package com.garletia.lockscreen.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.zzzz.ApplicationLike;

public final class CountryUtil {

    private static final int REQUEST_NOTIFICATION_ACCESS = 1001;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private CountryUtil() {
    }

    /** The app's notification listener is enabled in the system settings. */
    public static boolean isNotificationPermissionAllow() {
        Context context = ApplicationLike.getInstance();
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }

    public static void requestNotificationPermission(Activity activity) {
        try {
            // Any result comes back to the activity's onActivityResult with request code 1001; a
            // missing settings screen is only logged.
            activity.startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
                    REQUEST_NOTIFICATION_ACCESS);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSmallScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Small means at most 480 px wide or under 640 dp tall; e.g. 720 x 1280 px at density 2 is
        // exactly 640 dp tall, so not small.
        return dm.widthPixels <= 480 || dm.heightPixels / dm.density < 640;
    }

    /** Installed less than a day ago. */
    public static boolean isNewUser() {
        long now = System.currentTimeMillis();
        long installed = Preferences.getLong("first_install_time", 0);
        // 0 means the preference was never stored, so the package manager's install time is used.
        if (installed == 0) {
            try {
                Context context = ApplicationLike.getInstance();
                installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (Exception e) {
                // If that lookup fails, the user counts as new.
                installed = now;
            }
        }
        return now - installed < DAY_MS;
    }

    public static void safeRemoveView(WindowManager wm, View view) {
        // A view with no parent is not attached, so it is skipped rather than removed.
        if (wm == null || view == null || view.getParent() == null) {
            return;
        }
        try {
            wm.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
