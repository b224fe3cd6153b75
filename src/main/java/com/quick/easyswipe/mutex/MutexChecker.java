/*
 * Decides whether another app on the shared mutual-exclusion list already has its swipe feature
 * on. MutexList's encrypted names are decrypted once into a cache, then hasMutexOn walks them in
 * order, asking each package's state provider through SwipeStateReader, and only packages listed
 * before this app's own count.
 */
package com.quick.easyswipe.mutex;

import android.text.TextUtils;
import android.util.Log;

import com.quick.easyswipe.mutex.crypto.AesDecryptor;
import com.quick.easyswipe.swipe.EasySwipeApp;
import com.quick.easyswipe.swipe.common.DebugConfig;

import java.util.ArrayList;
import java.util.List;

public class MutexChecker {
    /**
     * Volatile so that the list assigned inside the lock is seen by the unlocked emptiness check.
     */
    private static volatile List<String> cachedMutexPackages = new ArrayList<String>();

    private static List<String> loadMutexPackages() {
        if (!cachedMutexPackages.isEmpty()) {
            return cachedMutexPackages;
        }
        synchronized (MutexChecker.class) {
            if (cachedMutexPackages.isEmpty()) {
                // filled aside and published whole, so readers never see a partial list
                List<String> packages = new ArrayList<String>();
                for (String pkg : MutexList.mutexPackages) {
                    // A RuntimeException from decrypt escapes here and leaves the cache unfilled,
                    // so the next call tries again.
                    packages.add(AesDecryptor.decrypt(pkg));
                }
                cachedMutexPackages = packages;
            }
        }

        return cachedMutexPackages;
    }

    public static boolean hasMutexOn() {
        boolean hasMutex = false;
        String myPkg = EasySwipeApp.getInstance().getPkgName();
        List<String> mutexPkgList = loadMutexPackages();
        // Example: list [A, B, mine, C] asks A, then B; A on returns true at once, both off
        // returns false on reaching mine, and C is never asked. An app missing from the list gets
        // false with no queries.
        if (mutexPkgList.contains(myPkg)) {
            for (String pkg : mutexPkgList) {
                if (TextUtils.equals(pkg, myPkg)) {
                    // only packages listed before this one count
                    return false;
                }
                boolean isEasySwipeOn = isEasySwipeOn(pkg);
                if (DebugConfig.DEBUG) {
                    Log.v("easy-swipe", "isEasySwipeOn: " + isEasySwipeOn + ", pkg: " + pkg);
                }
                if (isEasySwipeOn) {
                    hasMutex = true;
                    if (DebugConfig.DEBUG) {
                        Log.v("easy-swipe", "hasMutexOn: " + pkg);
                    }
                    break;
                }
            }
        } else if (DebugConfig.DEBUG) {
            Log.v("easy-swipe", "hasMutex: " + hasMutex + ",  not in mutex list");
        }

        return hasMutex;
    }

    public static boolean isEasySwipeOn(String pkg) {
        return SwipeStateReader.isSwipeOn(EasySwipeApp.getInstance().getGlobalContext(), pkg);
    }

}
