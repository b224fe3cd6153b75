/*
 * Wraps the default Bluetooth adapter in a lazily created singleton that switches the radio on or
 * off and reports its state as a boolean or an icon. Every method checks available() first, so a
 * device with no adapter gets a toggle that does nothing, a false state and the off icon.
 */
package com.quick.easyswipe.swipe.common.toggle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.quick.easyswipe.R;

public class BluetoothToggle extends Toggle {
    /**
     * volatile lets the double-checked locking in getInstance hand out a fully built instance.
     */
    private static volatile BluetoothToggle instance;
    BluetoothAdapter adapter;

    private BluetoothToggle() {
        this.adapter = null;
        // getDefaultAdapter returns null on a device without Bluetooth, which available() then
        // detects.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothToggle getInstance() {
        if (instance == null) {
            synchronized (BluetoothToggle.class) {
                if (instance == null) {
                    instance = new BluetoothToggle();
                }
            }
        }

        return instance;
    }

    public boolean available() {
        boolean isAvailable;
        if (null != this.adapter) {
            isAvailable = true;
        } else {
            isAvailable = false;
        }

        return isAvailable;
    }

    public void changeState() {
        if (this.available()) {
            // Only the settled OFF and ON states act; while the radio is turning on or off, a call
            // does nothing.
            if (this.adapter.getState() == BluetoothAdapter.STATE_OFF) {
                this.adapter.enable();
            } else if (this.adapter.getState() == BluetoothAdapter.STATE_ON) {
                this.adapter.disable();
            }
        }

    }

    public BitmapDrawable getDrawableState(Context ctx) {
        BitmapDrawable drawable = null;
        if (this.available()) {
            switch(this.adapter.getState()) {
                case BluetoothAdapter.STATE_OFF:
                    drawable = (BitmapDrawable)ctx.getResources().getDrawable(R.drawable.swipe_ic_bluetooth_off);
                    break;
                case BluetoothAdapter.STATE_ON:
                    drawable = (BitmapDrawable)ctx.getResources().getDrawable(R.drawable.swipe_ic_bluetooth_on);
                    break;
            }
        }

        // Covers a missing adapter and the transitional states, which the switch leaves unmatched.
        if (null == drawable) {
            drawable = (BitmapDrawable)ctx.getResources().getDrawable(R.drawable.swipe_ic_bluetooth_off);
        }

        return drawable;
    }

    public boolean getState() {
        boolean enabled;
        if (this.available()) {
            enabled = this.adapter.isEnabled();
        } else {
            enabled = false;
        }

        return enabled;
    }
}
