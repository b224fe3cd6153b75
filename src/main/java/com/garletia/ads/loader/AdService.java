/*
 * Keeps one process-wide cache of loaded ad objects so that an ad fetched once can be shown later
 * without another network request. Each entry is keyed by platform plus ad id. Ad classes store an
 * entry when their SDK reports a load, check it with isAdAvailable to choose between cache and
 * network, and take it out with getCacheAd when they reuse it or with removeCacheAd once it is
 * shown. An entry older than one hour is dropped only when it is checked, and reads and writes
 * lock on the map itself.
 */
package com.garletia.ads.loader;

import android.util.Log;

import com.garletia.ads.config.DebugConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdService {
	/**
	 * Created eagerly; getService always returns this same object.
	 */
	public static AdService instance = new AdService();

	/**
	 * Holds at most one entry per key, so caching the same platform and id again replaces the
	 * earlier ad.
	 */
	private Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();
	
	private AdService() {}
	
	/**
	 * Joins the two strings with no separator, so platform "ab" with id "c1" and platform "a" with
	 * id "bc1" both give the key "abc1".
	 */
	private String buildKey(String platform, String adId){
		return platform + adId;
	}
	
	public static AdService getService() {
		return instance;
	}
	
	public void cacheNativeAd(CacheEntry cacheEntry) {
		if (DebugConfig.debugEnabled) {
			Log.d("commercial", "[AD]::cache ad->" + cacheEntry.platform + "," + cacheEntry.adId + "," + entries.size());
		}
		// The store time is set here, overwriting any value the caller set, so the one-hour
		// lifetime counts from this call.
		cacheEntry.timestamp = System.currentTimeMillis();
		synchronized (entries) {
			entries.put(buildKey(cacheEntry.platform, cacheEntry.adId), cacheEntry);
		}
	}

	public CacheEntry getCacheAd(String platform, String adId) {
		CacheEntry entry = null;
		synchronized (entries) {
			// Uses remove rather than get, so each cached ad is handed out once; a second call for
			// the same pair returns null.
			entry = entries.remove(buildKey(platform, adId));
		}
		if(DebugConfig.debugEnabled){
			Log.d("commercial", "[AD]::getAndRemove cached ad->" + platform + "," + adId + "," + entries.size());
		}
		return entry;
	}
	
	/**
	 * Returns the first source in list order that has a fresh cached ad, so earlier sources take
	 * precedence. Returns null for a null or empty list, or when no source has a fresh ad.
	 */
	public AdSource getCacheAd(List<AdSource> adSources){
		if(adSources == null || adSources.isEmpty()) return null;
		
		Iterator<AdSource> iterator = adSources.iterator();
		while(iterator.hasNext()){
			AdSource adSource = iterator.next();
			if(isAdAvailable(adSource.adPlatform(), adSource.generalId())){
				return adSource;
			}
		}
		return null;
	}
	
	public boolean isAdAvailable(String platform, String adId){
		boolean isAvailable = false;
		final CacheEntry entry;
		synchronized (entries) {
			entry = entries.get(buildKey(platform, adId));
		}
		// cached ads are valid for one hour
		if(entry != null && Math.abs(System.currentTimeMillis() - entry.timestamp) < 1 * 60 * 60 * 1000L){
			isAvailable = true;
		}else{
			if(entry != null){
				if(DebugConfig.debugEnabled){
					Log.d("commercial", "[AD]::cached timeout->" + platform);
				}
				// Nothing else sweeps the map, so an expired entry stays until a check like this
				// one finds it.
				synchronized (entries) {
					entries.remove(buildKey(platform, adId));
				}
			}else{
				if(DebugConfig.debugEnabled){
					Log.d("commercial", "[AD]::no cached ad->" + platform);
				}
			}
			isAvailable = false;
		}
		return isAvailable;
	}
	
	/**
	 * Uses the same freshness test as getCacheAd(List) but returns only whether a match exists,
	 * stopping at the first fresh source.
	 */
	public boolean isAdAvailable(List<AdSource> adSources){
		boolean isAvailable = false;
		if(adSources == null || adSources.isEmpty()) return isAvailable;
		
		Iterator<AdSource> iterator = adSources.iterator();
		while(iterator.hasNext()){
			AdSource adSource = iterator.next();
			if(isAdAvailable(adSource.adPlatform(), adSource.generalId())){
				isAvailable = true;
				break;
			}
		}
		return isAvailable;
	}
	
	public void removeCacheAd(String platform, String adId) {
		synchronized (entries) {
			entries.remove(buildKey(platform, adId));
		}
		if(DebugConfig.debugEnabled){
			Log.d("commercial", "[AD]::remove cached ad->" + platform + "," + adId + "," + entries.size());
		}
	}
}
