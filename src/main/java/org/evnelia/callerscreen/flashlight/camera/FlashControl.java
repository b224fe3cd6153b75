package org.evnelia.callerscreen.flashlight.camera;

/** A torch: steady light, blinking and a Morse signal. Durations in ms on the 200 ms unit. */
public abstract class FlashControl {
    protected long dotDuration = 200;
    protected long dashDuration = 600;
    protected long gapDuration = 200;

    public abstract void sendSOS(String signal);

    public abstract void turnOnBlinking();

    public abstract void turnTorch(boolean on);

    public abstract void killFlashlight();

    public abstract void turnOffTorch();

    public abstract void releaseCam();
}
