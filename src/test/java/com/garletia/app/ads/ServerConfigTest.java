/*
 * Checks ServerConfig's remote settings against a local HTTP server. Controller.configUrl is first
 * pointed at a port where nothing listens, then at an HttpServer serving CONFIG, and initialize()
 * is called each time. A ConfigUpdatedEvent reaching Subscriber through EventBus marks a
 * successful fetch. The reads after it check that served values come back in the default's type
 * and that keys missing from CONFIG return their defaults. tearDown unregisters the subscriber,
 * stops the server and clears configUrl so the next test starts from scratch.
 */
package com.garletia.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garletia.lockscreen.event.ConfigUpdatedEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    /**
     * Holds a boolean, two integers, a number used as a double, a quoted "false" and a nested key
     * object, one for each kind of typed read below.
     */
    private static final String CONFIG = "{\"main_banner_enabled\": false, \"main_ceszxv_intexval_day\": 5,"
            + " \"swtcl\": 1200, \"hybrid_rate\": 1, \"default_sw_status\": \"false\","
            + " \"facebook_keys\": {\"PREVIEW\": \"SERVED_PREVIEW_ID\"}}";

    public static class Subscriber {
        /**
         * A count of one: await returns true once the first ConfigUpdatedEvent arrives.
         */
        final CountDownLatch updated = new CountDownLatch(1);

        public void onEvent(ConfigUpdatedEvent event) {
            updated.countDown();
        }
    }

    private final Subscriber subscriber = new Subscriber();
    private HttpServer server;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(subscriber);
        if (server != null) {
            server.stop(0);
        }
        ServerConfig.Controller.configUrl = null;
    }

    @Test
    public void defaultsWithoutServerThenServedValuesTyped() throws Exception {
        EventBus.getDefault().register(subscriber);

        // no server listening: nothing is posted and every read keeps its default
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        ServerConfig.Controller.configUrl = "http://localhost:" + closed.getLocalPort() + "/config.json";
        closed.close();
        ServerConfig.getController().initialize();
        // Waits one second for an event that must not come, then checks that the defaults still
        // hold.
        assertFalse(subscriber.updated.await(1, TimeUnit.SECONDS));
        assertTrue(ServerConfig.getServerConfig("main_banner_enabled", true));
        assertEquals("YOUR_FACEBOOK_BANNER_PLACEMENT_ID", ServerConfig.getFacebookKey("PREVIEW", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID"));

        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/config.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = CONFIG.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        ServerConfig.Controller.configUrl = "http://localhost:" + server.getAddress().getPort() + "/config.json";
        ServerConfig.getController().initialize();
        // Allows up to five seconds for the fetch and the event.
        assertTrue(subscriber.updated.await(5, TimeUnit.SECONDS));

        boolean bannerEnabled = ServerConfig.getServerConfig("main_banner_enabled", true);
        int days = ServerConfig.getServerConfig("main_ceszxv_intexval_day", 2);
        long closeDelay = ServerConfig.getController().getServerConfig("swtcl", 800L);
        // With a double default the result is used as a Number, so the served integer 1 reads as
        // 1.0.
        double rate = ServerConfig.getServerConfig("hybrid_rate", 0.4).doubleValue();
        // With a boolean default the served string "false" is expected to read as false.
        boolean swipeOn = ServerConfig.getController().getServerConfig("default_sw_status", true);
        assertFalse(bannerEnabled);
        assertEquals(5, days);
        assertEquals(1200L, closeDelay);
        assertEquals(1.0, rate, 0);
        assertFalse(swipeOn);
        // The key is absent from CONFIG, so the default 1 comes back.
        assertEquals(Integer.valueOf(1), ServerConfig.getServerConfig("preview_interstitial_interval_day", 1));
        assertEquals("SERVED_PREVIEW_ID", ServerConfig.getFacebookKey("PREVIEW", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID"));
        // facebook_keys holds only PREVIEW, so SWIPE falls back to its default.
        assertEquals("YOUR_FACEBOOK_PLACEMENT_ID", ServerConfig.getFacebookKey("SWIPE", "YOUR_FACEBOOK_PLACEMENT_ID"));
    }
}
