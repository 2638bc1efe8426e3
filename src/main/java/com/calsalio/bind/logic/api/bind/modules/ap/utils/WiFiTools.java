/*
 * Runs AP-mode pairing with a device. It scans for device hotspots whose SSID contains the filter
 * text and reports each one through the callback as its own DeviceProductBean. After connect()
 * joins a hotspot, it posts the home router's SSID, encryption and key to the device, then
 * switches the phone back to the router. init() must run first, and the router SSID and password
 * must be set before startScan(). The router has to show up in that scan, because the post reads
 * its scan result. connectState blocks new scans from connect() until the switch back, and the
 * main-looper handler carries the delayed post and its one-second retries until stop() clears it.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.help.OnWiFiConnectListener;
import com.calsalio.bind.logic.api.bind.modules.ap.help.OnWiFiScanListener;
import com.calsalio.bind.logic.api.bind.modules.ap.help.WiFiHelper;
import com.calsalio.bind.logic.api.bind.modules.ap.help.WiFiHelperImpl;
import com.calsalio.bind.logic.api.bind.modules.ap.http.ApiApManager;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import rx.functions.Action1;

/**
 * AP识别处理工具
 */

public class WiFiTools {
    /**
     * Created only in init(). startScan, stop, cancel, connect and the switch back to the router
     * all call it, so init() must run before any of them.
     */
    private WiFiHelper wifiHelper;

    private Context context;

    private String password;
    private String connectedSsid;
    private String ssidFilter = "LSConfigure_";
    /**
     * Router SSID from setSsid. Scan results are compared with it case-insensitively to fill
     * targetResult.
     */
    private String targetSsid;
    private List<ScanResult> scanResults = new ArrayList<>();
    private ScanResult foundResult;
    /**
     * Stays null until a scan reports the router's SSID. postRepeaterConfig sends nothing without
     * it.
     */
    private ScanResult targetResult;
    /**
     * 0 初始，1连接
     */
    private int connectState = 0;

    private static boolean isRunning = true;
    private ApCallBack<DeviceProductBean> callBack;

    private DeviceProductBean productBean;

    /**
     * Runs on the main thread. It carries the delayed repeater post from scheduleRepeaterConfig
     * and the one-second retries from onPostError. cancelPending drops both.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 请求失败后延时重试
            if (msg.what == 1111 && msg.obj != null && msg.obj instanceof Map) {
                Map map = (Map) msg.obj;
                doPost(map);
            }
            super.handleMessage(msg);
        }
    };

    public WiFiTools(Context context) {
        this.context = context;
    }

    /**
     * Resets the state so scanning is allowed again. Each call builds a new helper.
     */
    public void init() {
        connectState = 0;
        isRunning = true;
        wifiHelper = new WiFiHelperImpl(context);

    }

    public void setProductBean(DeviceProductBean productBean) {
        this.productBean = productBean;
    }

    public void stop() {
        isRunning = false;
        // Must come before release(), because cancelPending switches back to the router through
        // wifiHelper. It also drops every queued post and retry.
        cancelPending();
        wifiHelper.release();
    }

