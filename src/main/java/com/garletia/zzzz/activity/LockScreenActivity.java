/*
 * Popup activity tied to the event bus for its whole lifetime: it registers in onCreate and
 * unregisters in onDestroy. The isRegistered checks on both sides keep a single registration per
 * instance.
 */
package com.garletia.zzzz.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.garletia.zzzz.broadcast.events.AppForegroundEvent;
import com.garletia.zzzz.broadcast.events.ScreenOnEvent;
import com.garletia.ads.ui.PopupActivity;

import event.EventBus;

/**
 * Closes on any touch or click, and on either of the two events below.
 */

public class LockScreenActivity extends PopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!isFinishing()) {
                    finish();
                }
                // Returning false leaves the touch unconsumed, so the click listener below can
                // still receive it; both call finish only if the activity is not already
                // finishing.
                return false;
            }
        });

        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Unlike the listeners, the bus handlers call finish without checking isFinishing.
     */
    public void onEventMainThread(ScreenOnEvent event) {
        finish();
    }

    public void onEventMainThread(AppForegroundEvent event) {
        finish();
    }

}
