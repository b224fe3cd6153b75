/*
 * Tests the caller screen end to end. setUp registers a fake contacts provider, one camera with a
 * flash, overlay permission and the enabled preference. Tests then send phone-state broadcasts, or
 * call CallController directly, and check the floating call view and the torch. Torch changes are
 * counted through a CameraManager callback, and the strobe is watched through
 * FlashlightController.slowBlink; both are polled with sleeps, since they change off the test
 * thread. Choreographer is paused so the animated themes advance only as idleFor moves the clock,
 * which lets each idle call end.
 */
package org.evnelia.callerscreen.flashlight.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.lockscreen.prefs.Preferences;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.evnelia.callerscreen.flashlight.camera.FlashlightController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class CallControllerTest {

    /**
     * Only this number resolves to a contact; a lookup of any other number gets an empty cursor.
     */
    private static final String NUMBER = "5551234567";

    /** The contacts of the phone: one contact, Alice, for NUMBER. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor uses the caller's projection. A matching number gets one row whose first
            // column holds the name only when that column is DISPLAY_NAME; otherwise it holds
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getLastPathSegment().equals(NUMBER)) {
                cursor.addRow(new Object[]{projection[0].equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? "Alice" : null});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only: the write methods change nothing and report no URI and no
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    /**
     * Incremented on every torch mode change of any camera, from the callback registered in setUp.
     */
    private final AtomicInteger torchChanges = new AtomicInteger();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the themes animate forever: frames run only as the clock moves (idleFor), so idling ends
        ShadowChoreographer.setPaused(true);
        // The controller singleton is created before the first phone-state broadcast is sent.
        CallController.getInstance();
        ShadowSettings.setCanDrawOverlays(true);
        Preferences.setBoolean("caller_screen_enabled", true);
        // Registered under the contacts authority, so the app's phone lookups reach Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera 0 reports a flash, so a torch-capable camera exists.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager).addCamera("0", flash);
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torchChanges.incrementAndGet();
            }
        }, null);
    }

    private void phoneState(int state, String extraState) {
        phoneState(state, extraState, NUMBER);
    }

    /**
     * Sets the shadow call state and sends the matching broadcast with the state and number as
     * extras. It then advances the main looper by 100 ms, so the receiver and anything it posts
     * within that time run.
     */
    private void phoneState(int state, String extraState, String number) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls up to 80 times 50 ms, about 4 seconds. It then asserts, so a flag that never changes
     * fails showing its current value.
     */
    private static void waitForSlowBlink(boolean value) throws InterruptedException {
        for (int i = 0; i < 80 && FlashlightController.slowBlink != value; i++) {
            Thread.sleep(50);
        }
        assertEquals(value, FlashlightController.slowBlink);
    }

    @Test
    public void ringingShowsTheThemeWithTheCallerAndStrobesUntilAnswered() throws Exception {
        // With the neon theme, the LED view is shown and the video view hidden. The number appears
        // in formatted form beside the contact name.
        Preferences.setString("selected_flash", "neon");
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);

        CallFloatView floatView = CallFloatView.getInstance();
        assertTrue(floatView.isShowing());
        assertEquals("Alice", ((TextView) floatView.findViewById(R.id.phoneNameTv)).getText().toString());
        assertEquals("(555) 123-4567", ((TextView) floatView.findViewById(R.id.phoneNumberTv)).getText().toString());
        assertEquals(View.VISIBLE, floatView.findViewById(R.id.flash_led_view).getVisibility());
        assertEquals(View.INVISIBLE, floatView.findViewById(R.id.video_view).getVisibility());
        waitForSlowBlink(true);
        for (int i = 0; i < 80 && torchChanges.get() < 3; i++) {
            Thread.sleep(50);
        }
        assertTrue(torchChanges.get() >= 3); // on, off, on: the LED strobes

        // Answering hides the overlay and ends the slow blink.
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(floatView.isShowing());
        waitForSlowBlink(false);
    }

    @Test
    public void aWithheldNumberRingingUnansweredHidesTheOverlayAndStopsTheStrobeWhenIdle() throws Exception {
        // A null number still shows the overlay and starts the strobe. Going idle without
        // answering then hides the overlay and stops the strobe.
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, null);
        CallFloatView floatView = CallFloatView.getInstance();
        assertTrue(floatView.isShowing());
        waitForSlowBlink(true);

        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertFalse(floatView.isShowing());
        waitForSlowBlink(false);
    }

    @Test
    public void anUnknownNumberShowsTheUnknownLabelAndARemoteThemeNotDownloadedPlaysShining() {
        // The cube theme is not downloaded here, so the movie view is shown. This number has no
        // contact, so the unknown_caller string is used.
        Preferences.setString("selected_flash", "cube");
        CallController.getInstance().showFloatView("5550000000");
        CallFloatView floatView = CallFloatView.getInstance();
        assertTrue(floatView.isShowing());
        assertEquals(app.getString(R.string.unknown_caller),
                ((TextView) floatView.findViewById(R.id.phoneNameTv)).getText().toString());
        assertEquals(View.VISIBLE, floatView.findViewById(R.id.movie_view).getVisibility());
        // Hiding a second time, with the view already hidden, must neither throw nor show it
        // again.
        CallController.getInstance().hideFloatView();
        CallController.getInstance().hideFloatView();
        assertFalse(floatView.isShowing());
    }
}
