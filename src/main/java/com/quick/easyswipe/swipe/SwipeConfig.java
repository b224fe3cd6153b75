/*
 * Reads each swipe setting from the server config callback registered on EasySwipeApp and falls
 * back to a fixed local value only when no callback is registered. Every method follows this
 * pattern and, in debug builds, logs the chosen value with the remote and local ones, calling the
 * callback a second time for that log.
 */
package com.quick.easyswipe.swipe;

import android.util.Log;

import com.quick.easyswipe.callback.ServerConfigCallback;
import com.quick.easyswipe.swipe.common.DebugConfig;

public class SwipeConfig {

    public static boolean blankClickCancelable() {
        ServerConfigCallback callback = EasySwipeApp.getInstance().getServerConfigCallback();
        // When a callback exists its answer is always used; the local false applies only when none
        // is registered.
        boolean isRemote = callback != null && callback.blankClickCancelable(); //服务器配置
        boolean isLocal = false; //本地配置
        //优先返回服务器配置
        boolean clickable = callback == null ? isLocal : isRemote;
        if (DebugConfig.DEBUG) {
            Log.v("easy-swipe", "clickable: "
                    + clickable
                    + ", remote: "
                    + ((callback != null) ? callback.blankClickCancelable()
                    : "callback null") + ", local: " + isLocal);
        }
        return clickable;
    }

    public static boolean defaultEasySwipeOn() {
        ServerConfigCallback callback = EasySwipeApp.getInstance().getServerConfigCallback();
        // With no callback the feature defaults to off.
        boolean isRemote = callback != null && callback.defaultEasySwipeOn();
        boolean isLocal = false;
        boolean isOn = callback == null ? isLocal : isRemote;
        if (DebugConfig.DEBUG) {
            Log.v("easy-swipe", "defaultEasySwipeOn: "
                    + isOn
                    + ", remote: "
                    + ((callback != null) ? callback.defaultEasySwipeOn()
                    : "callback null") + ", local: " + isLocal);
        }
        return isOn;
    }

    public static long delayedCloseSwipeViewTimeMillis() {
        ServerConfigCallback callback = EasySwipeApp.getInstance().getServerConfigCallback();
        // The callback's value passes through unchanged, with no range check; with no callback the
        // delay is 0.
        long remoteDelayedTime = callback == null ? 0 : callback.delayedCloseSwipeViewTimeMillis();
        long localDelayedTime = 0;
        long delayedTime = callback == null ? localDelayedTime : remoteDelayedTime;
        if (DebugConfig.DEBUG) {
            Log.v("easy-swipe", "delayedCloseTimeMillis: "
                    + delayedTime
                    + ", remote: "
                    + ((callback != null) ? callback
                    .delayedCloseSwipeViewTimeMillis()
                    : "callback null") + ", local: " + localDelayedTime);
        }
        return delayedTime;
    }

    public static boolean needDisplaySelf() {
        ServerConfigCallback callback = EasySwipeApp.getInstance().getServerConfigCallback();
        // With no callback this yields false, so displaying self is off by default.
        boolean isRemote = callback != null && callback.needDisplaySelf(); //服务器配置
        boolean isLocal = false; //本地配置
        //优先返回服务器配置
        boolean displaySelf = callback == null ? isLocal : isRemote;
        if (DebugConfig.DEBUG) {
            Log.v("easy-swipe", "displaySelf: "
                    + displaySelf
                    + ", remote: "
                    + ((callback != null) ? callback.needDisplaySelf()
                    : "callback null") + ", local: " + isLocal);
        }
        return displaySelf;
    }

    public static boolean needHideInRecent() {
        ServerConfigCallback callback = EasySwipeApp.getInstance().getServerConfigCallback();
        //服务器配置
        boolean isRemote = callback == null || callback.needHideInRecent();
        boolean isLocal = true; //本地配置
        boolean hideInRecent = callback == null ? isLocal : isRemote;
        if (DebugConfig.DEBUG) {
            Log.v("easy-swipe", "hideInRecent: "
                    + hideInRecent
                    + ", remote: "
                    + ((callback != null) ? callback.needHideInRecent()
                    : "callback null") + ", local: " + isLocal);
        }
        return hideInRecent;
    }


}
