/*
 * Callback that receives WiFi scan results, one network per call.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.help;

import android.net.wifi.ScanResult;

/**
 * 扫描到WiFi热点
 */
public interface OnWiFiScanListener {

    void onWiFiFound(ScanResult scanResult);
}
