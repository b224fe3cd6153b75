package com.quick.easyswipe.swipe.recent;

import java.util.ArrayList;

public class RecentAppsLoader {
    // no reader of recent apps yet: the cache stays empty
    private static final ArrayList<String> recentApps = new ArrayList<String>();

    public static ArrayList<String> loadRecentAppList(boolean forceReload) {
        return recentApps;
    }
}
