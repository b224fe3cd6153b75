/*
 * Marker event with no fields, posted by BroadcastManager whenever the screen turns off.
 */
package com.garletia.zzzz.broadcast.events;

public class ScreenOffEvent {

}
