/*
 * Coordinates three light outputs, the camera torch, an SOS pattern and a full-brightness screen
 * light, from one event-driven controller. Toggle, frequency, reset, exit and stop events arrive
 * at the onEventAsync and onEventMainThread handlers. These read the shared torchState, sosState,
 * screenLightState and frequency fields and call setTorch, setSos, setScreenLight or
 * startBlinking. Those setters drive the inner TorchManager, which records the mode in TorchState
 * and then works a FlashControl device, and they hand a render call for the registered
 * ControlCallback to ThreadUtils.runOnUiThread. Most handlers end with refreshStatus, which posts
 * a ToolStatusEvent and redraws the LightView if one is set.
 */
package org.evnelia.callerscreen.flashlight.camera;

import android.os.Build;

import com.garletia.lockscreen.thread.ThreadUtils;

import event.EventBus;

public class FlashlightController {
    /**
     * The single shared controller; getInstance creates it lazily and destroy clears it, so the
     * next getInstance builds and registers a fresh one.
     */
    private static FlashlightController instance;
    /**
     * Set by SosStartEvent and reset by the task that handler schedules.
     */
    public static boolean sosRunning = false;
    /**
     * When true, flashFunction sleeps 400 ms on every step and repeats its six-step cycle until
     * this is cleared.
     */
    public static boolean slowBlink = false;
    /**
     * Each of these three states counts as on only when it equals 1 (see isOn). They are volatile
     * because flashFunction's thread and the runnables handed to ThreadUtils read them outside the
     * handler that wrote them.
     */
    public volatile int screenLightState = 0;
    public volatile int sosState = 0;
    public volatile int torchState = 0;
    /**
     * Chooses the mode used when the torch is switched on: 0 gives steady light, a positive value
     * blinks (FrequencyEvent caps it at 8) and a negative value runs SOS. SosStartEvent sets it to
     * 9 for a short time.
     */
    public volatile int frequency = 0;
    private long blinkDelay = 200;
    private ControlCallback controlCallback;
    private EventBus eventBus = EventBus.getDefault();
    private LightView lightView;
    /**
     * The current on/off phase of the strobe in flashFunction; each flashLightMonitor call flips
     * it.
     */
    private boolean strobeOn;
    private TorchManager torch;

    /**
     * A non-static inner class, so blink can read the outer frequency field. Each action first
     * records its mode and frequency in TorchState and then schedules a task or calls the device.
     */
    public class TorchManager {
        private FlashControl device;
        private final boolean blinkEnabled = true;
        private final boolean strobeEnabled = false;
        private final int blinkMode = 1;
        private final int sosMode = 2;
        private final int torchMode = 3;
        private final int offMode = 0;
        private final int idleMode = 0;
        private final boolean lowPowerEnabled = false;
        private final boolean autoOffEnabled = true;
        private final String sosLabel = "sos";
        /**
         * Kept as one instance so removeScheduledTask can cancel this exact object and
         * terminateSOS can lock on it.
         */
        private Runnable sosTask = new Runnable() {
            @Override
            public void run() {
                device.sendSOS(sosLabel);
            }
        };
        /**
         * Kept as one instance for the same reason as sosTask: closeLight cancels this exact
         * object.
         */
        private Runnable blinkTask = new Runnable() {
            @Override
            public void run() {
                device.turnOnBlinking();
            }
        };

        public TorchManager() {
            initialize();
        }

        /**
         * Uses TorchController below API 21 and on Samsung devices running exactly API 21 (at
         * least LOLLIPOP, below LOLLIPOP_MR1). Every other device gets CameraTorch.
         */
        public void initialize() {
            String strManufacturer = "";
            // If reading the manufacturer throws, the empty default never equals samsung, so an
            // API 21 device falls through to CameraTorch.
            try {
                strManufacturer = Build.MANUFACTURER.toLowerCase();
            } catch (Exception ignored) {
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (strManufacturer.equals("samsung") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    device = TorchController.initInstance();
                } else {
                    device = new CameraTorch();
                }
            } else {
                device = TorchController.initInstance();
            }
        }

