/*
 * An empty signal event; FlashlightController answers it by releasing the camera device.
 */
package org.evnelia.callerscreen.flashlight.camera;

public class ScreenLightEvent {
}
