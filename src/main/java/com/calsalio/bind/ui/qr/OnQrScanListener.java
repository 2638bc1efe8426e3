/*
 * Callback that receives the raw text of a scanned code.
 */
package com.calsalio.bind.ui.qr;

import java.io.Serializable;

/**
 * 绑定二维码扫描返回结果监听接口
 */

public interface OnQrScanListener extends Serializable {

    void onQrResult(String json);

}
