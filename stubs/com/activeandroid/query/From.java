// Stand-in for the ActiveAndroid ORM (not served by a registry): table, WHERE and ORDER BY of a
// Select or Delete; values of the WHERE go as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private final List<String> mArgs = new ArrayList<>();
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** A further where is joined to the earlier ones with AND. */
    public From where(String clause, Object... args) {
        mWhere = mWhere == null ? "(" + clause + ")" : mWhere + " AND (" + clause + ")";
        for (Object arg : args) {
            if (arg instanceof Model) {
                arg = ((Model) arg).getId();
            } else if (arg instanceof Boolean) {
                arg = (Boolean) arg ? 1 : 0;
            }
            mArgs.add(arg == null ? null : arg.toString());
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** Rows of a Select; a Delete deletes its rows and gives an empty list. */
    public <T extends Model> List<T> execute() {
        return run(null);
    }

    /** First row of a Select, or null. */
    public <T extends Model> T executeSingle() {
        List<T> rows = run("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> run(String limit) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = "\"" + TableInfo.get(mType).getTableName() + "\"";
        String[] args = mArgs.toArray(new String[0]);
        List<T> rows = new ArrayList<>();
        if (mDelete) {
            db.delete(table, mWhere, args);
            return rows;
        }
        Cursor cursor = db.query(table, null, mWhere, args, null, null, mOrderBy, limit);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) TableInfo.newModel(mType, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
