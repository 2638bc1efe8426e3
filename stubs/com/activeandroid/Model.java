// Stand-in for the ActiveAndroid ORM (not served by a registry): base class of a stored row; its
// Id is the table's primary key.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.List;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /**
     * Inserts the row, or updates the row with this Id; gives the Id, -1 if the insert failed.
     */
    public final Long save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        TableInfo info = TableInfo.get(getClass());
        android.content.ContentValues values = info.toValues(this);
        if (mId != null && db.update("\"" + info.getTableName() + "\"", values, TableInfo.ID + "=?",
                new String[]{mId.toString()}) > 0) {
            return mId;
        }
        if (mId != null) {
            values.put(TableInfo.ID, mId);
        }
        mId = db.insert("\"" + info.getTableName() + "\"", null, values);
        return mId;
    }

    /**
     * Deletes the row with this Id; the model keeps its values and is inserted anew by save.
     */
    public final void delete() {
        if (mId == null) {
            return;
        }
        ActiveAndroid.getDatabase().delete("\"" + TableInfo.get(getClass()).getTableName() + "\"",
                TableInfo.ID + "=?", new String[]{mId.toString()});
        mId = null;
    }

    /**
     * Rows of type whose column foreignKey references this model.
     */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where("\"" + foreignKey + "\"=?", getId()).execute();
    }
}
