/*
 * Static volatile fields that the torch loops poll and other threads set, so each write is seen by
 * a loop already running. Each field is read and written separately, and nothing here makes a read
 * followed by a write atomic.
 */
package org.evnelia.callerscreen.flashlight.camera;

/** What the torch does: state 0 idle, 1 torch, 2 SOS, 3 blink; iFrequency 0 steady, > 0 blink rate. */
public final class TorchState {
    private static volatile int state;
    private static volatile int iFrequency;
    private static volatile boolean sosFlag;
    private static volatile boolean inBlink;
    /**
     * True until a CameraTorch constructor finds no flash camera.
     */
    private static volatile boolean supportCam = true;

    private TorchState() {
    }

    public static int getState() {
        return state;
    }

    public static void setState(int value) {
        state = value;
    }

    public static int getiFrequency() {
        return iFrequency;
    }

    public static void setiFrequency(int value) {
        iFrequency = value;
    }

    public static boolean isSosFlag() {
        return sosFlag;
    }

    public static void setSosFlag(boolean value) {
        sosFlag = value;
    }

    public static boolean getInBlink() {
        return inBlink;
    }

    public static void setInBlink(boolean value) {
        inBlink = value;
    }

    public static boolean isSupportCam() {
        return supportCam;
    }

    public static void setIsSupportCam(boolean value) {
        supportCam = value;
    }
}
