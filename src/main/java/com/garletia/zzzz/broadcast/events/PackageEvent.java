/*
 * Event for a removed package, carrying the broadcast's EXTRA_REPLACING flag as a boolean.
 */
package com.garletia.zzzz.broadcast.events;

public class PackageEvent {

	public String packageName;

	public boolean replacing;

	public PackageEvent(String packageName, boolean replacing) {
		this.packageName = packageName;
		this.replacing = replacing;
	}
}
