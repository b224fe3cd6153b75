package com.garletia.app.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Facebook interstitials, one per placement id: loadAd fetches one, canShow tells whether it is
 * ready, showAd shows it once. A closed or failed ad is forgotten, so the next loadAd fetches anew.
 */
public class AdManager {

    public static AdManager instance = new AdManager();

    private final Map<String, InterstitialAd> ads = new HashMap<String, InterstitialAd>();
    private final Map<String, AdShowListener> listeners = new HashMap<String, AdShowListener>();

    public boolean canShow(String placementId) {
        InterstitialAd ad = ads.get(placementId);
        return ad != null && ad.isAdLoaded();
    }

    public void showAd(String placementId, AdShowListener listener) {
        if (canShow(placementId)) {
            listeners.put(placementId, listener);
            ads.get(placementId).show();
        }
    }

    /** Does nothing while an ad for the id is loading, loaded or showing; listener may be null. */
    public void loadAd(Context context, final String placementId, AdShowListener listener) {
        if (ads.containsKey(placementId)) {
            return;
        }
        listeners.put(placementId, listener);
        InterstitialAd ad = new InterstitialAd(context, placementId);
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AdShowListener l = listeners.get(placementId);
                if (l != null) {
                    l.onAdShow();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // forgotten first: a listener may load the next one from onAdClosed
                AdShowListener l = forget(placementId);
                if (l != null) {
                    l.onAdClosed();
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                forget(placementId);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdShowListener l = listeners.get(placementId);
                if (l != null) {
                    l.onAdClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        ads.put(placementId, ad);
        ad.loadAd();
    }

    private AdShowListener forget(String placementId) {
        ads.remove(placementId).destroy();
        return listeners.remove(placementId);
    }
}
