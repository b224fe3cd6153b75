/*
 * Call event posted when an incoming call starts ringing or a dialled call goes off-hook.
 */
package org.evnelia.callerscreen.flashlight.broadcast;

public class IncomingCallEvent extends CallEvent {
    public IncomingCallEvent(String number) {
        super(number);
    }

}
