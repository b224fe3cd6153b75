/*
 * Handles the Play Store install-referrer broadcast. It URL-decodes the "referrer" extra, splits
 * it into key/value pairs with parseParams, and chooses a channel and sub-channel from whichever
 * recognised keys appear. It then stores the channel and decoded referrer in Preferences and logs
 * both through EventLogger. The receiver keeps no state of its own. Any exception, such as a null
 * action or a bad encoding, is caught and printed, so it never leaves onReceive.
 */
package com.garletia.zzzz.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garletia.lockscreen.device.EventLogger;
import com.garletia.lockscreen.prefs.Preferences;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ChannelReceiver extends BroadcastReceiver {

    /**
     * Splits on "&" and then on "=", keeping only pieces that give exactly two parts. For example
     * "a=1&b&c=x=y&d=" yields only {a=1}. When a key repeats, the later value overwrites the
     * earlier one.
     */
    private Map<String, String> parseParams(String urlParams) {
        Map<String, String> params = new HashMap<>();
        String[] values = urlParams.split("&");
        for (String value : values) {
            String[] parts = value.split("=");
            if (parts.length != 2) {
                continue;
            }
            params.put(parts[0], parts[1]);
        }

        return params;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                if (intent.hasExtra("referrer")) {
                    String rawReferrer = intent.getStringExtra("referrer");
                    // The whole string is decoded before it is split, so an encoded "&" or "="
                    // inside a value becomes a separator.
                    String referrer = URLDecoder.decode(rawReferrer, "UTF-8");
                    // These defaults stand when none of the recognised keys below is present.
                    String channel = "other_ads";
                    String subChannel = "";

                    // parse referrer string
                    Map<String, String> params = parseParams(referrer);
                    // An explicit "channel" key takes precedence over every other branch, and
                    // "sub_ch" is read only in this branch.
                    if (params.containsKey("channel")) {
                        channel = params.get("channel");
                        if (params.containsKey("sub_ch")) {
                            subChannel = params.get("sub_ch");
                        }
                    } else if (params.containsKey("campaignid") || params.containsKey("loc_physical_ms")
                            || params.containsKey("network") || params.containsKey("conv")
                            || params.containsKey("pcampaignid")) {
                        // Campaign-style keys blank the channel. The sub-channel prefers
                        // campaignid, then pcampaignid, and otherwise becomes "unknown", even when
                        // only network, conv or loc_physical_ms matched.
                        channel = "";
                        if (params.containsKey("campaignid")) {
                            subChannel = params.get("campaignid");
                        }
                        else if (params.containsKey("pcampaignid")) {
                            subChannel = params.get("pcampaignid");
                        }
                        else {
                            subChannel = "unknown";
                        }
                    } else if (params.containsKey("utm_source") && params.containsKey("utm_medium")) {
                        // Only the pair google-play/organic, compared ignoring case, maps to
                        // gp_new. Any other utm pair is recorded as facebook, with utm_medium as
                        // the sub-channel. If only one of the two utm keys is present, the
                        // defaults remain.
                        if (params.get("utm_source").equalsIgnoreCase("google-play") && params.get("utm_medium").equalsIgnoreCase("organic")) {
                            channel = "gp_new";
                        } else {
                            channel = "facebook";
                            subChannel = params.get("utm_medium");
                        }
                    }

                    // Spaces become underscores, so "spring sale" becomes "spring_sale".
                    subChannel = subChannel.replaceAll(" ", "_");
                    // save channel and referrer
                    Preferences.setString("channel", channel);
                    Preferences.setString("referrer", referrer);

                    // The channel and the full decoded referrer are each logged as a separate
                    // forced event.
                    EventLogger.logParamsEventForce("渠道", channel);
                    EventLogger.logParamsEventForce("referrer", referrer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
