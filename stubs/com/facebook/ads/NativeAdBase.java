/*
 * Stand-in for Facebook Audience Network's NativeAdBase (com.facebook.ads), which no registry
 * serves. loadAd() answers later on the main looper: with no network, or an empty placement id, it fails;
 * any other fills the ad with texts naming the placement. Once registerViewForInteraction has put the ad on screen
 * it reports one impression, and a click on a registered view reports a click.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public abstract class NativeAdBase implements Ad {

    protected final String placementId;
    private final Context context;
    private NativeAdListener listener;
    private boolean impressionLogged;
    private List<View> registeredViews;

    public static class Image {
        private final int width;
        private final int height;

        public Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
        this.context = context;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    listener.onError(NativeAdBase.this, new AdError("Network error"));
                } else if (placementId == null || placementId.isEmpty()) {
                    listener.onError(NativeAdBase.this, new AdError("No fill: empty placement id"));
                } else {
                    listener.onAdLoaded(NativeAdBase.this);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return "Advertiser " + placementId;
    }

    public String getAdBodyText() {
        return "Sponsored text for " + placementId;
    }

    public String getAdSocialContext() {
        return "Liked by friends of " + placementId;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /**
     * Always 1200 by 628 in this stub, whereas the real SDK gives the size of the loaded ad's
     * cover.
     */
    public Image getAdCoverImage() {
        return new Image(1200, 628);
    }

    protected void register(View root, AdIconView icon, List<View> clickableViews) {
        unregisterView();
        if (icon != null) {
            // A fixed colour fills the icon here instead of the ad's downloaded icon image.
            icon.setImageDrawable(new ColorDrawable(0xFF3B5998));
        }
        registeredViews = clickableViews;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(NativeAdBase.this);
            }
        };
        for (View v : clickableViews) {
            if (v != null) {
                v.setOnClickListener(click);
            }
        }
        // The impression is posted once per ad after the first registration, whether or not the
        // view ever appears on screen; the real SDK waits until the ad is actually visible.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!impressionLogged) {
                    impressionLogged = true;
                    listener.onLoggingImpression(NativeAdBase.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (registeredViews != null) {
            for (View v : registeredViews) {
                if (v != null) {
                    v.setOnClickListener(null);
                }
            }
            registeredViews = null;
        }
    }
}
