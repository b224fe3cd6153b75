/*
 * Starts, binds and stops SwipeService through the application's global context, as a lazily
 * created singleton. tryStartService checks the on switch, the mutex state and initialization,
 * then posts the start to the UI thread. Each start is followed by a bind, and onServiceConnected
 * stores the service instance and registers a receiver for system-dialog closes. When that
 * receiver sees the home key, it schedules catch-view setup two seconds later on the UI thread.
 * Stopping dismisses the catch view and stops the service, and only a successful stop clears the
 * instance, unbinds and unregisters the receiver.
 */
package com.quick.easyswipe.swipe;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.quick.easyswipe.mutex.MutexChecker;
import com.quick.easyswipe.swipe.common.DebugConfig;
import com.quick.easyswipe.swipe.common.CommonUtils.PackageHelper;
import com.quick.easyswipe.swipe.common.CommonUtils.PreferenceStore;
import com.quick.easyswipe.swipe.service.SwipeService;
import com.quick.easyswipe.task.TaskRunner;

public class SwipeServiceManager {

    private static SwipeServiceManager instance;
    private HomeKeyReceiver homeReceiver; //主屏回调

    /**
     * Set from the binder in onServiceConnected and set to null only after a successful stop; each
     * use checks it for null.
     */
    private SwipeService mSwipeService;

    private SwipeServiceManager() {
    }

