/*
 * Wraps the phone's WifiManager and a WifiAdmin, both taken from the application context, to scan,
 * look up saved networks by SSID, and connect, update or remove them. Saved networks are read into
 * a cached list by loadConfiguredNetworks. Every lookup (getNetworkId, findConfiguration,
 * saveWifiInfo) searches only that cache, so it must be loaded before lookups and reloaded after
 * networks change. startScan only asks the system to scan; getScanResults returns whatever list
 * the system holds at that moment. getCurrentSsid is static and gets its own WifiManager.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机WiFi操作：扫描、已保存网络的查找/连接/删除、当前连接的SSID。网络配置的增加与连接交给WifiAdmin
 */
public class WifiUtils {

    private WifiManager wifiManager;
    private WifiAdmin wifiAdmin;
    /**
     * Cache of saved networks. It starts empty, so a lookup made before loadConfiguredNetworks
     * returns -1 instead of failing.
     */
    private List<WifiConfiguration> configuredNetworks = new ArrayList<>();

    public WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiAdmin = new WifiAdmin(context.getApplicationContext());
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public WifiAdmin getWifiAdmin() {
        return wifiAdmin;
    }

    public boolean openWifi() {
        return wifiAdmin.openWifi();
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        // A null list from the system becomes an empty list, so callers can iterate without a null
        // check.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    public void loadConfiguredNetworks() {
        List<WifiConfiguration> list = wifiAdmin.loadConfiguredNetworks();
        // A null list from WifiAdmin is replaced the same way, keeping the cache non-null for
        // findConfiguration.
        configuredNetworks = list == null ? new ArrayList<WifiConfiguration>() : list;
    }

    /**
     * @param quotedSsid 带引号的SSID，如"\"MyWiFi\""
     * @return 已保存网络的networkId，没有为-1
     */
    public int getNetworkId(String quotedSsid) {
        return findConfiguration(quotedSsid);
    }

    public int findConfiguration(String quotedSsid) {
        // The match is exact and case-sensitive against the stored SSID, which includes its
        // quotes, so passing MyWiFi without quotes never matches.
        for (WifiConfiguration config : configuredNetworks) {
            if (config.SSID != null && config.SSID.equals(quotedSsid)) {
                return config.networkId;
            }
        }
        return -1;
    }

    public void disconnectNetwork(int networkId) {
        wifiAdmin.disconnectNetwork(networkId);
    }

    public void removeNetwork(int networkId) {
        // -1 is the not-found value from findConfiguration; skipping it means a failed lookup
        // removes nothing.
        if (networkId != -1) {
            wifiManager.removeNetwork(networkId);
            wifiManager.saveConfiguration();
        }
    }

    /**
     * 把密码写入已保存的同名网络并保存
     */
    public void saveWifiInfo(String ssid, String password) {
        // Wraps the plain name in quotes to match the stored form; if the network is not in the
        // cache, nothing is written.
        int networkId = findConfiguration("\"" + ssid + "\"");
        if (networkId != -1) {
            // Builds a WPA configuration and then gives it the saved networkId, so updateNetwork
            // replaces that entry instead of adding a new one.
            WifiConfiguration config = WifiConnector.createConfig(ssid, password, WifiConnector.WifiCipherType.WIFICIPHER_WPA);
            config.networkId = networkId;
            wifiManager.updateNetwork(config);
            wifiManager.saveConfiguration();
        }
    }

    public boolean connectNetwork(int networkId) {
        // With attemptConnect set to true, enableNetwork also disables the other saved networks;
        // -1 returns false without calling the system.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }

    public int addNetwork(List<ScanResult> scanResults, String ssid, String password) {
        return scanResults == null ? -1 : wifiAdmin.addWifiConfig(scanResults, ssid, password);
    }

    public boolean connect(ScanResult scanResult) {
        return scanResult != null && wifiAdmin.connectSpecificAp(scanResult);
    }

    /**
     * 当前连接的WiFi名称（去掉引号），未连接为null
     */
    public static String getCurrentSsid(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        // The system reports UNKNOWN_SSID when there is no connection, and that case is returned
        // as null like a missing value.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        String ssid = info.getSSID();
        // Strips one pair of surrounding quotes, so "\"Home\"" becomes "Home"; a lone quote
        // character (length 1) is returned unchanged.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
