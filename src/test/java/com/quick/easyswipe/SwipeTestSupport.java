package com.quick.easyswipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.quick.easyswipe.callback.ServerConfigCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Shared set-up of the edge-swipe tests (not a test). */
public final class SwipeTestSupport {
    public static boolean blankClickCancelable;

    /** Fresh library state on this test's application (its SettingCallback kept), a fixed server config. */
    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        idle(); // the app's own start of the library, if any, runs first
        EasySwipe.init(app);
        blankClickCancelable = false;
        EasySwipe.setServerConfigCallback(new ServerConfigCallback() {
            public boolean defaultEasySwipeOn() { return true; }
            public boolean blankClickCancelable() { return blankClickCancelable; }
            public long delayedCloseSwipeViewTimeMillis() { return 800L; }
            public boolean needHideInRecent() { return true; }
            public boolean needDisplaySelf() { return false; }
        });
        EasySwipe.setEasySwipeViewCallback(null);
        ShadowSettings.setCanDrawOverlays(true);
        return app;
    }

    /** Installs an app with a launcher activity {@code pkg.Main}. */
    public static void install(Application app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger moving from x0 to x1 over the view. */
    public static void swipe(View view, float x0, float x1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, 10, 0));
    }
}
