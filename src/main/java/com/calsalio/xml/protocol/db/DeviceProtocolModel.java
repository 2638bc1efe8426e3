/*
 * Converts one cached protocol row to and from Android's ContentValues and Cursor. A row holds a
 * product's protocol date, first protocol id, comma-joined base64 files and save time.
 * ProtocolManager writes it after a server load and reads base64data and protocolDate back.
 */
package com.calsalio.xml.protocol.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * protocolxml 表的一行：一个产品的协议缓存
 */
public class DeviceProtocolModel implements BaseDbModel<DeviceProtocolModel> {
    /**
     * fromCursor and toContentValues use these same names; update_time is the column behind
     * updateTime.
     */
    public static final String[] COLUMNS = {"productId", "protocolDate", "protocolId", "base64data", "update_time"};

    private int productId;
    private String protocolDate;
    private String protocolId;
    private String base64data;
    private String updateTime;

    public DeviceProtocolModel(int productId, String protocolDate, String protocolId, String base64data,
                               String updateTime) {
        this.productId = productId;
        this.protocolDate = protocolDate;
        this.protocolId = protocolId;
        this.base64data = base64data;
        this.updateTime = updateTime;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
     * cursor must include all five.
     */
    public static DeviceProtocolModel fromCursor(Cursor cursor) {
        return new DeviceProtocolModel(
                cursor.getInt(cursor.getColumnIndexOrThrow("productId")),
                cursor.getString(cursor.getColumnIndexOrThrow("protocolDate")),
                cursor.getString(cursor.getColumnIndexOrThrow("protocolId")),
                cursor.getString(cursor.getColumnIndexOrThrow("base64data")),
                cursor.getString(cursor.getColumnIndexOrThrow("update_time")));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // productId is stored as an integer; the other four columns are stored as strings.
        values.put("productId", productId);
        values.put("protocolDate", protocolDate);
        values.put("protocolId", protocolId);
        values.put("base64data", base64data);
        values.put("update_time", updateTime);
        return values;
    }

    public int getProductId() {
        return productId;
    }

    public String getProtocolDate() {
        return protocolDate;
    }

    public String getBase64data() {
        return base64data;
    }
}
