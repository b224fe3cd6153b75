/*
 * Keeps the tint's on/off flag in preferences and maps saved color-type names to color resources;
 * the manager reads both when it applies or animates the tint.
 */
package org.evnelia.callerscreen.flashlight.bluelight;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.lockscreen.device.ResourceUtil;

public class BlueLightFilterUtils {

    /**
     * Returns off when the flag has never been saved.
     */
    public static boolean isBlueLightFilterEnabled() {
        return Preferences.getBoolean("blue_light_filter_enabled", false);
    }

    /**
     * Only saves the flag; the windows change only when updateBlueLightFilter is called
     * afterwards.
     */
    public static void setEnabled(boolean enabled) {
        Preferences.setBoolean("blue_light_filter_enabled", enabled);
    }

    /**
     * Resolves a saved filter_color name to a color. Names must match exactly, case included, and
     * auto or any unmatched name gives the auto color. A null name throws NullPointerException, as
     * any switch on a String does.
     */
    public static int getColorByType(String type){
        int color;
        switch (type){
            case "dark_yellow":
                color = ResourceUtil.getColor(R.color.colorFillterDarkYellow);
                break;
            case "blue":
                color = ResourceUtil.getColor(R.color.colorFillterBlue);
                break;
            case "white_yellow":
                color = ResourceUtil.getColor(R.color.colorFillterWhiteYellow);
                break;
            case "dark_brown":
                color = ResourceUtil.getColor(R.color.colorFillterDarkBrown);
                break;
            case "oregnal_yellow":
                color = ResourceUtil.getColor(R.color.colorFillterOregnalYellow);
                break;
            case "brown":
                color = ResourceUtil.getColor(R.color.colorFillterBrown);
                break;
            case "white_green":
                color = ResourceUtil.getColor(R.color.colorFillterWhiteGreen);
                break;
            case "green":
                color = ResourceUtil.getColor(R.color.colorFillterGreen);
                break;
            case "white_pink":
                color = ResourceUtil.getColor(R.color.colorFillterWhitePink);
                break;
            case "dark_green":
                color = ResourceUtil.getColor(R.color.colorFillterDarkGreen);
                break;
            case "blue_gray":
                color = ResourceUtil.getColor(R.color.colorFillterBlueGray);
                break;
            case "black":
                color = ResourceUtil.getColor(R.color.black);
                break;
            case "red":
                color = ResourceUtil.getColor(R.color.red);
                break;
            case "orange":
                color = ResourceUtil.getColor(R.color.colorFillterOrange);
                break;
            // Yellow borrows the progress color resource rather than a filter-palette one.
            case "yellow":
                color = ResourceUtil.getColor(R.color.progress_yellow);
                break;
            case "auto":
            default:
                color = ResourceUtil.getColor(R.color.colorFillterAuto);
                break;
        }
        return color;
    }
}
