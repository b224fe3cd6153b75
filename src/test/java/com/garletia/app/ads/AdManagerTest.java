/*
 * Tests the singleton AdManager's interstitial flow under Robolectric. The tests expect loadAd to
 * finish only when the main looper idles, canShow to turn true once the ad is loaded, and showAd
 * to use up the ad at once. The show and close callbacks arrive after the next idle. Listeners
 * made by recorder all write to the shared events list and run the given action on close.
 */
package com.garletia.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * JUnit builds a new test instance per method, so events starts empty in each test.
     */
    private final List<String> events = new ArrayList<String>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdShowListener recorder(final Runnable onClosed) {
        return new AdShowListener() {
            public void onAdShow() {
                events.add("show");
            }

            public void onAdClicked() {
                events.add("click");
            }

            public void onAdClosed() {
                events.add("closed");
                onClosed.run();
            }
        };
    }

    @Test
    public void interstitialLoadsShowsOnceAndCloses() {
        AdManager manager = AdManager.instance;
        manager.loadAd(RuntimeEnvironment.getApplication(), "INTERSTITIAL_A", null);
        assertFalse(manager.canShow("INTERSTITIAL_A"));
        idle();
        assertTrue(manager.canShow("INTERSTITIAL_A"));

        manager.showAd("INTERSTITIAL_A", recorder(new Runnable() {
            public void run() {
            }
        }));
        // canShow is false right after showAd, before any callback, so the same ad cannot be shown
        // twice.
        assertFalse(manager.canShow("INTERSTITIAL_A"));
        idle();
        assertEquals(Arrays.asList("show", "closed"), events);
        assertFalse(manager.canShow("INTERSTITIAL_A"));
    }

    @Test
    public void closedAdLoadsAgainFromOnAdClosedAndFailedOneNeverShows() {
        final AdManager manager = AdManager.instance;
        manager.loadAd(RuntimeEnvironment.getApplication(), "INTERSTITIAL_B", null);
        idle();
        // as PreviewActivity does: the next one is requested from onAdClosed
        manager.showAd("INTERSTITIAL_B", recorder(new Runnable() {
            public void run() {
                // Loading again from inside onAdClosed is expected to give a fresh ad, which
                // canShow sees after the next idle.
                manager.loadAd(RuntimeEnvironment.getApplication(), "INTERSTITIAL_B", null);
            }
        }));
        idle();
        assertTrue(manager.canShow("INTERSTITIAL_B"));

        manager.loadAd(RuntimeEnvironment.getApplication(), "", null);
        idle();
        assertFalse(manager.canShow(""));
        // recorder(null) would throw if its onAdClosed ran, and events still holds only the first
        // pair, so an ad that never loaded produces no callbacks.
        manager.showAd("", recorder(null));
        idle();
        assertEquals(Arrays.asList("show", "closed"), events);
    }
}
