/*
 * The map is filled once, on the first read, from every launcher activity, and at that moment a
 * single instance registers on the event bus; its handlers then edit the same map. All access goes
 * through the class lock, since the static synchronized methods and the synchronized block share
 * it.
 */
package com.garletia.lockscreen.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.garletia.zzzz.ApplicationLike;
import com.garletia.zzzz.broadcast.events.PackageChangeEvent;
import com.garletia.zzzz.broadcast.events.PackageEvent;
import com.garletia.zzzz.broadcast.events.PackageReplacedEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import event.EventBus;

/** The launchable apps other than this one, package name to label, kept current from the package events. */
public final class InstalledApps {

    private static Map<String, String> apps;

    private InstalledApps() {
    }

    private static synchronized Map<String, String> apps() {
        if (apps == null) {
            apps = new LinkedHashMap<>();
            Context context = ApplicationLike.getInstance();
            PackageManager pm = context.getPackageManager();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                String pkg = info.activityInfo.packageName;
                if (!pkg.equals(context.getPackageName())) {
                    apps.put(pkg, String.valueOf(info.loadLabel(pm)));
                }
            }
            // Runs only once, because apps is set before this line and later calls skip the block.
            EventBus.getDefault().register(new InstalledApps());
        }
        return apps;
    }

    public static synchronized List<String> getInstalledApps() {
        // Returns a copy, so callers can iterate without holding the lock.
        return new ArrayList<>(apps().keySet());
    }

    public static synchronized String getNameByPackage(String pkg) {
        String name = apps().get(pkg);
        // An unknown package falls back to its own name.
        return name != null ? name : pkg;
    }

    private static synchronized void update(String pkg) {
        Context context = ApplicationLike.getInstance();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = pm.queryIntentActivities(launcher, 0);
        // A package without a launcher activity, or this app itself, is dropped.
        if (found.isEmpty() || pkg.equals(context.getPackageName())) {
            apps.remove(pkg);
        } else {
            apps.put(pkg, String.valueOf(found.get(0).loadLabel(pm)));
        }
    }

    public void onEvent(PackageChangeEvent event) {
        update(event.packageName);
    }

    public void onEvent(PackageEvent event) {
        // A removal that is part of a replace is skipped; the replaced event refreshes the label
        // instead.
        if (!event.replacing) {
            synchronized (InstalledApps.class) {
                // The handlers only run after apps() has registered them, so the map is already
                // built.
                apps.remove(event.packageName);
            }
        }
    }

    public void onEvent(PackageReplacedEvent event) {
        update(event.packageName);
    }
}
