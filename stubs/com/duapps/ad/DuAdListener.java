/*
 * Stand-in for the DU ad SDK's DuAdListener (com.duapps.ad), which no registry serves.
 */
package com.duapps.ad;

public interface DuAdListener {

    void onAdLoaded(DuNativeAd ad);

    void onClick(DuNativeAd ad);

    void onError(DuNativeAd ad, AdError error);
}
