/*
 * Robolectric tests of AdLoader's waterfall. Each test builds a real activity whose content is a
 * hidden FrameLayout with id layout_ad_root and hands the decor view to a loader with a list of
 * AdSource entries. It then idles the main looper and checks the slot's children and the ordered
 * "event:platform" strings the Recorder gathers. The expectations cover sources tried in list
 * order until one fills, a failure reported per source, and cached ads from BasicAdLoader shown
 * before any idle. They also cover stray callbacks ignored, a second loader replacing the ad
 * rather than adding one, and no work when the root has no slot.
 */
package com.garletia.ads.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garletia.app.ads.AdController;
import com.garletia.zzzz.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    /** Records what the loader reports, as "event:platform". */
    static class Recorder extends AdLoader.AdListener {
        final List<String> events = new ArrayList<String>();
        /**
         * The layout the loader inflates for native ads; -1 is passed wherever a test relies on
         * the default banner layout.
         */
        final int layout;

        Recorder(int layout) {
            this.layout = layout;
        }

        @Override
        public int getLayoutResId() {
            return layout;
        }

        @Override
        public void onAdClick(String platform) {
            events.add("click:" + platform);
        }

        @Override
        public void onAdLoaded(String platform) {
            events.add("loaded:" + platform);
        }

        @Override
        public void onAdLoadFailed(String platform) {
            events.add("failed:" + platform);
        }

        @Override
        public void onAdImpression(String platform) {
            events.add("impression:" + platform);
        }
    }

    /** A screen whose content is the ad slot, handed over as the callers do: the decor view. */
    private static View host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        slot.setId(R.id.layout_ad_root);
        // The slot starts GONE so the tests can check that a fill makes it visible.
        slot.setVisibility(View.GONE);
        activity.setContentView(slot);
        // The decor view is passed, so the loader has to find the slot by id somewhere below it.
        return activity.getWindow().getDecorView();
    }

    private static ViewGroup slot(View root) {
        return (ViewGroup) root.findViewById(R.id.layout_ad_root);
    }

    private static void idle() {
        // Runs every task queued on the main looper; the tests expect the loads to finish only
        // here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The listener goes in through the constructor, then sources and banner mode are set, all
     * before startLoading begins the waterfall.
     */
    private static AdLoader load(View root, Recorder recorder, boolean banner, AdSource... sources) {
        AdLoader loader = new AdLoader(root, recorder);
        loader.setAds(new ArrayList<AdSource>(Arrays.asList(sources)));
        loader.setBanner(banner);
        loader.startLoading();
        return loader;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerShowsFirstSourceThatFills() {
        View root = host();
        Recorder recorder = new Recorder(-1);
        load(root, recorder, true, new AdSource("facebook", "FB_BANNER_A"), new AdSource("admob", "ADMOB_A"),
                new AdSource("baidu", 0));
        // Nothing is in the slot before the looper runs, so the fill happens in posted work, not
        // inside startLoading.
        assertEquals(0, slot(root).getChildCount());
        idle();

        assertEquals(View.VISIBLE, slot(root).getVisibility());
        assertEquals(1, slot(root).getChildCount());
        assertEquals("Advertiser FB_BANNER_A", text(slot(root), R.id.native_ad_title));
        // Only the first source reports anything: once it fills, the later sources are never
        // tried.
        assertEquals(Arrays.asList("loaded:facebook", "impression:facebook"), recorder.events);
    }

    @Test
    public void failuresFallThroughInListOrder() {
        View root = host();
        Recorder recorder = new Recorder(-1);
        load(root, recorder, true, new AdSource("facebook", ""), new AdSource("admob", "ADMOB_B"), new AdSource("baidu", 0));
        idle();
        // The first source fails and the second fills, so its AdView is the slot's child and the
        // third source stays silent.
        assertEquals(Arrays.asList("failed:facebook", "loaded:admob", "impression:admob"), recorder.events);
        assertTrue(slot(root).getChildAt(0) instanceof AdView);

        // nothing fills: each platform reports its failure, one after another, and the slot stays empty
        root = host();
        recorder = new Recorder(-1);
        load(root, recorder, true, new AdSource("facebook", ""), new AdSource("admob", ""), new AdSource("baidu", 0));
        idle();
        // When every source fails, each one's failure is reported in list order and no view is
        // added.
        assertEquals(Arrays.asList("failed:facebook", "failed:admob", "failed:baidu"), recorder.events);
        assertEquals(0, slot(root).getChildCount());
    }

    @Test
    public void shownAdmobViewStaysOnItsScreen() {
        View first = host();
        Recorder recorder = new Recorder(-1);
        load(first, recorder, true, new AdSource("admob", "ADMOB_G"));
        idle();
        View shown = slot(first).getChildAt(0);
        assertEquals(Arrays.asList("loaded:admob", "impression:admob"), recorder.events);

        View second = host();
        // A second screen uses the same placement id; the assertions expect the AdView already on
        // the first screen to stay put and the second screen to get a different AdView.
        load(second, new Recorder(-1), true, new AdSource("admob", "ADMOB_G"));
        idle();
        assertSame(shown, slot(first).getChildAt(0));
        assertTrue(slot(second).getChildAt(0) instanceof AdView);
        assertFalse(shown == slot(second).getChildAt(0));
    }

    @Test
    public void nativeAdFillsListenerLayoutAndReportsClick() {
        View root = host();
        // A layout id other than -1 makes the loader inflate that layout and fill its title, body
        // and call-to-action views.
        Recorder recorder = new Recorder(R.layout.layout_facebook_night_mode_setting);
        load(root, recorder, false, new AdSource("facebook", "FB_NATIVE_C"));
        idle();

        ViewGroup slot = slot(root);
        assertEquals("Advertiser FB_NATIVE_C", text(slot, R.id.nativeAdTitle));
        assertEquals("Sponsored text for FB_NATIVE_C", text(slot, R.id.nativeAdBody));
        assertEquals("Install", text(slot, R.id.tvNativeAdCallToAction));
        // The click on the call-to-action has to reach the listener after load and impression.
        slot.findViewById(R.id.nativeAdCallToAction).performClick();
        assertEquals(Arrays.asList("loaded:facebook", "impression:facebook", "click:facebook"), recorder.events);
    }

    @Test
    public void duFillsOnlyPlacementsRegisteredByAdController() {
        // AdController.initialize runs first; the expected events show placement 0 failing and
        // 156635 filling.
        AdController.initialize();
        View root = host();
        Recorder recorder = new Recorder(R.layout.layout_facebook_popup);
        load(root, recorder, false, new AdSource("baidu", 0), new AdSource("baidu", 156635));
        idle();
        assertEquals(Arrays.asList("failed:baidu", "loaded:baidu", "impression:baidu"), recorder.events);
        assertEquals("DU ad 156635", text(slot(root), R.id.nativeAdTitle));
        assertEquals("Open", text(slot(root), R.id.tvNativeAdCallToAction));

        // on the default banner layout BaiduAd fills the native ids it shares with FacebookAd's banner
        root = host();
        // The same kind of source in banner mode with the default layout still fills the title and
        // shows the call-to-action.
        load(root, new Recorder(-1), true, new AdSource("baidu", 156633));
        idle();
        assertEquals("DU ad 156633", text(slot(root), R.id.nativeAdTitle));
        assertEquals(View.VISIBLE, slot(root).findViewById(R.id.nativeAdCallToAction).getVisibility());
    }

    @Test
    public void basicAdLoaderFillsCacheForTheNextLoader() {
        Recorder preload = new Recorder(-1);
        // This loader is given no root, only a listener, so it loads into AdService's cache
        // without showing anything.
        AdLoader basic = new BasicAdLoader();
        basic.setListener(preload);
        basic.setAds(new ArrayList<AdSource>(Arrays.asList(new AdSource("facebook", "FB_PRELOAD_D"))));
        basic.setBanner(true);
        basic.startLoading();
        idle();
        // Only "loaded" is reported, with no impression, because nothing is displayed.
        assertEquals(Arrays.asList("loaded:facebook"), preload.events);
        assertTrue(AdService.getService().isAdAvailable("facebook", "FB_PRELOAD_D"));
        // The ad is still cached, so a second startLoading adds no event.
        basic.startLoading(); // still cached: no second request
        idle();
        assertEquals(1, preload.events.size());

        // the screen's loader shows the cached ad at once, before any SDK callback could arrive
        View root = host();
        Recorder recorder = new Recorder(-1);
        // The cached source is listed after an uncached one, yet its event is recorded before any
        // idle. The assertion at 745 shows that showing the ad takes it out of the cache.
        load(root, recorder, true, new AdSource("admob", "ADMOB_D"), new AdSource("facebook", "FB_PRELOAD_D"));
        assertEquals(Arrays.asList("loaded:facebook"), recorder.events);
        assertEquals("Advertiser FB_PRELOAD_D", text(slot(root), R.id.native_ad_title));
        assertFalse(AdService.getService().isAdAvailable("facebook", "FB_PRELOAD_D"));
    }

    @Test
    public void lateCallbacksAndSecondLoadsAreIgnored() {
        View root = host();
        AdLoader loader = load(root, new Recorder(-1), true, new AdSource("facebook", "FB_E"));
        idle();
        View shown = slot(root).getChildAt(0);
        // This FacebookAd was never requested by the loader, so its impression request and failure
        // must leave the shown ad in place.
        FacebookAd stray = new FacebookAd();
        stray.setAdSource(new AdSource("facebook", "FB_E2"));
        loader.requestImpression(stray);
        loader.onLoadFailed(stray);
        idle();
        assertEquals(1, slot(root).getChildCount());
        assertSame(shown, slot(root).getChildAt(0));

        // a refresh loader on the same root replaces the ad instead of stacking it
        load(root, new Recorder(-1), true, new AdSource("facebook", "FB_E3"));
        idle();
        assertEquals(1, slot(root).getChildCount());
        assertEquals("Advertiser FB_E3", text(slot(root), R.id.native_ad_title));
    }

    @Test
    public void noSlotMeansNoLoad() {
        // This activity has no layout_ad_root view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder(-1);
        load(activity.getWindow().getDecorView(), recorder, true, new AdSource("facebook", "FB_F"));
        idle();
        assertTrue(recorder.events.isEmpty());
        // Nothing is loaded, so the cache holds no ad for that placement either.
        assertNull(AdService.getService().getCacheAd("facebook", "FB_F"));
    }
}
