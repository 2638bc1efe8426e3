/*
 * WiFiHelper built on the platform WifiManager. startScan and connect register one broadcast
 * receiver. Scan results go to the scan listener one by one, and a network state change whose
 * current SSID matches the one being connected fires the connect listener once. WifiConnector does
 * the connecting, switchToRouter reconnects to the stored router without a listener, and release
 * cancels everything and unregisters.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.help;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.calsalio.bind.logic.api.bind.modules.ap.utils.WifiConnector;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.WifiUtils;

import java.util.List;

/**
 * 用系统WifiManager实现：扫描结果和网络状态通过广播获得
 */
public class WiFiHelperImpl implements WiFiHelper {

    private Context context;
    private WifiManager wifiManager;
    private WifiConnector connector;
    private String ssid;
    private String password;
    private OnWiFiScanListener scanListener;
    private OnWiFiConnectListener connectListener;
    private String connectingSsid;
    private boolean registered;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // The listener is copied to a local so the check and the loop use the same one.
                OnWiFiScanListener listener = scanListener;
                List<ScanResult> results = wifiManager.getScanResults();
                if (listener != null && results != null) {
                    for (ScanResult result : results) {
                        listener.onWiFiFound(result);
                    }
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                String current = WifiUtils.getCurrentSsid(WiFiHelperImpl.this.context);
                OnWiFiConnectListener listener = connectListener;
                // The SSID is compared ignoring case; a change on any other network, or with no
                // connect in progress, is ignored.
                if (listener != null && connectingSsid != null && connectingSsid.equalsIgnoreCase(current)) {
                    // The listener is cleared before the call so later state changes on the same
                    // network do not report again; a listener that calls connect inside the
                    // callback keeps its new one.
                    connectListener = null;
                    listener.onWiFiConnected(current);
                }
            }
        }
    };

    public WiFiHelperImpl(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connector = new WifiConnector(wifiManager);
    }

    @Override
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void startScan(OnWiFiScanListener listener) {
        scanListener = listener;
        register();
        wifiManager.startScan();
    }

    @Override
    public void connect(String ssid, String password, OnWiFiConnectListener listener) {
        connectingSsid = ssid;
        connectListener = listener;
        register();
        // An empty password selects an open network and any other password WPA; WEP is never
        // chosen here.
        connector.connect(ssid, password, TextUtils.isEmpty(password)
                ? WifiConnector.WifiCipherType.WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA);
    }

    @Override
    public void switchToRouter() {
        if (!TextUtils.isEmpty(ssid)) {
            // A null listener means the return to the router is not reported; nothing happens when
            // no router SSID was set.
            connect(ssid, password, null);
        }
    }

    @Override
    public void cancel() {
        scanListener = null;
        connectListener = null;
        connector.stop();
    }

    @Override
    public void release() {
        cancel();
        // The flag is reset before unregistering, so a second release skips the unregister call.
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }

    private void register() {
        // Keeps scan and connect from registering the same receiver twice.
        if (!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
        }
    }
}
