/*
 * Marker event with no fields, posted by BroadcastManager whenever the screen turns on.
 */
package com.garletia.zzzz.broadcast.events;

public class ScreenOnEvent {

}
