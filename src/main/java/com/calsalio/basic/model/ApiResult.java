/*
 * Generic envelope for a server reply, parameterized by the data type.
 */
package com.calsalio.basic.model;

import java.io.Serializable;

/**
 * 服务器返回的外层结构：code为0时成功，data为数据，msg为提示
 */
public class ApiResult<T> implements Serializable {
    /**
     * Defaults to -1 so a reply with no code field is not OK; Gson runs this initializer through
     * the implicit no-arg constructor.
     */
    private int code = -1;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isOk() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
