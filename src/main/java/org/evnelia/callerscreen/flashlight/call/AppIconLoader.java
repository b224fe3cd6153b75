/*
 * Shows an installed app's icon in an ImageView, keeping recently shown icons in memory so that
 * list rows scrolling back into view do not ask the PackageManager again.
 */
package org.evnelia.callerscreen.flashlight.call;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

public class AppIconLoader {

    private static final LruCache<String, Drawable> icons = new LruCache<>(64);

    public static void setAppIcon(String packageName, ImageView imageView) {
        Drawable icon = icons.get(packageName);
        if (icon == null) {
            PackageManager pm = imageView.getContext().getPackageManager();
            try {
                icon = pm.getApplicationIcon(packageName);
                icons.put(packageName, icon);
            } catch (PackageManager.NameNotFoundException e) {
                icon = pm.getDefaultActivityIcon();
            }
        }
        imageView.setImageDrawable(icon);
    }
}
