/*
 * Extracts the package an Intent targets, preferring the explicitly set package over the package
 * of its component.
 */
package com.quick.easyswipe.swipe.common;

import android.content.Intent;

public class IntentHelper {
    public CharSequence label;
    public int status;

    /**
     * Returns an empty string when the intent is null or names neither a package nor a component.
     */
    public static String getPackageName(Intent intent) {
        if (null != intent) {
            String packageName = intent.getPackage();
            if (packageName == null && intent.getComponent() != null) {
                return intent.getComponent().getPackageName();
            }

            if (packageName != null) {
                return packageName;
            }
        }

        return "";
    }
}
