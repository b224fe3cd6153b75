/*
 * Adds up a current draw in mA for the profile's scene from power-map entries, each falling back
 * to a built-in value, plus extra for a weak radio signal and for Bluetooth being on.
 * getAvaiableTimeInHH then divides the charge left by that draw to get hours and minutes, and
 * returns just "0" when either the charge or the draw is missing.
 */
package com.garletia.battery;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.HashMap;

/** Estimates how long the charge left lasts in one usage scene, from the device's power profile. */
public class BatteryCalculator {

    private final Context context;
    private final HashMap<String, Double> powerMap;
    private final PowerProfile profile;

    public BatteryCalculator(Context context, HashMap<String, Double> powerMap, PowerProfile profile) {
        this.context = context;
        this.powerMap = powerMap;
        this.profile = profile;
    }

    /** The power map's value in mA, or the default where the map has none. */
    private double power(String key, double def) {
        Double value = powerMap == null ? null : powerMap.get(key);
        // A zero or negative map value counts as missing, the same as an absent key.
        return value == null || value <= 0 ? def : value;
    }

    private double currentMa(int signalStrength, int bluetoothState) {
        double ma = power("cpu.idle", 3);
        // Scene 6 and any unlisted scene give 0, which makes getAvaiableTimeInHH answer {"0"}.
        switch (profile.scene) {
            case 1:
                ma += power("radio.on", 4);
                break;
            case 2:
                ma += power("cpu.awake", 40) + power("wifi.active", 120) + power("screen.on", 80);
                break;
            case 3:
                ma += power("cpu.awake", 40) + power("gps.on", 50) + power("screen.on", 80);
                break;
            case 4:
                ma += power("cpu.awake", 40) + power("dsp.audio", 30);
                break;
            case 5:
                ma += power("cpu.awake", 40) + power("dsp.video", 50) + power("screen.on", 80)
                        + power("screen.full", 200) * BatteryUtils.getScreenBrightness() / 255.0;
                break;
            case 7:
            case 8:
                // Network class 0 takes the lower default.
                ma += power("cpu.awake", 40) + power("radio.active", profile.network == 0 ? 120 : 180);
                break;
            case 9:
                ma += power("wifi.on", 3);
                break;
            default:
                return 0;
        }
        // a weak GSM signal (0-31 asu, 99 unknown) makes the radio work harder
        if (signalStrength >= 0 && signalStrength < 8) {
            ma += power("radio.on", 4);
        }
        if (bluetoothState == BluetoothAdapter.STATE_ON || bluetoothState == BluetoothAdapter.STATE_CONNECTED) {
            ma += power("bluetooth.on", 1);
        }
        return ma;
    }

    /** {hours, minutes}, or a single element when there is nothing to estimate from. */
    public String[] getAvaiableTimeInHH(int signalStrength, int bluetoothState) {
        double capacity = BatteryTracker.availBatteryCapacity();
        if (capacity <= 0) {
            // Without a tracked charge, the device capacity times the percent left is used
            // instead.
            capacity = BatteryUtils.getBatteryCapacity(context) * BatteryTracker.availBatteryPercent() / 100.0;
        }
        double ma = currentMa(signalStrength, bluetoothState);
        if (capacity <= 0 || ma <= 0) {
            return new String[]{"0"};
        }
        // capacity / mA gives hours; e.g. standby with defaults draws 3 + 4 = 7 mA, so a capacity
        // of 1500 gives 12857 minutes, returned as "214" and "17".
        long minutes = Math.round(capacity / ma * 60);
        return new String[]{String.valueOf(minutes / 60), String.valueOf(minutes % 60)};
    }
}
