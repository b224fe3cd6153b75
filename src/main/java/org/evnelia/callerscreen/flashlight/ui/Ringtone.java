/*
 * Serializable holder for a ringtone's display name and audio resource id, read back from an
 * Intent extra.
 */
package org.evnelia.callerscreen.flashlight.ui;

import java.io.Serializable;

class Ringtone implements Serializable {
    private String name;
    private int srcId;

    Ringtone(String name, int srcId) {
        this.name = name;
        this.srcId = srcId;
    }

    public String getName() {
        return this.name;
    }

    public int getSrcId() {
        return this.srcId;
    }
}
