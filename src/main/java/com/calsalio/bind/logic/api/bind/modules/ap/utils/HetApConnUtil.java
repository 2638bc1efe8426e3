/*
 * Binds a device over its Wi-Fi hotspot. It scans for hotspots whose SSID holds the filter keyword
 * and reports each one as a copy of the template product. connectHotspot joins the chosen hotspot
 * and polls every 5 s until connected, and a successful connection to that SSID starts a thread
 * that sends a bind frame to the gateway every 2 s. The first onDeviceFound call stops that sender
 * and starts a thread that reconnects to ssid/password and calls onComplete once the network is
 * up. The main thread, scan callbacks and both worker threads all read and write these fields.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.Utils.IpUtils;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

import java.util.List;

public class HetApConnUtil {

    /**
     * WiFiConnTool gets the application context, while the given context is kept for reading the
     * current SSID.
     */
    public HetApConnUtil(Context context) {
        this.context = context;

        wifiConnTool = new WiFiConnTool(context.getApplicationContext());

        wifiConnTool.setOnWifiScanResultsListener(new WiFiConnTool.OnWifiScanResultsListener() {

            @Override
            public void onScanResults(List<ScanResult> results, List<WifiConfiguration> datas) {
                // connectWifi reads scanResults.size(), so a scan must have delivered results
                // before any connection attempt.
                scanResults = results;
                wifiConfigs = datas;

                for (int i = results.size() - 1; i >= 0; i--) {
                    ScanResult scanResult = results.get(i);
                    if (scanResult == null || TextUtils.isEmpty(scanResult.SSID)) {
                        continue;
                    }
                    String wifiName = scanResult.SSID;
                    // The match ignores case, so keyword "het" accepts SSID "HET_00120A"; a null
                    // keyword accepts every SSID.
                    if (filterKeyword == null || wifiName.toUpperCase().contains(filterKeyword.toUpperCase())) {
                        // Nothing is reported until both the callback and the template product
                        // have been set.
                        if (callBack != null && deviceProduct != null) {
                            // Each hit gets its own clone. Type ids are zeroed before parsing, and
                            // the MAC is the BSSID without colons: "aa:bb:cc:dd:ee:ff" becomes
                            // "aabbccddeeff", which is also used as the product code.
                            DeviceProductBean product = deviceProduct.clone();
                            product.setScanResult(scanResult);
                            product.setDeviceTypeId(0);
                            product.setDeviceSubtypeId(0);
                            product.setApSsid(scanResult.SSID);
                            product.setDeviceMacAddr(scanResult.BSSID.replaceAll(":", ""));
                            product.setProductName(scanResult.SSID);
                            product.setProductCode(product.getDeviceMacAddr());
                            // Only SSIDs whose id segment parses are reported.
                            if (parseDeviceIds(product, scanResult.SSID)) {
                                callBack.onDeviceFound(product);
                            }
                        }
                    }
                }

            }

        });
        wifiConnTool.setOnWifiConnectingListener(new WiFiConnTool.OnWifiConnectintListener() {

            @Override
            public void onWifiAuth(WifiInfo wifiInfo, boolean totalWorking) {
                System.out.println("uu ########################## onWifiAuth " + wifiInfo.getSSID());
            }

            @Override
            public void onWifiConnecting(WifiInfo wifiInfo, boolean totalWorking) {
                System.out.println("uu ########################## onWifiConnecting " + wifiInfo.getSSID());
            }

            @Override
            public void onWifiSuccess(WifiInfo wifiInfo, boolean totalWorking) {
                System.out.println("uu ########################## onWifiSuccess " + (wifiInfo == null ? "" : wifiInfo.getSSID()));
                if (wifiInfo != null) {
                    checkWifiConnected();
                }
            }

            @Override
            public void onWifiConfiguration(WifiConfiguration configuration) {
                System.out.println("uu ########################## configuration " + configuration.SSID);
            }
        });
    }

    /**
     * 重置默认值
     */
    public void reset() {
        // Clearing received8200 lets the next device broadcast be handled again, and state 0 lets
        // startScan run again.
        this.received8200 = false;
        state = 0;
    }

    public void startScan() {
        // Scanning starts only before connectHotspot sets state 1, or after reset or release
        // returns it to 0.
        if (state <= 0) {
            Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu==== start scan...");
            wifiConnTool.initScan();
            wifiConnTool.setScanInterval(1000L);
            wifiConnTool.startScan();
        }
    }

    private ScanResult findScanResult(String ssid) {
        return wifiConnTool.getScanResult(ssid);
    }

    private WifiConfiguration findWifiConfiguration(String ssid) {
        return wifiConnTool.getWifiConfiguration(ssid);
    }

    public void setDeviceProduct(DeviceProductBean deviceProduct) {
        this.deviceProduct = deviceProduct;
    }

    /**
     * If a scan ever completed, the phone is reconnected to ssid before the tool is released.
     * After release wifiConnTool is null, so startScan and connectHotspot must not be called on
     * this instance again.
     */
    public void release() {
        handler.removeCallbacks(checkConnectRunnable);
        if (this.returnNetThread != null) {
            this.returnNetThread.interrupt();
            returnNetThread = null;
        }
        if (wifiConnTool != null) {
            if (scanResults != null) {
                connectWifi(ssid, password);
            }
            wifiConnTool.release();
            wifiConnTool = null;
        }
        stopCmdThread();
        received8200 = false;
        state = 0;
        System.out.println("uu ########################## release");
    }

    /**
     * Synchronized because the main thread, onDeviceFound and the return-network thread can all
     * call it.
     */
    private synchronized void stopCmdThread() {
        System.out.println("########################## interupt0100thread");
        if (cmdThread != null) {
            this.cmdThread.interrupt();
            this.cmdThread = null;
        }
    }

    public void onDeviceFound(UdpDeviceDataBean broadcastDataBean) {
        // Only the first broadcast after construction or reset is handled; later ones are ignored
        // until reset clears the flag.
        if (!this.received8200) {
            this.received8200 = true;
            if (broadcastDataBean != null && !TextUtils.isEmpty(broadcastDataBean.getDeviceMac())) {
                // The broadcast MAC overwrites the current device's MAC, replacing the
                // BSSID-derived one.
                if (ModuleManager.getInstance().getCurrentDevice() != null) {
                    ModuleManager.getInstance().getCurrentDevice().setDeviceMacAddr(broadcastDataBean.getDeviceMac());
                }
            }
            System.err.println("uu ########################## recv8200");
            stopCmdThread();
            startReturnNetThread();
        }
    }

    private void startReturnNetThread() {
        // Any return thread still running is interrupted and replaced, so only one runs at a time.
        if (this.returnNetThread != null) {
            this.returnNetThread.interrupt();
            returnNetThread = null;
        }
        if (this.returnNetThread == null) {
            this.returnNetThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Polls once a second until a callback is set and the network is
                        // available. onComplete then runs on this worker thread, not on the main
                        // thread. An interrupt ends the wait through the catch, so onComplete is
                        // not called.
                        connectWifi(ssid, password);
                        int totalToTry = 10;
                        int sumCount = 0;
                        while (callBack == null || !WiFiConnTool.isNetworkAvailable()) {
                            sumCount++;
                            // sumCount reaches 10 on the tenth pass, after nine one-second sleeps,
                            // so the first retry comes after about 9 s and each later one after 10
                            // s.
                            if (sumCount >= totalToTry) {
                                connectWifi(ssid, password);
                                sumCount = 0;
                            }
                            Thread.sleep(1000L);
                        }
                        stopCmdThread();
                        callBack.onComplete();
                        if (returnNetThread != null) {
                            returnNetThread.interrupt();
                            returnNetThread = null;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });
            returnNetThread.setName("notifyReturnNetDone");
            this.returnNetThread.start();
        }
    }

    /**
     * Reads ids from the second "_"-separated SSID segment, which must be at least 6 chars long.
     * For "X_00120A", chars 0–3 "0012" give type 18 and chars 4–5 "0A" give subtype 10. Any
     * non-hex text returns false.
     */
    private boolean parseDeviceIds(DeviceProductBean product, String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            // Only segment 1 is read and anything past its sixth char is ignored, so
            // "A_00120AFF_B" still gives type 18 and subtype 10.
            String[] strs = ssid.split("_");
            if (strs != null && strs.length > 1) {
                String deviceTypesStr = strs[1];
                if (deviceTypesStr.length() >= 6) {
                    String deviceTypeId = deviceTypesStr.substring(0, 4);
                    String deviceSubTypeId = deviceTypesStr.substring(4, 6);
                    try {
                        // Both values are parsed before either setter runs, so a bad subtype
                        // leaves both ids at the zeros set by the caller.
                        int deviceTypeIndex = Integer.parseInt(deviceTypeId, 16);
                        int deviceTypeSubIndex = Integer.parseInt(deviceSubTypeId, 16);
                        product.setDeviceTypeId(deviceTypeIndex);
                        product.setDeviceSubtypeId(deviceTypeSubIndex);
                        return true;
                    } catch (Exception e) {
                    }
                }
            }
        }
        return false;
    }

    private void reconnectRouter() {

        // Only a mask is logged, never the password itself.
        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu ======切换回路由器 " + this.ssid + " "
                + (TextUtils.isEmpty(this.password) ? "" : "******"));
        tryConnectWifi(this.ssid, password);
    }

    public void connectHotspot(String ssid, String password) {
        // Scanning stops first so scan results are not refreshed while joining. The 5 s check then
        // keeps retrying until the phone is on the target hotspot.
        wifiConnTool.stopScan();
        this.targetSsid = ssid;
        this.targetPassword = password;
        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu ======开始连接设备热点 " + ssid);
        tryConnectWifi(this.targetSsid, this.targetPassword);
        this.state = 1;
        handler.postDelayed(checkConnectRunnable, 5000);
    }

    /**
     * 尝试连接wifi
     */
    public void tryConnectWifi(String ssid, String password) {
        // An empty SSID is ignored silently.
        if (!TextUtils.isEmpty(ssid)) {
            connectWifi(ssid, password);
        }
    }

    /**
     * 检测是否已经连接目标wifi,已连接则开始发送0100
     */
    private boolean checkWifiConnected() {
        String currentSsid = WifiUtils.getCurrentSsid(context);
        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu====== checkWiFiConnectState 当前连接WiFi:" + currentSsid + " 目标WIFI:" + targetSsid);
        // The SSIDs are compared ignoring case. The periodic check is cancelled before the sender
        // starts, so the two do not overlap.
        if (!TextUtils.isEmpty(targetSsid) && !TextUtils.isEmpty(currentSsid) && targetSsid.equalsIgnoreCase(currentSsid)) {
            Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu ======成功连接热点 " + targetSsid + " 当前连接WiFi:" + currentSsid);
            handler.removeCallbacks(checkConnectRunnable);
            startCmdThread();
            return true;
        }
        return false;
    }

    /**
     * 连接网络,当前已连接该ssid时直接返回true
     */
    private boolean connectWifi(String ssid, String password) {
        String currentSsidGeted = WifiUtils.getCurrentSsid(context);
        // A connection is attempted unless the phone is already on this SSID, ignoring case. A
        // null SSID on either side also leads to an attempt, and the tool's result is returned.
        if (ssid == null || currentSsidGeted == null || !currentSsidGeted.equalsIgnoreCase(ssid)) {
            Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu ====connectWiFi 当前WIFI信息" + ",SSID:" + ssid + " PASS:" + (TextUtils.isEmpty(password) ? "" : "******") + " size:" + scanResults.size());
            return wifiConnTool.connectWifi(scanResults, ssid, password);
        } else {
            return true;
        }
    }

    private void startCmdThread() {
        // The old sender is stopped first so only one runs, and state 2 keeps startScan from
        // running.
        stopCmdThread();
        state = 2;
        // The frame is built once from command, ssid and password, so setter calls made later do
        // not change a running sender.
        final byte[] frame = Utils.buildBindFrameForSsid(command, ssid, password);
        this.cmdThread = new Thread(new Runnable() {
            public void run() {
                try {
                    String ip = getGatewayIp();
                    // Runs until interrupted. While no gateway IP can be derived it retries the
                    // lookup every 2 s without sending. An interrupt during the sleep exits
                    // through the catch.
                    while (true) {
                        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu do8100Command######## ip " + ip);
                        if (!TextUtils.isEmpty(ip)) {
                            ModuleManager.getInstance().sendRawData(ip, frame);
                        } else {
                            ip = getGatewayIp();
                        }
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    System.out.println("uu ########################## do8100Command.InterruptedException " + (e == null ? "" : e.getMessage()));
                }

            }
        });
        cmdThread.setName("do0100Command");
        this.cmdThread.start();
    }

    /**
     * 由本机ip推算网关地址(x.x.x.1)
     */
    private String getGatewayIp() {
        String ip = null;
        try {
            String localIp = IpUtils.getLocalIp();
            if (!TextUtils.isEmpty(localIp)) {
                String[] ips = localIp.split("\\.");
                ip = ips[0] + "." + ips[1] + "." + ips[2] + "." + (1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }


    /**
     * ssid and password name the network to return to: they go into the bind frame and are
     * reconnected to after the device answers.
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    private List<ScanResult> scanResults;
    private List<WifiConfiguration> wifiConfigs;

    private Context context;


    private WiFiConnTool wifiConnTool;

    private ApCallBack<DeviceProductBean> callBack;

    private DeviceProductBean deviceProduct;

    private String filterKeyword = null;

    private int state = 0;//0未初始化,1为正在连接设备热点,2为发送0100

    private String targetSsid, targetPassword;
    private String ssid, password;

    private Thread cmdThread = null;

    private Thread returnNetThread = null;

    /**
     * Set by the first onDeviceFound call and cleared by reset or release.
     */
    private boolean received8200 = false;

    public void setCallBack(ApCallBack<DeviceProductBean> callBack) {
        this.callBack = callBack;
    }


    public void setFilterKeyword(String filterKeyword) {
        this.filterKeyword = filterKeyword;
    }

    /**
     * Tied to the main looper, so the connection checks run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * While both SSIDs are known and differ, it retries the connection and reschedules itself
     * every 5 s. If either SSID is empty it only reschedules. On a match it stops without starting
     * the sender, which is left to onWifiSuccess.
     */
    private Runnable checkConnectRunnable = new Runnable() {

        @Override
        public void run() {
            String currentSsid = WifiUtils.getCurrentSsid(context);
            Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu====== checkWiFiConnectState 当前连接WiFi:" + currentSsid + " 目标WIFI:" + targetSsid);
            if (!TextUtils.isEmpty(targetSsid) && !TextUtils.isEmpty(currentSsid)) {
                if (!targetSsid.equalsIgnoreCase(currentSsid)) {
                    tryConnectWifi(targetSsid, targetPassword);
                }else{
                    handler.removeCallbacks(checkConnectRunnable);
                    return;
                }
            }
            handler.postDelayed(checkConnectRunnable, 5000);
        }
    };


    /**
     * Passed to the bind frame builder when the sender starts; null unless setCommand was called.
     */
    private String command = null;

    public void setCommand(String command) {
        this.command = command;
    }
}
