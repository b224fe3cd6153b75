/*
 * Declares an accessibility service that only logs the events it receives, plus a static check of
 * whether the user has enabled it in system settings.
 */
package org.evnelia.callerscreen.flashlight.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

/**
 * 辅助功能服务
 */
public class MyAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.d("--->", "accessbilitiy:::" + event.toString());
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * 判断辅助功能是否开启
     */
    public static boolean isAccessibilityEnabled(Context context) {
        // Returns true only when accessibility is globally on and the enabled-services setting
        // string contains both this class's simple name and the app's package name. A missing
        // setting or a null list gives false.
        try {
            int accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            // 判断系统中无障碍服务是否可用是通过查看值为1的ACCESSIBILITY_ENABLED判断的
            if (accessibilityEnabled == 1) {
                String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                return enabledServices != null && enabledServices.contains(MyAccessibilityService.class.getSimpleName())
                        && enabledServices.contains(context.getPackageName());
            }
        } catch (Settings.SettingNotFoundException ignored) {
        }
        return false;
    }
}
