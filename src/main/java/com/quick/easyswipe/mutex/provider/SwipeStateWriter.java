/*
 * Records this app's swipe on/off flag in its own SwipeStateProvider as the SETTING_SWIPE_ENABLE
 * row, value 1 for on and 0 for off, where other apps read it through SwipeStateReader.
 */
package com.quick.easyswipe.mutex.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SwipeStateWriter {

    public static void setSwipeServiceState(Context context, boolean on) {
        Cursor cursor = null;
        try {
            String[] projection = { SwipeStateProvider.COLUMN_STATE_SETTING, SwipeStateProvider.COLUMN_STATE_VALUE, };
            cursor = context.getContentResolver().query(SwipeStateProvider.contentUri(), projection, null, null, null);
            String selectionClause = SwipeStateProvider.COLUMN_STATE_SETTING + " = ?";
            String[] selectionArgs = { "SETTING_SWIPE_ENABLE" };

            ContentValues row = new ContentValues();
            row.put(SwipeStateProvider.COLUMN_STATE_SETTING, "SETTING_SWIPE_ENABLE");
            row.put(SwipeStateProvider.COLUMN_STATE_VALUE, on ? 1 : 0);

            // An empty table gets an insert and a non-empty one an update, since the primary key
            // rejects a second insert; a null cursor writes nothing and any exception is dropped.
            if (cursor != null) {
                if (0 == cursor.getCount()) {
                    context.getContentResolver().insert(SwipeStateProvider.contentUri(), row);
                } else {
                    context.getContentResolver().update(SwipeStateProvider.contentUri(), row, selectionClause, selectionArgs);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
