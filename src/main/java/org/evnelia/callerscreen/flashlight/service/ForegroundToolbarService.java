/*
 * Keeps an ongoing foreground notification that works as a toolbar with flashlight, blue light
 * filter and two launch buttons, rebuilt from current state each time it is shown. Button taps
 * arrive as broadcasts with action intent.action.toolbar and an int extra click_button. The
 * receiver registered in onCreate acts on each tap and then rebuilds the notification. EventBus
 * events also trigger a rebuild or hide it. The notification_enabled preference gates every
 * showing.
 */
package org.evnelia.callerscreen.flashlight.service;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.zzzz.activity.SplashActivity;
import com.garletia.lockscreen.device.EventLogger;
import com.garletia.lockscreen.device.ResourceUtil;
import com.garletia.lockscreen.device.ScreenUtils;
import com.garletia.lockscreen.prefs.Preferences;
import com.facebook.appevents.AppEventsLogger;

import event.EventBus;

import org.evnelia.callerscreen.flashlight.ApplicationEx;
import org.evnelia.callerscreen.flashlight.bluelight.BlueLightFilterManager;
import org.evnelia.callerscreen.flashlight.bluelight.BlueLightFilterUtils;
import org.evnelia.callerscreen.flashlight.camera.FlashlightController;
import org.evnelia.callerscreen.flashlight.camera.ToolStatusEvent;
import org.evnelia.callerscreen.flashlight.events.ShowNotificationEvent;
import org.evnelia.callerscreen.flashlight.ui.PreviewActivity;

public class ForegroundToolbarService extends Service {

    private RemoteViews remoteViews;
    private Context context;
    private Application application;
    private FlashButtonReceiver buttonReceiver;
    /**
     * Time of the last handled toolbar tap in milliseconds; it is static, so every instance of the
     * service and receiver shares one debounce window.
     */
    private static long lastClickTime = 0;

    /**
     * Hiding drops the foreground state together with its notification. A request to show also
     * drops it when notification_enabled is false, so a show request never overrides the user's
     * setting.
     */
    private void setToolbarVisible(boolean visible) {
        if (!visible
                || !Preferences.getBoolean("notification_enabled",
                true)) {
            stopForeground(true);
            return;
        }
        updateForegroundToolbar();
    }

