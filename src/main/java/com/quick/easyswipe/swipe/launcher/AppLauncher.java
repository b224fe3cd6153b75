/*
 * Starts an app by its package name and reports whether the start went through without throwing.
 * For "com.android.calendar" it opens the calendar at the current time instead of using the
 * package's launch intent.
 */
package com.quick.easyswipe.swipe.launcher;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import com.quick.easyswipe.swipe.AppItem;
import com.quick.easyswipe.swipe.common.DebugConfig;

public class AppLauncher {
    public static boolean launch(Context ctx, AppItem item) {
        return launch(ctx, item.getPackageName());
    }

    /**
     * Views a calendar content URI of the form .../time/<current millis>. Any exception makes it
     * return false.
     */
    private static boolean openCalendar(Context ctx) {
        boolean success;
        try {
            Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
            builder.appendPath("time");
            ContentUris.appendId(builder, System.currentTimeMillis());
            Intent calendarIntent = new Intent(Intent.ACTION_VIEW)
                    .setData(builder.build());
            ctx.startActivity(calendarIntent);
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public static boolean launch(Context ctx, String packageName) {
        boolean success = false;
        // A null context returns false without trying to start anything.
        if (ctx != null) {
            try {
                if (TextUtils.equals(packageName,"com.android.calendar")) {
                    success = openCalendar(ctx);
                } else {
                    // Any exception from looking up or starting the launch intent is caught below,
                    // and success stays false.
                    Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
                    ctx.startActivity(launchIntent);
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (DebugConfig.DEBUG) {
                Log.v("easy-swipe", "launch: " + success);
            }
        }
        return success;
    }
}
