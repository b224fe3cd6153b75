package org.evnelia.callerscreen.flashlight.events;

/** The set of apps chosen for flash alerts changed. */
public class AlertSettingEvent {
}
