/*
 * Stand-in for the DU ad SDK's init class DuAdNetwork (com.duapps.ad.base), which no registry
 * serves: init reads the "native" placement ids of the config JSON, and only those fill.
 */
package com.duapps.ad.base;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class DuAdNetwork {

    private static final Set<Integer> nativePids = new HashSet<Integer>();

    public static void init(Context context, String configJson) {
        try {
            JSONArray natives = new JSONObject(configJson).getJSONArray("native");
            for (int i = 0; i < natives.length(); i++) {
                nativePids.add(natives.getJSONObject(i).getInt("pid"));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad DU config: " + configJson, e);
        }
    }

    public static boolean isRegistered(int pid) {
        return nativePids.contains(pid);
    }
}
