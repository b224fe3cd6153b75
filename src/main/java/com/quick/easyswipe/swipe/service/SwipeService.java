/*
 * A started and bindable service that keeps a thin strip window at one screen edge. A finger
 * dragging inward from the strip adds a full-screen panel window holding the favourite apps, the
 * tool toggles and an ad container. The lists come from DataLoader through the LoadCallback
 * methods, which may arrive while the panel is open, and bindFinish then refills it on the UI
 * thread. Home, Back, an optional Recents press, a blank tap or launching an app closes the panel,
 * as does opening a permission or settings screen. onDestroy removes both windows and the
 * receiver.
 */
package com.quick.easyswipe.swipe.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.easyswipe.R;
import com.quick.easyswipe.callback.SettingCallback;
import com.quick.easyswipe.callback.SettingResultCallback;
import com.quick.easyswipe.callback.SwipeViewCallback;
import com.quick.easyswipe.mutex.provider.SwipeStateWriter;
import com.quick.easyswipe.permission.RuntimePermissionDialogActivity;
import com.quick.easyswipe.swipe.AppItem;
import com.quick.easyswipe.swipe.DataLoader;
import com.quick.easyswipe.swipe.EasySwipeApp;
import com.quick.easyswipe.swipe.SwipeConfig;
import com.quick.easyswipe.swipe.ToolItem;
import com.quick.easyswipe.swipe.common.CommonUtils.AppChecker;
import com.quick.easyswipe.swipe.common.CommonUtils.PreferenceStore;
import com.quick.easyswipe.swipe.common.toggle.AirplaneModeToggle;
import com.quick.easyswipe.swipe.common.toggle.BluetoothToggle;
import com.quick.easyswipe.swipe.common.toggle.FlashlightToggle;
import com.quick.easyswipe.swipe.common.toggle.RingerToggle;
import com.quick.easyswipe.swipe.launcher.AppLauncher;
import com.quick.easyswipe.task.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the catch strip at the screen edge; a swipe on it opens the panel with the favourite apps, the tools and the ad slot.
 */
public class SwipeService extends Service implements DataLoader.LoadCallback {

    /**
     * Lets a client bound from the same process call the service's public methods directly.
     */
    public class SwipeBinder extends Binder {
        public SwipeService getService() {
            return SwipeService.this;
        }
    }

