/*
 * Steps the phone's ringer mode through AudioManager and maps the current mode to an icon and a
 * title string. One instance is built from the Context given to the first getInstance call, and
 * later contexts are ignored. getState reads the live mode on every call, so the icon and title
 * follow changes made elsewhere.
 */
package com.quick.easyswipe.swipe.common.toggle;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;

import com.quick.easyswipe.R;

public class RingerToggle extends Toggle {
    private static volatile RingerToggle instance;
    private AudioManager audioManager;
    int savedVolume;

    private RingerToggle(Context ctx) {
        audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
    }

    /**
     * Double-checked locking on the volatile field creates the instance once.
     */
    public static RingerToggle getInstance(Context ctx) {
        if (instance == null) {
            synchronized (RingerToggle.class) {
                if (instance == null) {
                    instance = new RingerToggle(ctx);
                }
            }
        }

        return instance;
    }

    /**
     * Alternates vibrate and normal: normal becomes vibrate, vibrate becomes normal, and silent
     * becomes vibrate, so this method leaves silent but never enters it. Any other value leaves
     * the mode unchanged.
     */
    public void changeState() {
        switch(this.getState()) {
            case AudioManager.RINGER_MODE_SILENT: {
                this.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
            }
            case AudioManager.RINGER_MODE_VIBRATE: {
                this.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                this.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
            }
            default:
                break;
        }

    }

    public BitmapDrawable getDrawableState(Context ctx) {
        BitmapDrawable drawable;
        switch(this.getState()) {
            case AudioManager.RINGER_MODE_SILENT: {
                drawable = (BitmapDrawable)ctx.getResources().getDrawable(R.drawable.swipe_ic_ringer_silent);
                break;
            }
            case AudioManager.RINGER_MODE_VIBRATE: {
                drawable = (BitmapDrawable)ctx.getResources().getDrawable(R.drawable.swipe_ic_client_vibrate_setting);
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                drawable = (BitmapDrawable)ctx.getResources().getDrawable(R.drawable.swipe_ic_ringer_normal);
                break;
            }
            // Unknown modes fall back to the normal-ringer icon.
            default: {
                drawable = (BitmapDrawable)ctx.getResources().getDrawable(R.drawable.swipe_ic_ringer_normal);
                break;
            }
        }

        return drawable;
    }

    public int getState() {
        return this.audioManager.getRingerMode();
    }

    /**
     * Returns an empty string for any mode outside the three handled ones.
     */
    public String getTitleState(Context ctx) {
        String title = "";
        switch(this.getState()) {
            case AudioManager.RINGER_MODE_SILENT:
                title = ctx.getResources().getString(R.string.swipe_scene_mode_1);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                title = ctx.getResources().getString(R.string.swipe_scene_mode_0);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                title = ctx.getResources().getString(R.string.swipe_scene_mode_2);
                break;
        }

        return title;
    }

    /**
     * An exception from the system, such as a refused mode change, is printed and swallowed, so
     * callers cannot tell whether the mode changed; re-reading getState shows the result.
     */
    public void setRingerMode(int ringerMode) {
        try {
            this.audioManager.setRingerMode(ringerMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
