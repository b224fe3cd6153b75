/*
 * Loads the data shown by the swipe panel and hands it to a weakly held LoadCallback.
 * startLoadTask creates a LoadTask and runs it on the calling thread: it signals start, seeds
 * default favorites and tools on the first run, binds the stored favorites and tools, and signals
 * finish. It then queries launcher activities, sorts them by label, refills the shared app list,
 * binds a copy, and finally adds the home package and loads recent apps. initCallBack must be
 * called first, since every bind step reads the callback, and onReceive repeats the whole load
 * while that callback is still reachable.
 */
package com.quick.easyswipe.swipe;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.quick.easyswipe.R;
import com.quick.easyswipe.swipe.common.DebugConfig;
import com.quick.easyswipe.swipe.common.CommonUtils.IconUtils;
import com.quick.easyswipe.swipe.favorites.AppItemStore;
import com.quick.easyswipe.swipe.favorites.ToolItemStore;
import com.quick.easyswipe.swipe.recent.RecentAppsLoader;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 类<code>DataLoader</code>用以管理启动加载
 */
public class DataLoader extends BroadcastReceiver {

    /**
     * Holds the task made by the latest startLoadTask call; each call replaces it with a new
     * LoadTask.
     */
    public LoadTask loadTask;
    /**
     * Its data list is cleared and refilled on every load, so it reflects only the most recent
     * query.
     */
    private AllAppsList allApps; //全部app
    private AllToolsList allTools; //全部工具
    private IconCache iconSource; //图片加载源

    private final HandlerThread loadThread = new HandlerThread("swipe-load");
    private final Handler handler = new Handler();
    /**
     * Weak, so the loader does not keep the bound callback alive; once the callback is collected,
     * onReceive stops reloading.
     */
    private WeakReference<LoadCallback> callbackRef; //回调的引用
    private Application application; //应用
    private Bitmap defaultIcon;


    public DataLoader(Application application,
                      IconCache iconCache) {
        this.application = application;
        allApps = new AllAppsList(iconCache);
        allTools = new AllToolsList(application);
        iconSource = iconCache;
        // Computed once at construction from the icon cache's full-resolution default activity
        // icon.
        defaultIcon = IconUtils.createIconBitmap(
                iconSource.getFullResDefaultActivityIcon(), application);
    }

    /**
     * Builds the key for the label cache from the activity's package and class when activityInfo
     * is set, otherwise from the service's, so a ResolveInfo needs one of the two to be non-null.
     */
    static ComponentName toComponentName(ResolveInfo info) {
        if (info.activityInfo != null) {
            return new ComponentName(info.activityInfo.packageName,
                    info.activityInfo.name);
        } else {
            return new ComponentName(info.serviceInfo.packageName,
                    info.serviceInfo.name);
        }
    }

    /**
     *  加载过程的回调
     * */
    public interface LoadCallback {
        public void bindFinish();

        public void bindStart();

        public void bindAllApps(ArrayList<AppItem> apps);

        public void bindFavorites(ArrayList<AppItem> favorites);

        public void bindSwitch(ArrayList<ToolItem> switches);
    }

    /**
     *  获得全部app列表
     */
    public AllAppsList getAllAppsList() {
        return allApps;
    }

    /**
     *  获得全部工具列表
     */
    public AllToolsList getAllToolsList() {
        return allTools;
    }

