/*
 * Generic outgoing packet. The constructor fixes json and callback; type and data are optional and
 * set through chained setters that return this, as in new SendPacketData<byte[]>(json,
 * cb).setType(2).setData(bytes). Until set, type stays 0 and data null.
 */
package com.calsalio.device.logic.control.bean;

import com.calsalio.device.logic.control.callback.ICtrlCallback;

/**
 * 待发送的数据包：json或数据、命令类型和结果回调
 */
public class SendPacketData<T> {
    private String json;
    private ICtrlCallback callback;
    private int type;
    private T data;

    public SendPacketData(String json, ICtrlCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    public String getJson() {
        return json;
    }

    public ICtrlCallback getCallback() {
        return callback;
    }

    public int getType() {
        return type;
    }

    public SendPacketData<T> setType(int type) {
        this.type = type;
        return this;
    }

    public T getData() {
        return data;
    }

    public SendPacketData<T> setData(T data) {
        this.data = data;
        return this;
    }
}
