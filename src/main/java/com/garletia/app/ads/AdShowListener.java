package com.garletia.app.ads;

/** What a screen hears about an interstitial that AdManager shows. */
public interface AdShowListener {

    void onAdShow();

    void onAdClicked();

    void onAdClosed();
}
