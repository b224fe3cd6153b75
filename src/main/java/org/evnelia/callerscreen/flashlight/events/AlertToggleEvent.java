package org.evnelia.callerscreen.flashlight.events;

/** The flash-alert master switch (flash_alert_enabled) changed. */
public class AlertToggleEvent {
}
