/*
 * Lets the user pick which installed apps trigger a flash alert, next to a master switch stored
 * under "flash_alert_enabled". initViews makes one entry per installed package, and refreshAppList
 * then sets each entry's checked flag from saved FlashOnAlertAppItem rows and its popular flag
 * from AppWhitelist, sorts the list and refreshes AppAdapter on the UI thread. Tapping a row saves
 * or deletes its row and posts AlertSettingEvent, while turning the switch posts AlertToggleEvent.
 * Both paths need notification permission first; without it, showNotifyGuide reveals a pulsing
 * guide, which an AlertPermissionEvent from the EventBus hides again.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.ads.loader.AdLoader;
import com.garletia.ads.loader.AdSource;
import com.garletia.ads.ui.PopupActivity;
import com.garletia.lockscreen.device.CountryUtil;
import com.garletia.lockscreen.device.EventLogger;
import com.garletia.lockscreen.device.ResourceUtil;
import com.garletia.lockscreen.prefs.InstalledApps;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.lockscreen.thread.ThreadUtils;
import com.garletia.res.AppWhitelist;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.evnelia.callerscreen.flashlight.events.AlertPermissionEvent;
import org.evnelia.callerscreen.flashlight.events.AlertSettingEvent;
import org.evnelia.callerscreen.flashlight.events.AlertToggleEvent;
import org.evnelia.callerscreen.flashlight.call.AppIconLoader;
import org.evnelia.callerscreen.flashlight.domain.FlashOnAlertAppItem;

public class FlashOnAlertActivity extends PopupActivity implements View.OnClickListener {

    /**
     * This list is shared by the background refresh, the adapter and the row click handlers. Row
     * tags are indexes into it, so they follow whatever order the last sort produced.
     */
    private List<AppEntry> appItems = new ArrayList<>();
    private ListView appListView;
    private AppAdapter adapter;
    private Switch alertSwitch;
    /**
     * A new animator is created on each showNotifyGuide call made while permission is missing, and
     * the previous one is cancelled first. It is cancelled when AlertPermissionEvent arrives, when
     * the guide is tapped after permission has already been granted, or in onDestroy.
     */
    private ValueAnimator guideAnimator;
    private TextView titleView;

    /**
     * Does nothing if notification permission is already allowed. Otherwise a tap on the guide
     * hides it and then either requests the permission or stops the animation if permission was
     * granted in the meantime. The animator runs 0 to 1 to 0 over 2000 ms and repeats forever with
     * an accelerating curve, writing each value into the LED view's alpha, so the light fades in
     * and out once every two seconds.
     */
    private void showNotifyGuide() {
        if (!CountryUtil.isNotificationPermissionAllow()) {
            findViewById(R.id.layout_notify_guide_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.layout_notify_guide_root).setVisibility(View.GONE);
                    if (!CountryUtil.isNotificationPermissionAllow()) {
                        CountryUtil.requestNotificationPermission(FlashOnAlertActivity.this);
                    } else {
                        if (guideAnimator != null) {
                            guideAnimator.cancel();
                        }
                    }
                }
            });
            findViewById(R.id.layout_notify_guide_root).setVisibility(View.VISIBLE);
            final View ledView = findViewById(R.id.led_light);
            if (guideAnimator != null) {
                guideAnimator.cancel();
            }
            guideAnimator = ValueAnimator.ofFloat(0f, 1f, 0);
            guideAnimator.setDuration(2000);
            guideAnimator.setRepeatCount(ValueAnimator.INFINITE);
            guideAnimator.setInterpolator(new AccelerateInterpolator());
            guideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ledView.setAlpha((float) animation.getAnimatedValue());
                }
            });
            guideAnimator.start();
        }
    }

    /**
     * Receives AlertPermissionEvent from the EventBus this activity registers with in onCreate. It
     * hides the guide, and stops the animation only if one was ever started.
     */
    public void onEventMainThread(final AlertPermissionEvent event) {
        findViewById(R.id.layout_notify_guide_root).setVisibility(View.GONE);
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
    }

    /**
     * Per-package row state. checked mirrors whether a FlashOnAlertAppItem row exists for the
     * package, and popular whether the package is in AppWhitelist.packages.
     */
    class AppEntry {
        public String packageName;
        public boolean checked;
        public boolean popular;
    }

    /**
     * Persists the entry's checked flag, so callers must flip that flag before calling. When true,
     * a new row holding the package name is saved; when false, every row with that package name is
     * deleted. AlertSettingEvent then tells listeners that the set of apps changed.
     */
    private void setAppChecked(int pos) {
        AppEntry entry = appItems.get(pos);
        if (entry.checked) {
            FlashOnAlertAppItem item = new FlashOnAlertAppItem();
            item.packageName = entry.packageName;
            item.save();
        } else {
            new Delete().from(FlashOnAlertAppItem.class).where("packageName=?", entry.packageName).execute();
        }
        EventBus.getDefault().post(new AlertSettingEvent());
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(ResourceUtil.getString(R.string.flash_alert));
        appListView = (ListView) findViewById(R.id.listview_apps);
        findViewById(R.id.layout_back).setOnClickListener(this);
        // Each entry starts unchecked and not popular until refreshAppList fills in both flags.
        for (String packageName : InstalledApps.getInstalledApps()) {
            AppEntry entry = new AppEntry();
            entry.packageName = packageName;
            appItems.add(entry);
        }
        refreshAppList();
        alertSwitch = (Switch) findViewById(R.id.flash_alert_switch);
        alertSwitch.setChecked(Preferences.getBoolean("flash_alert_enabled", false));
        alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on without notification permission shows the guide and forces
                // the switch back off. That nested setChecked(false) does not re-enter this
                // listener, since a switch skips its listener while it is already calling it, so
                // nothing is stored or posted.
                if (isChecked
                        && !CountryUtil.isNotificationPermissionAllow()
                ) {
                    showNotifyGuide();
                    alertSwitch.setChecked(false);
                } else {
                    Preferences.setBoolean("flash_alert_enabled", isChecked);
                    EventBus.getDefault().post(new AlertToggleEvent());
                }
            }
        });
        // Builds a banner ad loader on the window's decor view with three sources, listed in this
        // order, and then starts loading.
        AdLoader loader = new AdLoader(getWindow().getDecorView(), new AdLoader.AdListener() {
        });
        ArrayList<AdSource> ads = new ArrayList<>();
        ads.add(new AdSource("facebook", "FLASH_ALERT", "YOUR_FACEBOOK_PLACEMENT_ID"));
        ads.add(new AdSource("admob", "YOUR_ADMOB_AD_UNIT_ID"));
        ads.add(new AdSource("baidu", Integer.valueOf(0)));
        loader.setAds(ads);
        loader.setBanner(true);
        loader.startLoading();
    }

    private void refreshAppList() {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                // Both flags are recomputed on every refresh from the stored rows and the
                // whitelist, so an entry reflects the database as it was at that moment.
                List<String> enabled = loadEnabledPackages();
                for (AppEntry entry : appItems) {
                    if (enabled.contains(entry.packageName)) {
                        entry.checked = true;
                    } else {
                        entry.checked = false;
                    }
                    if (AppWhitelist.packages.contains(entry.packageName)) {
                        entry.popular = true;
                    } else {
                        entry.popular = false;
                    }
                }
                // Sorts popular entries first, then checked before unchecked, then package names
                // in descending order, because rhs is compared to lhs. Example: a popular
                // unchecked "b" comes before a non-popular checked "a". Between two non-popular
                // unchecked entries, "com.z" comes before "com.a".
                Collections.sort(appItems, new Comparator<AppEntry>() {
                    @Override
                    public int compare(AppEntry lhs, AppEntry rhs) {
                        int order = new Boolean(rhs.popular).compareTo(new Boolean(lhs.popular));
                        if (order == 0) {
                            order = new Boolean(rhs.checked).compareTo(new Boolean(lhs.checked));
                        }
                        if (order == 0) {
                            order = rhs.packageName.compareTo(lhs.packageName);
                        }
                        return order;
                    }
                });
                // notifyDataSetChanged is sent back to the UI thread because the work above runs
                // through ThreadUtils.run.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private List<String> loadEnabledPackages() {
        List<FlashOnAlertAppItem> items = new Select().from(FlashOnAlertAppItem.class).execute();
        List<String> packages = new ArrayList<>();
        for (FlashOnAlertAppItem item : items) {
            packages.add(item.packageName);
        }
        return packages;
    }


    /**
     * Decides whether a row shows a section header. Row 0 always does. Any other row does when its
     * popular flag differs from the previous row's, which marks where the sorted popular group
     * ends. Example: flags [true, true, false, false] give headers at rows 0 and 2.
     */
    public boolean isFirstPosToShowTitle(int pos) {
        AppEntry entry = appItems.get(pos);
        if (pos == 0) {
            return true;
        }
        AppEntry last = appItems.get(pos - 1);
        if (last.popular != entry.popular) {
            return true;
        }
        return false;
    }

    /**
     * On return from another activity, this logs whether notification permission is now allowed.
     * If it is, it also sets the switch to on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CountryUtil.isNotificationPermissionAllow()) {
            alertSwitch.setChecked(true);
            EventLogger.logParamsEventForce("通知授权>>", "成功");
        } else {
            EventLogger.logParamsEventForce("通知授权>>", "失败");
        }
    }

    /**
     * After normal back handling, MainActivity is started if its isRunning flag is false.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!MainActivity.isRunning) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appItems.size();
        }

        @Override
        public AppEntry getItem(int position) {
            return appItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old child views. The click listener is replaced on every
            // call, and bindItem rewrites every field and tag, so nothing from a previous position
            // carries over.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_flash_alert_item, null);
            }
            // The radio button is made non-clickable so that taps reach layout_item, whose
            // listener performs the toggle.
            convertView.findViewById(R.id.iv_checked_status).setClickable(false);
            convertView.findViewById(R.id.layout_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CountryUtil.isNotificationPermissionAllow()) {
                        showNotifyGuide();
                    } else {
                        // The position is read from the tag that bindItem set on layout_item.
                        // Checking an app also turns the master switch on and stores true, but
                        // unchecking never turns it off. With permission present, that
                        // setChecked(true) runs the switch listener, which stores true again and
                        // posts AlertToggleEvent.
                        int pos = (int) v.getTag();
                        getItem(pos).checked = !getItem(pos).checked;
                        setAppChecked(pos);
                        ((RadioButton) v.findViewById(R.id.iv_checked_status)).setChecked(getItem(pos).checked);
                        if (getItem(pos).checked) {
                            alertSwitch.setChecked(true);
                            Preferences.setBoolean("flash_alert_enabled", true);
                        }
                    }
                }
            });
            bindItem(convertView, position);
            return convertView;
        }

        private void bindItem(View view, int pos) {
            AppIconLoader.setAppIcon(getItem(pos).packageName, ViewCache.get(view, R.id.iv_app_icon));

            ((TextView) (ViewCache.get(view, R.id.tv_app_name))).setText(InstalledApps.getNameByPackage(getItem(pos).packageName));

            // A header row shows the popular or general title together with the split line. Other
            // rows hide both.
            if (isFirstPosToShowTitle(pos)) {
                ViewCache.get(view, R.id.tv_title).setVisibility(View.VISIBLE);
                int title;
                if (getItem(pos).popular) {
                    title = R.string.popular;
                } else {
                    title = R.string.general;
                }
                ViewCache.get(view, R.id.layout_split_line).setVisibility(View.VISIBLE);
                ((TextView) (ViewCache.get(view, R.id.tv_title))).setText(ResourceUtil.getString(title));
            } else {
                ViewCache.get(view, R.id.tv_title).setVisibility(View.GONE);
                ViewCache.get(view, R.id.layout_split_line).setVisibility(View.GONE);
            }
            ((RadioButton) (ViewCache.get(view, R.id.iv_checked_status))).setChecked(getItem(pos).checked);
            // The position is stored as a tag on the row root, the radio button and layout_item.
            // The click handler reads it back from layout_item.
            view.setTag(pos);
            ViewCache.get(view, R.id.iv_checked_status).setTag(pos);
            ViewCache.get(view, R.id.layout_item).setTag(pos);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_alert);
        initViews();
        adapter = new AppAdapter();
        appListView.setAdapter(adapter);
        // The activity registers after the views and the adapter exist, and unregisters in
        // onDestroy. This limits AlertPermissionEvent delivery to the activity's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
    }
}
