/*
 * Reads the battery level and plug type once from the sticky battery broadcast, and the charging
 * state from ChargingStateReceiver, then registers on the event bus and fills the views.
 * ChargingEvent and BatteryStatus, delivered on the main thread, update those fields and redraw
 * the top texts. Each resume recomputes the usage rows on the ordered queue thread and shows them
 * back on the UI thread. onDestroy must run to unregister from the bus.
 */
package com.garletia.zzzz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garletia.battery.BatteryDetailItemBean;
import com.garletia.battery.BatteryDetailManager;
import com.garletia.battery.BatteryStatus;
import com.garletia.battery.BatteryUtils;
import com.garletia.battery.ChargingEvent;
import com.garletia.battery.ChargingStateReceiver;
import com.garletia.lockscreen.thread.ThreadUtils;
import com.garletia.zzzz.R;

import event.EventBus;

/** The charging screen's page: battery level, charging state, time to full and usage estimates. */
public class ChargingPage extends BasePage {

    private int percent;
    private boolean charging;
    private boolean acCharging;

    public ChargingPage(Context context, int layoutResId, boolean lazyInflate) {
        super(context, layoutResId, lazyInflate);
        // With a null receiver this only returns the current sticky intent and registers nothing.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Level is scaled to percent, e.g. level 45 of scale 50 gives 90; a scale of 0 or less
            // falls back to 100.
            percent = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
            acCharging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_AC;
        }
        charging = ChargingStateReceiver.getInstance(context).isCharging();
        BatteryDetailManager.getInstance();
        EventBus.getDefault().register(this);
        // updateBattery calls getView, so the layout is inflated here even when lazyInflate is
        // true.
        updateBattery();
        updateDetails();
    }

    private void updateBattery() {
        View root = getView();
        ((TextView) root.findViewById(R.id.tv_battery_percent)).setText(percent + "%");
        // Full wins over charging, so a plugged phone at 100% shows charge_full.
        int state = percent >= 100 ? R.string.charge_full : charging ? R.string.charging : R.string.charge_unplugged;
        ((TextView) root.findViewById(R.id.tv_charge_state)).setText(state);
        // The per-percent time is divided by 60000 into minutes: 40% left at 90000 each is 60
        // minutes, split into 1 hour and 0 minutes.
        long toFull = (100 - percent) * BatteryUtils.getChargingTimeForOnePercent(acCharging) / 60000;
        ((TextView) root.findViewById(R.id.tv_full_time)).setText(charging && percent < 100
                ? context.getString(R.string.time_to_full, toFull / 60, toFull % 60) : "");
    }

    private void updateDetails() {
        BatteryDetailManager manager = BatteryDetailManager.getInstance();
        showItem(manager.getStandbyBean(), R.id.iv_standby, R.id.tv_standby_name, R.id.tv_standby_time);
        showItem(manager.getWifiBean(), R.id.iv_wifi, R.id.tv_wifi_name, R.id.tv_wifi_time);
        showItem(manager.getVideoBean(), R.id.iv_video, R.id.tv_video_name, R.id.tv_video_time);
    }

    private void showItem(BatteryDetailItemBean bean, int iconId, int nameId, int timeId) {
        // A missing bean leaves that row's views as they were.
        if (bean == null) {
            return;
        }
        View root = getView();
        ((ImageView) root.findViewById(iconId)).setImageResource(bean.iconId);
        ((TextView) root.findViewById(nameId)).setText(bean.name);
        ((TextView) root.findViewById(timeId)).setText(context.getString(R.string.format_hours_minutes, bean.hours, bean.minutes));
    }

    @Override
    protected void onResume() {
        updateBattery();
        // updateData runs off the UI thread and in queue order, so back-to-back resumes do not
        // overlap; the views are only touched back on the UI thread.
        ThreadUtils.scheduleInQueue(new Runnable() {
            @Override
            public void run() {
                BatteryDetailManager.getInstance().updateData();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDetails();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /** Back keeps the charging screen. */
    public void onBackPressed() {
    }

    public void onEventMainThread(ChargingEvent event) {
        charging = event.charging;
        updateBattery();
    }

    public void onEventMainThread(BatteryStatus status) {
        percent = status.batteryPercent();
        charging = status.charging;
        // Any plug other than AC, such as USB, passes false to getChargingTimeForOnePercent.
        acCharging = status.plugged == BatteryManager.BATTERY_PLUGGED_AC;
        updateBattery();
    }
}
