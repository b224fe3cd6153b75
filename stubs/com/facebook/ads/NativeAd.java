/*
 * Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads), which no registry serves;
 * loading and content come from NativeAdBase.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
        if (mediaView != null) {
            mediaView.setBackgroundColor(0xFF8B9DC3);
        }
        register(view, adIconView, clickableViews);
    }
}
