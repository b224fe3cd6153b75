package org.evnelia.callerscreen.flashlight.events;

/** Notification access has been granted: the system bound NotificationService. */
public class AlertPermissionEvent {
}
