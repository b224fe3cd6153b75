/*
 * Shows a Facebook Audience Network ad, as a NativeBannerAd when the loader is a banner and as a
 * NativeAd otherwise. Both load paths follow BaseAd: the listener caches the loaded ad in
 * AdService and reports the load, while a cache load takes the stored ad, attaches a new listener
 * and reports at once. doImpression inflates the layout once and fills it through inflateBannerAd
 * or inflateAd. Each of these registers clickable views with the SDK and adds the layout to the
 * loader's container. Impressions come from the SDK's onLoggingImpression, which also drops the ad
 * from the cache.
 */
package com.garletia.ads.loader;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garletia.zzzz.R;
import com.garletia.ads.config.DebugConfig;
import com.garletia.lockscreen.device.DensityUtils;
import com.garletia.lockscreen.device.ScreenUtils;
import com.garletia.lockscreen.thread.ThreadUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class FacebookAd extends BaseAd {

	private ViewGroup container;
	private View rootView;

	private NativeAd nativeAd;
	private NativeBannerAd bannerAd;
	/**
	 * Created once per object; the null check keeps later inflateAd calls from adding a second
	 * AdChoices icon.
	 */
	private AdChoicesView adChoicesView;

	class FacebookAdListener implements NativeAdListener {

		@Override
		public void onAdLoaded(Ad ad) {

			CacheEntry cacheEntry = new CacheEntry();
			cacheEntry.platform = platform;
			cacheEntry.adId = adSource.generalId();
			cacheEntry.ad = ad;
			AdService.getService().cacheNativeAd(cacheEntry);

			superOnAdLoaded();
		}

		@Override
		public void onError(Ad ad, AdError error) {
			if (DebugConfig.debugEnabled) {
				Log.d("commercial", "::[AD]::load facebook error:" + error.getErrorMessage());
			}

			superOnAdLoadFailed();
		}

		@Override
		public void onAdClicked(Ad ad) {
			superOnAdClick();
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			// The SDK decides when an impression counts. Reporting it removes the ad from the
			// cache.
			superOnAdImpression();
		}

		@Override
		public void onMediaDownloaded(Ad ad) {}
	}

	@Override
	public boolean cacheLoad() {
		if (DebugConfig.debugEnabled) {
			Log.d("commercial", "::[AD]::using cache facebook ad...");
		}

		CacheEntry cacheEntry = AdService.getService().getCacheAd(platform, adSource.generalId());
		// Whether the loader is a banner picks the cast. It must give the same answer as it did in
		// directLoad, or the cast throws ClassCastException.
		if (isBanner()) {
			bannerAd = (NativeBannerAd) cacheEntry.ad;
			bannerAd.setAdListener(new FacebookAdListener());
		} else {
			nativeAd = (NativeAd) cacheEntry.ad;
			nativeAd.setAdListener(new FacebookAdListener());
		}

		superOnAdLoaded();

		return true;
	}

	@Override
	public boolean directLoad() {
		if (DebugConfig.debugEnabled) {
			Log.d("commercial", "::[AD]::no cached facebook ad,requesting online...");
		}

		if (isBanner()) {
			// For any platform other than baidu, id() holds the String id; the cast picks id()'s
			// generic type.
			bannerAd = new NativeBannerAd(context, (String) adSource.id());
			bannerAd.setAdListener(new FacebookAdListener());
			bannerAd.loadAd();
		} else {
			nativeAd = new NativeAd(context, (String) adSource.id());
			nativeAd.setAdListener(new FacebookAdListener());
			nativeAd.loadAd();
		}

		return false;
	}

	@Override
	public void dismiss() {
		container.setVisibility(View.GONE);
	}

	@Override
	public void doImpression() {
		// Guards against building the layout twice, as in the other ad types.
		if (container == null) {
			int layoutId = getLayoutResId();
			container = (ViewGroup) getLayoutInflater().inflate(layoutId, null);

			rootView = container.findViewById(R.id.layout_ad_view_root);
			if (isBanner()) {
				inflateBannerAd(bannerAd, container);
			} else {
				inflateAd(nativeAd, container);
			}
		}
	}

	protected void inflateAd(final NativeAd nativeAd, final View root) {
		container.setVisibility(View.VISIBLE);
		// The layout must hold views of exactly these types under these ids, or the casts throw
		// ClassCastException.
		AdIconView nativeAdIcon = (AdIconView) root.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) root.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView) root.findViewById(R.id.nativeAdBody);
		MediaView nativeAdMedia = (MediaView) root.findViewById(R.id.nativeAdMedia);
		View nativeAdCallToAction = root.findViewById(R.id.nativeAdCallToAction);
		FrameLayout nativeAdChoiceContainer = (FrameLayout) root.findViewById(R.id.layout_fb_image);

		List<View> clickableViews = new ArrayList<View>();
		clickableViews.add(nativeAdIcon);
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdBody);
		clickableViews.add(nativeAdMedia);
		clickableViews.add(nativeAdChoiceContainer);
		clickableViews.add(root.findViewById(R.id.ll_adview));
		clickableViews.add(nativeAdCallToAction);

		// Button is checked before RelativeLayout. A view of any other type keeps whatever text
		// the layout gives it.
		if (nativeAdCallToAction instanceof Button) {
			((Button) nativeAdCallToAction).setText(nativeAd.getAdCallToAction());
		} else if (nativeAdCallToAction instanceof RelativeLayout) {
			TextView callToActionTextView = (TextView) root.findViewById(R.id.tvNativeAdCallToAction);
			callToActionTextView.setText(nativeAd.getAdCallToAction());
		}
		nativeAdTitle.setText(nativeAd.getAdvertiserName());
		nativeAdBody.setText(nativeAd.getAdBodyText());

		// select the body text after a delay so that it starts scrolling
		ThreadUtils.scheduleTaskOnUiThread(1000, new Runnable() {

			@Override
			public void run() {
				// Looks the view up again after the delay and does nothing if it is no longer
				// found under root.
				TextView nativeAdBody = (TextView) root.findViewById(R.id.nativeAdBody);
				if (nativeAdBody != null) {
					nativeAdBody.setSelected(true);
				}
			}
		});

		NativeAdBase.Image adCoverImage = nativeAd.getAdCoverImage();
		int width = adCoverImage.getWidth();
		int height = adCoverImage.getHeight();

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int maxImageViewWidth = displayMetrics.widthPixels;
		// The image height is capped at one third of the screen height.
		int maxImageViewHeight = displayMetrics.heightPixels / 3;

		// imageView最大宽高
		int defaultMarginWidth = adLoader.getListener().getWidthMargin();
		maxImageViewWidth = maxImageViewWidth - defaultMarginWidth;
		// Example: a 1080 x 1920 screen with a 40 px margin gives a 1040 px width and a 640 px
		// cap. A 1200 x 628 cover then gives (1040 / 1200) * 628 = 544, which stays under the cap
		// and loses 2 dp. A zero cover width makes the ratio infinite, which casts to
		// Integer.MAX_VALUE and is then capped.
		int imageViewHeight = (int) (((double) maxImageViewWidth / width) * height);
		imageViewHeight = Math.min(imageViewHeight, maxImageViewHeight) - ScreenUtils.dp2Px(2);
		nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(maxImageViewWidth, imageViewHeight));

		if (adChoicesView == null) {
			adChoicesView = new AdChoicesView(context, nativeAd, true);
			// A 24 x 24 dp AdChoices icon, placed in the top-right corner of its frame.
			FrameLayout.LayoutParams adChoicesMarginLayoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(24, context.getResources()), DensityUtils.dpToPx(24, context.getResources()));
			adChoicesMarginLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
			nativeAdChoiceContainer.addView(adChoicesView, adChoicesMarginLayoutParams);
		}

		// Passes the media and icon views to the SDK, which fills them, and makes every view in
		// clickableViews respond to clicks.
		nativeAd.registerViewForInteraction(root, nativeAdMedia, nativeAdIcon, clickableViews);

		// Uses the same width as the media view: screen width minus the configured margin.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(displayMetrics.widthPixels - defaultMarginWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutContainer.addView(root, layoutParams);
	}

	protected void inflateBannerAd(NativeBannerAd bannerAd, View root) {
		container.setVisibility(View.VISIBLE);
		// Clears any earlier registration first; a cached banner may still be registered to
		// another view.
		bannerAd.unregisterView();

		RelativeLayout adChoicesContainer = (RelativeLayout) root.findViewById(R.id.ad_choices_container);
		AdChoicesView adChoicesView = new AdChoicesView(context, bannerAd, true);
		// Adds a new AdChoicesView at the first position on every call.
		adChoicesContainer.addView(adChoicesView, 0);

		TextView adTitle = (TextView) root.findViewById(R.id.native_ad_title);
		TextView adSocialContext = (TextView) root.findViewById(R.id.native_ad_social_context);
		AdIconView adIconView = (AdIconView) root.findViewById(R.id.native_icon_view);
		TextView adCallToAction = (TextView) root.findViewById(R.id.native_ad_call_to_action);

		adCallToAction.setText(bannerAd.getAdCallToAction());
		// INVISIBLE rather than GONE keeps the button's space when there is no call to action.
		adCallToAction.setVisibility(bannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
		adTitle.setText(bannerAd.getAdvertiserName());
		adSocialContext.setText(bannerAd.getAdSocialContext());

		List<View> clickableViews = new ArrayList<View>();
		clickableViews.add(adTitle);
		clickableViews.add(adCallToAction);
		// Only the title and the call-to-action text are made clickable, while the SDK fills the
		// icon view.
		bannerAd.registerViewForInteraction(root, adIconView, clickableViews);

		// Full width, with the height taken from the config's getNativeHeight.
		layoutContainer.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adLoader.getListener().getNativeHeight()));
	}
}
