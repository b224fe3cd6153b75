/*
 * Stand-in for ActiveAndroid's Select, which no registry serves: new Select().from(Type.class)
 * [.where(clause, args)].execute() reads the matching rows as objects of that type.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
