/*
 * Tests the swipe service under Robolectric. Each test installs fake apps and creates the service
 * through a ServiceController. It waits for the load task to fill allApps, then drives the edge
 * strip with simulated swipes and clicks. The callback registered in setUp records "shown" and
 * "hidden" into events and keeps the root frame passed on show, so tests can assert the exact
 * order of panel openings and closings. The helpers start and openPanel must run before item or
 * label, because those read service.panelView. The flashlight singleton is switched off after
 * every test because it outlives the test.
 */
package com.quick.easyswipe.swipe.service;

import static com.quick.easyswipe.SwipeTestSupport.idle;
import static com.quick.easyswipe.SwipeTestSupport.install;
import static com.quick.easyswipe.SwipeTestSupport.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quick.easyswipe.EasySwipe;
import com.quick.easyswipe.R;
import com.quick.easyswipe.SwipeTestSupport;
import com.quick.easyswipe.callback.SwipeViewCallback;
import com.quick.easyswipe.permission.RuntimePermissionDialogActivity;
import com.quick.easyswipe.swipe.AppItem;
import com.quick.easyswipe.swipe.EasySwipeApp;
import com.quick.easyswipe.swipe.ToolItem;
import com.quick.easyswipe.swipe.common.toggle.FlashlightToggle;
import com.quick.easyswipe.swipe.common.toggle.RingerToggle;

