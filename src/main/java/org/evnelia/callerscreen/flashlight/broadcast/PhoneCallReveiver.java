/*
 * Drives the call-flash overlay and the flashlight from phone broadcasts. An outgoing-call
 * broadcast only posts a ScreenEvent one second later. Any other broadcast registers a static
 * listener. On the first RINGING, if call flash is enabled, that listener shows the float view on
 * the UI thread and posts an AudioEvent two seconds later. On idle or off-hook it hides the view
 * when enabled, schedules a PowerEvent either way, and unregisters itself.
 */
package org.evnelia.callerscreen.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garletia.lockscreen.thread.ThreadUtils;
import org.evnelia.callerscreen.flashlight.call.CallController;
import org.evnelia.callerscreen.flashlight.camera.FlashlightController;

import java.util.concurrent.atomic.AtomicBoolean;

public class PhoneCallReveiver extends BroadcastReceiver {
    private static TelephonyManager telephonyManager;

    /**
     * Unlike CallReceiver's listeners, this one switches on the state passed to the callback.
     */
    private static PhoneStateListener phoneStateListener = new PhoneStateListener() {

        // Stops repeated RINGING callbacks from showing the overlay again; it is reset on idle and
        // off-hook.
        private AtomicBoolean ringingStarted = new AtomicBoolean(false);

        @Override
        public void onCallStateChanged(int state, final String number) {
            super.onCallStateChanged(state, number);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (!this.ringingStarted.get()) {
                        this.ringingStarted.set(true);
                        // With call flash disabled, ringing has no effect at all.
                        if (CallController.getInstance().isCallFlashEnable()) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CallController.getInstance().showFloatView(number);
                                }
                            });
                            // The AudioEvent goes out 2000 ms after the overlay request, on the
                            // ThreadUtils scheduler.
                            ThreadUtils.schedule(2000L, new Runnable() {
                                @Override
                                public void run() {
                                    event.EventBus.getDefault().post(new FlashlightController.AudioEvent());
                                }
                            });
                        }
                    }
                    break;
                // a call that ends unanswered (a withheld number too) hides the overlay and stops the strobe as an answer does
                case TelephonyManager.CALL_STATE_IDLE:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    this.ringingStarted.set(false);

                    if (CallController.getInstance().isCallFlashEnable()) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CallController.getInstance().hideFloatView();
                            }
                        });
                    }

                    // The PowerEvent is scheduled one second later even when call flash is
                    // disabled.
                    ThreadUtils.schedule(1000L, new Runnable() {
                        @Override
                        public void run() {
                            event.EventBus.getDefault().post(new FlashlightController.PowerEvent());
                        }
                    });

                    // The listener stops after one call; the next broadcast registers it again.
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored for the listener, which unregisters itself through this field.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // Dialled calls never register the listener, so they get no overlay or strobe.
            ThreadUtils.schedule(1000L, new Runnable() {
                @Override
                public void run() {
                    event.EventBus.getDefault().post(new FlashlightController.ScreenEvent());
                }
            });
        } else {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
