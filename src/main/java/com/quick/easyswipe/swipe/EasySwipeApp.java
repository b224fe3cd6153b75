/*
 * Process-wide singleton holding the Application, the shared IconCache, the DataLoader broadcast
 * receiver and the callbacks supplied by the host. init must run first. It creates the cache and
 * the loader and registers the loader for package add, change and remove broadcasts, and for
 * external-app availability, locale and configuration changes. setLauncher then hands a
 * SwipeService to the loader and returns it. getGlobalContext, getPkgName and setLauncher depend
 * on init having run.
 */
package com.quick.easyswipe.swipe;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.quick.easyswipe.callback.ServerConfigCallback;
import com.quick.easyswipe.callback.SettingCallback;
import com.quick.easyswipe.callback.SwipeViewCallback;
import com.quick.easyswipe.swipe.common.DebugConfig;
import com.quick.easyswipe.swipe.service.SwipeService;

public class EasySwipeApp {


    static EasySwipeApp instance;
    private Application application;
    private DataLoader receiver;
    private SettingCallback settingCallback;
    private ServerConfigCallback serverConfigCallback;
    private SwipeViewCallback easySwipeViewCallback;
    private IconCache iconCache;

    public static EasySwipeApp getInstance() {
        // Creation is locked on the class so concurrent first calls end up sharing one instance.
        synchronized (EasySwipeApp.class) {
            if (instance == null) {
                instance = new EasySwipeApp();
            }
        }
        return instance;
    }

    public SwipeViewCallback getEasySwipeViewCallback() {
        return easySwipeViewCallback;
    }


    public Context getGlobalContext() {
        // Throws NullPointerException before init, because application is still null.
        return application.getApplicationContext();
    }

    public String getPkgName() {
        String selfPkgName;
        Context context = getGlobalContext();
        // Falls back to an empty name only if getApplicationContext returns null; an uninitialised
        // instance fails inside getGlobalContext instead.
        if (null == context) {
            selfPkgName = "";
        } else {
            selfPkgName = context.getPackageName();
        }

        if (DebugConfig.DEBUG)
            Log.v("easy-swipe", "selfPkgName: " + selfPkgName);

        return selfPkgName;
    }

    public ServerConfigCallback getServerConfigCallback() {
        return serverConfigCallback;
    }


    public SettingCallback getSettingActCallback() {
        return settingCallback;
    }


    public boolean hasInitialized() {
        // True only after init, which sets both fields.
        return (receiver != null && application != null);
    }

    public void init(Application context) {
        this.application = context;
        this.iconCache = new IconCache(this.application);
        this.receiver = new DataLoader(this.application, this.iconCache);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        context.registerReceiver(this.receiver, packageFilter);

        // A separate filter is needed because these actions carry no data, and a filter that
        // declares a data scheme would not match them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        context.registerReceiver(this.receiver, filter);
    }

    public void setEasySwipeViewCallback(SwipeViewCallback easySwipeViewCallback) {
        this.easySwipeViewCallback = easySwipeViewCallback;
    }

    public DataLoader setLauncher(SwipeService launcher) {
        // Throws NullPointerException if called before init, since receiver is null.
        this.receiver.initCallBack(launcher);
        return this.receiver;
    }

    public void setServerConfigCallback(ServerConfigCallback serverConfigCallback) {
        this.serverConfigCallback = serverConfigCallback;
    }


    public void setSettingCallback(SettingCallback settingCallback) {
        this.settingCallback = settingCallback;
    }
}
