/*
 * A singleton that listens on the event bus and works on the one shared CallFloatView, so showing
 * and hiding always act on the same window. It registers in its private constructor, so it hears
 * nothing until getInstance has been called once. Answering a call only removes the overlay.
 * Ending or missing a call also resets slow blinking and may open the call-end screen. LED
 * strobing is requested from FlashlightController through the static slowBlink flag and
 * flashFunction.
 */
package org.evnelia.callerscreen.flashlight.call;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garletia.lockscreen.device.CountryUtil;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.zzzz.ApplicationLike;

import event.EventBus;

import org.evnelia.callerscreen.flashlight.broadcast.CallAnsweredEvent;
import org.evnelia.callerscreen.flashlight.broadcast.CallEndEvent;
import org.evnelia.callerscreen.flashlight.broadcast.CallEvent;
import org.evnelia.callerscreen.flashlight.broadcast.MissedCallEvent;
import org.evnelia.callerscreen.flashlight.camera.FlashlightController;
import org.evnelia.callerscreen.flashlight.ui.CallEndActivity;

/**
 * The caller screen during a call: shows CallFloatView while the phone rings, strobes the LED, and
 * opens CallEndActivity when an incoming call ends or is missed. Created at app start so that it
 * hears CallReceiver's and PhoneCallReveiver's events.
 */
public class CallController {

    private static CallController instance;

    private CallController() {
        // Guards against registering the same object on the bus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot build two controllers, each of which
     * would register and handle every event.
     */
    public static synchronized CallController getInstance() {
        if (instance == null) {
            instance = new CallController();
        }
        return instance;
    }

    private static Context context() {
        return ApplicationLike.getInstance();
    }

    private static WindowManager windowManager() {
        return (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean isCallFlashEnable() {
        // Defaults to false, so no call-end screen opens until the user turns the caller screen
        // on.
        return Preferences.getBoolean("caller_screen_enabled", false);
    }

    public void showFloatView(String number) {
        // without the overlay permission the window cannot be added
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context())) {
            return;
        }
        CallFloatView floatView = CallFloatView.getInstance();
        // While the overlay is attached, a new number only rebinds the caller and does not add the
        // view to the window manager a second time.
        if (floatView.isShowing()) {
            floatView.bindCaller(number);
            return;
        }
        // The theme starts before the view is attached; isShowing becomes true only after addView,
        // since it checks for a parent.
        floatView.show(number);
        // TYPE_PHONE: the app targets API 25
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager().addView(floatView, params);
    }

    public void hideFloatView() {
        CallFloatView floatView = CallFloatView.getInstance();
        floatView.hide();
        // Reached from both overlay buttons and from answer, end and missed events, so it can run
        // when the view is not attached at all.
        CountryUtil.safeRemoveView(windowManager(), floatView);
    }

    public void onEventMainThread(CallAnsweredEvent event) {
        hideFloatView();
    }

    public void onEventMainThread(CallEndEvent event) {
        onCallOver(event);
    }

    public void onEventMainThread(MissedCallEvent event) {
        onCallOver(event);
    }

    /** Handled events are outgoing calls: only an incoming call leads to the call-end screen. */
    private void onCallOver(CallEvent event) {
        // Cleared before the handled check, so every ended or missed call resets it, outgoing ones
        // included.
        FlashlightController.slowBlink = false;
        if (event.handled) {
            return;
        }
        hideFloatView();
        if (isCallFlashEnable()) {
            Intent intent = new Intent(context(), CallEndActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("phone_number", event.number);
            context().startActivity(intent);
        }
    }

    /** Posted by PhoneCallReveiver two seconds into the ringing: the LED strobes slowly while it still rings. */
    public void onEvent(FlashlightController.AudioEvent event) {
        // The call state is checked again because the event arrives after a delay; a call answered
        // or rejected by then gets no strobe.
        TelephonyManager telephonyManager = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
            FlashlightController.slowBlink = true;
            FlashlightController.getInstance().flashFunction();
        }
    }

    public void onEvent(FlashlightController.PowerEvent event) {
        // Any PowerEvent clears slowBlink, whatever the call state.
        FlashlightController.slowBlink = false;
    }
}
