/*
 * Reads and writes protocolxml rows keyed by productId through the shared database from
 * DatabaseHelper. Rows become DeviceProtocolModel objects through fromCursor and go back through
 * toContentValues. save looks the productId up first and then inserts or updates, so rows written
 * through it stay one per productId. update and saveInTransaction each wrap their work in a
 * transaction, and when saveInTransaction reaches update, that transaction nests inside its own.
 */
package com.calsalio.xml.protocol.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DeviceProtocolDao {


    private SQLiteDatabase database;//数据库


    /**
     * 构造
     *
     * @param context
     */
    public DeviceProtocolDao(Context context) {
        super();
        this.database = DatabaseHelper.getDatabase(context);
    }


    /**
     * 获取所有 DeviceProtocolModel
     *
     * @return
     */
    public List<DeviceProtocolModel> getAll() {

        // With no selection and no ordering, every row comes back in whatever order SQLite yields;
        // an empty table gives an empty list.
        Cursor cursor = database.query("protocolxml",
                DeviceProtocolModel.COLUMNS,
                null,
                null,
                null,
                null,
                null);

        List<DeviceProtocolModel> devices = new ArrayList<DeviceProtocolModel>();

        while (cursor.moveToNext()) {
            DeviceProtocolModel model = DeviceProtocolModel.fromCursor(cursor);
            devices.add(model);
        }

        cursor.close();

        return devices;
    }

    /**
     * 根据productId来获取model
     *
     * @param productId
     * @return
     */
    public DeviceProtocolModel getByProductId(int productId) {


        String where = "productId = ?";
        String[] params = {String.valueOf(productId)};
        DeviceProtocolModel result = null;

        Cursor cursor = database.query("protocolxml", DeviceProtocolModel.COLUMNS, where, params, null, null, null);

        // Only the first matching row is read; no match leaves result null.
        if (cursor.moveToFirst()) {
            result = DeviceProtocolModel.fromCursor(cursor);
        }

        cursor.close();

        return result;

    }


    /**
     * 保存是否成功
     *
     * @param model
     * @return
     */
    public boolean save(DeviceProtocolModel model) {
        long code = -1;


        if (getByProductId(model.getProductId()) == null) {
            code = database.insert("protocolxml", null, model.toContentValues());
        } else {

            code = update(model);

        }


        // insert returns the new row id or -1 on failure, and update returns the affected row
        // count, so either path counts as success unless it yields -1.
        return code != -1;

    }

    /**
     * 更新
     *
     * @param model
     * @return
     */
    public int update(DeviceProtocolModel model) {
        int code = -1;
        try {
            database.beginTransaction();
            String where = "productId = ?";
            String[] params = {String.valueOf(model.getProductId())};
            code = database.update("protocolxml", model.toContentValues(), where, params);
            if (code != -1) {
                database.setTransactionSuccessful();
            }
        } finally {
            // endTransaction in finally commits only if setTransactionSuccessful ran, so an
            // exception from update rolls the change back.
            database.endTransaction();
        }
        return code;
    }


    /**
     * 功能描述：用法：保存。
     *
     * @param model
     * @return 处理结果
     */
    public boolean saveInTransaction(DeviceProtocolModel model) {

        boolean success = false;
        // Running save inside this transaction commits the lookup and the insert or update
        // together; if save throws, finally still ends the transaction and it rolls back.
        try {
            database.beginTransaction();

            success = save(model);

            if (success) {
                database.setTransactionSuccessful();
            }
        } finally {
            database.endTransaction();
        }
        return success;
    }


}
