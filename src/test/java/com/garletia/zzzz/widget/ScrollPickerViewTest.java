/*
 * Checks that the picker reports a selection only when a tap moves it to a new resting position,
 * and counts its move callbacks.
 */
package com.garletia.zzzz.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollPickerViewTest {
    private final List<Integer> selected = new ArrayList<>();
    /**
     * Counts onMove callbacks across all taps.
     */
    private int moves;

    private static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
        // Down and up at the same time and spot, then 500 ms of looper time so the scroll settles
        // and the listeners fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void reportsOnlyASettledChangeOfPosition() {
        StringScrollPicker picker = new StringScrollPicker(RuntimeEnvironment.getApplication(), null);
        // A 500 px wide layout puts the centre at x = 250.
        picker.layout(0, 0, 500, 100);
        picker.setData(Arrays.<CharSequence>asList("0", "1", "2", "3", "SOS"));
        picker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView v, int position) {
                selected.add(position);
            }
        });
        picker.setOnMoveListener(new ScrollPickerView.OnMoveListener() {
            @Override
            public void onMove() {
                moves++;
            }
        });
        // The position is set in code after the listener is attached, yet it is not reported, as
        // the empty list below shows.
        picker.setSelectedPosition(2);
        // A tap at the centre lands on the current item, so no change is reported.
        tap(picker, 250);
        assertEquals(Arrays.<Integer>asList(), selected);

        // items are 100 px apart: a tap two items to the right ends on the last one, clamped there
        tap(picker, 450);
        // From item 4, another 200 px would reach 6. Clamped at 4, the position does not change,
        // so 4 is reported only once; the taps produce two move callbacks in total.
        tap(picker, 450);
        assertEquals(Arrays.asList(4), selected);
        assertEquals(2, moves);
    }
}