    /**
     * 开始搜索目标AP
     * Start search target AP
     */
    public void startScan() {
        if (connectState <= 0) {
            Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "==== start scan...");
            // The helper is given the values current at this moment, so setSsid and setPassword
            // must be called before startScan.
            wifiHelper.setSsid(targetSsid);
            wifiHelper.setPassword(password);
            wifiHelper.startScan(new OnWiFiScanListener() {
                @Override
                public void onWiFiFound(ScanResult scanResult) {
                    // Recorded before the name filter, so the router named by setSsid is kept
                    // even when its SSID does not contain the filter text. postRepeaterConfig
                    // reads targetResult and needs this match first.
                    if (!TextUtils.isEmpty(targetSsid) && targetSsid.equalsIgnoreCase(scanResult.SSID)) {
                        targetResult = scanResult;
                    }

                    String ssid = scanResult.SSID;
                    if (ssidFilter != null) {
                        // Case-insensitive match anywhere in the SSID. A null filter accepts every
                        // network.
                        if (!ssid.toUpperCase().contains(ssidFilter.toUpperCase())) {
                            return;
                        }
                    }

                    foundResult = scanResult;

                    if (callBack != null && productBean != null) {
                        // Each report gets a clone, so productBean stays an unchanged template. A
                        // BSSID of AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, which is used as both
                        // the MAC address and the product code.
                        DeviceProductBean bean = productBean.clone();
                        bean.setScanResult(scanResult);
                        bean.setDeviceMacAddr((scanResult.BSSID.replaceAll(":", "")));
                        bean.setProductName(scanResult.SSID);
                        bean.setProductCode(bean.getDeviceMacAddr());
                        callBack.onDeviceFound(bean);
                    }
                }
            });
        }
    }

    /**
     * Resetting connectState to 0 lets startScan run again after pairing ends or fails.
     */
    private void switchToRouter() {
        Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "======切换回路由器 " + targetSsid);
        connectState = 0;
        wifiHelper.switchToRouter();
    }

    /**
     * Unlike stop(), this leaves queued handler messages in place, so a scheduled post or retry
     * can still fire.
     */
    public void cancel() {
        isRunning = false;
        wifiHelper.cancel();
    }

    public void connect(String ssid, String password) {
        connectedSsid = ssid;

        Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "uu======开始连接设备热点 " + ssid);

        // If the phone is already on this hotspot (case-insensitive match), the join is skipped
        // and only the delayed post is scheduled.
        if (WifiUtils.getCurrentSsid(context).equalsIgnoreCase(ssid)) {
            //已经连接上了该设备热点
            scheduleRepeaterConfig(ssid);
        } else {
            wifiHelper.connect(ssid, password, new OnWiFiConnectListener() {
                @Override
                public void onWiFiConnected(String currentSsid) {
                    scheduleRepeaterConfig(ssid);
                }
            });
        }
        // Set as soon as the join starts, before it completes, so scans stop from this point on.
        connectState = 1;
    }


    /**
     * Maps a scan capabilities string to a code: WEP gives 1, WPA without WPA2 gives 2, any WPA2
     * gives 4, and null or anything else gives 0. For example, "[WPA2-PSK-CCMP][ESS]" contains WPA
     * and WPA2, so it returns 4.
     */
    public int getEncryptType(String capabilities) {
        int encryptType = 0;
        if (capabilities != null) {
            if (capabilities.toUpperCase().contains("WEP")) {
                encryptType = 1;
            } else if (capabilities.toUpperCase().contains("WPA")) {
                if (!capabilities.toUpperCase().contains("WPA2")) {
                    encryptType = 2;
                } else {
                    encryptType = 4;
                }
            } else if (capabilities.toUpperCase().contains("WPA2")) {
                encryptType = 4;
            }
        }
        return encryptType;
    }

    private void putEncryption(Map<String, String> map, String password, int encryptType) {
        // Only codes 2 and 4 with a non-empty password add the cipher, format and key entries.
        // Codes 0, 1 and all others add nothing.
        switch (encryptType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
            case 4:
                if (TextUtils.isEmpty(password)) {
                    break;
                }
                map.put("WifiRepeater_ciphersuite", "2");
                map.put("WifiRepeater_format", "0");
                map.put("WifiRepeater_key", password);
                break;
            default:
                break;
        }
    }

    private void postRepeaterConfig(String ssid) {
        // With no scan result for the router, no request is sent and the phone goes straight back
        // to the router.
        if (targetResult == null) {
            Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "======target router not scanned: " + targetSsid);
            switchToRouter();
            return;
        }
        int encryptType = getEncryptType(targetResult.capabilities);
        // A LinkedHashMap iterates in insertion order, so the entries keep the order in which they
        // are put.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("Setting_value", "4");
        map.put("WifiRepeater_WANAcceesType", "1");
        map.put("WifiRepeater_ssid", targetResult.SSID);
        // An empty password always sends 0, and putEncryption then adds no key. For a WPA2 router
        // with a password, this sends 4 plus the three key entries.
        map.put("WifiRepeater_Encryptionmethod", TextUtils.isEmpty(password) ? "0" : String.valueOf(encryptType));
        putEncryption(map, password, encryptType);
        map.put("garbage", "fuck must satisfy 100 bytes,"
                + "come on baby.hit you,beat you wahahahahah...go fake off........");
        Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "======-----开始doPost: " + map.keySet());
        doPost(map);
    }

    /**
     * Any error goes to onPostError, which requeues the same map. Retries therefore repeat every
     * second until stop() clears the handler.
     */
    private void doPost(final Map<String, String> map) {
        ApiApManager.getInstance().postLeoData(map).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                onPostSuccess(responseBody);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostError(map, throwable);
            }
        });
    }

    private void onPostSuccess(ResponseBody respBody) {
        String responseString = "";
        try {
            responseString = respBody.string();
            Logc.i("======HTTP POST 请求成功: " + responseString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached even when reading the body throws, so a successful response always switches
        // back.
        switchToRouter();
    }

    private void onPostError(Map map, Throwable throwable) {
        String errorMessage = throwable.getMessage();
        Logc.i("======-----请求返回失败,返回码:" + errorMessage);
        Message msg = Message.obtain();
        msg.obj = map;
        msg.what = 1111;
        // The 1000 ms delay and code 1111 match the check in handleMessage.
        handler.sendMessageDelayed(msg, 1000);

    }

    private void cancelPending() {
        handler.removeCallbacksAndMessages(null);
        switchToRouter();
    }

    public void setSsid(String ssid) {
        this.targetSsid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCallBack(ApCallBack<DeviceProductBean> callBack) {
        this.callBack = callBack;
    }

    public void setSsidFilter(String ssidFilter) {
        this.ssidFilter = ssidFilter;
    }

    private void scheduleRepeaterConfig(final String ssid) {
        // Waits 3000 ms on the main looper before posting. cancelPending removes the wait if
        // stop() runs first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postRepeaterConfig(ssid);
            }
        }, 3000);
    }
}
