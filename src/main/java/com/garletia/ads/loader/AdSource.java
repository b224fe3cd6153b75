/*
 * Describes one ad slot as a platform name plus an id. The id is an Integer for baidu, matched
 * ignoring case, and a String for every other platform.
 */
package com.garletia.ads.loader;

import com.garletia.app.ads.ServerConfig;

public class AdSource {

	private String stringId;
	private Integer numericId;
	private String platform;
	
	public AdSource(String platform, String id) {
		this.platform = platform;
		this.stringId = id;
	}
	
	public AdSource(String platform, Integer id) {
		this.platform = platform;
		this.numericId = id;
	}
	
	public AdSource(String platform, String facebookAppId, String id) {
		this.platform = platform;
		// For facebook the id is replaced by what ServerConfig.getFacebookKey returns; other
		// platforms keep the id as given.
		if ("facebook".equals(platform)) {
			id = ServerConfig.getFacebookKey(facebookAppId, id);
		}
		this.stringId = id;
	}
	
	public String adPlatform() {
		return platform;
	}
	
	public String generalId() {
		// For baidu the number is turned into text, so 1234 gives "1234", and a numericId never
		// set gives the string "null".
		return "baidu".equalsIgnoreCase(platform) ? numericId + "" : stringId;
	}
	
	public <T> T id() {
		// This is an unchecked cast. The caller's target type must be Integer or int for baidu and
		// String otherwise, or the assignment throws ClassCastException.
		return "baidu".equalsIgnoreCase(platform) ? (T) numericId : (T) stringId;
	}
	
}
