/*
 * Callback given the SSID the phone has just connected to.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.help;

/**
 * 已连上指定WiFi
 */
public interface OnWiFiConnectListener {

    void onWiFiConnected(String currentSsid);
}
