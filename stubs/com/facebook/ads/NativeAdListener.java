/*
 * Stand-in for Facebook Audience Network's NativeAdListener (com.facebook.ads), which no registry
 * serves.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
