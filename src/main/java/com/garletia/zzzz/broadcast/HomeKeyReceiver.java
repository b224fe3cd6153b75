/*
 * Listens for close-system-dialogs broadcasts and posts a DismissEvent on the default EventBus
 * when the reason extra names the Home or Recents key. A Home press also sends an in-package
 * broadcast with the finish-quick-charging action.
 */
package com.garletia.zzzz.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garletia.zzzz.broadcast.events.DismissEvent;

import event.EventBus;

/** Watches the Home and Recents keys through the close-system-dialogs broadcast. */
public class HomeKeyReceiver extends BroadcastReceiver {

    private static final String REASON_HOME = "homekey";
    private static final String REASON_RECENTS = "recentapps";

    public static IntentFilter getHomeWatcherFilter() {
        return new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // A null reason, or any other value, is ignored.
        if (!REASON_HOME.equals(reason) && !REASON_RECENTS.equals(reason)) {
            return;
        }
        // Recents is recorded as the long-press case, and skipAd copies that flag, so a Home press
        // posts both as false.
        DismissEvent event = new DismissEvent().setLongPress(REASON_RECENTS.equals(reason));
        event.skipAd = event.longPress;
        EventBus.getDefault().post(event);
        if (REASON_HOME.equals(reason)) {
            // setPackage limits delivery to receivers inside this app.
            context.sendBroadcast(new Intent("action_finish_quick_charging").setPackage(context.getPackageName()));
        }
    }
}
