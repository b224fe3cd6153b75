/*
 * Produces and caches a label and an icon bitmap per component, so app entries can be filled
 * without reloading resources. getTitleAndIcon locks the map, and loadEntry either returns the
 * stored entry or resolves one. Resolving reads the label, consulting and filling an optional
 * shared label map, and renders the icon. Icons load at the launcher large-icon density and fall
 * back to the system default app icon when the app's resources, its icon id or the drawable are
 * missing. Entries are never removed.
 */
package com.quick.easyswipe.swipe;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.quick.easyswipe.swipe.common.CommonUtils.IconUtils;

import java.util.HashMap;

/**
 * Cache of application icons.  Icons can be made from any thread.
 */
public class IconCache {

    private final HashMap<ComponentName, CacheEntry>
            cache = new HashMap<ComponentName, CacheEntry>(50);
    private final Context context;
    private final PackageManager packageManager;
    private int iconDensity;
    private final Bitmap defaultIcon;

    private static class CacheEntry {
        public Bitmap icon;
        public String label;
    }

    public IconCache(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        this.context = context;
        packageManager = context.getPackageManager();
        iconDensity = activityManager.getLauncherLargeIconDensity();
        defaultIcon = createDefaultIcon();

    }

    private Bitmap createDefaultIcon() {
        Drawable drawable = getFullResDefaultActivityIcon();
        // Math.max(..., 1) covers drawables reporting no intrinsic size (-1 or 0), since
        // createBitmap rejects non-positive dimensions.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        // Detaches the bitmap from the canvas once drawing is done.
        canvas.setBitmap(null);
        return bitmap;
    }

    private CacheEntry loadEntry(ComponentName componentName, ResolveInfo info,
                                 HashMap<Object, CharSequence> labelCache) {
        // On a miss the entry is stored under the caller's component, while the shared label map
        // is keyed by the name derived from info.
        CacheEntry entry = cache.get(componentName);
        if(entry == null) {
            entry = new CacheEntry();
            cache.put(componentName, entry);
            ComponentName key = DataLoader.toComponentName(info);
            // A label already in the shared map is reused; otherwise it is loaded from the package
            // manager and written back so later lookups skip the load.
            if (labelCache != null && labelCache.containsKey(key)) {
                entry.label = labelCache.get(key).toString();
            } else {
                entry.label = info.loadLabel(packageManager).toString();
                if (labelCache != null) {
                    labelCache.put(key, entry.label);
                }
            }
            if (entry.label == null) {
                entry.label = info.activityInfo.name;
            }

            entry.icon = IconUtils.createIconBitmap(getFullResIcon(info), context);
        }
        return entry;
    }

    public Drawable getFullResDefaultActivityIcon() {
        return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }


    public Drawable getFullResIcon(ActivityInfo info) {
        Resources resources = null;
        try {
            // On NameNotFoundException, resources stays null and the default icon is returned.
            resources = packageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException exc) { }

        if (resources != null) {
            int id = info.getIconResource();
            // An id of 0 means the activity declares no icon, so the default is used.
            if (id != 0) {
                return getFullResIcon(resources, id);
            }
        }
        return getFullResDefaultActivityIcon();
    }

    public Drawable getFullResIcon(ResolveInfo info) {
        return getFullResIcon(info.activityInfo);
    }

    public Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable drawable = null;
        try {
            drawable = resources.getDrawableForDensity(iconId, iconDensity);
        } catch (Resources.NotFoundException exc) { }
        // A missing or null drawable falls back to the system default app icon.
        return (drawable != null) ? drawable : getFullResDefaultActivityIcon();
    }

    public void getTitleAndIcon(AppItem item, ResolveInfo info,
                                HashMap<Object, CharSequence> labelCache) {
        synchronized (cache) {
            CacheEntry entry = loadEntry(item.componentName, info, labelCache);
            item.label = entry.label;
            item.icon = entry.icon;
        }
    }
}
