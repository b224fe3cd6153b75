/*
 * Follows a missed call from the telephony broadcast to the call-end screen. phoneState() sets the
 * shadow TelephonyManager call state and broadcasts the matching phone-state change. With the
 * caller screen enabled, a ringing state followed by idle must start CallEndActivity with the
 * number as an extra. open() then builds a fresh activity from that intent for each button, so a
 * screen finished by one check does not affect the next.
 */
package org.evnelia.callerscreen.flashlight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.lockscreen.prefs.Preferences;

import java.time.Duration;

import org.evnelia.callerscreen.flashlight.call.CallController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class CallEndActivityTest {

    @Before
    public void pauseFrames() {
        // the themes animate forever: frames run only as the clock moves (idleFor), so idling ends
        ShadowChoreographer.setPaused(true);
    }

    private static void phoneState(Application app, int state, String extraState) {
        // The shadow call state and the broadcast extras are set to the same state and number, so
        // the two agree.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5551234567");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234567"));
        // Advancing the clock 100 ms lets the receiver and the work it posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static CallEndActivity open(Intent intent) {
        return Robolectric.buildActivity(CallEndActivity.class, intent).setup().get();
    }

    @Test
    public void aMissedCallOpensTheCallEndScreenWhoseButtonsCloseCallBackAndMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // Created before the broadcasts, so the call controller exists when the phone-state
        // changes arrive.
        CallController.getInstance();
        Preferences.setBoolean("caller_screen_enabled", true);
        phoneState(app, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(app, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallEndActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5551234567", started.getStringExtra("phone_number"));

        CallEndActivity activity = open(started);
        // The number is shown with the area code in parentheses and a dash.
        assertEquals("(555) 123-4567", ((TextView) activity.findViewById(R.id.phoneNumberTv)).getText().toString());
        activity.findViewById(R.id.layout_close).performClick();
        assertTrue(activity.isFinishing());

        activity = open(started);
        // Call back opens the dialer with a tel: URI and finishes the screen.
        activity.findViewById(R.id.callBackRl).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234567", dial.getDataString());
        assertTrue(activity.isFinishing());

        activity = open(started);
        // Send message opens an SMS compose intent with an smsto: URI; finishing is not checked
        // here.
        activity.findViewById(R.id.layout_send_message).performClick();
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals("smsto:5551234567", message.getDataString());
    }
}
