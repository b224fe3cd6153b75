/*
 * A lazily created singleton whose constructor registers a screen-and-cover receiver and a
 * HomeKeyReceiver on the application context. Each screen broadcast is handed to
 * ThreadUtils.scheduleInQueue. The queued task posts EventBus events, updates the locked and
 * coverOpen fields, and on screen-off starts LockScreenActivity. When the charging conditions
 * hold, it also starts SmartLockScreenActivity. The registrations happen only on the first
 * getInstance call, and this class never unregisters them.
 */
package com.garletia.zzzz.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garletia.zzzz.ApplicationLike;
import com.garletia.zzzz.activity.LockScreenActivity;
import com.garletia.zzzz.activity.SmartLockScreenActivity;
import com.garletia.app.ads.ServerConfig;
import com.garletia.battery.ChargingStateReceiver;
import com.garletia.zzzz.broadcast.events.AppForegroundEvent;
import com.garletia.zzzz.broadcast.events.ScreenOnEvent;
import com.garletia.zzzz.broadcast.events.ScreenOffEvent;
import com.garletia.ads.config.DebugConfig;
import com.garletia.lockscreen.device.ScreenUtils;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.lockscreen.thread.ThreadUtils;

import event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handle system intents.
 */
public class BroadcastManager {

    /**
     * Assigned once by getInstance and returned on every later call.
     */
    private static BroadcastManager instance = null;
    /**
     * Holds the last state reported by a vendor cover broadcast; it starts as true and only the
     * queued task writes it.
     */
    private boolean coverOpen = true;
    private boolean initialized = false;

    /**
     * Set to true on SCREEN_OFF and to false on USER_PRESENT; SCREEN_ON leaves it unchanged.
     */
    private AtomicBoolean locked = new AtomicBoolean();

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Work is moved out of onReceive into ThreadUtils' queue, with the final intent and
            // context captured. The catch below prints any exception the task throws.
            ThreadUtils.scheduleInQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        String action = intent.getAction();
                        if (Intent.ACTION_SCREEN_ON.equals(action)) {
                            EventBus.getDefault().post(new ScreenOnEvent());
                        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                            locked.set(false);
                            EventBus.getDefault().post(new AppForegroundEvent());
                        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                            locked.set(true);

                            EventBus.getDefault().post(new ScreenOffEvent());

                            // LockScreenActivity starts on every screen-off, launched from the
                            // application context. Starting an activity from a non-activity
                            // context needs FLAG_ACTIVITY_NEW_TASK.
                            Intent lockScreen = new Intent(ApplicationLike.getInstance(), LockScreenActivity.class);
                            lockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ApplicationLike.getInstance().startActivity(lockScreen);

                            // The smart lock screen needs four things: charging according to
                            // ChargingStateReceiver, no active call, more than 15 seconds since
                            // the time stored under "qcet", and the server flag "slstauts", which
                            // defaults to DebugConfig.debugEnabled. For example, a "qcet" set
                            // 10000 ms ago blocks it and one set 20000 ms ago passes. An absent
                            // "qcet" reads as 0, so the check passes.
                            if (ChargingStateReceiver.getInstance(appContext).isCharging() && !ScreenUtils.isCalling()) {
                                if (System.currentTimeMillis() - Preferences.getLong("qcet", 0L) > 15 * 1000) {
                                    if (ServerConfig.getController().getServerConfig("slstauts", DebugConfig.debugEnabled)) {
                                        Intent smartLockScreen = new Intent();
                                        smartLockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        smartLockScreen.setClass(context, SmartLockScreenActivity.class);
                                        context.startActivity(smartLockScreen);
                                    }
                                }
                            }

                        } else if (action.equals("com.samsung.cover.OPEN")) {
                            // The Samsung and Huawei cover broadcasts carry a boolean "coverOpen"
                            // extra, which is treated as closed when it is missing.
                            coverOpen = intent.getBooleanExtra("coverOpen", false);
                        } else if (action.equals("com.samsung.ssrm.COVER_OPEN")) {
                            coverOpen = intent.getBooleanExtra("coverOpen", false);
                        } else if (action.equals("com.huawei.android.cover.STATE")) {
                            coverOpen = intent.getBooleanExtra("coverOpen", false);
                        } else if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
                            // LG reports an int cover state. A state of 0, or a missing extra,
                            // means open; any non-zero value means closed.
                            coverOpen = !(intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0) != 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Field initialisers run before the constructor body, so appContext is already set when
     * registerReceivers uses it.
     */
    private Context appContext = ApplicationLike.getInstance();

    /**
     * Registering in the constructor means every new instance adds another pair of receivers.
     * Routing creation through getInstance keeps that to one pair.
     */
    private BroadcastManager() {
        coverOpen = true;
        initialized = false;
        registerReceivers();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("com.samsung.cover.OPEN");
        filter.addAction("com.samsung.ssrm.COVER_OPEN");
        filter.addAction("com.huawei.android.cover.STATE");
        filter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
        appContext.registerReceiver(screenReceiver, filter);

        // The HomeKeyReceiver instance is not kept in a field, so nothing here can later
        // unregister it.
        HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver();
        appContext.registerReceiver(homeKeyReceiver, HomeKeyReceiver.getHomeWatcherFilter());
    }

    /**
     * The first call builds the manager, which registers the receivers as a side effect; later
     * calls return the same object.
     */
    public static BroadcastManager getInstance() {
        if (null != instance) {
            return instance;
        }
        instance = new BroadcastManager();
        return instance;
    }

}
