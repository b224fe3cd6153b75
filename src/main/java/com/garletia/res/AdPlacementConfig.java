/*
 * Builds, once when the class loads, a JSON string of placement ids grouped under "native" and
 * "offerwall", and exposes it through the static placementJson field.
 */
package com.garletia.res;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdPlacementConfig {
    public static String placementJson;
    static {
            // Any exception leaves placementJson null, because the catch is empty and the field
            // has no other initial value.
            try {
                JSONObject placementConfig = new JSONObject();
                //native
                JSONArray nativeArray = new JSONArray();
                // Each entry is an object holding a single "pid". Array order follows insertion,
                // so "native" has four entries with 156635 appearing twice and "offerwall" has one
                // entry, 152368.
                JSONObject nativePlacement = new JSONObject();
                nativePlacement.put("pid", 156633);
                nativeArray.put(nativePlacement);
                nativePlacement = new JSONObject();
                nativePlacement.put("pid", 156635);
                nativeArray.put(nativePlacement);
                nativePlacement = new JSONObject();
                nativePlacement.put("pid", 156635);
                nativeArray.put(nativePlacement);
                nativePlacement = new JSONObject();
                nativePlacement.put("pid", 156634);
                nativeArray.put(nativePlacement);
                placementConfig.put("native", nativeArray);

                //offerwall
                JSONArray offerWall = new JSONArray();
                JSONObject offerWallPlacement = new JSONObject();
                offerWallPlacement.put("pid", 152368);
                offerWall.put(offerWallPlacement);
                placementConfig.put("offerwall",offerWall);
                placementJson = placementConfig.toString();
            } catch (Exception e) {
            }
    }
}
