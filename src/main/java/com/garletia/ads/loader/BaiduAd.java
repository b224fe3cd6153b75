/*
 * Shows a Baidu DU native ad by filling a layout from the ad's text and image URLs. Loading
 * follows BaseAd: a network load creates a DuNativeAd and waits for the listener, which caches the
 * ad in AdService and reports the load, while a cache load takes the stored ad and reports at
 * once. doImpression inflates the layout once and swaps a Facebook MediaView for an ImageView,
 * since the image is fetched by Glide from a URL. It then fills the views, registers the container
 * for clicks and adds it to the loader's container. The impression is reported when the views are
 * built, not by an SDK callback.
 */
package com.garletia.ads.loader;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garletia.zzzz.R;
import com.garletia.ads.config.DebugConfig;
import com.garletia.lockscreen.device.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.MediaView;

public class BaiduAd extends BaseAd {
	
	private DuNativeAd nativeAd;
	/**
	 * Stays null until the first doImpression, which uses it as a guard so the views are built
	 * only once.
	 */
	private ViewGroup container;
	
	/**
	 * A new listener is set on both load paths, so the callbacks use this object's platform and
	 * adSource.
	 */
	class BaiduAdListener implements DuAdListener{

		@Override
		public void onAdLoaded(DuNativeAd ad) {

			CacheEntry cacheEntry = new CacheEntry();
			cacheEntry.platform = platform;
			cacheEntry.adId = adSource.generalId();
			cacheEntry.ad = ad;
			AdService.getService().cacheNativeAd(cacheEntry);

			superOnAdLoaded();
		}

		@Override
		public void onClick(DuNativeAd ad) {
			superOnAdClick();
		}

		@Override
		public void onError(DuNativeAd ad, AdError error) {
			superOnAdLoadFailed();
		}
	}

	@Override
	public boolean cacheLoad() {
		if(DebugConfig.debugEnabled){ 
			Log.d("commercial", "::[AD]::using cache baidu ad...");
		}

		CacheEntry cacheEntry = AdService.getService().getCacheAd(platform, adSource.generalId());
		nativeAd = (DuNativeAd) cacheEntry.ad;
		// Replaces the listener of the object that loaded the ad, so its click and error events
		// come here.
		nativeAd.setMobulaAdListener(new BaiduAdListener());
		
		superOnAdLoaded();
		
		return true;
	}

	@Override
	public boolean directLoad() {
		if (DebugConfig.debugEnabled) {
			Log.d("commercial", "::[AD]::no cached baidu ad,requesting online...");
		}

		// The int target makes id() return the Integer that AdSource holds for baidu, which is
		// unboxed here.
		int id = adSource.id();
		nativeAd = new DuNativeAd(context, id, 2);
		nativeAd.setMobulaAdListener(new BaiduAdListener());
		nativeAd.load();
		return false;
	}

	@Override
	public void dismiss() {
		// Call only after doImpression, because container is null before then.
		container.setVisibility(View.GONE);
	}
	
	@Override
	public void doImpression() {
		// Repeated calls do nothing, so the views are not filled twice and the impression is not
		// reported twice.
		if(container == null){
			int layoutId = getLayoutResId();
			container = (ViewGroup) getLayoutInflater().inflate(layoutId, null);

			prepareMediaView(container);
			populateNativeViews();
			
			// Reported once the views exist, which also removes the ad from the AdService cache.
			superOnAdImpression();
		}
	}

