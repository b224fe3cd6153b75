/*
 * Tests the torch classes against the static TorchState. One test checks that a device without a
 * flash neither lights nor blinks. The other checks that a blink loop interrupted mid-sleep
 * releases its camera and clears the in-blink flag. Each test sets state and frequency before
 * blinking and resets both to 0 afterwards, because TorchState outlives the test.
 */
package org.evnelia.callerscreen.flashlight.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTorchTest {

    @Test
    public void withoutAFlashNothingLightsOrBlinks() {
        CameraTorch torch = new CameraTorch();
        assertFalse(TorchState.isSupportCam());
        torch.turnTorch(true);
        TorchState.setState(3);
        TorchState.setiFrequency(8);
        // returns at once instead of looping
        torch.turnOnBlinking();
        TorchState.setState(0);
        TorchState.setiFrequency(0);
        assertFalse(TorchState.getInBlink());
    }

    @Test
    public void aBlinkThatFailsReleasesTheCamera() throws Exception {
        TorchState.setIsSupportCam(true);
        TorchState.setState(3);
        TorchState.setiFrequency(5);
        TorchController torch = TorchController.initInstance();
        Thread blink = new Thread(torch::turnOnBlinking);
        blink.start();
        // The private camera field is read by reflection every 20 ms, for up to about 2 seconds,
        // until the blink thread has opened a camera.
        Field field = TorchController.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = null;
        for (int i = 0; i < 100 && camera == null; i++) {
            Thread.sleep(20);
            camera = (Camera) field.get(torch);
        }
        blink.interrupt(); // the loop's sleep throws
        // The bounded join makes a loop that ignores the interrupt fail the test instead of
        // hanging it.
        blink.join(5000);
        TorchState.setState(0);
        TorchState.setiFrequency(0);
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(TorchState.getInBlink()); // so blinking can start again
    }
}
