package org.evnelia.callerscreen.flashlight.event;

/** Asks MainActivity to open its drawer. */
public class OpenDrawerEvent {
}
