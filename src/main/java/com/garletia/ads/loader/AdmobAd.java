/*
 * Shows an AdMob AdView through the BaseAd flow. A network load creates and sizes the view, then
 * requests an ad. When the listener hears onAdLoaded, it caches the view itself in AdService and
 * reports the load. A cache load takes that stored view, attaches this object's listener and
 * reports at once. doImpression moves the view into the loader's container and reports the
 * impression.
 */
package com.garletia.ads.loader;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garletia.ads.config.DebugConfig;
import com.garletia.lockscreen.device.ScreenUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobAd extends BaseAd {
	
	private AdView adView;
	
	/**
	 * One listener per object, shared by both load paths, so a reused cached view reports its
	 * events to the object that displays it.
	 */
	private AdListener adListener = new AdListener() {

		@Override
		public void onAdFailedToLoad(int errorCode) {
			superOnAdLoadFailed();
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();

			CacheEntry entry = new CacheEntry();
			entry.platform = platform;
			entry.adId = adSource.generalId();
			// The view itself is cached, so a later cacheLoad reuses this exact AdView object.
			entry.ad = adView;
			AdService.getService().cacheNativeAd(entry);

			superOnAdLoaded();
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			// Opening the ad is reported as a click.
			superOnAdClick();
		}
	};

	@Override
	public boolean cacheLoad() {
		if (DebugConfig.debugEnabled) {
			Log.d("commercial", "::[AD]::using cache admob ad...");
		}

		CacheEntry cacheEntry = AdService.getService().getCacheAd(platform, adSource.generalId());
		// setAdListener replaces the listener of the object that loaded the view, so its later
		// events come here.
		adView = (AdView) cacheEntry.ad;
		adView.setAdListener(adListener);
		
		int screenWidth = ScreenUtils.getScreenWidth();
		int admobWidth = screenWidth - adLoader.getListener().getWidthMargin();
		admobWidth = ScreenUtils.px2Dp(admobWidth);
		
		superOnAdLoaded();
		
		return true;
	}

	@Override
	public boolean directLoad() {
		adView = new AdView(context);
		adView.setAdListener(adListener);

		int screenWidth = ScreenUtils.getScreenWidth();
		int admobWidth = screenWidth - adLoader.getListener().getWidthMargin();
		// AdSize takes dp, so the pixel width less the margin goes through px2Dp.
		admobWidth = ScreenUtils.px2Dp(admobWidth);
		
		if(isBanner()){
			if (DebugConfig.debugEnabled) {
				Log.d("commercial", "::[AD]::admob banner->true");
			}
			adView.setAdSize(new AdSize(admobWidth, adLoader.getListener().getBannerAdmobHeight()));
		}else{
			if (DebugConfig.debugEnabled) {
				Log.d("commercial", "::[AD]::admob banner->false");
			}
			// Non-banner ads have a fixed height of 250 dp.
			adView.setAdSize(new AdSize(admobWidth, 250));
		}
		adView.setAdUnitId(adSource.generalId());
		adView.loadAd(new AdRequest.Builder().build());

		// The ad is not ready yet; the result arrives through adListener.
		return false;
	}

	@Override
	public void dismiss() {
		adView.setVisibility(View.GONE);
	}

	@Override
	public void doImpression() {
		// A cached view may still sit in an earlier parent, and addView throws
		// IllegalStateException for a view that already has a parent.
		if (adView.getParent() != null) {  
		      ((ViewGroup)adView.getParent()).removeView(adView);  
		}
		layoutContainer.addView(adView);
		// Reported once the view is shown, which also removes it from the AdService cache.
		superOnAdImpression();
	}

}
