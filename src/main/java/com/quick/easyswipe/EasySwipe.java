/*
 * Static facade that forwards every call to a singleton: setup and callback registration go to
 * EasySwipeApp, starting, stopping and hiding the swipe view go to SwipeServiceManager, and the
 * on/off switch goes to SwipeSwitch. Call init first, since it also builds the URI matcher that
 * SwipeStateProvider consults.
 */
package com.quick.easyswipe;

import android.app.Application;

import com.quick.easyswipe.callback.ServerConfigCallback;
import com.quick.easyswipe.callback.SettingCallback;
import com.quick.easyswipe.callback.SwipeViewCallback;
import com.quick.easyswipe.mutex.provider.SwipeStateProvider;
import com.quick.easyswipe.swipe.EasySwipeApp;
import com.quick.easyswipe.swipe.SwipeServiceManager;
import com.quick.easyswipe.swipe.SwipeSwitch;

public class EasySwipe {

    public static void init(Application app) {
        EasySwipeApp.getInstance().init(app);
        // initUriMatcher takes its authority from EasySwipeApp's global context; if that context
        // is still null it builds nothing and can simply be called again later.
        SwipeStateProvider.initUriMatcher();
    }

    public static void tryStartService() {
        SwipeServiceManager.getInstance().tryStartService();
    }

    public static void stopService(boolean brutal) {
        SwipeServiceManager.getInstance().stopService(brutal);
    }

    public static void hideSwipeView() {
        SwipeServiceManager.getInstance().hideSwipeView();
    }

    public static void setOpenSwipeActivityCallback(SettingCallback callback) {
        EasySwipeApp.getInstance().setSettingCallback(callback);
    }

    public static void setServerConfigCallback(ServerConfigCallback callback) {
        EasySwipeApp.getInstance().setServerConfigCallback(callback);
    }

    public static void setEasySwipeViewCallback(SwipeViewCallback callback) {
        EasySwipeApp.getInstance().setEasySwipeViewCallback(callback);
    }

    public static boolean isEasySwipeOn() {
        return SwipeSwitch.isEasySwipeOn();
    }

    public static void toggleEasySwipe(boolean enable) {
        SwipeSwitch.toggleEasySwipe(enable);
    }
}
