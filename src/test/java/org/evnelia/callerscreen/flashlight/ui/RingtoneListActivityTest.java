/*
 * Robolectric tests of the ringtone list and the settings screen for one ringtone. Tapping a row
 * plays or stops its bundled sound, and a row's highlight stays with its ringtone when rows are
 * reused on scroll. The settings screen plays the sound and sets it as ringtone, notification and
 * alarm behind a progress popup. media() runs before each test: it gives every data source a 400
 * ms duration with no preparation delay. It also records each player's shadow in creation order,
 * so players.get(0) is the first player the screen made.
 */
package org.evnelia.callerscreen.flashlight.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RingtoneListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void media() {
        // MediaInfo(400, 0) is a 400 ms duration and a preparation delay of 0, so prepare
        // completes at once for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static int icon(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theListPlaysAndStopsABundledRingtoneAndOpensItsSettings() {
        RingtoneListActivity a = Robolectric.buildActivity(RingtoneListActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_ringtone_list);
        // The list holds four bundled ringtones, with Beep first.
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("Beep", ((TextView) first.findViewById(R.id.tv_ringtone_settings_title)).getText().toString());

        first.findViewById(R.id.layout_ringtone_list_item_inner).performClick();
        // The first tap starts a player and the second ends it; END is the state a player reaches
        // after release().
        assertEquals(STARTED, players.get(0).getState());
        assertEquals(R.drawable.ic_ringtone_list_play, icon(first.findViewById(R.id.iv_ringtone_list_item_header)));
        first.findViewById(R.id.layout_ringtone_list_item_inner).performClick();
        assertEquals(END, players.get(0).getState());

        // The set button opens the settings screen and passes the Ringtone as the Serializable
        // extra "ringtone".
        first.findViewById(R.id.layout_ringtone_list_item_set).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(RingtoneSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("Beep", ((Ringtone) settings.getSerializableExtra("ringtone")).getName());
    }

    /**
     * A 240dp-tall screen is shorter than the four rows, so the list can scroll.
     */
    @Test
    @Config(qualifiers = "h240dp")
    public void theHighlightStaysWithItsRingtoneWhenTheListScrolls() {
        ListView list = (ListView) Robolectric.buildActivity(RingtoneListActivity.class).setup().get().findViewById(R.id.lv_ringtone_list);
        list.getChildAt(0).findViewById(R.id.layout_ringtone_list_item_inner).performClick();
        list.scrollListBy(list.getHeight() + 64); // the first row scrolls off and its view is reused
        shadowOf(Looper.getMainLooper()).idle();
        // Makes sure the first row really left the screen; otherwise the check below would prove
        // nothing.
        assertTrue(list.getFirstVisiblePosition() > 0);
        // The highlighted ringtone is off screen now. No visible row, including one that reuses
        // its view, may show its set button.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.INVISIBLE, list.getChildAt(i).findViewById(R.id.layout_ringtone_list_item_set).getVisibility());
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // Tapping a visible row highlights that row instead.
        last.findViewById(R.id.layout_ringtone_list_item_inner).performClick();
        assertEquals(View.VISIBLE, last.findViewById(R.id.layout_ringtone_list_item_set).getVisibility());
    }

    @Test
    public void theSettingsScreenPlaysAndSetsTheSound() {
        // Opens the settings screen directly, with the ringtone built from a name and a raw
        // resource id.
        Intent intent = new Intent(app, RingtoneSettingsActivity.class).putExtra("ringtone", new Ringtone("Chime", R.raw.ringtone_chime));
        RingtoneSettingsActivity a = Robolectric.buildActivity(RingtoneSettingsActivity.class, intent).setup().get();
        View play = a.findViewById(R.id.iv_ringtone_settings_play_state);
        play.performClick();
        assertEquals(STARTED, players.get(0).getState());
        assertEquals(R.drawable.ic_ringtone_list_stop, icon(play));
        play.performClick();
        assertEquals(END, players.get(0).getState());

        // Each button must store this android.resource URI as the system default for its type:
        // ringtone, notification and alarm in turn.
        Uri chime = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.ringtone_chime);
        int[] buttons = {R.id.layout_ringtone_settings_set_ringtone, R.id.layout_ringtone_settings_set_notification,
                R.id.layout_ringtone_settings_set_alarm};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(chime, RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_ringtone_settings_popup_root).getVisibility());
        // Two seconds on, the popup's bar must read 100, its text must read 100%, and the success
        // mark must be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.pb_ringtone_settings_progress)).getProgress());
        assertEquals("100%", ((TextView) a.findViewById(R.id.tv_ringtone_settings_progress)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_ringtone_settings_set_successfully).getVisibility());
    }
}
