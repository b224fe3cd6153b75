/*
 * Call event posted when an incoming call goes from ringing straight to idle.
 */
package org.evnelia.callerscreen.flashlight.broadcast;

public class MissedCallEvent extends CallEvent {
    public MissedCallEvent(String number) {
        super(number);
    }
}