	// replaces a Facebook MediaView in the layout with a plain ImageView at the same position
	private void prepareMediaView(ViewGroup container) {
		// getLayoutResId may fall back to the Facebook layouts, which hold a MediaView under this
		// id.
		View mediaView = container.findViewById(R.id.nativeAdMedia);
		if (mediaView != null && mediaView instanceof MediaView) {
			ViewGroup parent = (ViewGroup) mediaView.getParent();
			int childCount = parent.getChildCount();
			int index = 0;
			// index stops at the first MediaView child of parent. That child is mediaView unless
			// another MediaView comes before it.
			for (; index < childCount; index++) {
				View child = parent.getChildAt(index);
				if (child instanceof MediaView) {
					break;
				}
			}

			ImageView mediaImageView = new ImageView(context);
			mediaImageView.setId(R.id.nativeAdMedia);
			// Fills the width and wraps the height for now; populateNativeViews later replaces
			// these params with a fixed width and height.
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			mediaImageView.setLayoutParams(layoutParams);
			mediaImageView.setScaleType(ImageView.ScaleType.FIT_XY);

			parent.removeView(mediaView);
			// The replacement gets the same id and position, so the lookup in populateNativeViews
			// finds the ImageView.
			parent.addView(mediaImageView, index);
		}
	}

	private void populateNativeViews() {
		TextView nativeAdTitle = (TextView) container.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView) container.findViewById(R.id.nativeAdBody);
		View nativeAdCallToAction = container.findViewById(R.id.nativeAdCallToAction);
		View nativeAdMedia = container.findViewById(R.id.nativeAdMedia);
		ImageView nativeAdMediaImage = null;
		if (nativeAdMedia != null) {
			// After prepareMediaView, a view under this id must be an ImageView; any other type
			// makes this cast throw ClassCastException.
			nativeAdMediaImage = (ImageView) nativeAdMedia;
		}
		View nativeAdIcon = container.findViewById(R.id.nativeAdIcon);
		ImageView nativeAdIconImage = null;
		if (nativeAdIcon != null && nativeAdIcon instanceof ImageView) {
			nativeAdIconImage = (ImageView) nativeAdIcon;
		}

		// The call-to-action view must exist in the layout, and it is always made visible.
		nativeAdCallToAction.setVisibility(View.VISIBLE);
		
		nativeAdTitle.setText(nativeAd.getTitle());
		nativeAdBody.setText(nativeAd.getShortDesc());
		// Button is checked before TextView because Button is a TextView subclass. A ViewGroup is
		// expected to hold a TextView with the id tvNativeAdCallToAction.
		if (nativeAdCallToAction instanceof Button) {
			((Button) nativeAdCallToAction).setText(nativeAd.getCallToAction());
		} else if (nativeAdCallToAction instanceof ViewGroup) {
			TextView callToActionTextView = (TextView) nativeAdCallToAction.findViewById(R.id.tvNativeAdCallToAction);
			callToActionTextView.setText(nativeAd.getCallToAction());
		} else if (nativeAdCallToAction instanceof TextView) {
			((TextView) nativeAdCallToAction).setText(nativeAd.getCallToAction());
		}
		// 下载并显示广告Icon
		if (nativeAdIconImage != null) {
			Glide.with(context).fromUri().load(Uri.parse(nativeAd.getIconUrl())).diskCacheStrategy(DiskCacheStrategy.ALL).into(nativeAdIconImage);
		}
		// 下载并显示广告图片
		if (nativeAdMediaImage != null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			
			int defaultMarginWidth = adLoader.getListener().getWidthMargin();
			// Example: a screen 1080 px wide with a 40 px margin gives an image 1040 px wide, with
			// its height fixed at 180 dp.
			width = width - defaultMarginWidth;
			
			int height = ScreenUtils.dp2Px(180);
			nativeAdMediaImage.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			Glide.with(context).fromUri().load(Uri.parse(nativeAd.getImageUrl())).diskCacheStrategy(DiskCacheStrategy.ALL).into(nativeAdMediaImage);
		}
		// 注册广告到容器，使广告可以感应用户点击事件
		nativeAd.registerViewForInteraction(this.container);
		if(isBanner()){
			// Banners get full width and 64 dp of height; other ads get the container's default
			// layout params.
			layoutContainer.addView(this.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2Px(64)));
		}else{
			layoutContainer.addView(this.container);
		}
		layoutContainer.setVisibility(View.VISIBLE);
	}

}
