/*
 * Static helpers grouped by topic. They check whether a package is installed, show short toasts,
 * render a drawable into an icon-sized bitmap, read package and launch-activity names and the
 * target SDK, and wrap one private preferences file. Apart from the SharedPreferences that the
 * store wraps, none of them keeps state of its own.
 */
package com.quick.easyswipe.swipe.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

public final class CommonUtils {

    public static class AppChecker {
        public static boolean isAppInstalled(Context ctx, String pkg) {
            // A null or empty name returns false without asking the package manager.
            if (TextUtils.isEmpty(pkg)) {
                return false;
            }
            try {
                ctx.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public static void swipeToast(Context ctx, String text) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static class IconUtils {
        public static Bitmap createIconBitmap(Drawable drawable, Context ctx) {
            // The platform's launcher icon size in pixels; Math.max stops a zero size from
            // reaching createBitmap, which rejects it.
            int size = ctx.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(size, 1), Math.max(size, 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds fill the whole bitmap, so the drawable is scaled to the square whatever
            // its own size.
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            // Detaches the bitmap from the canvas before returning it.
            canvas.setBitmap(null);
            return bitmap;
        }
    }

    public static class PackageHelper {
        public static String getPackageName(Context ctx) {
            return ctx.getPackageName();
        }

        public static String getClassName(Context ctx, String pkg) {
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
            // null when the package has no launch entry or is not installed; otherwise the class
            // of the activity the launcher would start.
            return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
        }

        public static int getTargetSdkVersion(Context ctx) {
            return ctx.getApplicationInfo().targetSdkVersion;
        }
    }

    public static class PreferenceStore {
        private final SharedPreferences prefs;

        private PreferenceStore(Context ctx) {
            // MODE_PRIVATE keeps the file to this app.
            prefs = ctx.getApplicationContext().getSharedPreferences("easy_swipe_prefs", Context.MODE_PRIVATE);
        }

        // one prefs file of the application context; Android keeps one SharedPreferences per file
        public static PreferenceStore getInstance(Context ctx) {
            return new PreferenceStore(ctx);
        }

        public boolean getBoolean(String key, boolean def) {
            return prefs.getBoolean(key, def);
        }

        public void putBoolean(String key, boolean value) {
            // apply updates memory at once and writes to disk in the background, so a read right
            // after sees the new value.
            prefs.edit().putBoolean(key, value).apply();
        }

        public String getString(String key) {
            // A missing key returns the empty string, not null.
            return prefs.getString(key, "");
        }

        public void putString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public int getInt(String key) {
            // A missing key returns 0.
            return prefs.getInt(key, 0);
        }
    }
}