        public void sendSOSMessage() {
            // Removes a sosTask that TorchState still flags as running, resets state and frequency
            // to 0, then records state 2 and starts the task again.
            if (TorchState.isSosFlag()) {
                ThreadUtils.removeScheduledTask(this.sosTask);
            }
            TorchState.setState(0);
            TorchState.setiFrequency(0);
            TorchState.setState(2);
            ThreadUtils.run(this.sosTask);
        }

        public void openLight() {
            TorchState.setState(1);
            TorchState.setiFrequency(0);
            device.turnTorch(true);
        }

        public void closeLight() {
            TorchState.setSosFlag(false);
            TorchState.setiFrequency(0);
            TorchState.setState(0);
            // Cancels blinkTask only when TorchState reports a blink in progress; the device is
            // switched off either way.
            if (TorchState.getInBlink()) {
                ThreadUtils.removeScheduledTask(this.blinkTask);
            }
            device.killFlashlight();
        }

        public void terminateSOS() {
            // Locking on sosTask makes two terminate calls from different threads run their flag,
            // state, cancel and turn-off steps one after the other.
            synchronized (this.sosTask) {
                TorchState.setSosFlag(false);
                TorchState.setState(0);
                ThreadUtils.removeScheduledTask(this.sosTask);
                device.turnOffTorch();
            }
        }

        public void blink() {
            TorchState.setSosFlag(false);
            TorchState.setState(3);
            // Copies the outer frequency field, which may be 1 to 8 from a FrequencyEvent or 9
            // from SosStartEvent.
            TorchState.setiFrequency(frequency);
            // If a blink is already running, only the stored frequency changes and no second
            // blinkTask is started.
            if (!TorchState.getInBlink()) {
                ThreadUtils.run(this.blinkTask);
            }
        }

        public void release() {
            device.releaseCam();
        }
    }

    public interface ControlCallback {
        void lightOnScreen(float brightness);

        void renderLightButton(int status);

        void renderSOSStatus(int status);
    }

    public interface LightView {
        void updateLight(boolean on);

        void updateSOS(boolean on);
    }

    /**
     * Private, so getInstance is the only way to get a controller. It registers with EventBus once
     * so the onEvent handlers receive posts, then builds TorchManager, which picks the device.
     */
    private FlashlightController() {
        if (!this.eventBus.isRegistered(this)) {
            this.eventBus.register(this);
        }
        this.torch = new TorchManager();
    }

