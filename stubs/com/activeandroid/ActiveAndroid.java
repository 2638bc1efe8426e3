// Stand-in for the ActiveAndroid ORM (not served by a registry): a small working replacement over
// Android's SQLite with the members this project calls.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of a {@link Configuration}, makes a table for each of its model classes, and
 * runs transactions on it.
 */
public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /**
     * Opens (and creates or upgrades) the database; a second call while one is open is ignored.
     */
    public static synchronized void initialize(final Configuration configuration) {
        if (sHelper != null) {
            return;
        }
        sHelper = new SQLiteOpenHelper(configuration.getContext(), configuration.getDatabaseName(), null,
                configuration.getDatabaseVersion()) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                // Tables of model classes added since the last start are made here too.
                for (Class<? extends Model> type : configuration.getModelClasses()) {
                    db.execSQL(TableInfo.get(type).getCreateSql());
                }
            }
        };
        sHelper.getWritableDatabase();
    }

    /**
     * Closes the database; initialize may open it again.
     */
    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
