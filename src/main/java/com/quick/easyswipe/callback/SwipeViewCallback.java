/*
 * Host listener told when the swipe view hides, and handed its root FrameLayout when shown.
 */
package com.quick.easyswipe.callback;

import android.widget.FrameLayout;

/**
 * 划划视图回调
 * 
 */
public interface SwipeViewCallback {
    void swipeViewHidden();

    void swipeViewShown(FrameLayout rootView);
}
