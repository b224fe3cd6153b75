/*
 * Drives the blue-light filter screen and its help screen under Robolectric. tint() finds the
 * overlay window among those held by the shadow window manager, and color() rebuilds the colour
 * that window should show. The tests then compare the screen's switch, preset buttons and two
 * sliders against the window's background and alpha. The help test follows the help button into
 * FilterHelpActivity, turns its pager and checks the page-dot drawables.
 */
package org.evnelia.callerscreen.flashlight.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.lockscreen.prefs.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BluelighFilterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The full-screen tint window of BlueLightFilterManager, or null. */
    private View tint() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof LinearLayout && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
                return v;
            }
        }
        return null;
    }

    private int tintColor() {
        // Throws if the tint window is absent, so it is only called while the filter is on.
        return ((ColorDrawable) tint().getBackground()).getColor();
    }

    /**
     * ImageViews are judged by their drawable and other views by their background, giving the
     * resource id that drawable was created from.
     */
    private static int drawn(View v) {
        return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    /** A preset colour with the alpha of the screen-dim value. */
    private int color(int res, int dim) {
        int c = app.getColor(res);
        // Alpha is (dim / 2, rounded down, + 40) percent of 255. For dim 25 that is (12 + 40) x
        // 2.55 = 132.6, truncated to 132; for dim 60 it is 70 x 2.55 = 178.5, truncated to 178.
        return Color.argb((int) (((int) (dim * 0.5f) + 40) * 255f / 100), Color.red(c), Color.green(c), Color.blue(c));
    }

    @Test
    public void switchPresetsAndSlidersDriveTheOverlay() {
        ActivityController<BluelighFilterActivity> controller = Robolectric.buildActivity(BluelighFilterActivity.class).setup();
        BluelighFilterActivity a = controller.get();
        TextView state = (TextView) a.findViewById(R.id.tv_switch);
        assertEquals("OFF", state.getText().toString());
        assertNull(tint());

        a.findViewById(R.id.iv_switch).performClick();
        assertTrue(Preferences.getBoolean("blue_light_filter_enabled", false));
        assertEquals("ON", state.getText().toString());
        // Switching on from the initial state tints with the auto preset at screen-dim 25 and
        // gives the window an alpha of 0.52.
        assertEquals(color(R.color.colorFillterAuto, 25), tintColor());
        assertEquals(0.52f, tint().getAlpha(), 0.001f);

        // The candle preset is stored as orange, and of the two buttons checked, only it shows the
        // selected background.
        a.findViewById(R.id.layout_candle).performClick();
        assertEquals("orange", Preferences.getString("filter_color", null));
        assertEquals(R.drawable.button_filter_background_selected, drawn(a.findViewById(R.id.layout_candle)));
        assertEquals(R.drawable.button_filter_background, drawn(a.findViewById(R.id.layout_light)));
        assertEquals(color(R.color.colorFillterOrange, 25), tintColor());

        ((SeekBar) a.findViewById(R.id.seekbar_bluelightfilter)).setProgress(30);
        ((SeekBar) a.findViewById(R.id.seekbar_sceen_dim)).setProgress(60);
        // The slider changes reach the overlay through the main looper, so the looper is drained
        // before the window is read.
        shadowOf(Looper.getMainLooper()).idle();
        // With filter 30 and dim 60, the window alpha becomes 0.55 and the colour's alpha follows
        // the dim value.
        assertEquals(0.55f, tint().getAlpha(), 0.001f);
        assertEquals(color(R.color.colorFillterOrange, 60), tintColor());

        a.findViewById(R.id.iv_switch).performClick();
        assertEquals("OFF", state.getText().toString());
        // Switching off removes the tint window rather than hiding it.
        assertNull(tint());
        controller.destroy();
    }

    @Test
    public void helpOpensTwoPagesWhoseDotsFollowThePage() {
        Robolectric.buildActivity(BluelighFilterActivity.class).setup().get().findViewById(R.id.layout_help).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FilterHelpActivity.class.getName(), started.getComponent().getClassName());

        FilterHelpActivity help = Robolectric.buildActivity(FilterHelpActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.layout_viewpager);
        LinearLayout dots = (LinearLayout) help.findViewById(R.id.layout_dots);
        // The help pager has two pages; after moving to the second, dot 1 shows the checked
        // drawable and dot 0 the plain one.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(R.drawable.ic_pager_index, drawn(dots.getChildAt(0)));
        assertEquals(R.drawable.ic_pager_index_checked, drawn(dots.getChildAt(1)));
        // The return button finishes the help activity.
        help.findViewById(R.id.layout_return).performClick();
        assertTrue(help.isFinishing());
    }
}
