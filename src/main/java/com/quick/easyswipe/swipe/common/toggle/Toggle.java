/*
 * Empty abstract base shared by the Bluetooth, flashlight and ringer toggles.
 */
package com.quick.easyswipe.swipe.common.toggle;

public abstract class Toggle {
}
