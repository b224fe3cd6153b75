/*
 * Stand-in for the DU ad SDK's DuNativeAd (com.duapps.ad), which no registry serves. load()
 * answers later on the main looper: with no network it fails; a placement id registered through
 * DuAdNetwork.init fills the ad with texts naming it, any other fails. Its image URLs point at a drawable of the Android
 * framework, so nothing is fetched from outside.
 */
package com.duapps.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.duapps.ad.base.DuAdNetwork;

public class DuNativeAd {

    private final int pid;
    private final Context context;
    private DuAdListener listener;

    public DuNativeAd(Context context, int pid, int cacheSize) {
        this.pid = pid;
        this.context = context;
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    listener.onError(DuNativeAd.this, new AdError("Network error"));
                } else if (DuAdNetwork.isRegistered(pid)) {
                    listener.onAdLoaded(DuNativeAd.this);
                } else {
                    listener.onError(DuNativeAd.this, new AdError("No fill: placement " + pid + " not registered"));
                }
            }
        });
    }

    public String getTitle() {
        return "DU ad " + pid;
    }

    public String getShortDesc() {
        return "Sponsored text for placement " + pid;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getIconUrl() {
        return "android.resource://android/" + android.R.drawable.sym_def_app_icon;
    }

    public String getImageUrl() {
        return "android.resource://android/" + android.R.drawable.picture_frame;
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(DuNativeAd.this);
            }
        });
    }
}
