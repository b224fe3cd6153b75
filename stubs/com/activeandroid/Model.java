/*
 * Stand-in for ActiveAndroid's Model, which no registry serves: a row of the table its subclass
 * names. save() inserts the row (a UNIQUE column's conflict rule applies) or, once it has an id,
 * updates it.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class Model {

    private Long mId;

    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : info.columns.entrySet()) {
                Object v = e.getValue().get(this);
                if (v == null) {
                    values.putNull(e.getKey());
                } else if (v instanceof Boolean) {
                    values.put(e.getKey(), (Boolean) v);
                } else if (v instanceof Double) {
                    values.put(e.getKey(), (Double) v);
                } else if (v instanceof Number) {
                    values.put(e.getKey(), ((Number) v).longValue());
                } else {
                    values.put(e.getKey(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = Cache.openDatabase().insert(info.getTableName(), null, values);
        } else {
            Cache.openDatabase().update(info.getTableName(), values, "Id=?", new String[]{mId.toString()});
        }
        return mId;
    }

    /** Fills this object from the cursor's current row (a row of this class's table). */
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Map.Entry<String, Field> e : Cache.getTableInfo(getClass()).columns.entrySet()) {
                int i = cursor.getColumnIndexOrThrow(e.getKey());
                Class<?> t = e.getValue().getType();
                if (cursor.isNull(i)) {
                    continue;
                } else if (t == String.class) {
                    e.getValue().set(this, cursor.getString(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    e.getValue().set(this, cursor.getInt(i) != 0);
                } else if (t == int.class || t == Integer.class) {
                    e.getValue().set(this, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    e.getValue().set(this, cursor.getLong(i));
                } else {
                    // Types other than String, boolean, int and long are read as doubles in this
                    // stub, whereas ActiveAndroid converts each type it supports, such as enums
                    // and Model references, to the field's own type.
                    e.getValue().set(this, cursor.getDouble(i));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
