/*
 * Represents a launchable app entry: its component, launcher intent, icon, package flags and
 * first-install time, filled from a ResolveInfo with help from the shared IconCache. The resolving
 * constructor builds a MAIN/LAUNCHER intent for the component, reads package flags and install
 * time, then has IconCache set the label and icon. Persistence methods delegate to AppItemStore,
 * and delete matches stored entries by the intent's URI string.
 */
package com.quick.easyswipe.swipe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.quick.easyswipe.swipe.common.IntentHelper;
import com.quick.easyswipe.swipe.favorites.AppItemStore;

import java.util.ArrayList;
import java.util.HashMap;

public class AppItem extends IntentHelper{
    public Bitmap icon;
    public ComponentName componentName;
    int flags = 0;
    long firstInstallTime;
    public Intent intent;

    public AppItem() {
        // Status 1 marks an app entry; ToolItem sets 2.
        this.status = 1;
    }

    public AppItem(PackageManager manager, ResolveInfo info, IconCache iconCache,
            HashMap<Object, CharSequence> labelCache) {
        String packageName = info.activityInfo.applicationInfo.packageName;
        this.componentName = new ComponentName(packageName, info.activityInfo.name);
        initIntent(componentName, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        try {
            int appFlags = manager.getApplicationInfo(packageName, 0).flags;
            // Bit 1 marks a non-system app. Bit 2 is set only inside this branch, so it needs
            // FLAG_SYSTEM clear and FLAG_UPDATED_SYSTEM_APP set together.
            if ((appFlags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                this.flags |= 1;
                if ((appFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    this.flags |= 2;
                }
            }

            // If either package lookup throws, the flags gathered so far stay and firstInstallTime
            // remains 0; the label and icon are still loaded below.
            this.firstInstallTime = manager.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        iconCache.getTitleAndIcon(this, info, labelCache);
    }


    void initIntent(ComponentName componentName, int intentFlags) {
        this.intent = new Intent(Intent.ACTION_MAIN);
        this.intent.addCategory(Intent.CATEGORY_LAUNCHER);
        this.intent.setComponent(componentName);
        this.intent.setFlags(intentFlags);
        this.status = 1;
    }

    public void bulkInsert(Context context, ArrayList<AppItem> apps) {
        AppItemStore.setItemAppSPData(apps, context);
    }

    public int delete(Context context) {
        // Needs an intent built by initIntent; the no-argument constructor leaves intent null, so
        // toUri would throw.
        return AppItemStore.deleteItemAppSPData4Intent(context, this.intent.toUri(0));
    }

    public void deleteAll(Context context) {
        AppItemStore.deleteItemAppSPData();
    }

    public String getPackageName(){
        return IntentHelper.getPackageName(this.intent);
    }
}