    private final SwipeBinder binder = new SwipeBinder();
    private WindowManager windowManager;
    private DataLoader dataLoader;
    private BroadcastReceiver systemDialogReceiver;
    /**
     * The strip window; null while it is not added, including when the overlay permission is
     * missing.
     */
    View catchView;
    /**
     * The panel window; it is non-null exactly while attached, which stops show and hide from
     * running twice.
     */
    View panelView;
    /**
     * The panel's ad slot, passed to the view callback and emptied on hide.
     */
    FrameLayout adContainer;
    // filled by the load task (a worker thread), read on the UI thread
    volatile ArrayList<AppItem> favorites = new ArrayList<>();
    volatile ArrayList<ToolItem> tools = new ArrayList<>();
    volatile ArrayList<AppItem> allApps;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Registers this service with the app object and gets back the loader that calls the
        // LoadCallback methods.
        dataLoader = EasySwipeApp.getInstance().setLauncher(this);
        // Loading is handed to TaskRunner with no delay instead of running inside onCreate.
        TaskRunner.schedule(0L, new Runnable() {
            @Override
            public void run() {
                dataLoader.startLoadTask();
            }
        });
        // Records that the service is running; onDestroy writes false.
        SwipeStateWriter.setSwipeServiceState(this, true);
        systemDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // Home always hides the panel, and Recents hides it only when SwipeConfig asks for
                // it.
                if ("homekey".equals(reason) || ("recentapps".equals(reason) && SwipeConfig.needHideInRecent())) {
                    hideSwipeView();
                }
            }
        };
        registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // The stored side: 0 means left and any other value right. A missing key reads as 0.
        initCatchView(PreferenceStore.getInstance(this).getInt("swipe_area"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Windows added through WindowManager stay on screen after the service ends, so both are
        // removed here.
        hideSwipeView();
        dismissCatchView();
        unregisterReceiver(systemDialogReceiver);
        SwipeStateWriter.setSwipeServiceState(this, false);
        super.onDestroy();
    }

    public boolean isHomePackage() {
        // since API 21 only this app's own tasks are listed; without a top app the caller (right after HOME) is right
        List<ActivityManager.RunningTaskInfo> tasks =
                ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return true;
        }
        // Compares the top task's package with the home packages that AllAppsList collected; an
        // empty list gives false.
        return dataLoader.getAllAppsList().homePackages.contains(tasks.get(0).topActivity.getPackageName());
    }

    public void initCatchView(int swipeArea) {
        // Removes any earlier strip first, so a call with another side moves the strip instead of
        // adding a second one.
        dismissCatchView();
        // From Android 6 an overlay needs the draw-over-apps permission; without it, no strip is
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }
        final boolean left = swipeArea == 0;
        catchView = new View(this);
        catchView.setOnTouchListener(new View.OnTouchListener() {
            // Inward travel must pass three times the system touch slop, so a small wobble on the
            // strip does not open the panel.
            private final int threshold = 3 * ViewConfiguration.get(SwipeService.this).getScaledTouchSlop();
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Raw screen coordinates are used because the finger soon leaves the narrow
                    // strip. On the left, inward means x grows; on the right it shrinks: down at
                    // 1080 and now at 1000 gives 80.
                    float inward = left ? event.getRawX() - downX : downX - event.getRawX();
                    if (inward > threshold) {
                        // Runs on every further move past the threshold; showSwipeView returns
                        // early once the panel exists.
                        showSwipeView();
                    }
                }
                // Consumes every event, so the strip receives the whole gesture.
                return true;
            }
        });
        // A strip 12 dp wide and a third of the screen high: on a 1920 px, density-3 screen that
        // is 36 by 640 px. NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and touches outside it reach
        // the apps below.
        WindowManager.LayoutParams params = overlayParams(
                (int) (12 * getResources().getDisplayMetrics().density),
                getResources().getDisplayMetrics().heightPixels / 3,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Anchored to the bottom corner of the chosen side.
        params.gravity = Gravity.BOTTOM | (left ? Gravity.LEFT : Gravity.RIGHT);
        windowManager.addView(catchView, params);
    }

    public void dismissCatchView() {
        if (catchView != null) {
            windowManager.removeView(catchView);
            catchView = null;
        }
    }

    public void hideSwipeView() {
        if (panelView == null) {
            return;
        }
        windowManager.removeView(panelView);
        // The ad views are cleared before the references drop, and the callback hears about it
        // only after the panel is gone.
        adContainer.removeAllViews();
        panelView = null;
        adContainer = null;
        SwipeViewCallback callback = EasySwipeApp.getInstance().getEasySwipeViewCallback();
        if (callback != null) {
            callback.swipeViewHidden();
        }
    }

    private WindowManager.LayoutParams overlayParams(int width, int height, int flags) {
        // TYPE_PHONE places both windows above ordinary app windows, and TRANSLUCENT lets the
        // panel's transparent parts show what lies beneath.
        return new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_PHONE, flags,
                PixelFormat.TRANSLUCENT);
    }

    private void showSwipeView() {
        if (panelView != null) {
            return;
        }
        // Inflated without a parent because it becomes the root of its own window.
        panelView = LayoutInflater.from(this).inflate(R.layout.swipe_view, null);
        adContainer = (FrameLayout) panelView.findViewById(R.id.layout_ad_root);
        // Only a tap that no child consumes reaches the root; SwipeConfig decides whether it
        // closes the panel.
        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SwipeConfig.blankClickCancelable()) {
                    hideSwipeView();
                }
            }
        });
        panelView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hideSwipeView();
                }
                // Back is consumed on both down and up and closes the panel on the up, so it never
                // reaches the app beneath.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        final SettingCallback settingCallback = EasySwipeApp.getInstance().getSettingActCallback();
        View settings = panelView.findViewById(R.id.swipe_settings);
        // With no setting callback the button is hidden, so the click listener below never runs
        // with a null callback.
        settings.setVisibility(settingCallback == null ? View.GONE : View.VISIBLE);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingCallback.openSettingActivity(new SettingResultCallback() {
                    @Override
                    public void openSettingActivityResult(boolean needDismissPopupWindow) {
                        // The settings side decides whether the panel closes.
                        if (needDismissPopupWindow) {
                            hideSwipeView();
                        }
                    }
                });
            }
        });
        // Filled before it is attached, so the first frame already shows the lists.
        fillPanel();
        // Flags 0 make the panel focusable and touch-modal, so it gets Back and every touch on the
        // screen.
        windowManager.addView(panelView, overlayParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Focus is taken after attaching, so the key listener receives Back at once.
        panelView.requestFocus();
        SwipeViewCallback callback = EasySwipeApp.getInstance().getEasySwipeViewCallback();
        if (callback != null) {
            // The ad container is handed over only once the window is on screen.
            callback.swipeViewShown(adContainer);
        }
    }

    /**
     * Clears and rebuilds both rows from the current lists; this runs when the panel opens and
     * again when loading finishes while it is open.
     */
    private void fillPanel() {
        ViewGroup favoritesView = (ViewGroup) panelView.findViewById(R.id.swipe_favorites);
        ViewGroup toolsView = (ViewGroup) panelView.findViewById(R.id.swipe_tools);
        favoritesView.removeAllViews();
        toolsView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        // The for-each reads the volatile field once, so a list swapped in by the loader during
        // the loop does not affect this pass.
        for (final AppItem item : favorites) {
            View view = inflater.inflate(R.layout.swipe_item, favoritesView, false);
            ((ImageView) view.findViewById(R.id.swipe_item_icon)).setImageBitmap(item.icon);
            ((TextView) view.findViewById(R.id.swipe_item_label)).setText(item.label);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLauncher.launch(SwipeService.this, item);
                    // The panel closes after the SwipeConfig delay. If it is already closed by
                    // then, hideSwipeView returns at once.
                    TaskRunner.scheduleTaskOnUiThread(SwipeConfig.delayedCloseSwipeViewTimeMillis(), new Runnable() {
                        @Override
                        public void run() {
                            hideSwipeView();
                        }
                    });
                }
            });
            favoritesView.addView(view);
        }
        for (final ToolItem tool : tools) {
            // final so the click listener can refresh this same item view.
            final View view = inflater.inflate(R.layout.swipe_item, toolsView, false);
            showToolState(view, tool);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runTool(tool);
                    // Redrawn right after the action, so the icon and label show the new state.
                    showToolState(view, tool);
                }
            });
            toolsView.addView(view);
        }
    }

    private void showToolState(View view, ToolItem tool) {
        ImageView icon = (ImageView) view.findViewById(R.id.swipe_item_icon);
        TextView label = (TextView) view.findViewById(R.id.swipe_item_label);
        label.setText(tool.label);
        // Tools are matched by action string; an unknown action gets only its label set.
        if ("flashlight".equals(tool.action)) {
            icon.setImageDrawable(FlashlightToggle.getInstance().getDrawableState(this));
        } else if ("bluetooth".equals(tool.action)) {
            icon.setImageDrawable(BluetoothToggle.getInstance().getDrawableState(this));
        } else if ("ringer".equals(tool.action)) {
            icon.setImageDrawable(RingerToggle.getInstance(getApplicationContext()).getDrawableState(this));
            // The ringer item also replaces its label with the current mode's title.
            label.setText(RingerToggle.getInstance(getApplicationContext()).getTitleState(this));
        } else if ("airplane_mode".equals(tool.action)) {
            icon.setImageDrawable(AirplaneModeToggle.getDrawableState(this));
        }
    }

    private void runTool(ToolItem tool) {
        if ("flashlight".equals(tool.action)) {
            // The torch needs the camera permission; without it, the toggle is not touched.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // the panel would cover the dialog; on grant the dialog turns the torch on itself
                hideSwipeView();
                RuntimePermissionDialogActivity.startActivity(this, Manifest.permission.CAMERA);
                return;
            }
            FlashlightToggle.getInstance().onAndOff(this);
            // isOpen is read after the toggle, so the toast names the new state.
            AppChecker.swipeToast(this, getString(FlashlightToggle.getInstance().isOpen()
                    ? R.string.swipe_flash_on : R.string.swipe_flash_off));
        } else if ("bluetooth".equals(tool.action)) {
            // The Bluetooth change may be refused with SecurityException; the error is printed and
            // the panel stays open.
            try {
                BluetoothToggle.getInstance().changeState();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else if ("ringer".equals(tool.action)) {
            RingerToggle.getInstance(getApplicationContext()).changeState();
        } else if ("airplane_mode".equals(tool.action)) {
            // apps cannot switch airplane mode: open its settings
            hideSwipeView();
            startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void bindStart() {
        // nothing to reset: bindFavorites and bindSwitch replace the lists whole
    }

    @Override
    public void bindFavorites(ArrayList<AppItem> favorites) {
        // Replaces the whole list reference; the panel shows it on its next fillPanel.
        this.favorites = favorites;
    }

    @Override
    public void bindSwitch(ArrayList<ToolItem> switches) {
        this.tools = switches;
    }

    @Override
    public void bindFinish() {
        // Loader callbacks may come from another thread, so view work moves to the UI thread. A
        // closed panel is skipped because showSwipeView fills it when it opens.
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (panelView != null) {
                    fillPanel();
                }
            }
        });
    }

    @Override
    public void bindAllApps(ArrayList<AppItem> apps) {
        allApps = apps;
    }
}
