/*
 * Carries a color and view alpha that BlueLightFilterManager applies to the tint as given.
 */
package org.evnelia.callerscreen.flashlight.bluelight;

public class FilterStyleEvent {
    public int color;
    public float alpha;
}
