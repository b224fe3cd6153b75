/*
 * Content provider holding this app's swipe settings in a single SQLite table, one row per setting
 * name with an integer value, exposed to other apps at the authority package name plus
 * .state_provider. SwipeStateWriter stores the SETTING_SWIPE_ENABLE row here and SwipeStateReader
 * in other apps reads it. initUriMatcher has to run before delete, getType, query or update,
 * because each routes through the static uriMatcher; insert ignores the URI.
 */
package com.quick.easyswipe.mutex.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quick.easyswipe.swipe.EasySwipeApp;
import com.quick.easyswipe.swipe.common.DebugConfig;

import java.util.HashMap;

public class SwipeStateProvider extends ContentProvider {
    public static final String COLUMN_STATE_SETTING = "COLUMN_STATE_SETTING";
    /**
     * These column names form the cross-app contract read by SwipeStateReader, so both sides must
     * use the same strings.
     */
    public static final String COLUMN_STATE_VALUE = "COLUMN_STATE_VALUE";

    static final String EASY_SWIPE_TABLE = "easy_swipe_table";
    static UriMatcher uriMatcher;
    /**
     * Both easy_swipe and easy_swipe/<anything> map to BASE, so a URI with an appended row id
     * still addresses the whole table.
     */
    static final int BASE = 1;
    /**
     * Set only once a matcher is built from a non-empty authority, so a call made while the
     * context is null is retried next time.
     */
    static boolean initialized = false;

    public static Uri contentUri() {
        return Uri.parse("content://" + getAuthorities() + "/easy_swipe");
    }

    public static String getAuthorities() {
        String result = null;
        Context context = EasySwipeApp.getInstance().getGlobalContext();
        if (context != null) {
            result = context.getPackageName() + ".state_provider";
        }
        return result;
    }

    public static void initUriMatcher() {
        if (initialized) {
            return;
        }
        String providerName = getAuthorities();
        if (!TextUtils.isEmpty(providerName)) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(providerName, "easy_swipe", BASE);
            uriMatcher.addURI(providerName, "easy_swipe/*", BASE);

            initialized = true;
        }
    }

    private static HashMap<String, String> projectionMap;

    private SQLiteDatabase database;
    private static final String DATABASE_NAME = "easy_swipe_db";
    private static final int DATABASE_VERSION = 1;
    /**
     * The setting name is the primary key, so inserting an existing name fails; that is why
     * SwipeStateWriter updates once rows exist.
     */
    private static final String CREATE_TABLE = " CREATE TABLE easy_swipe_table (" + COLUMN_STATE_SETTING + " TEXT PRIMARY KEY, " + COLUMN_STATE_VALUE
            + " INTEGER);";

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;

        switch (uriMatcher.match(uri)) {
        case BASE:
            // Only a selection ending in a ? placeholder is run; any other deletes nothing, yet 0
            // is returned and observers are still notified.
            if (selection.endsWith(" = ?")) {
                count = database.delete(EASY_SWIPE_TABLE, selection, selectionArgs);
            } else {
                if (DebugConfig.DEBUG) {
                    Log.v("easy-swipe", "SwipeStateProvider.delete: selection not ends with = ?, delete nothing");
                }
            }
            if (DebugConfig.DEBUG) {
                Log.v("easy-swipe", "SwipeStateProvider.delete: count = " + count);
            }
            getContext().getContentResolver().notifyChange(uri, null);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {

        case BASE:
            // Get all records
            return "vnd.android.cursor.dir/easy_swipe";

        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Log.i("content", "insert : " + values.toString());
        // SQLite returns -1 on failure, for example a duplicate setting name, and real row ids
        // start at 1, so only positive ids count as success.
        long row = database.insert(EASY_SWIPE_TABLE, "", values);

        // If record is added successfully
        if (row > 0) {
            // The new URI is built from contentUri(), not from the incoming uri.
            Uri newUri = ContentUris.withAppendedId(contentUri(), row);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }

        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // DatabaseHelper runs CREATE_TABLE the first time the database is opened, which
        // getWritableDatabase below triggers.
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        /*
         * Create a write able database which will trigger its creation if it
         * doesn't already exist.
         */

        database = dbHelper.getWritableDatabase();
        return (database != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Strict mode has the builder check the caller's selection on its own before merging it
        // into the SQL.
        qb.setStrict(true);

        qb.setTables(EASY_SWIPE_TABLE);

        switch (uriMatcher.match(uri)) {
        case BASE:
            // Get all records
            qb.setProjectionMap(projectionMap);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (sortOrder == null || sortOrder == "") {
            /*
             * By default sort on setting name
             */
            sortOrder = COLUMN_STATE_SETTING;
        }
        // A failed query is only logged and returns null; SwipeStateReader treats that as off and
        // SwipeStateWriter writes nothing.
        Cursor cursor = null;
        try {
            cursor = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
            /*
             * register to watch a content URI for changes
             */
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                Log.v("easy-swipe", "SwipeStateProvider.query: " + e.getMessage());
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        // Every error here, an unknown URI included, is swallowed and reported as 0 rows, unlike
        // delete, which lets IllegalArgumentException escape.
        try {

            switch (uriMatcher.match(uri)) {
            case BASE:
                // Same rule as delete: only a selection ending in a ? placeholder is applied.
                if (selection.endsWith(" = ?")) {
                    count = database.update(EASY_SWIPE_TABLE, values, selection, selectionArgs);
                } else {
                    if (DebugConfig.DEBUG) {
                        Log.v("easy-swipe", "SwipeStateProvider.update: not ends with = ?, update nothing");
                    }
                }
                if (DebugConfig.DEBUG) {
                    Log.v("easy-swipe", "SwipeStateProvider.update: count = " + count);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                Log.v("easy-swipe", "SwipeStateProvider.update: " + e.getMessage());
            }
        }
        return count;
    }

    /**
     * Opens easy_swipe_db at version 1; a higher version drops and recreates the table, losing the
     * stored flag until the writer inserts it again.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS easy_swipe_table");
            onCreate(db);
        }
    }
}
