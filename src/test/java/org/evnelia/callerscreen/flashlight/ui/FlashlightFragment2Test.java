/*
 * Exercises the torch controls of the main page against a shadow CameraManager with one
 * flash-capable camera. Each torch change is recorded with a millisecond timestamp. Because the
 * controller reports asynchronously, each action waits on a semaphore released by ToolStatusEvent,
 * then drains the main looper so the page redraws. The tests compare button and tower drawables,
 * the shadow torch mode, and the spacing of recorded changes for the blink and SOS patterns chosen
 * on the frequency picker. tearDown stops all patterns and destroys the controller singleton, so
 * the next test gets a new controller.
 */
package org.evnelia.callerscreen.flashlight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.lockscreen.prefs.Preferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.evnelia.callerscreen.flashlight.camera.FlashlightController;
import org.evnelia.callerscreen.flashlight.camera.ToolStatusEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import event.EventBus;

/** The torch jobs of the main page, seen through the CameraManager shadow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FlashlightFragment2Test {
    /** Torch changes as {ms, 1 on / 0 off}, repeats left out. */
    private final List<long[]> torch = new ArrayList<>();
    /**
     * Subscribed only between setUp and tearDown; each ToolStatusEvent adds one permit.
     */
    private final ToolStatus toolStatus = new ToolStatus();
    private CameraManager cameraManager;
    private MainActivity activity;

    public static class ToolStatus {
        /**
         * Starts with no permits, so awaitToolStatus blocks until an event arrives; permits from
         * extra events remain and would satisfy a later wait.
         */
        final Semaphore posted = new Semaphore(0);

        /**
         * A Semaphore is used because it can be released safely from any thread.
         */
        public void onEvent(ToolStatusEvent event) {
            posted.release();
        }
    }

    @Before
    public void setUp() {
        cameraManager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager).addCamera("0", flash);
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                synchronized (torch) {
                    // Callbacks that repeat the last recorded state are dropped, so the list
                    // alternates between on and off.
                    if (torch.isEmpty() || torch.get(torch.size() - 1)[1] != (enabled ? 1 : 0)) {
                        // nanoTime / 1,000,000 gives a monotonic millisecond clock, used only for
                        // differences between entries.
                        torch.add(new long[]{System.nanoTime() / 1000000, enabled ? 1 : 0});
                    }
                }
            }
        }, null);
        Preferences.setBoolean("tutor_shown", true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().register(toolStatus);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(toolStatus);
        // Stops any running blink or SOS before the controller singleton is destroyed.
        EventBus.getDefault().post(new FlashlightController.StopAllEvent());
        FlashlightController.getInstance().destroy();
        activity.finish();
    }

    /** Waits for the controller's ToolStatusEvent, then runs what it posted to the UI thread. */
    private void awaitToolStatus() throws InterruptedException {
        // Fails the test if no status event arrives within 5 s.
        assertTrue(toolStatus.posted.tryAcquire(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapPower() throws InterruptedException {
        activity.findViewById(R.id.flashlight_switch).performClick();
        awaitToolStatus();
    }

    /** Drags the frequency picker by whole items from `from` to `to` and lets it settle. */
    private void pick(int from, int to) throws InterruptedException {
        View picker = activity.findViewById(R.id.frequency_ssp);
        // Each item is taken as a fifth of the picker width: on a picker 500 px wide, pick(0, 3)
        // moves the finger 300 px to the left.
        float x = picker.getWidth() / 2f, dx = (to - from) * picker.getWidth() / 5f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - dx, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - dx, 10, 0));
        // Advances the looper clock 500 ms so the picker settles on the new item before the
        // resulting status event is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        awaitToolStatus();
    }

    private int image(int id) {
        // Resource id the ImageView's current drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private List<long[]> torchAfter(long ms) throws InterruptedException {
        Thread.sleep(ms);
        synchronized (torch) {
            // Copied under the same lock the callback takes, so the caller gets a snapshot that
            // later changes do not touch.
            return new ArrayList<>(torch);
        }
    }

    @Test
    public void powerButtonTurnsTheTorchOnAndOff() throws Exception {
        tapPower();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.ic_light_button_on, image(R.id.flashlight_switch));
        assertEquals(R.drawable.ic_tower_light_on, image(R.id.iv_tower));

        tapPower();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.ic_light_button_off, image(R.id.flashlight_switch));
        assertEquals(R.drawable.ic_tower_light_off, image(R.id.iv_tower));
    }

    @Test
    public void powerButtonLightsTheTorchWhileTheScreenLightIsOn() throws Exception {
        // Turns the screen light on first; the power button must still light the torch afterwards.
        EventBus.getDefault().post(new FlashlightController.ScreenLightToggleEvent());
        awaitToolStatus();
        tapPower();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void aDestroyedPageLeavesTheBus() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment page = main.get().getSupportFragmentManager().getFragments().get(0);
        // The first fragment of MainActivity is the flashlight page, and it registers itself on
        // the bus.
        assertTrue(page instanceof FlashlightFragment2 && EventBus.getDefault().isRegistered(page));
        main.destroy();
        assertFalse(EventBus.getDefault().isRegistered(page));
    }

    @Test
    public void lightOnStartLightsTheTorchWhenThePageOpensAndLeavesItOn() throws Exception {
        // With light_on_start set, opening the page turns the torch on and posts a status event.
        Preferences.setBoolean("light_on_start", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitToolStatus();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Opening a second page while the torch is already on posts no status within 500 ms and
        // leaves the torch lit.
        assertFalse(toolStatus.posted.tryAcquire(500, TimeUnit.MILLISECONDS));
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void pickerBlinksAndZeroReturnsToSteadyLight() throws Exception {
        tapPower();
        pick(0, 3);
        // the steady light goes off, then blinks in phases of 2 x 200 ms
        List<long[]> changes = torchAfter(1700);
        // Expects at least six recorded changes: the steady light going off plus several blink
        // phases.
        assertTrue(changes.size() >= 6);
        // Only the last three intervals are checked, so timing before the blink settles is
        // ignored; each must lie between 250 and 700 ms.
        for (int i = changes.size() - 3; i < changes.size(); i++) {
            long phase = changes.get(i)[0] - changes.get(i - 1)[0];
            assertTrue("blink phase " + phase, phase > 250 && phase < 700);
        }

        // Picking item 0 again returns to a steady light.
        pick(3, 0);
        int steady = torchAfter(0).size();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        // No new changes in the next 700 ms means the torch stays lit without blinking.
        assertEquals(steady, torchAfter(700).size());
    }

    @Test
    public void sosSendsTheMorsePatternOfSos() throws Exception {
        // Item 4 selects SOS before the torch is powered on.
        pick(0, 4);
        tapPower();
        // {on, off} times: three dots of 200 ms, a letter pause, then the first dash of 600 ms
        List<long[]> flashes = new ArrayList<>();
        List<long[]> changes = torchAfter(3200);
        // Pairs each on with the off that follows, giving {on time, off time} for each flash; a
        // final on with no off is dropped.
        for (int i = 0; i + 1 < changes.size(); i++) {
            if (changes.get(i)[1] == 1) {
                flashes.add(new long[]{changes.get(i)[0], changes.get(i + 1)[0]});
            }
        }
        assertTrue(flashes.size() >= 4);
        for (int i = 0; i < 4; i++) {
            long length = flashes.get(i)[1] - flashes.get(i)[0];
            // The first three flashes (dots) must be under 400 ms and the fourth (the dash) over
            // 450 ms.
            assertTrue("flash " + i + ": " + length, i < 3 ? length < 400 : length > 450);
        }
        // The gap between the end of the third dot and the start of the dash must exceed 900 ms,
        // the pause between letters.
        assertTrue(flashes.get(3)[0] - flashes.get(2)[1] > 900);

        tapPower();
        // Powering off stops the pattern and leaves the torch off.
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }
}
