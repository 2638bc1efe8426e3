/*
 * Holder for the decoded QR JSON; no constructor or setter fills it, so fields stay 0 and null
 * unless set reflectively.
 */
package com.calsalio.bind.logic.sdk.qr.bean;

import java.io.Serializable;

/**
 * 二维码param里的JSON：a 产品Id，m 设备MAC，i 设备IMEI
 */
public class QrCodeBean implements Serializable {

    private int a;
    private String m;
    private String i;

    public int getA() {
        return a;
    }

    public String getM() {
        return m;
    }

    public String getI() {
        return i;
    }
}