    /**
     * 启动服务，同步执行或切换到UI线程执行
     */
    private void dispatchStart(boolean isSync) {
        if (isSync) {
            startSwipeService();
        } else {
            TaskRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startSwipeService();
                }
            });
        }
    }

    /**
     * 启动服务的必要条件
     * */
    private boolean canStartService() {
        boolean isOn = SwipeSwitch.isEasySwipeOn();
        boolean hasMutex = MutexChecker.hasMutexOn();
        boolean hasInitialized = EasySwipeApp.getInstance().hasInitialized();
        // All three must hold; for example, with the switch on and initialization done but a mutex
        // reported, this gives false and nothing starts.
        boolean canStart = isOn && !hasMutex && hasInitialized;
        if (DebugConfig.DEBUG) {
            Log.v("easy-swipe", "canStartService: "
                    + canStart + ", isOn: " + isOn + ", hasMutex: "
                    + hasMutex + ", hasInitialized: "
                    + hasInitialized);
        }
        return canStart;
    }

    private void startSwipeService() {
        // startForegroundService is used only when both the app's target SDK and the running
        // device are Android O or later; the platform then expects the service to call
        // startForeground shortly afterwards.
        if (PackageHelper.getTargetSdkVersion
                (EasySwipeApp.getInstance().getGlobalContext()) >= Build.VERSION_CODES.O
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            EasySwipeApp.getInstance().getGlobalContext().startForegroundService(new Intent(
                    EasySwipeApp.getInstance().getGlobalContext(),
                    SwipeService.class));
            if (DebugConfig.DEBUG) {
                Log.v("easy-swipe", "启动service方式:startForegroundService");
            }
        } else {
            EasySwipeApp.getInstance().getGlobalContext().startService(new Intent(
                    EasySwipeApp.getInstance().getGlobalContext(),
                    SwipeService.class));
            if (DebugConfig.DEBUG) {
                Log.v("easy-swipe", "启动service方式:startService");
            }
        }
        // Binding follows every start so the instance can be obtained through serviceConnection.
        bindSwipeService();
        if (DebugConfig.DEBUG) {
            Log.v("easy-swipe", "startService");
        }
    }

    private void stopSwipeService() {
        if (mSwipeService != null) {
            mSwipeService.dismissCatchView();
        }
        Intent intent = new Intent(EasySwipeApp.getInstance().getGlobalContext(),
                SwipeService.class);
        boolean stop = EasySwipeApp.getInstance().getGlobalContext().stopService(intent);
        //成功停止应用服务
        if (stop) {
            // The reference, binding and home receiver are released only when stopService reports
            // that a running service was stopped; otherwise all three are kept.
            mSwipeService = null;
            unbindSwipeService();
            // an explicit unbind never calls onServiceDisconnected
            unregisterHomeReceiver(EasySwipeApp.getInstance().getGlobalContext());
            if (DebugConfig.DEBUG) {
                Log.v("easy-swipe", "stopService success");
            }
        } else {
            if (DebugConfig.DEBUG) {
                Log.v("easy-swipe", "stopService fail");
            }
        }
    }
    //绑定服务
    private void bindSwipeService() {
        //绑定后，service一定要有binder
        Intent service = new Intent(EasySwipeApp.getInstance().getGlobalContext(),
                SwipeService.class);
        // BIND_AUTO_CREATE creates the service if it is not running.
        EasySwipeApp.getInstance().getGlobalContext().bindService(service,
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    //延迟2秒后初始化catchView
    private void scheduleInitCatchView() {
        // Runs on the UI thread after 2000 ms; the service is checked again then because it may
        // have been stopped in the meantime.
        TaskRunner.scheduleTaskOnUiThread(2000L, new Runnable() {
            @Override
            public void run() {
                if((mSwipeService != null) && mSwipeService.isHomePackage()){
                    int swipeArea = PreferenceStore
                            .getInstance(EasySwipeApp.getInstance()
                                    .getGlobalContext()).getInt("swipe_area");
                    mSwipeService.initCatchView(swipeArea);
                }
            }
        });
    }

    private void unbindSwipeService() {
        try {
            // unbindService throws when the connection is not bound, so the exception is caught
            // and only printed.
            EasySwipeApp.getInstance().getGlobalContext().unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //服务连接
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            try {
                // Cast the IBinder and get the SwipeService instance
                SwipeService.SwipeBinder binder = (SwipeService.SwipeBinder) service;
                mSwipeService = binder.getService();
                // Registering here waits until an instance exists; the null check in
                // registerHomeReceiver stops repeated connections from registering twice.
                registerHomeReceiver(EasySwipeApp.getInstance().getGlobalContext());
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service goes away unexpectedly; the binding remains, so a later
            // reconnection registers the receiver again.
            unregisterHomeReceiver(EasySwipeApp.getInstance().getGlobalContext());
        }
    };

    public static SwipeServiceManager getInstance() {
        // Locking on the class keeps two threads from each creating an instance on first use.
        synchronized (SwipeServiceManager.class) {
            if (instance == null) {
                instance = new SwipeServiceManager();
            }
        }
        return instance;
    }

    public void hideSwipeView() {
        if (mSwipeService != null) {
            mSwipeService.hideSwipeView();
        }
    }


    /**
     * 注册主屏监听
     * */
    public void registerHomeReceiver(Context context) {
        if (homeReceiver == null) {
            homeReceiver = new HomeKeyReceiver();
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, for example on a
            // home-key press; the null check above keeps one registration at a time.
            IntentFilter entryFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeReceiver, entryFilter);
        }

    }

    /**
     * 停止应用相关服务
     */
    public void stopService(boolean isSync) {
        // true stops on the caller's thread; false posts the stop to the UI thread and returns at
        // once.
        if (isSync) {
            stopSwipeService();
        } else {
            TaskRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopSwipeService();
                }
            });
        }
    }

    /**
     * 启动应用相关服务
     */
    public void tryStartService() {
        if (canStartService()) {
            dispatchStart(false);
        }
    }

    /**
     * 解注册主屏监听
     * */
    public void unregisterHomeReceiver(Context context) {
        try {
            if (homeReceiver != null) {
                context.unregisterReceiver(homeReceiver);
                homeReceiver = null;
            }
        } catch (Exception e) {
        }

    }


    //主屏监听回调
    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Only the homekey reason triggers work; other reasons carried by the same broadcast
            // are ignored.
            if ("homekey".equals(reason)) {
                if (DebugConfig.DEBUG) {
                    Log.v("easy-swipe", "HOME pressed");
                }
                scheduleInitCatchView();
            }
        }
    }
}
