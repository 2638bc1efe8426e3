/*
 * Holds the single product code read from a device QR code.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 设备二维码内容（a：产品码）
 */
public class QrCodeModel implements Serializable {
    private int a;

    public int getA() {
        return a;
    }

}
