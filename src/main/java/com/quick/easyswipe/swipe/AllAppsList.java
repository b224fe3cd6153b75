/*
 * Holds a public list of app items and the package names of the activities that answer the HOME
 * intent.
 */
package com.quick.easyswipe.swipe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

public class AllAppsList {
    public final ArrayList<AppItem> data = new ArrayList<AppItem>();
    public final ArrayList<String> homePackages = new ArrayList<String>();
    private IconCache iconCache;

    public AllAppsList(IconCache iconCache) {
        this.iconCache = iconCache;
    }

    public void addHomePackage(Context context) {
        // MAIN plus CATEGORY_HOME matches launcher activities.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Cleared first, so repeated calls replace the list. A package with several home
        // activities can still appear more than once.
        homePackages.clear();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            homePackages.add(info.activityInfo.packageName);
        }
    }
}
