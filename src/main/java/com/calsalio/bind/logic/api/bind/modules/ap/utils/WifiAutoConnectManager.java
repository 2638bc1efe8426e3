/*
 * Thin wrapper that builds a WifiConnector from the application's WifiManager and forwards connect
 * calls to it, so a new connect stops one still running.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 自动连接指定WiFi，连接过程交给WifiConnector
 */
public class WifiAutoConnectManager {

    private WifiConnector connector;

    public WifiAutoConnectManager(Context context) {
        connector = new WifiConnector((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
    }

    public void connect(String ssid, String password, WifiConnector.WifiCipherType type) {
        connector.connect(ssid, password, type);
    }
}
