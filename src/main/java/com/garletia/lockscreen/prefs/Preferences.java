/*
 * Typed get and set wrappers over one private SharedPreferences file, looked up on each call;
 * setters use apply(), so the new value is visible at once but written to disk in the background.
 */
package com.garletia.lockscreen.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.garletia.zzzz.ApplicationLike;

/** The app's one settings file. */
public final class Preferences {

    /**
     * Renaming this file leaves earlier stored values behind.
     */
    private static final String FILE = "preferences";

    private Preferences() {
    }

    private static SharedPreferences prefs() {
        return ApplicationLike.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        // Each getter returns def for an absent key; reading a key stored with another type throws
        // ClassCastException.
        return prefs().getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The install came from a paid Facebook campaign: the channel ChannelReceiver stored. */
    public static boolean isFacebookReceiver() {
        // An unset channel reads as "", so the answer is false; the match ignores case.
        return "facebook".equalsIgnoreCase(getString("channel", ""));
    }
}