    /**
     * Does nothing until a LightView is set. The runnable reads the volatile states when it runs,
     * not when it was posted.
     */
    private void refreshLightViews() {
        if (this.lightView != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lightView.updateLight(torchState == 1);
                    lightView.updateSOS(sosState == 1);
                }
            });
        }
    }

    /**
     * ORs the three states together. For example, torch 0, SOS 1 and screen 0 give 1 > 0, so true;
     * only all three at 0 gives false.
     */
    public boolean getLightStatus() {
        return (this.torchState | this.sosState | this.screenLightState) > 0;
    }

    /**
     * Stores the state first, then sends brightness 1.0 to the callback when it equals 1 and -1.0
     * otherwise. The runnable rereads screenLightState, so a change made before it runs takes
     * effect.
     */
    private void setScreenLight(int state) {
        this.screenLightState = state;

        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                if (isOn(screenLightState)) {
                    if (controlCallback != null) {
                        controlCallback.lightOnScreen(1.0F);
                    }
                } else if (controlCallback != null) {
                    controlCallback.lightOnScreen(-1.0F);
                }
            }
        });
    }

    /**
     * Marks the torch as 1 before calling blink, so the button render and getLightStatus already
     * count the blinking torch as lit.
     */
    private void startBlinking() {
        torchState = 1;
        torch.blink();
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (controlCallback != null) {
                    controlCallback.renderLightButton(torchState);
                }
            }
        });
    }

    /**
     * With state 1 and a negative frequency, the torch goes into SOS through setSos(1) instead of
     * steady light, and torchState stays 1. Any other state goes through closeLight. The button is
     * rendered with the requested state.
     */
    private void setTorch(int state) {
        torchState = state;

        if (isOn(torchState)) {
            if (frequency < 0) {
                setSos(1);
            } else {
                torch.openLight();
            }
        } else {
            torch.closeLight();
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                if (controlCallback != null) {
                    controlCallback.renderLightButton(state);
                }
            }
        });
    }

    /**
     * A non-silent sync, so a click may sound, followed by the LightView refresh.
     */
    private void refreshStatus() {
        syncUpdateToolStatus(false);
        refreshLightViews();
    }

    /**
     * A state of 1 starts SOS through sendSOSMessage; any other value stops it. The button shows
     * lit if torch or SOS is 1 (torch 0 and SOS 1 renders 1), while renderSOSStatus gets the raw
     * state.
     */
    private void setSos(int state) {
        sosState = state;

        if (isOn(sosState)) {
            torch.sendSOSMessage();
        } else {
            torch.terminateSOS();
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (controlCallback != null) {
                    controlCallback.renderLightButton((torchState | sosState) > 0 ? 1 : 0);
                    controlCallback.renderSOSStatus(state);
                }
            }
        });
    }

    /**
     * The class-level lock makes the null check and the creation atomic, so concurrent callers all
     * get one instance.
     */
    public static FlashlightController getInstance() {
        FlashlightController flashlightController;
        synchronized (FlashlightController.class) {
            if (instance == null) {
                instance = new FlashlightController();
            }
            flashlightController = instance;
        }
        return flashlightController;
    }

    public boolean isOn(int state) {
        return 1 == state;
    }

    /**
     * After this the object gets no more events, its eventBus field is null, and getInstance will
     * build a new controller.
     */
    public void destroy() {
        this.eventBus.unregister(this);
        this.eventBus = null;
        instance = null;
    }

    /**
     * Starts a background thread that toggles the torch six times per pass through
     * flashLightMonitor. Starting from off, normal speed gives three 50 ms flashes with 200 ms
     * gaps, about 750 ms per pass. Slow mode waits 400 ms per step, 2400 ms per pass.
     */
    public void flashFunction() {
        new Thread() {
            public void run() {
                try {
                    // the six-step strobe repeats for as long as slow blinking is on
                    do {
                        int i = 0;
                        while (i < 6) {
                            flashLightMonitor();

                            if (strobeOn) {
                                Thread.sleep(slowBlink ? 400L : 50L);// on-phase interval, normal 50ms, slow 400ms
                            } else {
                                Thread.sleep(slowBlink ? 400L : 200L);// off-phase interval, normal 200ms, slow 400ms
                            }
                            i++;
                        }
                    } while (slowBlink);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Whatever phase the strobe ends in, a torch still marked on goes back to
                    // steady light, including after an interrupt or error.
                    if (torchState > 0) {
                        setTorch(1);
                    }
                }
            }
        }.start();
    }

    /**
     * Each call inverts the current phase, so six calls that start from off also end off.
     */
    public void flashLightMonitor() {
        if (strobeOn) {
            torch.closeLight();
            strobeOn = false;
        } else {
            torch.openLight();
            strobeOn = true;
        }
    }

    /**
     * Works as an on/off toggle: case 0 runs when the torch or SOS is lit, case 1 when both are
     * off. Turning on picks the mode from frequency; for example 3 starts blinking and -1 starts
     * SOS.
     */
    public void onEventAsync(TorchStateEvent event) {
        switch ((torchState | sosState) > 0 ? 0 : 1) {
            case 0:
                // SOS is stopped through setSos(0), whose terminateSOS already turns the torch
                // off, so torchState is zeroed directly without closeLight.
                if (isOn(sosState)) {
                    setSos(0);
                    torchState = 0;
                    break;
                }
                setTorch(0);
                break;
            case 1:
                if (frequency == 0) {
                    setTorch(1);
                } else if (frequency > 0) {
                    startBlinking();
                } else {
                    setSos(1);
                }
                break;
        }
        refreshStatus();
    }

    public void onEventAsync(SosToggleEvent event) {
        // Case 0 stops a running SOS and, if the torch is still marked on, restores steady light
        // for frequency 0 or blinking otherwise. Case 1 starts SOS whether or not the torch is on.
        switch (sosState == 1 ? 0 : 1) {
            case 0:
                setSos(0);
                if (isOn(torchState)) {
                    if (frequency == 0) {
                        setTorch(1);
                        break;
                    }
                    startBlinking();
                    break;
                }
                break;
            case 1:
                if (isOn(torchState)) {
                    setSos(1);
                    break;
                }
                setSos(1);
                break;
        }
        refreshStatus();
    }

    public void onEventAsync(ScreenLightToggleEvent event) {
        // Screen light and camera light exclude each other. Turning the screen light on first
        // switches off a lit torch and SOS; turning it off leaves them as they are.
        int state = this.screenLightState == 1 ? 0 : 1;
        switch (state) {
            case 1:
                if (isOn(torchState)) {
                    setTorch(0);
                }
                if (isOn(sosState)) {
                    setSos(0);
                    break;
                }
                break;
            default:
                break;
        }
        setScreenLight(state);
        refreshStatus();
    }

    public void onEventAsync(FrequencyEvent event) {
        // Stores at most 8 with no lower bound, so 12 becomes 8 and -2 stays -2. The branch tests
        // the raw value, whose sign matches the stored one. Only a lit controller switches mode,
        // and the status is posted silently.
        this.frequency = Math.min(event.frequency, 8);
        if (getLightStatus()) {
            if (event.frequency > 0) {
                // Torch and SOS are cleared first, so a switch from SOS to blinking stops the SOS
                // task before blinking starts.
                setTorch(0);
                setSos(0);
                startBlinking();
            } else if (event.frequency < 0) {
                setSos(1);
            } else {
                // For frequency 0, turning off and then on gives steady light, and closeLight
                // cancels any blink.
                setTorch(0);
                setSos(0);
                setTorch(1);
            }
        }
        syncUpdateToolStatus(true);
    }

    public void onEventAsync(ResetEvent event) {
        // Reuses the toggle handler, so a lit torch or SOS goes off and an unlit one turns on in
        // the current mode.
        onEventAsync(new TorchStateEvent());
        refreshStatus();
    }

    public void onEventMainThread(ExitEvent event) {
        // The order matters: the ToolStatusEvent is posted while eventBus is still set, and
        // destroy then nulls it.
        setTorch(0);
        eventBus.post(new ToolStatusEvent());
        destroy();
    }

    public void onEventMainThread(SosStartEvent event) {
        // 9 is above the cap of 8 that FrequencyEvent applies. blink passes it to TorchState, and
        // the task handed to ThreadUtils.schedule with 2000 later sets frequency back to 0 and
        // clears sosRunning.
        this.frequency = 9;
        sosRunning = true;
        this.torch.blink();
        ThreadUtils.schedule(2000, new Runnable() {
            public void run() {
                frequency = 0;
                sosRunning = false;
            }
        });
    }

    public void onEventMainThread(StopAllEvent event) {
        // Only outputs that are on get switched off, so no callback fires for ones that are
        // already off.
        if (isOn(sosState)) {
            setSos(0);
        }
        if (isOn(torchState)) {
            setTorch(0);
        }
        if (isOn(screenLightState)) {
            setScreenLight(0);
        }
        refreshStatus();
    }

    public void onEventMainThread(ScreenLightEvent event) {
        // Clears the SOS flag and releases the camera device; the state fields stay as they are.
        TorchState.setSosFlag(false);
        this.torch.release();
        refreshStatus();
    }

    public void setUICallback(ControlCallback callback) {
        this.controlCallback = callback;
    }

    /**
     * silent true skips the click. The post goes through EventBus.getDefault(), not the eventBus
     * field, so it does not depend on the field that destroy nulls.
     */
    public void syncUpdateToolStatus(boolean silent) {
        if (!silent) {
            SoundPlayer.instance.playClick();
        }
        EventBus.getDefault().post(new ToolStatusEvent());
    }

    /**
     * Carries the requested frequency uncapped; the handler applies the cap of 8.
     */
    public static class FrequencyEvent {
        public int frequency;

        public FrequencyEvent(int frequency) {
            this.frequency = frequency;
        }
    }

    /**
     * The empty classes from here on are plain signals; the bus picks a handler by its parameter
     * type.
     */
    public static class TorchStateEvent {
    }

    public static class SosToggleEvent {
    }

    public static class ScreenLightToggleEvent {
    }

    public static class ScreenEvent {
    }

    public static class AudioEvent {
    }

    public static class PowerEvent {
    }

    public static class ExitEvent {
    }

    public static class SosStartEvent {
    }

    public static class StopAllEvent {
    }

    public static class ResetEvent {
    }
}
