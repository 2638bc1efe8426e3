/*
 * Persists one record of share and login settings for each of three platforms (QQ, WX, Sina) in a
 * local SQLite database. A lazily created shared helper hands out database handles through getDB.
 * save and select both pick a table from the prefix of the model's simple class name, then map
 * model fields to columns and back, storing booleans as 1 or 0. save replaces a table's contents
 * with one row, and select folds every row into one model, so together they keep and return a
 * single settings object per platform. Both are static synchronized methods, so calls are
 * serialized on the class lock.
 */
package com.calsalio.share.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calsalio.share.model.config.QQShareModel;
import com.calsalio.share.model.config.SinaShareModel;
import com.calsalio.share.model.config.WXShareModel;

/**
 * Desc : 分享信息存放在此数据库，离开应用不销毁
 */

public class HetShareDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "HetShareDB.db";
    /**
     * Raising this value makes onUpgrade drop and recreate all three tables, which discards every
     * saved setting.
     */
    private static final int DB_VERSION = 2;
    private Context mContext;

    /**
     * Prefixes compared against the simple class name in save and select to choose a table; for
     * example, QQShareModel starts with QQ and so maps to TABLE_QQ.
     */
    private static final String QQ = "QQ";
    private static final String WX = "WX";
    private static final String SINA = "Sina";

    //table name
    private static final String TABLE_QQ = "QQShareModel";
    private static final String TABLE_WX = "WXShareModel";
    private static final String TABLE_SINA = "SinaSHareModel";

    /**
     * A table name is appended to this; the if exists clause lets an upgrade run even when a table
     * was never created.
     */
    private static final String DROP_TABLE = "drop table if exists ";


    public HetShareDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * 单例，维护一个SQLiteDatabase对象
     */
    private static volatile HetShareDBHelper mDBHelper;

    /**
     * Same as passing a null type, which yields a writable handle.
     */
    public static SQLiteDatabase getDB(Context context) {
        return getDB(context, null);
    }

    /**
     * Chooses between getWritableDatabase and getReadableDatabase inside getDB.
     */
    public enum DBType{
        WRITE,
        READ,
    }
    /**
     * Builds the shared helper on the first call using double-checked locking. The volatile field
     * and the second null check inside the class lock ensure that only one helper is constructed
     * even when threads race. Only the first caller's context is used to build it; contexts passed
     * later are not used for construction.
     */
    public static SQLiteDatabase getDB(Context context, DBType type) {
        SQLiteDatabase dataBase = null;
        if (mDBHelper == null) {
            synchronized (HetShareDBHelper.class) {
                if (mDBHelper == null) {
                    mDBHelper = new HetShareDBHelper(context);
                }
            }
        }
        // A null type is handled the same as WRITE.
        if (type == null){
            dataBase = mDBHelper.getWritableDatabase();
        }else if (type == DBType.WRITE){
            dataBase = mDBHelper.getWritableDatabase();
        }else if (type == DBType.READ){
            dataBase = mDBHelper.getReadableDatabase();
        }
        return dataBase;
    }

    /**
     * 主键统一规定成id
     */
    private static final String PRIMARY_KEY = "_Id";
    /**
     * 创建表，分享QQ微信新浪对应的3个表
     */
    private static final String CREATE_QQ_SHARE = "create table " + TABLE_QQ + " (" +
            PRIMARY_KEY + "  integer primary key autoincrement," +
            "qqOrderId text," +
            "qqZoneOrderId text," +
            "doShare integer," +
            "doQQLogin integer," +
            "qqLoginId text," +
            "doQQZoneShare integer)";

    private static final String CREATE_WX_SHARE = "create table " + TABLE_WX + " (" +
            PRIMARY_KEY + "  integer primary key autoincrement," +
            "wxOrderId text," +
            "momentsOrderId text," +
            "doShare integer," +
            "doWXLogin integer," +
            "wxLoginId text," +
            "doMomentsShare integer)";

    private static final String CREATE_SINA_SHARE = "create table " + TABLE_SINA + " (" +
            PRIMARY_KEY + "  integer primary key autoincrement," +
            "shareId text," +
            "doSinaLogin integer," +
            "sinaLoginId text," +
            "doShare integer)";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables are created in one transaction, so after onCreate either all of them
        // exist or none do.
        db.beginTransaction();
        try {
            db.execSQL(CREATE_QQ_SHARE);
            db.execSQL(CREATE_WX_SHARE);
            db.execSQL(CREATE_SINA_SHARE);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped in their own transaction, and then onCreate opens a second one to
        // rebuild the schema empty.
        if (newVersion > oldVersion) {
            db.beginTransaction();
            try {
                db.execSQL(DROP_TABLE + TABLE_QQ);
                db.execSQL(DROP_TABLE + TABLE_WX);
                db.execSQL(DROP_TABLE + TABLE_SINA);
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
            onCreate(db);
        }
    }

    /**
     * 同步更新分享信息表，data可选类型QQShareModel，WXShareModel，SinaShareModel
     */
    public synchronized static <T> void save(@NonNull Context context, T data) {
        // Null data is rejected before any database is opened.
        if (data == null) {
            throw new NullPointerException("the class model cannot be null");
        }
        SQLiteDatabase db = null;
        try {
            db = getDB(context,DBType.WRITE);
            db.beginTransaction();
            ContentValues values;
            // Only the simple name is checked, and only by prefix. A type matching none of the
            // three prefixes falls through every branch, so the transaction commits with no
            // change.
            String className = data.getClass().getSimpleName();//"QQShareModel";
            if (className.startsWith(QQ)) {
                QQShareModel model = (QQShareModel) data;
                // Deleting all rows before the insert keeps at most one row per table. Because the
                // insert always uses _Id 0, saving twice still leaves a single row with _Id 0.
                db.delete(TABLE_QQ, null, null);
                values = new ContentValues();
                values.put("qqOrderId", model.getQqOrderId());
                values.put("qqZoneOrderId", model.getQqZoneOrderId());
                // Booleans are stored as 1 or 0, and select converts them back by testing == 1.
                values.put("doShare", model.isDoShare() ? 1 : 0);
                values.put("doQQZoneShare", model.isDoQQZoneShare() ? 1 : 0);
                values.put("doQQLogin", model.isDoQQLogin() ? 1 : 0);
                values.put("qqLoginId", model.getQqLoginId());
                values.put(PRIMARY_KEY, 0);
                // insertOrThrow throws SQLiteException on failure, and the catch below logs it.
                // The transaction was not marked successful, so the finally block's endTransaction
                // rolls back the delete as well.
                db.insertOrThrow(TABLE_QQ, null, values);
            } else if (className.startsWith(WX)) {
                WXShareModel model = (WXShareModel) data;
                db.delete(TABLE_WX, null, null);
                values = new ContentValues();
                values.put("wxOrderId", model.getWxOrderId());
                values.put("momentsOrderId", model.getMomentsOrderId());
                values.put("doShare", model.isDoShare() ? 1 : 0);
                values.put("doMomentsShare", model.isDoMomentsShare() ? 1 : 0);
                values.put("doWXLogin", model.isDoLogin() ? 1 : 0);
                values.put("wxLoginId", model.getWxLoginId());
                values.put(PRIMARY_KEY, 0);
                db.insertOrThrow(TABLE_WX, null, values);
            } else if (className.startsWith(SINA)) {
                SinaShareModel model = (SinaShareModel) data;
                db.delete(TABLE_SINA, null, null);
                values = new ContentValues();
                values.put("shareId",model.getShareId());
                values.put("doShare", model.isDoShare() ? 1 : 0);
                values.put("doSinaLogin", model.isDoLogin() ? 1 : 0);
                values.put("sinaLoginId", model.getSinaLoginId());
                values.put(PRIMARY_KEY, 0);
                db.insertOrThrow(TABLE_SINA, null, values);
            }
            // Committing here leaves no open transaction, so the finally block ends one only when
            // an exception left it open.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLiteException e) {
            Log.e("HetShareDBHelper", e.toString());
        } finally {
            if (null != db){
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                // The handle is closed at the end of every call, whether or not it succeeded.
                db.close();
            }
        }
    }

    /**
     * 同步获取对应分享的信息model，T可选类型QQShareModel，WXShareModel，SinaShareModel
     */
    public synchronized static <T> T select(Context context, Class<T> clazz) {
        // A null class is rejected before any database is opened.
        if (clazz == null) {
            throw new NullPointerException("the class model cannot be null");
        }
        T data = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {

            db = getDB(context,DBType.READ);
            String className = clazz.getSimpleName();//"QQShareModel";
            // Uses the same prefix rule as save; a class matching no prefix leaves data null.
            if (className.startsWith(QQ)) {
                //取出所有的QQ的模型
                QQShareModel model = null;
                cursor = db.query(TABLE_QQ, new String[]{"qqOrderId",
                        "qqZoneOrderId", "doShare", "doQQZoneShare", "doQQLogin", "qqLoginId"},
                        null, null, null, null, null);
                // A new model is built even when the table is empty, so an empty table returns a
                // model that no setter has touched rather than null.
                if (cursor != null) {
                    model = new QQShareModel();
                    // Each row overwrites the model's fields, so if several rows exist the last
                    // one read wins; save normally leaves only one row.
                    while (cursor.moveToNext()) {
                        int doQQZoneShare = cursor.getInt(cursor.getColumnIndex("doQQZoneShare"));
                        int doShare = cursor.getInt(cursor.getColumnIndex("doShare"));
                        String qqOrderId = cursor.getString(cursor.getColumnIndex("qqOrderId"));
                        String qqZoneOrderId = cursor.getString(cursor.getColumnIndex("qqZoneOrderId"));
                        int doQQLogin = cursor.getInt(cursor.getColumnIndex("doQQLogin"));
                        String qqLoginId = cursor.getString(cursor.getColumnIndex("qqLoginId"));
                        // A stored 1 becomes true, and any other stored value, including 0,
                        // becomes false.
                        model.setDoQQLogin(doQQLogin == 1);
                        model.setDoQQZoneShare(doQQZoneShare == 1);
                        model.setDoShare(doShare == 1);
                        model.setQqLoginId(qqLoginId);
                        model.setQqZoneOrderId(qqZoneOrderId);
                        model.setQqOrderId(qqOrderId);
                    }
                    data = (T) model;
                }
            } else if (className.startsWith(WX)) {
                //取出所有的WX的模型
                WXShareModel model = null;
                cursor = db.query(TABLE_WX, new String[]{"wxOrderId",
                        "momentsOrderId", "doShare", "doMomentsShare", "doWXLogin", "wxLoginId"},
                        null, null, null, null, null);
                if (cursor != null) {
                    // Same mapping as the QQ branch: one fresh model, filled from every row in
                    // turn.
                    model = new WXShareModel();
                    while (cursor.moveToNext()) {
                        String wxOrderId = cursor.getString(cursor.getColumnIndex("wxOrderId"));
                        int doShare = cursor.getInt(cursor.getColumnIndex("doShare"));
                        String momentsOrderId = cursor.getString(cursor.getColumnIndex("momentsOrderId"));
                        int doMomentsShare = cursor.getInt(cursor.getColumnIndex("doMomentsShare"));
                        int doWXLogin = cursor.getInt(cursor.getColumnIndex("doWXLogin"));
                        String wxLoginId = cursor.getString(cursor.getColumnIndex("wxLoginId"));
                        model.setWxOrderId(wxOrderId);
                        model.setDoShare(doShare == 1);
                        model.setMomentsOrderId(momentsOrderId);
                        model.setDoMomentsShare(doMomentsShare == 1);
                        model.setDoLogin(doWXLogin == 1);
                        model.setWxLoginId(wxLoginId);
                    }
                    data = (T) model;
                }
            } else if (className.startsWith(SINA)) {
                //取出所有的sina的模型
                SinaShareModel model = null;
                cursor = db.query(TABLE_SINA, new String[]{"shareId",
                                "doShare", "doSinaLogin", "sinaLoginId"},
                        null, null, null, null, null);
                if (cursor != null) {
                    // Same mapping as the QQ branch: one fresh model, filled from every row in
                    // turn.
                    model = new SinaShareModel();
                    while (cursor.moveToNext()) {
                        String shareId = cursor.getString(cursor.getColumnIndex("shareId"));
                        int doShare = cursor.getInt(cursor.getColumnIndex("doShare"));
                        int doSinaLogin = cursor.getInt(cursor.getColumnIndex("doSinaLogin"));
                        String sinaLoginId = cursor.getString(cursor.getColumnIndex("sinaLoginId"));
                        model.setDoShare(doShare == 1);
                        model.setShareId(shareId);
                        model.setDoLogin(doSinaLogin == 1);
                        model.setSinaLoginId(sinaLoginId);
                    }
                    data = (T) model;
                }
            }
        } catch (SQLiteException e) {
            // The exception is logged and swallowed. Because data is assigned only after the loop
            // completes, any SQLiteException leaves it null.
            Log.d("HetShareDBHelper", e.toString());
        } finally {
            if (null != db){
                // The database handle and the cursor are both closed after every query, whether or
                // not it succeeded.
                db.close();
            }
            if (null != cursor){
                cursor.close();
            }
        }
        // Returns null when clazz matches no prefix or a SQLiteException occurred; otherwise
        // returns the filled model cast to T.
        return data;
    }

}
