package com.garletia.battery;

/**
 * A usage scene for BatteryCalculator: scene (1 standby, 2 wifi, 3 gps, 4 audio, 5 video, 7 2G, 8 3G,
 * 9 wifi standby), the network class (0 2G, 2 3G, 4 other) and the Wi-Fi state (3 enabled, 1 disabled);
 * the other values are tuning flags kept as given.
 */
public class PowerProfile {
    public final int scene;
    public final int flag2;
    public final int flag3;
    public final int flag4;
    public final int flag5;
    public final int network;
    public final int wifiState;

    public PowerProfile(int scene, int flag2, int flag3, int flag4, int flag5, int network, int wifiState) {
        this.scene = scene;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.flag4 = flag4;
        this.flag5 = flag5;
        this.network = network;
        this.wifiState = wifiState;
    }
}
