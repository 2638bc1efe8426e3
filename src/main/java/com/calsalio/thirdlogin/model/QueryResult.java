/*
 * Gson model of the data in the bind query reply, read through getFirst.
 */
package com.calsalio.thirdlogin.model;

/**
 * 第三方账号关联查询结果：first 为0时是首次登录(尚未关联)
 */
public class QueryResult {
    private int first;

    public int getFirst() {
        return first;
    }
}
