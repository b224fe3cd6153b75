/*
 * Robolectric tests of RateDialog. Choosing five stars and pressing OK opens the app's Play Store
 * page, while fewer stars show a thanks toast and start nothing. Shown from the application
 * context, the dialog becomes a phone-type window that still takes touches. rate() is the shared
 * path: it shows the dialog on a bare Activity and checks that OK starts disabled. It then taps
 * one star, checks every star's background, presses OK and checks that the dialog closed.
 */
package org.evnelia.callerscreen.flashlight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.WindowManager;

import brightest.flashlight.ringtone.theme.alert.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    /**
     * A bare Activity hosts the dialog, so any activity started afterwards comes from RateDialog.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Dialog rate(int stars) {
        RateDialog.show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.findViewById(R.id.score1_ok).isEnabled());
        int[] ids = {R.id.score1_score_1, R.id.score1_score_2, R.id.score1_score_3, R.id.score1_score_4, R.id.score1_score_5};
        // stars is 1-based. rate(3) taps the third star, after which stars 1–3 must show
        // score_checked and stars 4–5 score_unchecked.
        dialog.findViewById(ids[stars - 1]).performClick();
        for (int i = 0; i < 5; i++) {
            int star = shadowOf(dialog.findViewById(ids[i]).getBackground()).getCreatedFromResId();
            assertEquals(i < stars ? R.drawable.score_checked : R.drawable.score_unchecked, star);
        }
        dialog.findViewById(R.id.score1_ok).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        rate(5);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void fromTheApplicationItIsAPhoneWindow() {
        RateDialog.show(RuntimeEnvironment.getApplication());
        WindowManager.LayoutParams attrs = ShadowDialog.getLatestDialog().getWindow().getAttributes();
        // An application context has no activity window, so the dialog uses the system TYPE_PHONE
        // type. FLAG_NOT_TOUCHABLE must be clear so that taps still reach it.
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, attrs.type);
        assertEquals(0, attrs.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void fewerStarsShowTheThanksToast() {
        rate(3);
        assertEquals(activity.getString(R.string.rate_toast), ShadowToast.getTextOfLatestToast());
        // Below five stars no activity is started.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
