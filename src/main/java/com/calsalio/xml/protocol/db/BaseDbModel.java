/*
 * Contract for models that turn themselves into ContentValues rows for database writes.
 */
package com.calsalio.xml.protocol.db;

import android.content.ContentValues;

public interface BaseDbModel<T> {


    /**
     * 转换成table
     *
     * @return
     */
    ContentValues toContentValues();

}
