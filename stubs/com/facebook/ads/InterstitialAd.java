/*
 * Stand-in for Facebook Audience Network's InterstitialAd (com.facebook.ads), which no registry
 * serves. loadAd() answers later on the main looper (with no network, or an empty placement id, it
 * fails); show() reports the ad displayed and then dismissed, and an ad can be shown once.
 */
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    listener.onError(InterstitialAd.this, new AdError("Network error"));
                } else if (placementId == null || placementId.isEmpty()) {
                    listener.onError(InterstitialAd.this, new AdError("No fill: empty placement id"));
                } else {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Nothing is shown in this stub: displayed, impression and dismissed are posted back to back
     * on the main looper, while the real SDK opens a full-screen ad and reports dismissal only
     * when the user closes it.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    public void destroy() {
        loaded = false;
    }
}
