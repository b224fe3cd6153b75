package org.evnelia.callerscreen.flashlight.event;

/** The settings the drawer shows have changed; MainActivity redraws it. */
public class ThemeEvent {
}
