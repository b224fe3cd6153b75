/*
 * Marker event with no fields, posted by BroadcastManager on a USER_PRESENT broadcast.
 */
package com.garletia.zzzz.broadcast.events;

public class AppForegroundEvent {
}
