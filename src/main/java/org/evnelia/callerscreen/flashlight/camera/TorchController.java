/*
 * Singleton that drives the camera flash through the legacy Camera API as a steady torch, a
 * blinking loop or a Morse SOS. Each mode opens the camera lazily, attaches a dummy SurfaceTexture
 * on Honeycomb and later, and switches flash mode through the cached Parameters. The camera and
 * parameters fields are reused across calls until closeCamera or turnOff releases the camera.
 * Loops poll TorchState: blinking runs while the state is non-zero, and SOS runs while the SOS
 * flag is set and needs state 2 to keep flashing. The public entry points are synchronized, so a
 * running loop holds the monitor and other callers wait until it exits.
 */
package org.evnelia.callerscreen.flashlight.camera;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;

public class TorchController extends FlashControl {
	/**
	 * Current lit state used by toggleTorch; each loop resets it to false before it starts.
	 */
	boolean torchOn;


	private static TorchController instance = null;

    private Camera camera = null;
    private Parameters parameters;

    private TorchController() {
        this.torchOn = false;
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static TorchController initInstance() {

        if (instance != null) {
            return instance;
        } else {
            instance = new TorchController();
            return instance;
        }
    }

    public void turnOn() {
        try {
            // The first use opens the camera, sets torch mode and starts the preview. Later calls
            // reuse the cached parameters on the open camera.
            if (camera == null) {
                camera = Camera.open();
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    SurfaceTexture dummyFrame = new SurfaceTexture(1);
                    camera.setPreviewTexture(dummyFrame);
                }
                parameters = camera.getParameters();
                String flashMode = parameters.getFlashMode();
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } else {
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            }
            // Only success marks the camera as supported, and runBlinkLoop checks that flag. On
            // failure the camera is closed instead.
            TorchState.setIsSupportCam(true);
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
        }
    }

    /**
     * Releases the camera fully. With no open camera, the resulting exception is caught and
     * printed.
     */
    public void turnOff() {
        try {
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes only when the cached mode is off, so a lit torch keeps the camera. It does nothing if
     * no parameters were ever fetched.
     */
    public void releaseCamera() {
        if (null != parameters) {
            if (parameters.getFlashMode().equals(Parameters.FLASH_MODE_OFF))
                closeCamera();
        }
    }

    public void stopCamera() {
        closeCamera();
    }

    private void closeCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only clearing the SOS flag ends the outer loop. A state other than 2 just cuts the current
     * pass and its gaps short.
     */
    private void sendSosSignal(String sos_signal) {

        char current;
        try {

            if (camera == null) {
                camera = Camera.open();
                torchOn = false;
                parameters = camera.getParameters();

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    SurfaceTexture dummyFrame = new SurfaceTexture(1);
                    camera.setPreviewTexture(dummyFrame);
                }

                camera.startPreview();
            }

            // The flag is raised here, so stopping needs another caller to clear it.
            TorchState.setSosFlag(true);

            while (TorchState.isSosFlag()) {

                for (int i = 0; i < sos_signal.length(); i++) {
                    current = sos_signal.charAt(i);
                    if (TorchState.getState() == 2) {
                        sendMorseChar(current);
                    } else {
                        break;
                    }


                    // Characters are separated by 4 × 200 = 800 ms, with no gap after the last
                    // one.
                    if (i == sos_signal.length() - 1) {

                    } else

                    {
                        for (int j = 0; j < 4; j++) {
                            if (TorchState.getState() == 2) {
                                pause(200L);
                            } else {
                                break;
                            }
                        }
                    }
                }


                // A 5 × 200 = 1000 ms pause separates repetitions of the whole signal.
                for (int i = 0; i < 5; i++) {
                    if (TorchState.getState() == 2) {
                        pause(200L);
                    } else {
                        break;
                    }

                }


            }


        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
        }
    }

    /**
     * Characters missing from MorseTable are skipped. Leaving state 2 abandons the rest of the
     * pattern.
     */
    private void sendMorseChar(char ch) {

        String morse;
        char current;
        char previous;

        morse = MorseTable.get(ch);

        if (morse == null) {
            return;
        } else {

            // A space start means the first symbol never gets the dot-dash gap.
            previous = ' ';

            for (int byte_index = 0; byte_index < morse.length(); byte_index++) {

                current = morse.charAt(byte_index);

                // extra gap between a dot and a following dash inside one character
                if (previous == '.' && current == '-') {
                    pause(gapDuration);
                }

                if (current == '.') {

                    if (TorchState.getState() == 2) {

                        flashDot();

                    } else {
                        return;
                    }
                } else if (current == '-') {
                    if (TorchState.getState() == 2) {
                        flashDash();
                    } else {
                        return;
                    }
                }

                previous = current;
            }
        }
    }

    private void flashDot() {
        // Resetting first makes the first toggle light the flash, even if an earlier symbol was
        // cut short.
        torchOn = false;
        // flash on, pause, flash off, pause

        if (TorchState.getState() == 2) {
            toggleTorch();
            pause(dotDuration);
        }


        if (TorchState.getState() == 2) {
            toggleTorch();
            pause(dotDuration);
        }

    }

    /**
     * torchOn is not reset here, so this relies on the previous symbol having left the flash off.
     */
    private void flashDash() {
        //flash on, pause, flash off, pause

        if (TorchState.getState() == 2) {
            toggleTorch();
            pause(dashDuration);
        }


        if (TorchState.getState() == 2) {
            toggleTorch();
            pause(dashDuration);
        }
    }


    /**
     * Interruption is swallowed, so only TorchState changes stop the loops.
     */
    private void pause(long ms) {

        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }

    }

