/*
 * Plays short UI sounds through one SoundPool, which the eagerly built singleton creates and loads
 * once. Each play method checks VoiceSettings.supportVoice first, so the user preference silences
 * playback without unloading anything.
 */
package org.evnelia.callerscreen.flashlight.camera;

import android.app.Application;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import brightest.flashlight.ringtone.theme.alert.R;

import java.util.HashMap;

import org.evnelia.callerscreen.flashlight.ApplicationEx;

public class SoundPlayer {
    public final static SoundPlayer instance = new SoundPlayer();
    private static final Integer startSoundId = 5;
    private static final Integer exitSoundId = 4;

    HashMap<Integer, Integer> soundIds = new HashMap<>();

    private SoundPool soundPool;

    private SoundPlayer() {
        loadSounds();
    }

    /**
     * On API 21 and later it uses SoundPool.Builder with 12 streams and music-stream attributes;
     * earlier versions use the older constructor with 3 streams. Loading reads
     * ApplicationEx.getInstance, so the application must exist when this class is first used.
     */
    private void loadSounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(12);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        }

        Application context = ApplicationEx.getInstance();
        // Keys 1, 2 and 3 are local handles mapped to the pool's sound ids. Loading is
        // asynchronous, so an early play call may be silent.
        soundIds.put(1, soundPool.load(context, R.raw.btn_click, 1));
        soundIds.put(2, soundPool.load(context, R.raw.btn_move, 1));
        soundIds.put(3, soundPool.load(context, R.raw.btn_top, 1));
    }

    public void playAppExitAudio() {
        if (VoiceSettings.supportVoice()) {
        }
    }

    public void playAppStartAudio() {
        if (VoiceSettings.supportVoice()) {
        }
    }


    public void playClick() {
        if (VoiceSettings.supportVoice()) {
            // Plays once at full volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(soundIds.get(1), 1f, 1f, 0, 0, 1f);
        }
    }

    public void playMove() {
        if (VoiceSettings.supportVoice()) {
            soundPool.play(soundIds.get(2), 1f, 1f, 0, 0, 1f);
        }
    }
}
