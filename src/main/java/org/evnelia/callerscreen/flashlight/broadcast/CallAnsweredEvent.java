/*
 * Empty marker event that CallReceiver posts when the phone goes off-hook.
 */
package org.evnelia.callerscreen.flashlight.broadcast;

public class CallAnsweredEvent {
}
