/*
 * Stand-in for ActiveAndroid's entry point, which no registry serves: the application calls
 * initialize once at start, which keeps its context and opens the database "Application.db".
 */
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        Cache.initialize(context);
    }
}
