/*
 * Host-implemented configuration queries, each answered by a boolean or, for the close delay, a
 * long in milliseconds.
 */
package com.quick.easyswipe.callback;

/**
 * 服务器配置回调
 * 
 *
 */
public interface ServerConfigCallback {
    boolean defaultEasySwipeOn();

    boolean blankClickCancelable();

    long delayedCloseSwipeViewTimeMillis();

    boolean needHideInRecent();

    boolean needDisplaySelf();
}
