/*
 * A value object holding one public, mutable file name, set by the constructor.
 */
package org.evnelia.callerscreen.flashlight.event;

public class FileDownloadedEvent {
    public String fileName;

    public FileDownloadedEvent(String fileName) {
        this.fileName = fileName;
    }
}
