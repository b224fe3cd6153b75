package com.quick.easyswipe.mutex;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.quick.easyswipe.mutex.provider.SwipeStateProvider;

public class SwipeStateReader {

    private static Uri buildStateUri(Context context, String pkg) {
        return Uri.parse("content://" + getAuthorities(context, pkg) + "/easy_swipe");
    }

    /**
     * The context is only tested for null, which gives a null authority; e.g. com.example gives
     * com.example.state_provider.
     */
    public static String getAuthorities(Context context, String pkg) {
        String result = null;
        if (context != null) {
            result = pkg + ".state_provider";
        }

        return result;
    }

    /**
     * True only when a SETTING_SWIPE_ENABLE row holds 1; an absent provider (null cursor), an
     * empty result or any exception, such as a permission denial, gives false.
     */
    public static boolean isSwipeOn(Context context, String pkg) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String[] projection = { SwipeStateProvider.COLUMN_STATE_SETTING, SwipeStateProvider.COLUMN_STATE_VALUE };
            cursor = context.getContentResolver().query(buildStateUri(context, pkg), projection, null, null, null);
            if (cursor != null) {
                if (0 == cursor.getCount()) {
                    result = false;
                } else {
                    // Once set, swipeValue and result are never reset, so later rows cannot turn a
                    // found 1 back into false.
                    int swipeValue = -1;
                    while (cursor.moveToNext()) {
                        // retrieve column data
                        if (TextUtils.equals(cursor.getString(cursor.getColumnIndex(SwipeStateProvider.COLUMN_STATE_SETTING)), "SETTING_SWIPE_ENABLE")) {
                            swipeValue = cursor.getInt(cursor.getColumnIndex(SwipeStateProvider.COLUMN_STATE_VALUE));
                        }
                        if (swipeValue == 1) {
                            result = true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

}
