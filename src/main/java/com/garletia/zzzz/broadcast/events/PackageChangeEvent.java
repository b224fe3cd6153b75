/*
 * Event with a package name and replacing flag, posted for package-added broadcasts.
 */
package com.garletia.zzzz.broadcast.events;

public class PackageChangeEvent {
    public String packageName;
    public boolean replacing;
}
