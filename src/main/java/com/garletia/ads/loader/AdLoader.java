/*
 * Loads one ad slot from a list of sources, one source after another: it starts at the first
 * source with a fresh cached ad, else at the first, and a failure of the current source moves on
 * to the next. The first ad that loads is shown in the ViewGroup with id layout_ad_root inside
 * the root view; callbacks of other or later ads are ignored.
 */
package com.garletia.ads.loader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garletia.zzzz.ApplicationLike;
import com.garletia.zzzz.R;

import java.util.ArrayList;
import java.util.List;

public class AdLoader {

    /** What a screen wants from its ad slot; every method has a default. */
    public static class AdListener {

        /** -1: the built-in layout (banner or big result). */
        public int getLayoutResId() {
            return -1;
        }

        /** Pixels taken off the screen width. */
        public int getWidthMargin() {
            return 0;
        }

        /** Height of an AdMob banner in dp. */
        public int getBannerAdmobHeight() {
            return 50;
        }

        /** Height of a Facebook native banner in px. */
        public int getNativeHeight() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        public void onAdClick(String platform) {
        }

        public void onAdLoaded(String platform) {
        }

        public void onAdLoadFailed(String platform) {
        }

        public void onAdImpression(String platform) {
        }
    }

    private static final AdListener DEFAULT_LISTENER = new AdListener();

    protected Context context;
    protected List<AdSource> ads = new ArrayList<AdSource>();
    private ViewGroup layoutContainer;
    private AdListener listener;
    private boolean banner;
    private BaseAd current;
    private int index;
    private boolean shown;

    public AdLoader() {
        context = ApplicationLike.getInstance();
    }

    public AdLoader(View root, AdListener listener) {
        this.listener = listener;
        context = root.getContext();
        layoutContainer = (ViewGroup) root.findViewById(R.id.layout_ad_root);
    }

    public void setAds(List<AdSource> ads) {
        this.ads = ads;
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
    }

    public boolean isBanner() {
        return banner;
    }

    public AdListener getListener() {
        return listener != null ? listener : DEFAULT_LISTENER;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void startLoading() {
        if (layoutContainer == null || ads.isEmpty()) {
            return;
        }
        AdSource cached = AdService.getService().getCacheAd(ads);
        loadAt(cached != null ? ads.indexOf(cached) : 0);
    }

    protected void loadAt(int i) {
        if (i >= ads.size()) {
            current = null;
            return;
        }
        index = i;
        AdSource source = ads.get(i);
        String platform = source.adPlatform();
        BaseAd ad;
        if ("facebook".equals(platform)) {
            ad = new FacebookAd();
        } else if ("admob".equals(platform)) {
            ad = new AdmobAd();
        } else if ("baidu".equalsIgnoreCase(platform)) {
            ad = new BaiduAd();
        } else {
            loadAt(i + 1);
            return;
        }
        ad.setAdSource(source);
        ad.setContext(context);
        ad.setAdLoader(this);
        ad.setLayoutContainer(layoutContainer);
        ad.setAdSourcePriority(i);
        current = ad;
        load(ad);
    }

    /** Cached ads are shown from the cache, others requested from their SDK. */
    protected void load(BaseAd ad) {
        ad.load();
    }

    public void requestImpression(BaseAd ad) {
        if (ad != current || shown) {
            return;
        }
        shown = true;
        layoutContainer.removeAllViews();
        layoutContainer.setVisibility(View.VISIBLE);
        ad.doImpression();
    }

    public void onLoadFailed(BaseAd ad) {
        if (ad == current && !shown) {
            loadAt(index + 1);
        }
    }
}
