/*
 * Posted by FileDownloader when a theme file could not be saved.
 */
package org.evnelia.callerscreen.flashlight.event;

public class FileDownloadFailedEvent {
    public String fileName;

    public FileDownloadFailedEvent(String fileName) {
        this.fileName = fileName;
    }
}
