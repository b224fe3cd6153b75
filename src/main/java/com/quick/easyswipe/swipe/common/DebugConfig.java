/*
 * Global flag; FlashlightToggle writes its state log only when true.
 */
package com.quick.easyswipe.swipe.common;

public class DebugConfig {
    public static boolean DEBUG = false;
}
