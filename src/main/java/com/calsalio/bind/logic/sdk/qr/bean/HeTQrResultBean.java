/*
 * Serializable pair of a decoded QR command code and an untyped payload. Readers switch on command
 * before casting data, since the payload's type depends on it. The no-arg constructor and setters
 * let it be filled field by field.
 */
package com.calsalio.bind.logic.sdk.qr.bean;

import java.io.Serializable;

/**
 * 二维码解析结果：command为HeTQrDecoder的TYPE_*，data为对应的产品、QrCodeBean或条码
 */
public class HeTQrResultBean implements Serializable {

    private int command;
    private Object data;

    public HeTQrResultBean() {
    }

    public HeTQrResultBean(int command, Object data) {
        this.command = command;
        this.data = data;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
