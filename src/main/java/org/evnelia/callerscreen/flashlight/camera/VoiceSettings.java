/*
 * Tells whether UI sounds may play, reading sound_enabled with true passed as the default.
 */
package org.evnelia.callerscreen.flashlight.camera;

import com.garletia.lockscreen.prefs.Preferences;

public class VoiceSettings {
    public static boolean supportVoice() {
        return Preferences.getBoolean("sound_enabled", true);
    }
}
