// Stand-in for the ActiveAndroid ORM (not served by a registry): SET and WHERE of an Update.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public final class Set {
    private final Class<? extends Model> mType;
    private final String mSet;
    private String mWhere;

    Set(Class<? extends Model> type, String set) {
        mType = type;
        mSet = set;
    }

    public Set where(String where) {
        mWhere = where;
        return this;
    }

    public void execute() {
        ActiveAndroid.getDatabase().execSQL("UPDATE \"" + TableInfo.get(mType).getTableName() + "\" SET " + mSet
                + (mWhere == null ? "" : " WHERE " + mWhere));
    }
}
