/*
 * Robolectric tests of PreviewActivity, the caller-screen theme preview. They cover the theme
 * strip, which of four theme views is visible for each kind of theme, the enable switch and the
 * dialog Back shows, the interstitial path, and downloading remote video themes. Every test pauses
 * the Choreographer first, so that idling the looper ends despite the endless theme animations.
 * State is set up and observed through the Preferences keys selected_flash, caller_screen_enabled
 * and last_time_show_preview_interstitial_ad. The download test points two themes' remoteUrl at a
 * local HTTP server and puts the old values back in finally.
 */
package org.evnelia.callerscreen.flashlight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.app.ads.AdManager;
import com.garletia.lockscreen.prefs.Preferences;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.evnelia.callerscreen.flashlight.camera.Movie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Before
    public void pauseFrames() {
        // the themes animate forever: frames run only as the clock moves (idleFor), so idling ends
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The views that can show a theme, one per kind: video, GIF movie, LED and heart. Exactly one
     * is expected to be visible at a time.
     */
    private static final int[] THEME_VIEWS = {R.id.video_view, R.id.movie_view, R.id.flash_led_view, R.id.flash_heart_view};

    /**
     * Looks a theme up by name in Movie.getMovies(). An unknown name fails the test with that name
     * as the message.
     */
    private static Movie movie(String name) {
        for (Movie m : Movie.getMovies()) {
            if (m.name.equals(name)) {
                return m;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * For each theme view, VISIBLE must hold exactly when its id is shownId; GONE and INVISIBLE
     * both count as hidden.
     */
    private static void assertOnlyVisible(PreviewActivity activity, int shownId) {
        for (int id : THEME_VIEWS) {
            assertEquals(id == shownId, activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void stripListsEveryThemeAndTappingOneStoresItAndShowsItsKindOfView() {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = controller.get();
        LinearLayout strip = activity.findViewById(R.id.scoller);
        // The strip has one child per theme. Each child is tagged with its theme name, which
        // findViewWithTag uses below.
        assertEquals(Movie.getMovies().size(), strip.getChildCount());
        assertOnlyVisible(activity, R.id.movie_view); // default "shining" is a GIF

        // Pairs of a theme name and the view its kind of theme plays in. Tapping a theme must
        // store its name under selected_flash and leave only that view visible.
        Object[][] cases = {{"iphone", R.id.video_view}, {"rooster", R.id.movie_view},
                {"neon", R.id.flash_led_view}, {"rose", R.id.flash_heart_view}};
        for (Object[] c : cases) {
            strip.findViewWithTag(c[0]).performClick();
            assertEquals(c[0], Preferences.getString("selected_flash", null));
            assertOnlyVisible(activity, (Integer) c[1]);
        }
        VideoView video = activity.findViewById(R.id.video_view);
        strip.findViewWithTag("iphone").performClick();
        assertEquals("android.resource://" + activity.getPackageName() + "/" + R.raw.rotate,
                shadowOf(video).getVideoURIString());
        // Destroying the controller ends the activity, so its theme playback does not run on into
        // later tests.
        controller.destroy();
    }

    @Test
    public void switchStoresTheSettingAndFirstBackOffersToTurnItOn() {
        // no interstitial waits to be shown, so neither the switch nor Back shows one
        Preferences.setLong("last_time_show_preview_interstitial_ad", System.currentTimeMillis());
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = controller.get();
        ImageView switchView = activity.findViewById(R.id.iv_switch);
        // The switch toggles: the first click turns the setting on and the second turns it off.
        switchView.performClick();
        assertTrue(Preferences.getBoolean("caller_screen_enabled", false));
        switchView.performClick();
        assertFalse(Preferences.getBoolean("caller_screen_enabled", true));

        // With the setting off, Back shows a dialog and does not finish the activity.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "open"
        // The clock is moved so that work the button posted has run before the setting and the
        // switch icon are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(Preferences.getBoolean("caller_screen_enabled", false));
        assertEquals(R.drawable.ic_switch_on, shadowOf(switchView.getDrawable()).getCreatedFromResId());
        controller.destroy();
    }

    @Test
    public void switchStoresTheSettingAlsoWhenItShowsAnInterstitial() {
        // No last-shown time is set here, so an interstitial can be due when the switch is
        // clicked.
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Makes sure the interstitial path is really taken. The setting must still be stored on
        // that path.
        assertTrue(AdManager.instance.canShow("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID"));
        controller.get().findViewById(R.id.iv_switch).performClick();
        assertTrue(Preferences.getBoolean("caller_screen_enabled", false));
        controller.destroy();
    }

    @Test
    public void remoteThemeDownloadsThenPlaysAndAFailedDownloadFallsBackToShining() throws Exception {
        // The handler waits on this latch, up to five seconds, before answering. This lets the
        // test see the loading state before any data arrives.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] body = "not really a video".getBytes();
            // Only /ray.mp4 exists and answers 200 with an 18-byte body. Any other path gets 404,
            // and a length of -1 sends no body.
            boolean found = exchange.getRequestURI().getPath().equals("/ray.mp4");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        Movie rock = movie("rock");
        Movie tunnel = movie("tunnel");
        String rockUrl = rock.remoteUrl;
        String tunnelUrl = tunnel.remoteUrl;
        // rock points at the file the server has and tunnel at one it lacks; the original URLs
        // were saved above.
        rock.remoteUrl = base + "ray.mp4";
        tunnel.remoteUrl = base + "missing.mp4";
        try {
            File file = new File(Movie.getLocalMoviePath("ray.mp4"));
            // Removing any cached copy makes the activity download rock instead of playing a file
            // left by an earlier run.
            file.delete();
            Preferences.setString("selected_flash", "rock");
            ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
            PreviewActivity activity = controller.get();
            // While the server holds the request, the snapshot background is shown and the caller
            // layout is hidden.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_snapshot_background).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.layout_caller).getVisibility());
            release.countDown();

            VideoView video = activity.findViewById(R.id.video_view);
            String expected = Uri.fromFile(file).toString();
            // Polls up to 100 times, at most about five seconds of wall time. Each round sleeps 50
            // ms so the download thread can work, then idles the looper so its result is
            // delivered. The loop ends once the video points at the downloaded file.
            for (int i = 0; i < 100 && !expected.equals(shadowOf(video).getVideoURIString()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(expected, shadowOf(video).getVideoURIString());
            // A non-empty file shows the body was saved to the path getLocalMoviePath gives.
            assertTrue(file.length() > 0);
            assertEquals(View.GONE, activity.findViewById(R.id.layout_snapshot_background).getVisibility());

            ((LinearLayout) activity.findViewById(R.id.scoller)).findViewWithTag("tunnel").performClick();
            // The choice is stored at once, before the download has been tried.
            assertEquals("tunnel", Preferences.getString("selected_flash", null));
            for (int i = 0; i < 100 && !"shining".equals(Preferences.getString("selected_flash", null)); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // After the 404 the activity must fall back to the default shining theme and leave no
            // video_tunnel.mp4 file behind.
            assertEquals("shining", Preferences.getString("selected_flash", null));
            assertFalse(new File(Movie.getLocalMoviePath("video_tunnel.mp4")).exists());
            controller.destroy();
        } finally {
            // Put back even when an assertion fails, so later tests see the themes' own URLs.
            rock.remoteUrl = rockUrl;
            tunnel.remoteUrl = tunnelUrl;
            server.stop(0);
        }
    }
}
