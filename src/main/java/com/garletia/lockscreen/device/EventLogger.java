/*
 * Each call catches any Throwable, so an analytics failure only prints a stack trace.
 */
package com.garletia.lockscreen.device;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/** Analytics events, handed to Flurry. */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEventForce(String event) {
        try {
            FlurryAgent.logEvent(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logParamsEventForce(String event, String value) {
        try {
            Map<String, String> params = new HashMap<>();
            // The event name is also the single parameter key: ("share", "wifi") logs share with
            // {share=wifi}.
            params.put(event, value);
            FlurryAgent.logEvent(event, params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
