/*
 * Drives the camera flash as a torch through the legacy Camera API, using one shared camera and
 * flags kept in static fields. onAndOff toggles based on flashOn. on() opens the camera when
 * needed, saves its original flash mode, switches to torch and starts a preview. off() turns the
 * flash off, stops the preview and calls close(), which restores the saved mode and releases the
 * camera. The icon follows flashOn, not the hardware.
 */
package com.quick.easyswipe.swipe.common.toggle;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.util.Log;
import android.widget.Toast;

import com.quick.easyswipe.R;
import com.quick.easyswipe.swipe.common.DebugConfig;

public class FlashlightToggle extends Toggle {
    private static Camera camera = null;
    /**
     * Flash mode read when the camera was opened; close() writes it back before releasing the
     * camera.
     */
    private static String savedFlashMode = null;
    private static boolean flashOn = false;
    private static FlashlightToggle instance = null;
    /**
     * Parameters taken from the open camera; on() and off() edit them and push them back with
     * setParameters.
     */
    private Camera.Parameters parameters;

    private FlashlightToggle() {
    }

    /**
     * Re-reads the parameters from the live camera and logs one of two fixed messages, chosen by
     * whether the mode is torch; a closed camera counts as not torch.
     */
    private void logFlashState() {
        String currentFlashMode = "";
        if (camera != null) {
            parameters = camera.getParameters();
            currentFlashMode = parameters.getFlashMode();
        }
        currentFlashMode = currentFlashMode == null ? "" : currentFlashMode;

        String stateText;
        if (Camera.Parameters.FLASH_MODE_TORCH.equalsIgnoreCase(currentFlashMode)) {
            stateText = "\u95ea\u5149\u706f\u72b6\u6001:\u6253\u5f00";
            if (DebugConfig.DEBUG) {
                Log.v("easy-swipe", stateText);
            }
        } else {
            stateText = "\u95ea\u5149\u706f\u72b6\u6001:\u5173\u95ed";
            if (DebugConfig.DEBUG) {
                Log.v("easy-swipe", stateText);
            }
        }

    }

    public static FlashlightToggle getInstance() {
        if (instance == null) {
            synchronized (FlashlightToggle.class) {
                if (instance == null) {
                    instance = new FlashlightToggle();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when no camera is held, so a second call after off() has no effect.
     */
    public synchronized void close() {
        if (camera != null) {
            if (parameters != null) {
                parameters.setFlashMode(savedFlashMode);
                camera.setParameters(parameters);
            }
            camera.release();
            camera = null;
            flashOn = false;
        }

    }

    public BitmapDrawable getDrawableState(Context ctx) {
        return !this.isOpen() ? (BitmapDrawable)ctx.getResources().getDrawable(R.drawable.swipe_ic_flashlight_off) : (BitmapDrawable)ctx.getResources().getDrawable(R.drawable.swipe_ic_flashlight_on);
    }

    public boolean isOpen() {
        return flashOn;
    }

    public synchronized void off() {
        // The preview stops before the flash mode changes; close() runs even when no camera was
        // held.
        if (camera != null) {
            flashOn = false;
            camera.stopPreview();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(this.parameters);
        }
        close();

    }

    public synchronized void on(Context ctx) {
        // Opens lazily; if opening fails, camera stays null and the torch is not switched on.
        if (camera == null) {
            this.open(ctx);
        }

        if (camera != null) {
            flashOn = true;
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
        }

    }

    public synchronized void onAndOff(Context ctx) {
        // A RuntimeException from the camera calls is caught here and reported with a short toast
        // instead of reaching the caller.
        try {
            if(this.flashOn){
                this.off();
            }
            else if(!this.flashOn){
                this.on(ctx);
            }
            this.logFlashState();
        } catch (RuntimeException e) {
            Toast.makeText(ctx, "null", Toast.LENGTH_SHORT).show();
        }

    }

    public synchronized void open(Context ctx) {
        if (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            try {
                camera = Camera.open();
                // The legacy API needs a preview target before startPreview, so an offscreen
                // SurfaceTexture serves as one because nothing is displayed.
                camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (Exception e) {
                // close() releases a partly opened camera and clears the field, so the steps below
                // see null.
                this.close();
                Toast.makeText(ctx.getApplicationContext(), "null", Toast.LENGTH_LONG).show();
            }

            if (camera != null) {
                parameters = camera.getParameters();
                savedFlashMode = parameters.getFlashMode();
            }

            // Ensures close() always has a non-null mode to restore, defaulting to off.
            if (savedFlashMode == null) {
                savedFlashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
        } else {
            // Without a flash only a toast appears; camera stays null, so on() goes no further.
            Toast.makeText(ctx, "null", Toast.LENGTH_LONG).show();
        }

    }
}
