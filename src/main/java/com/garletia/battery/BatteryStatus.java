/*
 * Holds one battery reading: percent, charging flag and status come from the constructor, the
 * other fields from setters that return this so they can be chained. BatteryTracker takes percent,
 * voltage and temperature from it.
 */
package com.garletia.battery;

public class BatteryStatus {
    public int voltage;
    public int scale; //电池最大电量
    public int temperature;
    public boolean charging = false;    //是否正在充电
    public int status = -1;
    public int percent;
    public int plugged; // BatteryManager.BATTERY_PLUGGED_*, 0 when on battery

    public BatteryStatus(int percent, boolean charging,
                         int status) {
        super();
        this.percent = percent;
        this.charging = charging;
        this.status = status;
    }

    /**
     * Returns percent as stored, with no scaling against scale.
     */
    public int batteryPercent() {
        return percent;
    }

    public BatteryStatus setScale(int _scale) {
        this.scale = _scale;
        return this;
    }

    public BatteryStatus setTemperature(int _temperature) {
        this.temperature = _temperature;
        return this;
    }

    public BatteryStatus setVoltage(int _voltage) {
        this.voltage = _voltage;
        return this;
    }

    public BatteryStatus setPlugged(int _plugged) {
        this.plugged = _plugged;
        return this;
    }


}
