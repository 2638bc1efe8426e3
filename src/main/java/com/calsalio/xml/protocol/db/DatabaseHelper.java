/*
 * Keeps one SQLiteOpenHelper and one writable SQLiteDatabase for the whole process, each created
 * lazily under a shared lock. Callers go through getDatabase. On first use it opens the database,
 * and after that it returns the cached handle, waiting while another thread holds its lock. The
 * schema is a single protocolxml table, rebuilt from scratch on any version increase.
 */
package com.calsalio.xml.protocol.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {


    private static DatabaseHelper instance;
    private static Context context;
    private static Object lock = new Object();//创建锁
    private static SQLiteDatabase database;


    private DatabaseHelper(Context context) {
        //名字 版本号
        super(context, "protocol.db", null, 10);
        this.context = context;
    }


    /**
     * The context from the first call is the one the helper keeps; once instance is set, later
     * contexts are ignored.
     */
    private static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取数据库
     *
     * @param context
     * @return
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (database != null) {
            // Polls every 10 ms until no other thread holds the database lock; an interrupt is
            // swallowed and polling continues.
            while (database.isDbLockedByOtherThreads()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {

                }
            }
        } else {
            synchronized (lock) {
                if (database == null) {
                    database = getInstance(context).getWritableDatabase();
                }
            }
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE protocolxml (_id INTEGER PRIMARY KEY AUTOINCREMENT, productId INTEGER, protocolDate TEXT, protocolId TEXT, base64data TEXT, update_time TEXT);");

    }

    /**
     * 升级数据库
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            // An upgrade discards every stored row: going from version 9 to 10 drops protocolxml,
            // and onCreate makes it again, empty.
            db.execSQL("DROP TABLE IF EXISTS 'protocolxml'");
            onCreate(db);
        }
    }
}
