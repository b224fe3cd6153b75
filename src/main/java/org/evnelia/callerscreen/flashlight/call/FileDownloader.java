/*
 * The file is fetched over HTTP on a ThreadUtils worker and written to a ".tmp" sibling. It is
 * renamed to the final path only when something was received, so a partial file never sits at that
 * path. The outcome is posted on the event bus as a FileDownloadedEvent or a
 * FileDownloadFailedEvent carrying the file name.
 */
package org.evnelia.callerscreen.flashlight.call;

import com.garletia.lockscreen.thread.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import event.EventBus;

import org.evnelia.callerscreen.flashlight.camera.Movie;
import org.evnelia.callerscreen.flashlight.event.FileDownloadFailedEvent;
import org.evnelia.callerscreen.flashlight.event.FileDownloadedEvent;

/** Downloads remote themes into Movie.getLocalMoviePath, through a temporary file, one request per file at a time. */
public class FileDownloader {

    /**
     * Keyed by file name, not by URL. It is synchronized because names are added on the caller's
     * thread and removed on the worker.
     */
    private static final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    public static void downloadFile(final String url, final String fileName) {
        // add returns false for a name already in progress, so a duplicate request is dropped and
        // posts no event.
        if (!downloading.add(fileName)) {
            return;
        }
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                File file = new File(Movie.getLocalMoviePath(fileName));
                File tmp = new File(file.getPath() + ".tmp");
                boolean done = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // An empty body and a failed rename both leave done false.
                    done = tmp.length() > 0 && tmp.renameTo(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!done) {
                    // Removes a partial or empty temp file, so nothing is left behind after a
                    // failure.
                    tmp.delete();
                }
                // Cleared before posting, so a handler reacting to a failure can request the same
                // file again at once.
                downloading.remove(fileName);
                EventBus.getDefault().post(done ? new FileDownloadedEvent(fileName) : new FileDownloadFailedEvent(fileName));
            }
        });
    }
}
