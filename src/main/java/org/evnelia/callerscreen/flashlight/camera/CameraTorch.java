/*
 * Drives the torch in three modes kept in TorchState: steady light, blinking at the set frequency,
 * and a repeating Morse signal. The loops poll TorchState and FlashlightController.sosRunning, so
 * another thread ends them by changing those values. Every public method is synchronized on this
 * object, so a running blink or SOS loop holds the lock and other calls wait until it stops. The
 * constructor picks the camera and records in TorchState whether any flash exists.
 */
package org.evnelia.callerscreen.flashlight.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import com.garletia.zzzz.ApplicationLike;

/**
 * The torch from API 21: CameraManager.setTorchMode on the first camera with a flash. setTorchMode
 * came with API 23, so below that the light goes through the Camera of TorchController.
 */
public class CameraTorch extends FlashControl {
    private static final String TAG = "CameraTorch";
    private CameraManager manager;
    /**
     * Id of the first camera that reports a flash; it stays null when none does or the lookup
     * throws.
     */
    private String cameraId;

    public CameraTorch() {
        manager = (CameraManager) ApplicationLike.getInstance().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                // The characteristic may be null, and Boolean.TRUE.equals treats null as no flash.
                if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.w(TAG, e);
        }
        // Overwrites TorchState's default of true.
        TorchState.setIsSupportCam(cameraId != null);
    }

    private void setTorch(boolean on) {
        // Below API 23 the call goes to TorchController, and cameraId is not used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (on) {
                TorchController.initInstance().turnOn();
            } else {
                TorchController.initInstance().turnOff();
            }
            return;
        }
        try {
            if (cameraId != null) {
                // With no flash camera the call does nothing.
                manager.setTorchMode(cameraId, on);
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.w(TAG, e);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /** Waits ms in 200 ms slices, ending early once the SOS signal should stop. */
    private static void sosPause(long ms) {
        // Slicing makes a stop take effect within 200 ms: a 600 ms dash is three 200 ms sleeps,
        // each preceded by a sosGoesOn check.
        for (long left = ms; left > 0 && sosGoesOn(); left -= 200) {
            pause(Math.min(left, 200));
        }
    }

    private static boolean sosGoesOn() {
        // Both conditions must hold, so moving the state away from 2 ends the signal even while
        // the flag is still true.
        return TorchState.isSosFlag() && TorchState.getState() == 2;
    }

    @Override
    public synchronized void sendSOS(String signal) {
        setTorch(false);
        // The flag is set here and never cleared in this method, so the loop ends only when
        // another thread changes the flag or the state.
        TorchState.setSosFlag(true);
        while (sosGoesOn()) {
            for (int i = 0; i < signal.length(); i++) {
                // Characters with no code, such as spaces, give null and add only the letter gap.
                String morse = MorseTable.get(signal.charAt(i));
                for (int j = 0; morse != null && j < morse.length(); j++) {
                    // Each element lights for its duration and then stays dark for the same time.
                    // For "SOS" that gives three 200 ms flashes, 800 ms, three 600 ms flashes, 800
                    // ms, three 200 ms flashes, then 1000 ms before the signal repeats.
                    long duration = morse.charAt(j) == '.' ? dotDuration : dashDuration;
                    // An extra gap is added only where a dot is followed by a dash, as in ".-" for
                    // A.
                    if (j > 0 && morse.charAt(j - 1) == '.' && morse.charAt(j) == '-') {
                        sosPause(gapDuration);
                    }
                    if (!sosGoesOn()) {
                        break;
                    }
                    setTorch(true);
                    sosPause(duration);
                    setTorch(false);
                    sosPause(duration);
                }
                // There is no letter gap after the last character; the word gap below follows
                // instead.
                if (i < signal.length() - 1) {
                    sosPause(4 * 200);
                }
            }
            sosPause(5 * 200);
        }
        setTorch(false);
    }

    @Override
    public synchronized void turnOnBlinking() {
        // Without a flash the method returns at once and leaves inBlink false.
        if (!TorchState.isSupportCam()) {
            return;
        }
        TorchState.setInBlink(true);
        try {
            boolean on = false;
            // Toggles until the state becomes 0. Each half-period is (10 - iFrequency) slices of
            // 200 ms, so iFrequency 7 gives 600 ms on and 600 ms off, and 10 or more gives no
            // wait.
            while (TorchState.getState() != 0) {
                setTorch(on = !on);
                // While sosRunning is set, a fixed 300 ms replaces the frequency-based wait.
                if (FlashlightController.sosRunning) {
                    pause(300);
                } else {
                    for (int k = 0; k < 10 - TorchState.getiFrequency() && TorchState.getState() != 0
                            && TorchState.getiFrequency() != 0; k++) {
                        pause(200);
                    }
                }
                // Checked after every toggle, so a change of frequency to 0 is seen within one 200
                // ms slice.
                if (TorchState.getState() != 0 && TorchState.getiFrequency() == 0) {
                    // back to a steady light: leave the torch on
                    setTorch(true);
                    break;
                }
            }
        } finally {
            // Clears inBlink however the loop ends, including on an exception.
            TorchState.setInBlink(false);
        }
    }

    @Override
    public synchronized void turnTorch(boolean on) {
        if (!on) {
            turnOffTorch();
        } else if (TorchState.getiFrequency() > 0) {
            turnOnBlinking();
        } else {
            setTorch(true);
        }
    }

    @Override
    public synchronized void killFlashlight() {
        setTorch(false);
    }

    @Override
    public synchronized void turnOffTorch() {
        setTorch(false);
    }

    /** setTorchMode holds no camera, so there is nothing to release. */
    @Override
    public synchronized void releaseCam() {
    }
}
