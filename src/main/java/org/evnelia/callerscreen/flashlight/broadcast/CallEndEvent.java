/*
 * Call event that CallReceiver posts when a tracked call goes from off-hook back to idle.
 */
package org.evnelia.callerscreen.flashlight.broadcast;

public class CallEndEvent extends CallEvent {
    public CallEndEvent(String number) {
        super(number);
    }
}