    /**
     * Must run before startLoadTask, because every bind step in LoadTask reads the callback
     * through this reference.
     */
    public void initCallBack(LoadCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    public ArrayList<AppItem> loadFavorites(Context context) {
        return AppItemStore.getItemAppSPData(context);
    }

    public ArrayList<ToolItem> loadTools(Context context) {
        return ToolItemStore.getItemToolsSPData(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // apps installed, changed or removed, or a new locale: the bound panel's lists load again
        if (callbackRef != null && callbackRef.get() != null) {
            startLoadTask();
        }
    }

    //启动
    public void startLoadTask() {
        // The new task runs directly on the calling thread, so the callback methods are invoked on
        // that thread and this method returns only after the whole load.
        loadTask = new LoadTask(application);
        loadTask.run();
    }

    /**
     * Orders ResolveInfo entries by visible label with the default-locale Collator rather than
     * String.compareTo; for labels "apple" and "Banana" this puts apple first, while plain
     * code-point order would put Banana first because uppercase letters come before lowercase.
     */
    public static class LabelComparator implements Comparator<ResolveInfo> {
        private PackageManager packageManager;
        private HashMap<Object, CharSequence> labelCache;
        private Collator collator;

        LabelComparator(PackageManager pm, HashMap<Object, CharSequence> labelCache) {
            this.packageManager = pm;
            this.labelCache = labelCache;
            collator = Collator.getInstance();
        }

        @Override
        public final int compare(ResolveInfo a, ResolveInfo b) {
            ComponentName componentNameA = toComponentName(a);
            ComponentName componentNameB = toComponentName(b);
            CharSequence labelA, labelB;
            // Each component's label is loaded through PackageManager at most once per cache,
            // since sorting compares the same entry many times.
            if (labelCache.containsKey(componentNameA)) {
                labelA = labelCache.get(componentNameA);
            } else {
                labelA = a.loadLabel(this.packageManager).toString();
                labelCache.put(componentNameA, labelA);
            }
            if (labelCache.containsKey(componentNameB)) {
                labelB = labelCache.get(componentNameB);
            } else {
                labelB = b.loadLabel(this.packageManager).toString();
                labelCache.put(componentNameB, labelB);
            }
            return this.collator.compare(labelA, labelB);
        }
    }

    private class LoadTask implements Runnable {
        private Context context;
        /**
         * Filled by LabelComparator while sorting and then passed to each AppItem, so the labels
         * loaded for ordering travel with the items.
         */
        private HashMap<Object, CharSequence> labelCache;

        public LoadTask(Context c) {
            this.context = c;
            labelCache = new HashMap<>();
        }


        //加载默认数据，首次加载apk时才会加载
        private void loadDefaultFavorites() {
            loadDefaultFavoritesIfNecessary(
                    R.xml.swipe_default_workspace);
        }

        //加载最近打开的缓存数据
        private void loadRecentApps() {
            RecentAppsLoader.loadRecentAppList(false);
        }

        private void loadInstalledApps() {
            try {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                PackageManager packageManager = context.getPackageManager();

                List<ResolveInfo> resolveInfoList = packageManager
                        .queryIntentActivities(mainIntent, 0);

                Collections.sort(resolveInfoList,
                        new LabelComparator(packageManager, labelCache));

                // Drops the previous load's entries so repeated loads, such as those started from
                // onReceive, do not duplicate apps.
                if (allApps.data.size() > 0)
                    allApps.data.clear();

                for (int i = 0; i < resolveInfoList.size(); ++i) {
                    allApps.data.add(new AppItem(packageManager,
                            resolveInfoList.get(i), iconSource, labelCache));
                }

            } catch (Exception e) {
                // A failure while querying, sorting or building items is swallowed and printed
                // only in debug builds; the apps added before the failure are still bound below.
                if (DebugConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
            // The callback gets its own ArrayList, so clearing and refilling allApps.data on a
            // later load leaves the list it already holds unchanged.
            ArrayList<AppItem> appItemArrayList = new ArrayList<>();
            if (appItemArrayList.size() > 0)
                appItemArrayList.clear();
            appItemArrayList.addAll(allApps.data);
            callbackRef.get().bindAllApps(appItemArrayList);
        }

        private void addHomeApp() {
            allApps.addHomePackage(context);
        }

        //加载工具
        private void bindTools() {
            callbackRef.get().bindSwitch(loadTools(context));
        }

        //bind开始回调
        private void bindStart() {
            callbackRef.get().bindStart();
        }

        //bind完成回调
        private void bindFinish() {
            callbackRef.get().bindFinish();
        }

        //bind收藏的app数据
        public void bindFavorites() {
            callbackRef.get().bindFavorites(loadFavorites(context));
        }

        //加载默认的配置app数据加载
        public synchronized void loadDefaultFavoritesIfNecessary(int origWorkspaceResId) {
            SharedPreferences sp = context
                    .getSharedPreferences(
                            "loadfavorite",
                            Context.MODE_PRIVATE);
            final String sharedPreferencesKey = "isFirstLoad";
            // The stored flag becomes true once defaults are written; a missing key reads as
            // false, so a fresh install or cleared data seeds the defaults again.
            boolean defaultsLoaded = sp.getBoolean(sharedPreferencesKey, false);
            //判断是否首次加载apk，是首次加载，就加载默认数据
            if (!defaultsLoaded) {
                // Both stores are seeded from the same XML resource, using the application's
                // global context rather than the task's context.
                AppItemStore.setDefaultItemAppData(
                        EasySwipeApp.getInstance().getGlobalContext(),
                        origWorkspaceResId);
                ToolItemStore.setDefaultItemToolsData(
                        EasySwipeApp.getInstance().getGlobalContext(),
                        origWorkspaceResId);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(sharedPreferencesKey, true);
                // commit writes synchronously, so the flag is persisted before the method returns
                // and the next load skips seeding.
                editor.commit();
            }
        }

        @Override
        public void run() {

            // The callback is told first, before any data is delivered.
            bindStart();

            // Seeding runs before the favorites and tools are read, so on a first run those reads
            // happen after the defaults are stored.
            loadDefaultFavorites();

            bindFavorites();

            bindTools();

            // Finish is reported once favorites and tools are bound and before installed apps are
            // queried; the full app list arrives afterwards through bindAllApps.
            bindFinish();

            loadInstalledApps();

            // The home package and recent apps are handled after the app list has already been
            // bound.
            addHomeApp();

            loadRecentApps();
        }
    }

}
