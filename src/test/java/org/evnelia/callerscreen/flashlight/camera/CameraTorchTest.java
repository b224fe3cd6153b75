package org.evnelia.callerscreen.flashlight.camera;

import static org.junit.Assert.assertFalse;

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
}
