/*
 * Serializable record of one call: the number, caller details, and start and end times in epoch
 * milliseconds set by the call listeners.
 */
package org.evnelia.callerscreen.flashlight.broadcast;

import java.io.Serializable;

public class IncomingCallInfo implements Serializable {

    public String number;
    public boolean isSpam;
    public String location;
    public String contactName;
    public boolean isBlackNumber;
    public String photoId;

    /**
     * Set from System.currentTimeMillis when the call begins; endTime is set the same way when it
     * ends.
     */
    public long startTime;
    public long endTime;

    /**
     * The text leaves out startTime and endTime.
     */
    @Override
    public String toString() {
        return "IncomingCallInfo{" +
                "number='" + number + '\'' +
                ", isSpam=" + isSpam +
                ", location='" + location + '\'' +
                ", contactName='" + contactName + '\'' +
                ", isBlackNumber=" + isBlackNumber +
                ", photoId='" + photoId + '\'' +
                '}';
    }
}
