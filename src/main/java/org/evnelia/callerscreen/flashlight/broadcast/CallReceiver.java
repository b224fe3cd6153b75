/*
 * Turns phone broadcasts into call events on the EventBus. onReceive stores a TelephonyManager in
 * a static field and registers one of two static listeners: the outgoing-call action registers the
 * outgoing listener, and any other action stores the incoming-number extra and registers the
 * incoming listener. Each listener builds an IncomingCallInfo for the call, stamps its start and
 * end times, and posts Incoming, Answered, End or Missed events as the state changes. Both
 * listeners read the state from telephonyManager rather than from the callback argument, so
 * onReceive must have run before any callback arrives.
 */
package org.evnelia.callerscreen.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class CallReceiver extends BroadcastReceiver {

    private static TelephonyManager telephonyManager;
    /**
     * Tracks dialled calls; the previous state lives in the static lastCallState, not in the
     * listener.
     */
    private static PhoneStateListener outgoingCallListener = new PhoneStateListener() {

        IncomingCallInfo info;

        @Override
        public void onCallStateChanged(int state, final String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            int current_call_status = telephonyManager.getCallState();
            switch (current_call_status) {
                /**
                 * 拨出号码监听事件
                 */
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Builds the info on the first off-hook callback of a call; it is cleared only
                    // when the call ends.
                    if (info == null || TelephonyManager.CALL_STATE_RINGING == current_call_status) {
                        info = getIdentifyNumberInfo(incomingNumber);
                    }

                    // Posts only on the transition into off-hook: IDLE to OFFHOOK posts once, and
                    // a repeated OFFHOOK callback does not. The event carries the callback's
                    // number, not the stored static one.
                    if (lastCallState != current_call_status) {
                        IncomingCallEvent event = new IncomingCallEvent(incomingNumber);
                        event.handled = true;
                        info.startTime = System.currentTimeMillis();
                        event.info = info;
                        EventBus.getDefault().post(event);
                    }
                    break;
            }
            //挂断通话监听
            if (current_call_status == TelephonyManager.CALL_STATE_IDLE && lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                info.endTime = System.currentTimeMillis();
                CallEndEvent event = new CallEndEvent(incomingNumber);
                event.info = info;
                event.handled = true;
                EventBus.getDefault().post(event);
                info = null;
                telephonyManager.listen(outgoingCallListener, LISTEN_NONE);
            }
            // Saved for the transition checks in the next callback.
            lastCallState = current_call_status;
        }
    };
    /**
     * Monitor held while the incoming listener reads incomingNumber.
     */
    private static Object lock = new Object();
    /**
     * Number taken from the last non-outgoing broadcast; the incoming listener puts it in every
     * event it posts.
     */
    private static String incomingNumber;
    private static PhoneStateListener incomingCallListener = new PhoneStateListener() {

        // State seen just before the call went off-hook; at idle, RINGING here marks an answered
        // incoming call.
        private int stateBeforeOffhook = TelephonyManager.CALL_STATE_IDLE;
        // Allows only one IncomingCallEvent per ringing period; it is reset on idle and off-hook.
        private AtomicBoolean ringingStarted = new AtomicBoolean(false);
        private int previousState;
        private long callStartMillis = 0;
        private IncomingCallInfo info;
        private AtomicBoolean active = new AtomicBoolean();

        @Override
        public void onCallStateChanged(int state, final String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            final int phoneState = telephonyManager.getCallState();
            // Info is rebuilt when missing and on every RINGING callback. If no number is stored,
            // the callback returns before previousState is updated. Exceptions raised here are
            // swallowed.
            if (info == null || TelephonyManager.CALL_STATE_RINGING == phoneState) {
                try {
                    synchronized (lock) {
                        if (CallReceiver.incomingNumber == null)
                            return;
                        else
                            info = getIdentifyNumberInfo(CallReceiver.incomingNumber);
                    }
                } catch (Exception ignored) {
                }
            }
            switch (phoneState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    ringingStarted.set(false);
                    // The listener unregisters at idle; the next broadcast registers it again.
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    // Only the first RINGING callback stamps the start time and posts. Later ones
                    // return early, so previousState stays unchanged.
                    if (!ringingStarted.get()) {
                        info.startTime = System.currentTimeMillis();
                        ringingStarted.set(true);
                        IncomingCallEvent event = new IncomingCallEvent(CallReceiver.incomingNumber);
                        event.info = info;
                        EventBus.getDefault().post(event);
                    } else {
                        return;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Records what came before the first off-hook callback, e.g. RINGING for an
                    // answered call.
                    if (previousState != TelephonyManager.CALL_STATE_OFFHOOK)
                        stateBeforeOffhook = previousState;

                    ringingStarted.set(false);

                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    //接通电话
                    if (previousState != TelephonyManager.CALL_STATE_OFFHOOK)
                        EventBus.getDefault().post(new CallAnsweredEvent());
                    break;
            }
            // At idle the end time is stamped and the outcome chosen. RINGING, OFFHOOK, IDLE posts
            // CallEndEvent. RINGING straight to IDLE posts MissedCallEvent. Any other sequence
            // posts nothing.
            if (phoneState == TelephonyManager.CALL_STATE_IDLE) {
                info.endTime = System.currentTimeMillis();
                if (previousState == TelephonyManager.CALL_STATE_OFFHOOK && stateBeforeOffhook == TelephonyManager.CALL_STATE_RINGING) {
                    CallEndEvent event = new CallEndEvent(CallReceiver.incomingNumber);
                    event.info = info;
                    //挂断电话
                    EventBus.getDefault().post(event);
                } else if (previousState == TelephonyManager.CALL_STATE_RINGING) {
                    //未接听
                    MissedCallEvent event = new MissedCallEvent(CallReceiver.incomingNumber);
                    event.info = info;
                    EventBus.getDefault().post(event);
                }
                // Cleared so the next call builds fresh info.
                info = null;
            }
            previousState = phoneState;
        }
    };
    /**
     * Public static, so it is shared by every use of the outgoing listener and visible outside the
     * class.
     */
    public static int lastCallState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Returns new info with only the number set; the other fields keep their defaults.
     */
    public static IncomingCallInfo getIdentifyNumberInfo(String incomingNumber) {
        IncomingCallInfo incomingCallInfo = new IncomingCallInfo();
        incomingCallInfo.number = incomingNumber;
        return incomingCallInfo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Refreshed on every broadcast; both listeners read call state through this field.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            telephonyManager.listen(outgoingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            // Any non-outgoing broadcast stores the extra; if it is null, the incoming listener
            // returns early.
            incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            telephonyManager.listen(incomingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
