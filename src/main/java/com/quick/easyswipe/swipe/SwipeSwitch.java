/*
 * Reads and writes the swipe feature's on/off setting in the shared preference store under
 * "swipe_toogle", defaulting to SwipeConfig.defaultEasySwipeOn() when the setting is unset. Both
 * methods need EasySwipeApp initialised for its context.
 */
package com.quick.easyswipe.swipe;

import com.quick.easyswipe.swipe.common.CommonUtils.PreferenceStore;

public class SwipeSwitch {

    public static boolean isEasySwipeOn() {
        return PreferenceStore.getInstance(EasySwipeApp.getInstance().getGlobalContext()).getBoolean("swipe_toogle", SwipeConfig.defaultEasySwipeOn());
    }

    public static void toggleEasySwipe(boolean on) {
        PreferenceStore.getInstance(EasySwipeApp.getInstance().getGlobalContext()).putBoolean("swipe_toogle", on);
    }
}
