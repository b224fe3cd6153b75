/*
 * One global debug flag, false until some code sets it.
 */
package com.garletia.ads.config;

public class DebugConfig {

    public static boolean debugEnabled = false;
}
