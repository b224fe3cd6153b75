/*
 * Pre-loads ads into the AdService cache without a view, so that a later loader of the same
 * source shows its ad at once. Nothing is loaded while a listed source still has a fresh cached
 * ad, and a loaded ad is never shown here.
 */
package com.garletia.ads.loader;

public class BasicAdLoader extends AdLoader {

    @Override
    public void startLoading() {
        if (ads.isEmpty() || AdService.getService().isAdAvailable(ads)) {
            return;
        }
        loadAt(0);
    }

    /** Straight to the SDK: load() would take a cached ad out of the cache. */
    @Override
    protected void load(BaseAd ad) {
        ad.directLoad();
    }

    @Override
    public void requestImpression(BaseAd ad) {
    }
}
