/*
 * Checks EasySwipe's service control. Starting becomes a start plus a bind of SwipeService, whose
 * on state shows through SwipeStateReader; stopping undoes both. With the panel toggled off, no
 * start happens. setUp restores library state and the server config from SwipeTestSupport, whose
 * default is on.
 */
package com.quick.easyswipe;

import static com.quick.easyswipe.SwipeTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.quick.easyswipe.mutex.SwipeStateReader;
import com.quick.easyswipe.swipe.service.SwipeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class EasySwipeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SwipeTestSupport.setUp();
        // App start-up may already have started services, and clearing them keeps the next read
        // limited to this test's starts.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void tryStartServiceStartsAndBindsServiceAndItsStateFollows() {
        ServiceController<SwipeService> controller = Robolectric.buildService(SwipeService.class);
        // Bind requests for SwipeService receive the binder of this controller's service, so the
        // bind can complete.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SwipeService.class),
                controller.get().onBind(null));
        assertTrue(EasySwipe.isEasySwipeOn()); // the server config's default
        // The counts are taken first because start-up may already have bound or unbound
        // connections.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        int unbound = shadowOf(app).getUnboundServiceConnections().size();
        EasySwipe.tryStartService();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SwipeService.class.getName(), started.getComponent().getClassName());
        assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
        controller.create(); // as the system does for the started service
        // The state reader is queried by package name and reports on once the service is created.
        assertTrue(SwipeStateReader.isSwipeOn(app, app.getPackageName()));

        // Passing true also unbinds, as the unbound count below shows.
        EasySwipe.stopService(true);
        assertEquals(SwipeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(unbound + 1, shadowOf(app).getUnboundServiceConnections().size());
        controller.destroy();
        assertFalse(SwipeStateReader.isSwipeOn(app, app.getPackageName()));
    }

    @Test
    public void toggleOffTurnsThePanelOffAndNothingStarts() {
        assertTrue(EasySwipe.isEasySwipeOn());
        EasySwipe.toggleEasySwipe(false);
        assertFalse(EasySwipe.isEasySwipeOn());
        EasySwipe.tryStartService();
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        // Turned back on so the stored state is left at the default.
        EasySwipe.toggleEasySwipe(true);
        assertTrue(EasySwipe.isEasySwipeOn());
    }
}