    /**
     * Intent for a tap on the notification body. Its click_button value 100 matches no case in the
     * receiver, so such a tap only rebuilds the notification and reports app activation.
     */
    public PendingIntent getDefaultIntent() {
        Intent intent = new Intent("intent.action.toolbar");
        intent.putExtra("click_button", 100);
        return PendingIntent.getBroadcast(this.context, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Registers on the application context set in onCreate, so context must be assigned before
     * this is called.
     */
    public void initButtonReceiver() {
        this.buttonReceiver = new FlashButtonReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.action.toolbar");
        this.context.registerReceiver(this.buttonReceiver, intentFilter);

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        this.application = ApplicationEx.getInstance();
        this.context = application.getApplicationContext();
        initButtonReceiver();

        if (Preferences.getBoolean("notification_enabled", true)) {
            setToolbarVisible(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.context.unregisterReceiver(this.buttonReceiver);
        // Starts a fresh instance of this service while the current one is torn down, so the
        // toolbar comes back after the service is destroyed.
        Intent intent = new Intent(this, ForegroundToolbarService.class);
        this.startService(intent);
    }

    /**
     * EventBus calls this on the main thread, and the event's flag maps directly to showing or
     * hiding the toolbar.
     */
    public void onEventMainThread(ShowNotificationEvent event) {
        if (event.isShowNotification()) {
            setToolbarVisible(true);
        } else {
            setToolbarVisible(false);
        }
    }

    /**
     * Any tool status change redraws the toolbar so the flashlight and filter icons match their
     * new state.
     */
    public void onEventMainThread(ToolStatusEvent event) {
        setToolbarVisible(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * Builds the toolbar from scratch on every call, reading the current filter and flashlight
     * states. It then puts the service in the foreground under id 1, which replaces any
     * notification already posted with that id, and returns the posted notification.
     */
    public Notification updateForegroundToolbar() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_toolbar2);


        remoteViews.setTextViewText(R.id.tv_toolbar_filter, context.getString(R.string.toolbar_filter));
        remoteViews.setTextViewText(R.id.tv_toolbar_flashlight, context.getString(R.string.flashlight));
        remoteViews.setTextViewText(R.id.tv_toolbar_auto, context.getString(R.string.caller_screen));
        remoteViews.setTextViewText(R.id.tv_toolbar_setting, context.getString(R.string.setting));

        // An enabled tool gets the on icon and the brighter label color; a disabled one gets the
        // off icon and the translucent color.
        if (BlueLightFilterUtils.isBlueLightFilterEnabled()) {
            remoteViews.setImageViewResource(R.id.iv_toolbar_filter, R.drawable.ico_toolbar_filter_on);
            remoteViews.setTextColor(R.id.tv_toolbar_filter, ResourceUtil.getColor(R.color.color_fffff6c8));
        } else {
            remoteViews.setImageViewResource(R.id.iv_toolbar_filter, R.drawable.ico_toolbar_filter_off);
            remoteViews.setTextColor(R.id.tv_toolbar_filter, ResourceUtil.getColor(R.color.color_9AFFFFFF));
        }

        if (FlashlightController.getInstance().getLightStatus()) {
            remoteViews.setImageViewResource(R.id.iv_toolbar_flashlight, R.drawable.ico_toolbar_flashlight_on);
            remoteViews.setTextColor(R.id.tv_toolbar_flashlight, ResourceUtil.getColor(R.color.color_fffff6c8));
        } else {
            remoteViews.setImageViewResource(R.id.iv_toolbar_flashlight, R.drawable.ico_toolbar_flashlight_off);
            remoteViews.setTextColor(R.id.tv_toolbar_flashlight, ResourceUtil.getColor(R.color.color_9AFFFFFF));
        }

        // One Intent is reused, with a new click_button value set before each PendingIntent is
        // made. The distinct request codes 1, 2, 4 and 3 keep the four PendingIntents apart,
        // because the system ignores extras when matching them. With one shared code,
        // FLAG_UPDATE_CURRENT would leave every button sending the last value, 3.
        Intent intent = new Intent("intent.action.toolbar");
        intent.putExtra("click_button", 1);
        PendingIntent flashlightPendingIntent = PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.layout_toolbar_flashlight, flashlightPendingIntent);
        intent.putExtra("click_button", 2);
        PendingIntent filterPendingIntent = PendingIntent.getBroadcast(context, 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_toolbar_filter, filterPendingIntent);
        intent.putExtra("click_button", 4);
        PendingIntent callerScreenPendingIntent = PendingIntent.getBroadcast(context, 4, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_toolbar_auto, callerScreenPendingIntent);
        intent.putExtra("click_button", 3);
        PendingIntent settingPendingIntent = PendingIntent.getBroadcast(context, 3, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_toolbar_setting, settingPendingIntent);


        // Priority 2 is the maximum notification priority. Marking it ongoing with no auto cancel
        // keeps the toolbar from being swiped away or dismissed by a tap.
        builder.setContent(remoteViews)
                .setContentIntent(getDefaultIntent())
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setAutoCancel(false).setSmallIcon(R.drawable.ico_toolbar_filter_off);

        android.app.Notification notification = builder.build();

        notification.flags = android.app.Notification.FLAG_ONGOING_EVENT;
        startForeground(1, notification);

        return notification;

    }


    /**
     * Dispatches toolbar taps by the click_button extra. Value 1 resets the flashlight through an
     * EventBus event and 2 toggles the blue light filter. Value 3 opens SplashActivity marked as
     * started from the toolbar, and 4 opens PreviewActivity. The last three first collapse the
     * notification shade.
     */
    public class FlashButtonReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("intent.action.toolbar")) {
                long currentTime = System.currentTimeMillis();
                // ignore clicks that follow the previous one within a second
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    int buttonId = intent.getIntExtra("click_button", 0);
                    switch (buttonId) {

                        case 1: {
                            EventBus.getDefault().post(new FlashlightController.ResetEvent());
                            EventLogger.logEventForce("手电筒-工具栏");
                            break;
                        }

                        case 2: {//蓝光过滤器
                            ScreenUtils.collapseNotification(ForegroundToolbarService.this.context);
                            BlueLightFilterManager.getInstance().toggleBlueLightFilterByToolbar();
                            EventLogger.logEventForce("蓝光过滤-工具栏");
                            break;
                        }
                        case 3: {
                            ScreenUtils.collapseNotification(ForegroundToolbarService.this.context);
                            // An activity started from the application context needs
                            // FLAG_ACTIVITY_NEW_TASK, since there is no calling activity task to
                            // join.
                            Intent splashIntent = new Intent(ApplicationEx.getInstance(), SplashActivity.class);
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            splashIntent.putExtra("start_from", "toolbar");
                            ApplicationEx.getInstance().startActivity(splashIntent);
                            break;
                        }
                        case 4: {
                            ScreenUtils.collapseNotification(ForegroundToolbarService.this.context);
                            Intent previewIntent = new Intent(ApplicationEx.getInstance(), PreviewActivity.class);
                            previewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ApplicationEx.getInstance().startActivity(previewIntent);
                            break;
                        }

                    }

                }

                // Runs for every toolbar broadcast, including debounced or unmatched ones, so the
                // icons are redrawn after any tap.
                updateForegroundToolbar();
                AppEventsLogger.activateApp(ForegroundToolbarService.this);
            }
        }

    }

}
