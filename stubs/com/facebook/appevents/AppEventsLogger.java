/*
 * Stand-in for the Facebook SDK's App Events logger (com.facebook.appevents), which no registry
 * serves here: it measures nothing and sends nothing, and only records the call in the log.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }
}
