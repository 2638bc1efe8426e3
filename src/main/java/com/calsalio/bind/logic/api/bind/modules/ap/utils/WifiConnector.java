/*
 * Connects to a WiFi network on a background thread: it switches WiFi on, polls until WiFi is
 * enabled, reuses a saved network or adds one built by createConfig, then enables it and
 * reconnects. Only one thread is kept; a new connect or a stop call interrupts the previous
 * thread, which exits at its next check.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * 在后台线程连接指定WiFi：打开WiFi，等待WiFi可用，保存网络配置并连接；stop中断未完成的连接
 */
public class WifiConnector {

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    /**
     * Upper bound on the wait for WiFi to turn on; at one poll every 100 ms that is about 100
     * checks before the thread gives up without reporting.
     */
    private static final int ENABLE_WAIT_MS = 10 * 1000;

    private WifiManager wifiManager;
    private Thread connectThread;

    public WifiConnector(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * 开始连接，返回false表示参数无效或WiFi不可用
     */
    public boolean connect(final String ssid, final String password, final WifiCipherType type) {
        // Returns true as soon as the thread starts; the result says nothing about whether the
        // connection succeeds.
        if (wifiManager == null || TextUtils.isEmpty(ssid)) {
            return false;
        }
        stop();
        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                long end = System.currentTimeMillis() + ENABLE_WAIT_MS;
                while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    if (Thread.currentThread().isInterrupted() || System.currentTimeMillis() > end) {
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // sleep clears the interrupt flag when it throws, so the thread must
                        // return here rather than loop again.
                        return;
                    }
                }
                int netId = findNetworkId(ssid);
                if (netId == -1) {
                    netId = wifiManager.addNetwork(createConfig(ssid, password, type));
                }
                // A stop that lands after the network was added still prevents enabling it, but
                // the added configuration stays saved.
                if (netId != -1 && !Thread.currentThread().isInterrupted()) {
                    wifiManager.enableNetwork(netId, true);
                    wifiManager.reconnect();
                }
            }
        });
        connectThread.start();
        return true;
    }

    public void stop() {
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
    }

    private int findNetworkId(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved SSIDs are stored in quotes, so the name is wrapped in quotes before
                // comparing.
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config.networkId;
                }
            }
        }
        return -1;
    }

    static WifiConfiguration createConfig(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // An empty password makes the network open whatever type is given; WPA and the INVALID
        // type both fall through to WPA-PSK with the quoted password.
        if (type == WifiCipherType.WIFICIPHER_NOPASS || TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WifiCipherType.WIFICIPHER_WEP) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        }
        return config;
    }
}
