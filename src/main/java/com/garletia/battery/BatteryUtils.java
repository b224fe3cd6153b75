/*
 * Static helpers that read power and device state: power-profile values through reflection on the
 * platform's internal PowerProfile class, the current CPU frequency from sysfs, GPS, Wi-Fi and
 * screen-brightness settings, and a fixed per-percent charging time. The reflective helpers build
 * a fresh PowerProfile on every call and turn any failure into a fixed fallback value instead of
 * throwing.
 */
package com.garletia.battery;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.garletia.zzzz.ApplicationLike;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class BatteryUtils {


    /**
     * Returns the profile's battery.capacity entry, or 0 if the class, constructor or method
     * cannot be reached.
     */
    public static double getBatteryCapacity(Context context) {
        try {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Class powerProfileClazz = Class.forName("com.android.internal.os.PowerProfile");
            Object powerProfile = powerProfileClazz.getConstructor(Context.class).newInstance(context);
            return (Double) powerProfileClazz.getMethod("getAveragePower", new Class[]{String.class}).invoke(powerProfile, new Object[]{"battery.capacity"});
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Assumes a full charge takes 3 hours normally or 2 hours when quick charging, so one percent
     * is 10,800,000 / 100 = 108,000 ms, or 72,000 ms when quick.
     */
    public static long getChargingTimeForOnePercent(boolean isQuickCharging) {
        long ONE_PERCENT_TIME_NORMAL = 3 * 3600 * 1000l;
        long ONE_PERCENT_TIME_QUICKLY = 2 * 3600 * 1000l;
        long time = isQuickCharging ? ONE_PERCENT_TIME_QUICKLY : ONE_PERCENT_TIME_NORMAL;
        return time / 100;
    }

    /**
     * 获取CPU当前频率
     */
    public static double getCurrentCPUFreq() {
        // Stays "0" when the file is missing or unreadable, so the method then returns 0.0; the
        // sysfs value is in kHz.
        String speedStr = "0";
        try (BufferedReader bfr = new BufferedReader(new FileReader(
                "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"))) {
            speedStr = bfr.readLine().trim();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return Double.parseDouble(speedStr);
    }

    /**
     * 得到gps当前开关状态
     */
    public static boolean getGpsState(Context context) {
        boolean isEnabled = false;
        try {
            // If this throws SecurityException the secure settings check is tried instead; any
            // other failure leaves the result false.
            isEnabled = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            ContentResolver resolver = context.getContentResolver();
            isEnabled = false;
            try {
                isEnabled = Settings.Secure.isLocationProviderEnabled(resolver, LocationManager.GPS_PROVIDER);
            } catch (Exception e1) {
            }
        } catch (Exception e) {
        }

        return isEnabled;
    }

    /**
     * 获取CPU频率档位数。
     */
    public static int getNumSpeedSteps(Context context) {
        // Falls back to 1 so callers looping over speed steps still make one pass.
        try {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Class powerProfileClazz = Class.forName("com.android.internal.os.PowerProfile");
            Object powerProfile = powerProfileClazz.getConstructor(Context.class).newInstance(context);
            return (Integer) powerProfileClazz.getMethod("getNumSpeedSteps").invoke(powerProfile);
        } catch (Exception e) {
            return 1;
        }

    }

    /**
     * 得到屏幕亮度
     */
    public static int getScreenBrightness() {
        try {
            // The setting ranges 0 to 255; if it cannot be read, 255 is returned.
            return Settings.System.getInt(ApplicationLike.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return 255;
        }

    }

    /**
     * Returns the average power the profile lists for the given key, or 0 on any failure.
     */
    public static double getTypeBatteryUsageValue(
            Context context, String type) {
        try {

            @SuppressWarnings({"unchecked", "rawtypes"})
            Class powerProfileClazz = Class
                    .forName("com.android.internal.os.PowerProfile");
            Object powerProfile = powerProfileClazz.getConstructor(
                    Context.class).newInstance(context);
            return (Double) powerProfileClazz
                    .getMethod("getAveragePower", new Class[]{String.class})
                    .invoke(powerProfile, new Object[]{type});
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Indexed form for keys with several values, such as one per CPU speed step; 0 on any failure.
     */
    public static double getTypeBatteryUsageValue(
            Context context, String type, int index) {
        try {

            @SuppressWarnings({"unchecked", "rawtypes"})
            Class powerProfileClazz = Class
                    .forName("com.android.internal.os.PowerProfile");
            Object powerProfile = powerProfileClazz.getConstructor(
                    Context.class).newInstance(context);
            return (Double) powerProfileClazz
                    .getMethod("getAveragePower",
                            new Class[]{String.class, int.class}).invoke(
                            powerProfile, new Object[]{type, index});
        } catch (Exception e) {
            return 0;
        }

    }

    public static int getWIFIState(Context context) {
        WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Returns one of the WifiManager WIFI_STATE_* constants.
        return wm.getWifiState();
    }
}
