/*
 * Carries the new charging state, posted when plugging in or unplugging changes it.
 */
package com.garletia.battery;

public class ChargingEvent {

    public boolean charging;

    public ChargingEvent(boolean charging) {
        super();
        this.charging = charging;
    }


}
