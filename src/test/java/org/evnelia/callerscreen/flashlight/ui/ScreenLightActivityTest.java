/*
 * Robolectric tests of ScreenLightActivity. The slide guide shows until the first tap, which is
 * stored under screen_guide_status. A horizontal swipe changes the container's solid colour, that
 * colour is seen again on the next launch, and return finishes the activity. touch() sends DOWN at
 * fromX and UP at toX at the same moment and at y 100, so equal x values make a tap and unequal
 * ones a swipe.
 */
package org.evnelia.callerscreen.flashlight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.lockscreen.prefs.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenLightActivityTest {

    private static ScreenLightActivity launch() {
        return Robolectric.buildActivity(ScreenLightActivity.class).setup().get();
    }

    private static void touch(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static int color(ScreenLightActivity a) {
        return ((ColorDrawable) a.findViewById(R.id.layout_screen_container).getBackground()).getColor();
    }

    @Test
    public void guideShowsOnceUntilTapped() {
        ScreenLightActivity first = launch();
        assertEquals(View.VISIBLE, first.findViewById(R.id.scrren_light_slide_guide_text).getVisibility());
        touch(first.findViewById(R.id.front_light_container), 100, 100);
        assertEquals(View.GONE, first.findViewById(R.id.screen_light_slide_guide).getVisibility());
        assertTrue(Preferences.getBoolean("screen_guide_status", false));

        // A second launch reads the stored flag and keeps the guide hidden.
        assertEquals(View.GONE, launch().findViewById(R.id.scrren_light_slide_guide_text).getVisibility());
    }

    @Test
    public void swipeRepaintsTheLightWhichIsKeptAndReturnFinishes() {
        ScreenLightActivity a = launch();
        // The light starts opaque white, and a swipe from x 300 to x 50 must change it.
        assertEquals(0xFFFFFFFF, color(a));
        touch(a.findViewById(R.id.front_light_container), 300, 50);
        int swiped = color(a);
        assertNotEquals(0xFFFFFFFF, swiped);

        a.findViewById(R.id.layout_return).performClick();
        assertTrue(a.isFinishing());
        // A fresh instance must show the swiped colour, so the colour is kept beyond the first
        // activity.
        assertEquals(swiped, color(launch()));
    }
}
