/*
 * Checks FileDownloader against a local HTTP server whose handler blocks until released. Two
 * downloads of the same URL and file name are started back to back, and only one request may reach
 * the server. The server answers 200 with no body, so that single download must fail. It must post
 * exactly one FileDownloadFailedEvent to the default EventBus and leave neither the movie file nor
 * its .tmp companion.
 */
package org.evnelia.callerscreen.flashlight.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import event.EventBus;

import org.evnelia.callerscreen.flashlight.camera.Movie;
import org.evnelia.callerscreen.flashlight.event.FileDownloadFailedEvent;
import org.evnelia.callerscreen.flashlight.event.FileDownloadedEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    /**
     * Subscriber for the default EventBus. The copy-on-write list lets the test thread safely read
     * what the bus adds from another thread.
     */
    public static class Events {
        final List<Object> received = new CopyOnWriteArrayList<>();

        public void onEvent(FileDownloadedEvent event) {
            received.add(event);
        }

        public void onEvent(FileDownloadFailedEvent event) {
            received.add(event);
        }
    }

    @Test
    public void aSecondRequestWhileDownloadingIsIgnoredAndAnEmptyDownloadFailsLeavingNoFile() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 picks a free port. The cached pool lets the handler block on the latch without
        // stalling the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // A length of -1 sends the headers with no body, so the download receives zero bytes.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/empty.mp4";
            FileDownloader.downloadFile(url, "empty.mp4");
            FileDownloader.downloadFile(url, "empty.mp4");
            // Waits up to about 5 seconds for the first request to arrive while the latch still
            // holds it, so both calls were made before any download finished.
            for (int i = 0; i < 100 && requests.get() == 0; i++) {
                Thread.sleep(50);
            }
            release.countDown();
            for (int i = 0; i < 100 && events.received.isEmpty(); i++) {
                Thread.sleep(50);
            }
            // An extra pause gives a late second request or event time to appear before the counts
            // are checked.
            Thread.sleep(300);
            assertEquals(1, requests.get());
            assertEquals(1, events.received.size());
            assertTrue(events.received.get(0) instanceof FileDownloadFailedEvent);
            File file = new File(Movie.getLocalMoviePath("empty.mp4"));
            assertFalse(file.exists());
            assertFalse(new File(file.getPath() + ".tmp").exists());
        } finally {
            // Done in finally so that neither the subscriber nor the server outlives a failing
            // test.
            EventBus.getDefault().unregister(events);
            server.stop(0);
        }
    }
}
