/*
 * Event carrying the name of a package reported as replaced by the system.
 */
package com.garletia.zzzz.broadcast.events;

public class PackageReplacedEvent {
    public String packageName;
}
