/*
 * Holds one cached ad, the parts of its AdService key and the time it was stored.
 */
package com.garletia.ads.loader;

public class CacheEntry {
	/**广告平台*/
	public String platform;
	
	/**广告id*/
	public String adId;
	
	/**广告对象*/
	public Object ad;
	
	/**缓存时间戳*/
	public long timestamp;
	
}
