/*
 * Stand-in for ActiveAndroid's Delete, which no registry serves: new Delete().from(Type.class)
 * [.where(clause, args)].execute() deletes the matching rows.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
