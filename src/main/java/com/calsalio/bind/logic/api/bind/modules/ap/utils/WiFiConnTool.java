/*
 * WiFi scanning and connecting on top of WifiManager and one broadcast receiver. initScan turns
 * WiFi on and registers the receiver. startScan then requests a scan on the main looper every
 * scanInterval milliseconds, and each results broadcast stores the list and, while scanning,
 * passes it with the saved networks to the scan listener. connectWifi reuses a saved network or
 * creates one from the scan results and enables it; state broadcasts are then reported as
 * authenticating, connecting or connected. release stops scanning, drops the listeners and
 * unregisters.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 周期扫描WiFi并上报扫描结果；连接指定WiFi并上报连接过程（认证、连接中、成功）
 */
public class WiFiConnTool {

    public interface OnWifiScanResultsListener {
        void onScanResults(List<ScanResult> results, List<WifiConfiguration> datas);
    }

    /**
     * Each call passes the current WifiInfo and whether a connectWifi call is still waiting for
     * CONNECTED; onWifiConfiguration receives the network about to be enabled.
     */
    public interface OnWifiConnectintListener {
        void onWifiAuth(WifiInfo wifiInfo, boolean totalWorking);

        void onWifiConnecting(WifiInfo wifiInfo, boolean totalWorking);

        void onWifiSuccess(WifiInfo wifiInfo, boolean totalWorking);

        void onWifiConfiguration(WifiConfiguration configuration);
    }

    /**
     * Set by every constructor call so the static isNetworkAvailable can reach a context; before
     * any instance exists, that method returns false.
     */
    private static Context appContext;

    private Context context;
    private WifiManager wifiManager;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Defaults to 3000 ms between scan requests; setScanInterval takes effect from the next tick.
     */
    private long scanInterval = 3000L;
    private boolean scanning;
    private boolean registered;
    private boolean connecting;
    private List<ScanResult> scanResults = new ArrayList<>();
    private OnWifiScanResultsListener scanResultsListener;
    private OnWifiConnectintListener connectingListener;

    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reschedules itself only while scanning is set, so stopScan ends the
            // loop even if a tick is already queued.
            if (scanning) {
                wifiManager.startScan();
                handler.postDelayed(this, scanInterval);
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                List<ScanResult> results = wifiManager.getScanResults();
                // The latest list is kept for getScanResult even with no listener or after
                // scanning stops; a null list becomes empty.
                scanResults = results == null ? new ArrayList<ScanResult>() : results;
                List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
                if (scanning && scanResultsListener != null) {
                    scanResultsListener.onScanResults(scanResults,
                            configs == null ? new ArrayList<WifiConfiguration>() : configs);
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // With no connecting listener, state changes are dropped and connecting stays true
                // until a CONNECTED arrives while a listener is set.
                if (info == null || wifiInfo == null || connectingListener == null) {
                    return;
                }
                switch (info.getDetailedState()) {
                    case AUTHENTICATING:
                        connectingListener.onWifiAuth(wifiInfo, connecting);
                        break;
                    case CONNECTING:
                    case OBTAINING_IPADDR:
                        connectingListener.onWifiConnecting(wifiInfo, connecting);
                        break;
                    case CONNECTED:
                        connectingListener.onWifiSuccess(wifiInfo, connecting);
                        // The flag is cleared after the call, so the first CONNECTED after
                        // connectWifi reports totalWorking as true and later ones report false.
                        connecting = false;
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public WiFiConnTool(Context context) {
        this.context = context.getApplicationContext();
        appContext = this.context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void setOnWifiScanResultsListener(OnWifiScanResultsListener listener) {
        this.scanResultsListener = listener;
    }

    public void setOnWifiConnectingListener(OnWifiConnectintListener listener) {
        this.connectingListener = listener;
    }

    /**
     * 打开WiFi并注册扫描与网络状态广播
     */
    public void initScan() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Registers at most once per instance; release clears the flag, so initScan can register
        // again.
        if (!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
        }
    }

    public void setScanInterval(long scanInterval) {
        this.scanInterval = scanInterval;
    }

    public void startScan() {
        scanning = true;
        // Removing the pending runnable first keeps a single loop when startScan is called twice,
        // and the first scan is requested at once.
        handler.removeCallbacks(scanRunnable);
        handler.post(scanRunnable);
    }

    public void stopScan() {
        scanning = false;
        handler.removeCallbacks(scanRunnable);
    }

    public ScanResult getScanResult(String ssid) {
        for (ScanResult result : scanResults) {
            // Exact, case-sensitive match against the last stored scan list; returns null if the
            // SSID is absent or no scan has arrived yet.
            if (result.SSID != null && result.SSID.equals(ssid)) {
                return result;
            }
        }
        return null;
    }

    public WifiConfiguration getWifiConfiguration(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved networks keep the SSID in double quotes, so MyNet is compared as "MyNet"
                // with the quotes.
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * 连接扫描结果中的ssid，已保存的网络直接连接，否则按密码新建网络配置
     */
    public boolean connectWifi(List<ScanResult> results, String ssid, String password) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        WifiConfiguration config = getWifiConfiguration(ssid);
        int networkId;
        // A saved network is reused even when it is not in the scan results; an unsaved one must
        // appear in them, or the method returns false.
        if (config != null) {
            networkId = config.networkId;
        } else {
            boolean found = false;
            if (results != null) {
                for (ScanResult result : results) {
                    // The loop keeps going after a match; it only records whether any entry has
                    // this SSID.
                    found |= ssid.equals(result.SSID);
                }
            }
            if (!found) {
                return false;
            }
            config = WifiConnector.createConfig(ssid, password, TextUtils.isEmpty(password)
                    ? WifiConnector.WifiCipherType.WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA);
            // addNetwork gives -1 when the system rejects the configuration, and the method then
            // returns false without enabling anything.
            networkId = wifiManager.addNetwork(config);
            if (networkId == -1) {
                return false;
            }
            config.networkId = networkId;
        }
        if (connectingListener != null) {
            connectingListener.onWifiConfiguration(config);
        }
        // Set before enabling so the state broadcasts that follow carry totalWorking as true; the
        // method returns whatever enableNetwork reports.
        connecting = true;
        return wifiManager.enableNetwork(networkId, true);
    }

    public void release() {
        stopScan();
        scanResultsListener = null;
        connectingListener = null;
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * 手机当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable() {
        if (appContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
