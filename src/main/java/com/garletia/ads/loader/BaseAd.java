/*
 * Common base for one ad from one platform. The setters give it its request, loader, container and
 * context, and load() then chooses between cached and network loading. Subclasses report SDK
 * events through the superOn helpers. These forward each event to the loader's config, and on load
 * or failure pass this object back to the loader.
 */
package com.garletia.ads.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garletia.res.FacebookAdLayouts;

public abstract class BaseAd {
	protected AdSource adSource;
	protected AdLoader adLoader;
	protected ViewGroup layoutContainer;
	protected Context context;
	/**
	 * Only stored and returned here.
	 */
	protected int priority;
	protected String platform;
	
	public void setAdSourcePriority(int priority){
		this.priority = priority;
	}
	
	public int getAdSourcePriority(){
		return priority;
	}

	/**
	 * setAdSource must run first, because platform and adSource are read here. Subclasses return
	 * true from cacheLoad, having already reported the load, and false from directLoad, whose
	 * result arrives later through SDK callbacks.
	 */
	public final boolean load(){
		boolean isImpressed = false;
		if(AdService.getService().isAdAvailable(platform, adSource.generalId())){
			isImpressed = cacheLoad();
		}else{
			isImpressed = directLoad();
		}
		return isImpressed;
	}
	
	public abstract boolean cacheLoad();
	
	/**在SDK中加载*/
	public abstract boolean directLoad();
	
	public abstract void dismiss();
	
	public void setAdSource(AdSource adSource){
		this.adSource = adSource;
		this.platform = adSource.adPlatform();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setAdLoader(AdLoader adLoader) {
		this.adLoader = adLoader;
	}
	
	public void setLayoutContainer(ViewGroup  container) {
		this.layoutContainer = container;
	}
	
	/**用于广告展示*/
	public abstract void doImpression();
	
	protected LayoutInflater getLayoutInflater(){
		return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	protected void superOnAdImpression() {
		// Drops the cache entry, so an ad already counted as shown is not handed out again.
		AdService.getService().removeCacheAd(platform, adSource.generalId());
		adLoader.getListener().onAdImpression(platform);
	}
	
	protected void superOnAdClick() {
		adLoader.getListener().onAdClick(platform);
	}
	
	protected void superOnAdLoadFailed() {
		adLoader.getListener().onAdLoadFailed(platform);
		adLoader.onLoadFailed(this);
	}
	
	protected void superOnAdLoaded() {
		adLoader.getListener().onAdLoaded(platform);
		// Passes this object back to the loader. On the cache path this happens inside cacheLoad
		// itself, before load() returns.
		adLoader.requestImpression(this);
	}

	protected int getLayoutResId() {
		int resId = adLoader.getListener().getLayoutResId();
		// A value of -1 from the config means no layout was set, so the built-in layouts are used,
		// chosen by whether the loader is a banner.
		if (resId == -1) {
			if (isBanner()) {
				resId = FacebookAdLayouts.facebookBannerLayout;
			} else {
				resId = FacebookAdLayouts.facebookBigResultLayout;
			}
		}
		return resId;
	}
	
	protected boolean isBanner(){
		return adLoader.isBanner();
	}
	
}
