/*
 * A started, unbound service whose creation touches the BroadcastManager singleton.
 */
package com.garletia.zzzz.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garletia.zzzz.broadcast.BroadcastManager;

/** Keeps the process, and with it BroadcastManager's screen receivers, alive. */
public class KeyguardService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        BroadcastManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed, which
        // runs onCreate and getInstance again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // null refuses binding; the service is only started.
        return null;
    }
}