import java.io.IOException;
import java.text.Collator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SwipeServiceTest {
    private Application app;
    /**
     * Kept so destroyRemovesStripAndPanel can destroy the service through the same controller that
     * created it.
     */
    private ServiceController<SwipeService> controller;
    /**
     * Filled only by the callback from setUp, in call order. JUnit builds a new test object for
     * each test, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The root frame the service passed with its last show. It is compared by identity with the
     * panel's ad root view.
     */
    private FrameLayout shownAdContainer;

    @Before
    public void setUp() throws Exception {
        // Settings and Calendar are installed before every test. The first test expects exactly
        // these two as the default favourites.
        app = SwipeTestSupport.setUp();
        install(app, "com.android.settings", "Settings");
        install(app, "com.android.calendar", "Calendar");
        // Registered before any service is created, so even the first show is recorded.
        EasySwipe.setEasySwipeViewCallback(new SwipeViewCallback() {
            public void swipeViewHidden() { events.add("hidden"); }
            public void swipeViewShown(FrameLayout rootView) { events.add("shown"); shownAdContainer = rootView; }
        });
    }

    @After
    public void tearDown() {
        // FlashlightToggle is a singleton kept across tests. Turning it off stops a torch lit by
        // one flashlight test from leaking into the next.
        FlashlightToggle.getInstance().off();
    }

    /** Creates the service as the system would and waits for its load task. */
    private SwipeService start() throws InterruptedException {
        // create runs onCreate synchronously, but allApps is filled by the load task. The loop
        // therefore polls up to 500 times 10 ms, about 5 seconds, and then idle runs whatever was
        // posted to the main looper.
        controller = Robolectric.buildService(SwipeService.class).create();
        SwipeService service = controller.get();
        for (int i = 0; i < 500 && service.allApps == null; i++) {
            Thread.sleep(10);
        }
        idle();
        return service;
    }

    private SwipeService openPanel() throws InterruptedException {
        SwipeService service = start();
        // The arguments 2 and 200 are the opening swipe used throughout the tests on the left
        // strip; 2 and 6 is too short to open anything. The assertion makes a test that needs an
        // open panel fail here rather than later.
        swipe(service.catchView, 2, 200);
        assertNotNull(service.panelView);
        return service;
    }

    /**
     * Returns the child at index in the grid with the given id, or null when index is past the
     * last child. It throws when no panel is open, because panelView is then null.
     */
    private static View item(SwipeService service, int gridId, int index) {
        return ((ViewGroup) service.panelView.findViewById(gridId)).getChildAt(index);
    }

    /**
     * Reads the label shown on a grid item, which for the ringer tool changes with each click.
     */
    private static String label(View item) {
        return ((TextView) item.findViewById(R.id.swipe_item_label)).getText().toString();
    }

    @Test
    public void firstLoadFillsFavoritesAndToolsOnceAndListsAppsByLabel() throws Exception {
        // The labels differ in case so that the sort check below can tell orders apart. With the
        // default Collator, lowercase alpha sorts before Calendar, Settings and Zeta. Plain String
        // order would put it last, after Zeta.
        install(app, "com.example.zeta", "Zeta");
        install(app, "com.example.alpha", "alpha");
        SwipeService service = start();

        // contacts and camera2 of the workspace are not installed
        List<String> favorites = new ArrayList<>();
        // Favourites keep the default order and include only those whose package is installed.
        // Each one must have an icon loaded.
        for (AppItem item : service.favorites) {
            favorites.add(item.label.toString());
            assertNotNull(item.icon);
        }
        assertEquals(Arrays.asList("Settings", "Calendar"), favorites);
        List<String> tools = new ArrayList<>();
        // Tools are compared as action=label in display order. The ringer sits at index 2, which
        // the home-key and ringer tests depend on.
        for (ToolItem tool : service.tools) {
            tools.add(tool.action + "=" + tool.label);
        }
        assertEquals(Arrays.asList("flashlight=Flashlight", "bluetooth=Bluetooth", "ringer=Ringer",
                "airplane_mode=Airplane mode"), tools);
        List<String> apps = new ArrayList<>();
        for (AppItem item : service.allApps) {
            apps.add(item.label.toString());
        }
        List<String> sorted = new ArrayList<>(apps);
        // Sorting a copy with the default Collator and comparing it with the original proves that
        // allApps is already in collation order.
        sorted.sort(Collator.getInstance());
        assertEquals(sorted, apps);
        assertTrue(apps.containsAll(Arrays.asList("alpha", "Calendar", "Settings", "Zeta")));

        // the defaults are loaded only the first time
        service.favorites.get(1).delete(app);
        // After one favourite is deleted, a second load must still leave exactly one. A load that
        // reapplied the defaults would bring the count back to 2.
        EasySwipeApp.getInstance().setLauncher(service).startLoadTask();
        assertEquals(1, service.favorites.size());
    }

    @Test
    public void removedAppLeavesFavoritesAndAllAppsWhenThePackageBroadcastArrives() throws Exception {
        SwipeService service = start();
        // The activity and the package are both removed from the shadow package manager before the
        // broadcast. Any query the service makes on receipt therefore no longer finds Calendar.
        // idle then delivers the broadcast on the main looper.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.android.calendar", "com.android.calendar.Main"));
        shadowOf(app.getPackageManager()).removePackage("com.android.calendar");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.calendar")));
        idle();
        assertEquals(1, service.favorites.size());
        assertEquals("Settings", service.favorites.get(0).label.toString());
        for (AppItem item : service.allApps) {
            assertFalse("Calendar".equals(item.label.toString()));
        }
    }

    @Test
    public void homeKeyAddsCatchStripAfterTwoSecondsAndSwipeOpensPanel() throws Exception {
        SwipeService service = start();
        // Binds the SwipeService component to this instance's own binder, so tryStartService
        // reaches the service under test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SwipeService.class),
                service.onBind(null));
        EasySwipe.tryStartService();
        idle();
        // The strip created at start is removed, so that only the home-key path below can recreate
        // it.
        service.dismissCatchView();

        // The homekey reason arms a two-second delay. At 1900 ms the strip is still absent; after
        // 100 ms more, 2000 in total, it exists.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(service.catchView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(service.catchView);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.catchView.getLayoutParams();
        // The strip recreated by the home-key path is anchored bottom left.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, params.gravity);

        swipe(service.catchView, 2, 6); // a tap or a short move does nothing
        assertNull(service.panelView);
        swipe(service.catchView, 2, 200);
        assertNotNull(service.panelView);
        // The panel grids hold exactly the two installed favourites and all four tools. The
        // callback received the panel's ad root frame and one shown event.
        assertEquals(2, ((ViewGroup) service.panelView.findViewById(R.id.swipe_favorites)).getChildCount());
        assertEquals(4, ((ViewGroup) service.panelView.findViewById(R.id.swipe_tools)).getChildCount());
        assertEquals("Ringer", service.tools.get(2).label);
        assertSame(service.panelView.findViewById(R.id.layout_ad_root), shownAdContainer);
        assertEquals(Arrays.asList("shown"), events);
    }

    @Test
    public void rightEdgeStripAndNoStripWithoutOverlayPermission() throws Exception {
        SwipeService service = start();
        // Edge 1 anchors the strip bottom right, where a swipe with arguments 300 and 100 opens
        // the panel.
        service.initCatchView(1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.catchView.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params.gravity);
        swipe(service.catchView, 300, 100);
        assertNotNull(service.panelView);

        // With overlays denied, initCatchView adds no strip and leaves catchView null, even though
        // one existed before.
        ShadowSettings.setCanDrawOverlays(false);
        service.initCatchView(0);
        assertNull(service.catchView);
    }

    @Test
    public void tappingAppLaunchesItAndClosesAfterDelay() throws Exception {
        SwipeService service = openPanel();
        // Favourite 0 is Settings. Its launch activity starts at once, but the panel closes only
        // after 800 ms: it is still present at 799 ms and gone at 800 ms, with one hidden event.
        item(service, R.id.swipe_favorites, 0).performClick();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings", launched.getComponent().getPackageName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
        assertNotNull(service.panelView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNull(service.panelView);
        assertEquals(Arrays.asList("shown", "hidden"), events);
    }

    @Test
    public void flashlightWithCameraPermissionTurnsTorchOn() throws Exception {
        // The CAMERA grant and the flash feature together let the click light the torch directly.
        // The panel stays open and a toast confirms.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SwipeService service = openPanel();
        item(service, R.id.swipe_tools, 0).performClick();
        assertTrue(FlashlightToggle.getInstance().isOpen());
        assertEquals("Flashlight on", ShadowToast.getTextOfLatestToast());
        assertNotNull(service.panelView);
    }

    /** A camera that opens but whose preview texture cannot be set. */
    @Implements(Camera.class)
    public static class ShadowNoPreviewCamera extends ShadowCamera {
        /**
         * Static so the test can reach the camera that the toggle opened. It is set during the
         * preview call, which comes after the open.
         */
        static Camera opened;
        @RealObject Camera real;

        @Implementation
        protected void setPreviewTexture(SurfaceTexture texture) throws IOException {
            // Records the real camera before throwing, so the test can check it was released after
            // the failure.
            opened = real;
            throw new IOException("no preview");
        }
    }

    @Test
    @Config(shadows = ShadowNoPreviewCamera.class)
    public void flashlightWhosePreviewFailsReleasesTheCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SwipeService service = openPanel();
        item(service, R.id.swipe_tools, 0).performClick();
        assertFalse(FlashlightToggle.getInstance().isOpen());
        assertTrue(shadowOf(ShadowNoPreviewCamera.opened).isReleased());
    }

    @Test
    public void flashlightWithoutPermissionAsksAndGrantTurnsTorchOn() throws Exception {
        // Without the CAMERA grant, the click closes the panel and starts
        // RuntimePermissionDialogActivity with the permission in requested_permission, instead of
        // lighting the torch.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SwipeService service = openPanel();
        item(service, R.id.swipe_tools, 0).performClick();
        assertNull(service.panelView);
        assertFalse(FlashlightToggle.getInstance().isOpen());
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(RuntimePermissionDialogActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), ask.getStringArrayListExtra("requested_permission"));

        // setup takes the activity through create, start and resume. The permission is granted in
        // the shadow before a GRANTED result with request code 1 is delivered; after that the
        // torch is on and the dialog finishing.
        RuntimePermissionDialogActivity dialog = Robolectric.buildActivity(RuntimePermissionDialogActivity.class, ask)
                .setup().get();
        dialog.findViewById(R.id.positive_btn).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        dialog.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(FlashlightToggle.getInstance().isOpen());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void ringerToolMovesSilentVibrateNormal() throws Exception {
        SwipeService service = openPanel();
        // Starting from silent, three clicks give Vibrate, Sound, Vibrate, with getState returning
        // 1, 2, 1. These are the AudioManager vibrate and normal modes, so once sound is reached
        // silent is not visited again.
        RingerToggle.getInstance(app).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        View ringer = item(service, R.id.swipe_tools, 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ringer.performClick();
            titles.add(label(ringer) + RingerToggle.getInstance(app).getState());
        }
        assertEquals(Arrays.asList("Vibrate1", "Sound2", "Vibrate1"), titles);
    }

    @Test
    public void closingRules() throws Exception {
        SwipeService service = openPanel();
        service.panelView.performClick(); // blank tap, not cancelable by config
        assertNotNull(service.panelView);
        idle(); // laid out in its window
        // A full back press, down then up, closes the panel.
        service.panelView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        service.panelView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(service.panelView);

        // With blank taps made cancelable, a tap on the content area keeps the panel, while a tap
        // on the panel root closes it.
        SwipeTestSupport.blankClickCancelable = true;
        swipe(service.catchView, 2, 200);
        service.panelView.findViewById(R.id.swipe_content).performClick(); // the content is not blank
        assertNotNull(service.panelView);
        service.panelView.performClick();
        assertNull(service.panelView);

        swipe(service.catchView, 2, 200);
        // The recentapps reason closes the panel once idle runs. Three opens and three closes give
        // six alternating events.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertNull(service.panelView);
        assertEquals(Arrays.asList("shown", "hidden", "shown", "hidden", "shown", "hidden"), events);
    }

    @Test
    public void settingsButtonOpensSwipeSettingsThroughTheAppsCallbackAndCloses() throws Exception {
        SwipeService service = openPanel();
        // The settings button starts the activity class supplied by the host app's callback and
        // closes the panel, with one hidden event.
        service.panelView.findViewById(R.id.swipe_settings).performClick();
        assertEquals("com.garletia.zzzz.widget.SwipeSettingActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(service.panelView);
        assertEquals(Arrays.asList("shown", "hidden"), events);
    }

    @Test
    public void destroyRemovesStripAndPanel() throws Exception {
        SwipeService service = openPanel();
        // Destroying through the controller removes both the strip and the panel and reports the
        // panel's close once.
        controller.destroy();
        assertNull(service.catchView);
        assertNull(service.panelView);
        assertEquals(Arrays.asList("shown", "hidden"), events);
    }
}
