package com.garletia.app.ads;

import android.util.Log;

import com.garletia.lockscreen.event.ConfigUpdatedEvent;
import com.garletia.lockscreen.thread.ThreadUtils;
import com.garletia.zzzz.ApplicationLike;
import com.garletia.zzzz.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import event.EventBus;

/**
 * The remote config: a JSON object fetched from the URL in the string resource server_config_url.
 * Until it has been fetched, or when no server answers, every read gives its default.
 */
public class ServerConfig {

    private static final Controller controller = new Controller();

    public static Controller getController() {
        return controller;
    }

    public static <T> T getServerConfig(String key, T defaultValue) {
        return controller.getServerConfig(key, defaultValue);
    }

    /** The placement id the config gives the slot under "facebook_keys", else the given one. */
    public static String getFacebookKey(String slotKey, String defaultPlacementId) {
        JSONObject keys = controller.values.optJSONObject("facebook_keys");
        return keys != null ? keys.optString(slotKey, defaultPlacementId) : defaultPlacementId;
    }

    public static class Controller {

        /** Where initialize() fetches from; null: the server_config_url resource. */
        static String configUrl;

        volatile JSONObject values = new JSONObject();

        /** The value converted to the default's type (Boolean, Integer, Long, Double), else the default. */
        @SuppressWarnings("unchecked")
        public <T> T getServerConfig(String key, T defaultValue) {
            Object value = defaultValue;
            if (defaultValue instanceof Boolean) {
                value = values.optBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                value = values.optInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                value = values.optLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Double) {
                value = values.optDouble(key, (Double) defaultValue);
            }
            return (T) value;
        }

        /** Fetches the config on a background thread, stores it and posts ConfigUpdatedEvent. */
        public void initialize() {
            final String url = configUrl != null ? configUrl : ApplicationLike.getInstance().getString(R.string.server_config_url);
            ThreadUtils.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream in = new URL(url).openStream();
                        try {
                            values = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                        } finally {
                            in.close();
                        }
                        EventBus.getDefault().post(new ConfigUpdatedEvent());
                    } catch (Exception e) {
                        Log.w("ServerConfig", "no config from " + url + ", defaults stand: " + e);
                    }
                }
            });
        }
    }
}
