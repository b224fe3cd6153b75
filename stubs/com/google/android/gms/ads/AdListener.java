/*
 * Stand-in for Google AdMob's AdListener (com.google.android.gms.ads), which no registry serves:
 * a class whose callbacks do nothing until overridden.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
