package org.evnelia.callerscreen.flashlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garletia.lockscreen.prefs.Preferences;

/**
 * The screen light's touch surface: a swipe to the left or right steps to the next or previous
 * colour, which the listener gets and which is kept for restore(); a tap is a click.
 */
public class FrontLightView extends View {
    private static final int[] COLORS = {0xFFFFFFFF, 0xFFFFE0A0, 0xFFFFF176, 0xFFFF5252, 0xFF69F0AE, 0xFF448AFF,
            0xFFE040FB, 0xFF18FFFF};
    private ColorListener listener;
    private int index;
    private float downX;

    public interface ColorListener {
        void colorCallback(int argb);
    }

    public FrontLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    /** Reports the colour chosen last time, white at first. */
    public void restore() {
        showColor(Preferences.getInt("screen_light_color_index", 0));
    }

    private void showColor(int i) {
        index = (i + COLORS.length) % COLORS.length;
        Preferences.setInt("screen_light_color_index", index);
        if (listener != null) {
            listener.colorCallback(COLORS[index]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                showColor(dx < 0 ? index + 1 : index - 1);
            } else {
                performClick();
            }
        }
        return true;
    }
}