    /**
     * The SOS loop runs inside this synchronized call and holds the monitor until it ends.
     */
    @Override
    public synchronized void sendSOS(String sos_signal) {

        sendSosSignal(sos_signal);
    }


    /**
     * Turns the torch on whatever the argument.
     */
    public synchronized void turnOnTorch(boolean turnOn) {
        turnOn();
    }


    @Override
    public synchronized void turnOffTorch() {
        turnOff();

    }

    @Override
    public synchronized void turnOnBlinking() {

        runBlinkLoop();
    }


    @Override
    public synchronized void releaseCam() {

        releaseCamera();

    }

    @Override
    public synchronized void turnTorch(boolean turnOn) {


        setTorch(turnOn);

    }

    @Override
    public synchronized void killFlashlight() {

        stopCamera();

    }


    // The following four functions are called only in this class
    private void setTorch(boolean onOrOff) {
        if (onOrOff) {
            // A positive frequency starts the blink loop (e.g. 3), and 0 gives a steady torch.
            if (TorchState.getiFrequency() > 0)
                turnOnBlinking();
            else {
                turnOnTorch(true);
            }
        } else {
            turnOffTorch();
        }

    }

    /**
     * Flips the mode and preview from torchOn; it needs camera and parameters already set.
     */
    private void toggleTorch() {
        if(torchOn) {
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            torchOn = false;
        } else {
            parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
            torchOn = true;
        }
    }

    @SuppressLint("NewApi")
    private void runBlinkLoop() {
        // Blinking needs an earlier successful turnOn to have set the support flag; otherwise
        // nothing happens.
        boolean supportCam = TorchState.isSupportCam();

        try {
            if (supportCam) {
                TorchState.setInBlink(true);
                torchOn = false;
                if (camera == null) {
                    camera = Camera.open();
                    parameters = camera.getParameters();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        SurfaceTexture dummyFrame = new SurfaceTexture(1);
                        camera.setPreviewTexture(dummyFrame);
                    }
                    camera.startPreview();
                }

                // Each pass is on, wait, off, wait. It stops when the state reaches 0 or either
                // wait asks to stop.
                while (TorchState.getState() != 0) {

                    toggleTorch();

                    if (shouldStopBlink()) break;

                    toggleTorch();

                    if (shouldStopBlink()) break;

                }

                // inBlink is cleared on a normal exit too, not only on error.
                TorchState.setInBlink(false);
            }
        } catch (Exception e) {
            // On failure it tries to switch the flash off before releasing, ignoring any second
            // failure.
            try {
                if (camera != null && parameters != null) {
                    parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.stopPreview();
                }

            } catch (Exception ignored) {
            }

            closeCamera();
            TorchState.setInBlink(false);
        }
    }

    /**
     * The wait is (10 − frequency) × 200 ms: frequency 4 gives 6 × 200 = 1200 ms, and 9 gives 200
     * ms. Returns true to stop blinking.
     */
    private boolean shouldStopBlink() throws InterruptedException {
        if (!FlashlightController.getInstance().sosRunning) {
            // create a delay between 0 and 2 seconds based on the blink frequency
            for (int k = 0; k < (10 - TorchState.getiFrequency()); k++) {
                Thread.sleep(200);
                if (TorchState.getState() == 0) { // if TorchState is idle, then break out of the delay prematurely
                    return true;
                } else if (TorchState.getiFrequency() == 0) {
                    // A frequency dropped to 0 ends the wait early and is handled below.
                    break;
                }
            }
        } else {
            // delay for .3 seconds when morse signal is running
            Thread.sleep(300);
        }

        // Checked again after the wait, because the frequency break leaves the loop without
        // returning.
        if (TorchState.getState() == 0) {
            return true;
        } else if (TorchState.getiFrequency() == 0) {

            // toggling torch in order to leave the torch in the on state.
            torchOn = false;
            toggleTorch();
            return true;
        }

        return false;
    }
}
