/*
 * Base payload for call events: the number, a handled flag and the IncomingCallInfo gathered for
 * the call.
 */
package org.evnelia.callerscreen.flashlight.broadcast;

public class CallEvent {
    public String number;
    public boolean handled;
    public IncomingCallInfo info;
    public CallEvent(String number) {
        this.number = number;
    }
    
}
