/*
 * Turns package broadcasts into EventBus events. Replaced becomes PackageReplacedEvent, removed
 * becomes PackageEvent, and added becomes PackageChangeEvent, each carrying the package name from
 * the intent's data URI. The three checks are separate ifs, but an intent has only one action, so
 * at most one event is posted per broadcast.
 */
package com.garletia.zzzz.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garletia.zzzz.broadcast.events.PackageChangeEvent;
import com.garletia.zzzz.broadcast.events.PackageEvent;
import com.garletia.zzzz.broadcast.events.PackageReplacedEvent;

import event.EventBus;

public class UninstallReceiver extends BroadcastReceiver {

    /**
     * The context argument is not read; only the package name reaches the event.
     */
    private void postPackageReplaced(String pkg, Context context) {
        PackageReplacedEvent event = new PackageReplacedEvent();
        event.packageName = pkg;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            // The name is the second colon-separated part of the data string, so
            // "package:com.example" yields "com.example".
            String packageName = intent.getDataString().split(":")[1];
            this.postPackageReplaced(packageName, context);
        }

        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            String packageName = intent.getDataString().split(":")[1];
            // EXTRA_REPLACING defaults to false, so a removal without the extra is posted with
            // replacing set to false.
            PackageEvent event = new PackageEvent(packageName, intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));

            EventBus.getDefault().post(event);
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String packageName = intent.getDataString().split(":")[1];
            PackageChangeEvent event = new PackageChangeEvent();
            event.packageName = packageName;
            // This uses the same EXTRA_REPLACING default as removal: false when the extra is
            // absent.
            event.replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

            EventBus.getDefault().post(event);
        }
    }
}
