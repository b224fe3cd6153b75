package com.garletia.battery;

/** One row of the battery estimate: what it is, and how long the battery lasts at it. */
public class BatteryDetailItemBean {
    public int type;
    public String name;
    public int iconId;
    public int hours;
    public int minutes;
}
