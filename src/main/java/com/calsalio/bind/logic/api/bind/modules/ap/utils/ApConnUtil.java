/*
 * Drives the phone side of a hotspot bind. A scan thread looks for access points whose SSID starts
 * with the filter and carries a hex device type and subtype matching the template product, and
 * reports each match as a cloned product through the callback. connectHotspot then stops scanning
 * and starts a connect thread that joins the hotspot, derives gateway and broadcast addresses from
 * the phone's Wi-Fi IP and sends the bind frame with the router credentials on each pass.
 * onReplyReceived stops that thread and starts a notify thread that rejoins the router and polls
 * for internet before calling onComplete. The threads share the static active flag, the scan
 * results, the target SSID and the listener, and release stops them.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.factory.UdpBindFactory;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.NetWorkConnectListener;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.Utils.IpUtils;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.utils.ByteUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Expected call order: set the router credentials, product, filter and callback, then initWifi,
 * startScan, connectHotspot, onReplyReceived when the device answers, and release at the end;
 * initWifi must come before startScan because the scan thread uses wifiUtils without a null check.
 */
public class ApConnUtil {

    /**
     * Static, so it is shared by every instance: release on any instance sets it false, which ends
     * the while(active) scan and connect loops of all instances at their next check; initWifi sets
     * it back to true.
     */
    private static boolean active = true;

    private WifiUtils wifiUtils;

    private WifiConnector wifiConnector;

    /**
     * Prefix compared ignoring case; null lets every non-empty SSID through to the device-type
     * check.
     */
    private String ssidFilter = null;

    /**
     * Clears targetSsid once a Wi-Fi connect broadcast shows the phone on it; see WifiReceiver.
     */
    private WifiReceiver wifiReceiver = new WifiReceiver();

    private boolean receiverRegistered = false;

    private Context context;

    /**
     * Hotspot SSID that isConnectedTo compares against; once WifiReceiver clears it to null,
     * isConnectedTo returns false for every SSID.
     */
    private String targetSsid;//搜索的指定的ssid;

    /**
     * Copy of the hotspot SSID that nothing clears, read by reconnectHotspot and the new-SSID
     * checks.
     */
    private String lastTargetSsid;//搜索的指定的ssid;

    /**
     * Hotspot password; empty selects the open-network path in connectWifi.
     */
    private String targetPassword;

    /* 扫瞄出的网路连接列表 */
    private List<ScanResult> scanResults = new ArrayList<>();
    /**
     * Last scan result that passed the prefix filter, written by the scan thread.
     */
    private ScanResult scanResult;

    /**
     * Thread that joins the hotspot and sends the bind frame; connectSsid, onReplyReceived,
     * release and the notify thread interrupt it, which ends it at its next sleep.
     */
    private Thread connectThread = null;

    /**
     * Template product: the scan thread clones it for each match and compares type ids with it,
     * and the connect thread passes it into the bind frame.
     */
    private DeviceProductBean deviceProduct;

    /**
     * Receives onDeviceFound from the scan thread, onMessage on the first reply and onComplete
     * when internet returns; while it is null the notify thread does not probe the internet.
     */
    private ApCallBack<DeviceProductBean> callBack;

    /**
     * getConnectListener overwrites this with the listener held by HeTBindApi, so a value from
     * setConnectListener lasts only until the next such call.
     */
    private NetWorkConnectListener connectListener;//连接监听
    /**
     * 路由器名称
     */
    private String routerSsid;
    /**
     * 路由器密码
     */
    private String routerPassword;

    //8100指令最大发送次数
    final int maxCommandCount = 60;
    // 连接WiFi的状态标识
    private int connectState = 0;

    /**
     * Second join path, alternated with connectWifi on connect-thread retries.
     */
    private WifiAutoConnectManager wifiAutoConnectManager;

    /**
     * Optional; when set, its data interactions also receive each bind frame, addressed to the
     * gateway only.
     */
    private UdpBindFactory udpBindFactory;


    /**
     * Only interrupted and cleared, by stopInterruptThread.
     */
    private Thread interruptThread = null;
    private Thread notifyThread = null;
    private Thread scanThread = null;

    /**
     * Set by the first onReplyReceived so later replies are ignored; cleared by initWifi and
     * release.
     */
    private boolean replyReceived = false;

    /**
     * Passed with the router credentials into each bind frame.
     */
    private String randomKey = null;


    /**
     * Only stores the context; the Wi-Fi helpers are created later by initWifi.
     */
    public ApConnUtil(Context context) {
        this.context = context;
    }

    /**
     * Resets reply and connect state and builds fresh Wi-Fi helpers, so calling it after release
     * starts a new bind cycle with the shared active flag true again.
     */
    public void initWifi() {
        replyReceived = false;
        connectState = 0;
        wifiUtils = new WifiUtils(context);
        wifiConnector = new WifiConnector(wifiUtils.getWifiManager());
        registerWifiReceiver(context);
        active = true;
        wifiAutoConnectManager = new WifiAutoConnectManager(context);
    }

    public void setUdpBindFactory(UdpBindFactory udpBindFactory) {
        this.udpBindFactory = udpBindFactory;
    }

    public void setConnectListener(NetWorkConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * Refreshes the field from HeTBindApi on every call; callers that then use connectListener
     * directly rely on that refresh in the same statement.
     */
    private NetWorkConnectListener getConnectListener() {
        connectListener = HeTBindApi.getInstance().getBindApi().getNetConnectListener();
        return connectListener;
    }

    /**
     * The scan thread skips every match while this is null, so nothing is reported without it.
     */
    public void setDeviceProduct(DeviceProductBean deviceProduct) {
        this.deviceProduct = deviceProduct;
    }

    /**
     * Collects connectivity, Wi-Fi state and scan-result actions into a filter and sets
     * receiverRegistered, the flag unregisterWifiReceiver checks before clearing.
     */
    private void registerWifiReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.conn.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.STATE_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.SCAN_RESULTS");

        receiverRegistered = true;
    }

    /**
     * A null context leaves receiverRegistered set.
     */
    private void unregisterWifiReceiver(Context context) {
        if (wifiReceiver != null && context != null) {
            if (receiverRegistered) {
                receiverRegistered = false;
            }
        }
    }

    /**
     * Interrupting makes the scan thread's three-second sleep throw InterruptedException, ending
     * its loop; an interrupt that lands outside the sleep stays pending and the next sleep throws
     * at once.
     */
    public void stopScan() {
        if (scanThread != null) {
            scanThread.interrupt();
            scanThread = null;
        }
        if (context != null) {
        }
    }

    /**
     * 资源回收
     */
    public void release() {
        // Cleared first so the scan and connect loops stop at their next check even if an
        // interrupt is missed.
        active = false;
        stopScan();
        unregisterWifiReceiver(context);

        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
        if (notifyThread != null) {
            notifyThread.interrupt();
            notifyThread = null;
        }
        // wifiConnector is null until initWifi has run.
        if (wifiConnector != null) {
            wifiConnector.stop();
        }
        stopInterruptThread();

        Logc.i("uu== ########################## release :" + replyReceived);

        // Cleared so the next cycle accepts a reply again, and connectState 0 lets startScan run
        // again.
        replyReceived = false;

        connectState = 0;

    }

    /**
     * Calling it a second time does nothing because the field is cleared after the interrupt.
     */
    private void stopInterruptThread() {
        System.out.println("==########################## interupt0100thread");
        if (interruptThread != null) {
            interruptThread.interrupt();
            interruptThread = null;
        }
    }

    /**
     * 收到回复
     */
    public void onReplyReceived(UdpDeviceDataBean broadcastDeviceModel) {
        // Only the first reply of a cycle is acted on; stopping the connect thread first ends the
        // resend loop, so no more bind frames go out while the phone returns to the router.
        if (!replyReceived) {

            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }
            replyReceived = true;

            if (callBack != null) {
                callBack.onMessage(null);
            }

            // The MAC reported by the device replaces the one taken from the hotspot BSSID during
            // scanning, and only when both the reply and a current device exist.
            if(broadcastDeviceModel!=null && !TextUtils.isEmpty(broadcastDeviceModel.getDeviceMac())){
                if(ModuleManager.getInstance().getCurrentDevice()!=null){
                    ModuleManager.getInstance().getCurrentDevice().setDeviceMacAddr(broadcastDeviceModel.getDeviceMac());
                }
            }

            Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ======成功收到设备8200指令 ");

            stopInterruptThread();

            // The notify thread is started before onApConnected, so listener code runs while the
            // router rejoin is already under way.
            notifyNetworkReturned();

            if (getConnectListener() != null) {
                connectListener.onApConnected(context);
            }
        }
    }

    /**
     * 判断是否新的SSID
     */
    private boolean isNewTargetSsid(boolean hasConnect, String targetWifi) {
        // True only when connected and the SSID differs, ignoring case, from lastTargetSsid;
        // targetWifi must not be null when hasConnect is true.
        return hasConnect && !targetWifi.equalsIgnoreCase(lastTargetSsid);
    }

    private boolean isValidNewSsid(boolean hasConnect, String targetWifi) {
        // Like isNewTargetSsid but also rejects the literal text "unknown ssid" in any case.
        return hasConnect && !targetWifi.equalsIgnoreCase("unknown ssid") && !targetWifi.equalsIgnoreCase(lastTargetSsid);
    }

    private boolean checkInternet() {
      return isInternetConnected();
    }

    public static boolean isInternetConnected() {
        // Any failure, including a one-second connect or read timeout, leaves result false;
        // redirects are not followed, so a 3xx answer counts as no internet and only a direct 200
        // counts as online. Within this class it is reached only from the notify thread, which it
        // can block for about two seconds.
        boolean result = false;
        HttpURLConnection urlConn  = null;
        try {
            URL url = new URL("https://www.baidu.com");
            urlConn =(HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setInstanceFollowRedirects(false);
            urlConn.setConnectTimeout(1 * 1000);
            urlConn.setReadTimeout(1 * 1000);
            urlConn.setUseCaches(false);
            urlConn.connect();
            result = urlConn.getResponseCode() == 200;
        } catch (Exception e) {
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return result;
    }

    /* 日志中隐藏密码 */
    private static String maskPassword(String password) {
        // Any non-empty password logs as six asterisks whatever its length; null and empty give an
        // empty string.
        return TextUtils.isEmpty(password) ? "" : "******";
    }


    /**
     * 连接回路由器并等待互联网恢复
     */
    private void notifyNetworkReturned() {

        // Cleared so the one-shot onApFailed can fire again during this new wait.
        if (getConnectListener() != null) {
            connectListener.setNetTimeoutTriggered(false);
        }

        // Any earlier notify thread is interrupted and dropped so only one polls at a time; since
        // the field is nulled here, the check below always creates a new thread.
        if (notifyThread != null) {
            notifyThread.interrupt();
            notifyThread = null;
        }

        // The error message is set in advance to the no-network text, so that is what
        // ModuleManager holds if binding stalls in this step.
        if (context != null) {
            String message = context.getResources().getString(R.string.bind_step_2_failed);
            ModuleManager.getInstance().setErrorMessage(message + context.getResources().getString(R.string.ap_failed_no_network));
        }
        if (notifyThread == null) {
            notifyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // connectWifi returns at once if the phone is already on the router SSID.
                        connectWifi(routerSsid, routerPassword); //连接到正常模式的路由器wifi

                        int connCout = 0;
                        int invokCount = 0;//对象为空的调用次数;

                        // Runs until the field is cleared, by this thread on success or by
                        // release; an interrupt during the one-second sleep also ends it.
                        while (notifyThread != null) {

                            boolean isConnect = false;
                            if(callBack != null){
                                isConnect = checkInternet();
                            }else{
                                isConnect = false;
                            }

                            if (callBack != null) {
                                if (isConnect) {//判断路由器是否连上;
                                    Logc.v("uu==========互联网畅通====");
                                    if (getConnectListener() != null) {
                                        Logc.w("0 uu=======网络拦截器====timeout:" + connectListener.getNetTimeoutCount() + " " + connectListener.isNetTimeoutTriggered());
                                        connectListener.onApDisconnected(context);
                                    }
                                    // Success tears down the remaining bind threads before
                                    // onComplete, so no hotspot retry can pull the phone off the
                                    // router afterwards.
                                    stopInterruptThread();
                                    if (connectThread != null) {
                                        if (getConnectListener() != null) {
                                        }
                                        connectThread.interrupt();
                                        connectThread = null;
                                    }
                                    callBack.onComplete();
                                    // The thread clears its own field and interrupts itself; the
                                    // interrupt only sets its flag and the return ends it.
                                    if (notifyThread != null) {
                                        notifyThread.interrupt();
                                        notifyThread = null;
                                    }
                                    return;
                                } else { //判断路由器是否连上;
                                    // connCout counts failed probes and is never reset here; with
                                    // getNetTimeoutCount 5, onApFailed fires on the sixth failure
                                    // and only once, because the triggered flag is then set, while
                                    // probing continues.
                                    connCout++;
                                    Logc.w("uu=======互联网已断开====connCout:" + connCout + " " + getConnectListener());
                                    if (getConnectListener() != null) {
                                        Logc.w("uu=======互联网已断开====timeout:" + connectListener.getNetTimeoutCount() + " " + connectListener.isNetTimeoutTriggered());
                                        if (connCout > connectListener.getNetTimeoutCount()) {
                                            if (!connectListener.isNetTimeoutTriggered()) {
                                                connectListener.onApFailed(context);
                                                connectListener.setNetTimeoutTriggered(true);
                                            }
                                        }
                                    }
                                }

                            } else {
                                // Without a callback the internet is not probed; every tenth pass,
                                // about ten seconds apart, the router join is requested again.
                                invokCount++;
                                if (invokCount >= 10) {//视状态强制重连;
                                    connectWifi(routerSsid, routerPassword); //连接到正常模式的路由器wifi
                                    invokCount = 0;
                                }
                            }
                            Thread.sleep(1000l);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            notifyThread.setName("notifyReturnNetDone");
            notifyThread.start();
        }
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        // Does nothing once connectHotspot has set connectState to 1, until release or initWifi
        // resets it.
        if (connectState <= 0) {
            Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu==== start scan...");
            if (scanThread != null) {
                scanThread.interrupt();
                scanThread = null;
            }

            // The no-device text is staged in advance as the error message for this step.
            if (context != null) {
                String message = context.getResources().getString(R.string.bind_step_1_failed);
                ModuleManager.getInstance().setErrorMessage(message + context.getResources().getString(R.string.ap_failed_no_lis));
            }

            scanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each pass turns Wi-Fi on, requests a scan, waits three seconds and reads
                        // the results, so a device still in view is reported again on every pass.
                        while (active) {

                            wifiUtils.openWifi();
                            wifiUtils.startScan();
                            Thread.sleep(3000);
                            scanResults = wifiUtils.getScanResults();
                            wifiUtils.loadConfiguredNetworks();
                            if (scanResults != null) {
                                // Walks the list from the end, so the scanResult field ends up
                                // holding the earliest matching entry in the list.
                                for (int i = scanResults.size() - 1; i >= 0; i--) {

                                    ScanResult scanResult = scanResults.get(i);
                                    if (scanResult != null && !TextUtils.isEmpty(scanResult.SSID)) {

                                        String scanResultSsid = scanResult.SSID;

                                        // Case-insensitive prefix test: filter "dev" matches
                                        // "DEV_00A103".
                                        if (ssidFilter == null || scanResultSsid.toUpperCase().startsWith(ssidFilter.toUpperCase())) {
                                            ApConnUtil.this.scanResult = scanResult;
                                            if (callBack != null) {
                                                if (deviceProduct != null) {
                                                    // Each match gets its own clone with type ids
                                                    // zeroed, the SSID as name and AP SSID, and the
                                                    // BSSID without colons as both MAC and product code,
                                                    // so aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
                                                    DeviceProductBean deviceProductBean = deviceProduct.clone();
                                                    deviceProductBean.setScanResult(scanResult);

                                                    deviceProductBean.setDeviceTypeId(0);
                                                    deviceProductBean.setDeviceSubtypeId(0);
                                                    deviceProductBean.setApSsid(scanResult.SSID);
                                                    deviceProductBean.setDeviceMacAddr(scanResult.BSSID.replaceAll(":", ""));
                                                    deviceProductBean.setProductName(scanResult.SSID);
                                                    deviceProductBean.setProductCode(deviceProductBean.getDeviceMacAddr());

                                                    // Reported only when the SSID carries a parsable
                                                    // type equal to the template's type and subtype.
                                                    if (parseDeviceType(deviceProductBean, scanResult.SSID)) {
                                                        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu====扫描到设备 filter:" + ssidFilter + " scanResult.SSID:" + scanResult.SSID);
                                                        //设备类型对比
                                                        if (isSameDeviceType(deviceProduct, deviceProductBean)) {
                                                            callBack.onDeviceFound(deviceProductBean);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu==== 扫描线程停止");
                    }
                }
            });
            // uniqueId gives each scan thread a distinct name.
            scanThread.setName("scanThread-" + ByteUtils.uniqueId());
            scanThread.start();
        }
    }

    /**
     * Both must be non-null and match on both type and subtype id.
     */
    private boolean isSameDeviceType(DeviceProductBean deviceProduct, DeviceProductBean deviceProductBean) {
        return deviceProduct != null && deviceProductBean != null
                && deviceProduct.getDeviceTypeId() == deviceProductBean.getDeviceTypeId()
                && deviceProduct.getDeviceSubtypeId() == deviceProductBean.getDeviceSubtypeId();
    }

    /**
     * Takes the text between the first and second underscore, needs at least six characters, and
     * reads the first four as hexadecimal type and the next two as hexadecimal subtype. For
     * "Dev_00A103xyz" the part is "00A103xyz", type 0x00A1 = 161 and subtype 0x03 = 3. No
     * underscore, a short part or non-hex digits return false and leave the bean's ids unchanged.
     */
    private boolean parseDeviceType(DeviceProductBean deviceProductBean, String ssid) {
        boolean result = false;

        if (!TextUtils.isEmpty(ssid)) {
            String[] ssidSplit = ssid.split("_");
            if (ssidSplit != null && ssidSplit.length > 1) {
                String ssidType = ssidSplit[1];

                if (ssidType.length() >= 6) {
                    String ssidFilterType = ssidType.substring(0, 4);
                    String ssidFilterSubType = ssidType.substring(4, 6);

                    try {
                        int deviceType = Integer.parseInt(ssidFilterType, 16);
                        int deviceSubType = Integer.parseInt(ssidFilterSubType, 16);

                        deviceProductBean.setDeviceTypeId(deviceType);
                        deviceProductBean.setDeviceSubtypeId(deviceSubType);
                        result = true;
                    } catch (Exception e) {
                        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu==== parseDeviceType:" + ssid + " exception:" + e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * On a Wi-Fi STATE_CHANGE broadcast reporting CONNECTED, compares the current SSID with
     * targetSsid ignoring case; on a match it clears targetSsid, so this fires once per target.
     */
    public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("android.net.wifi.STATE_CHANGE")) {
                NetworkInfo info = intent.getParcelableExtra("networkInfo");
                NetworkInfo.State state = info.getState();
                if (state.equals(NetworkInfo.State.CONNECTED)) {
                    String currentSSID = WifiUtils.getCurrentSsid(ApConnUtil.this.context);
                    IpUtils.getWifiIpAddress(ApConnUtil.this.context);
                    Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu======当前连接WiFi:" + currentSSID + " 目标WIFI:" + targetSsid);
                    if (!TextUtils.isEmpty(targetSsid) && !TextUtils.isEmpty(currentSSID) && targetSsid.equalsIgnoreCase(currentSSID)) {
                        final String wifiName = targetSsid;
                        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ======成功连接热点 " + targetSsid);
                        targetSsid = null;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 3000);
                    }
                }
            }
        }
    }

    /**
     * Points the same connect thread at the router credentials, with the password masked in the
     * log.
     */
    private void switchRouter() {
        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ======切换回路由器 " + routerSsid + " " + maskPassword(routerPassword));
        connectSsid(routerSsid, routerPassword);
    }

    /**
     * Stops the scan thread, records the hotspot in both targetSsid and lastTargetSsid, starts the
     * connect thread and then sets connectState to 1, which blocks later startScan calls.
     */
    public void connectHotspot(String targetSsid, String targetPassword) {
        if (scanThread != null) {
            scanThread.interrupt();
            scanThread = null;
        }

        this.targetSsid = targetSsid;
        this.lastTargetSsid = targetSsid;
        this.targetPassword = targetPassword;

        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ======开始连接设备热点 " + targetSsid);
        connectSsid(targetSsid, targetPassword);
        connectState = 1;
    }

    /**
     * Uses lastTargetSsid because targetSsid may already have been cleared by WifiReceiver.
     */
    private void reconnectHotspot() {
        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ======开始连接设备热点 " + lastTargetSsid + " " + maskPassword(targetPassword));
        connectSsid(lastTargetSsid, targetPassword);
    }

    /**
     * An empty ssid does nothing; otherwise any running connect thread is interrupted and
     * replaced, so only the latest target is pursued.
     */
    public void connectSsid(final String ssid, final String passWord) {
        if (!TextUtils.isEmpty(ssid)) {
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }

            Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ############## connect ssid " + ssid + " password " + maskPassword(passWord));

            if (context != null) {
                String message = context.getResources().getString(R.string.bind_step_1_failed);
                ModuleManager.getInstance().setErrorMessage(message + context.getResources().getString(R.string.ap_failed_no_repy));
            }

            connectThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Refreshes connectListener so the loop below reads the current one from
                    // HeTBindApi.
                    getConnectListener();
                    try {
                        int connApCount = 0;
                        connectWifi(ssid, passWord);
                        // Gives the first join three seconds before the first check.
                        Thread.sleep(3000);
                        String currentSsid = WifiUtils.getCurrentSsid(AppDelegate.getAppContext());
                        boolean hasConnect = isConnectedTo(currentSsid); //判断WiFi上已经连接;

                        boolean hasApConnectMaxCount = false;

                        int waitconnectCount = 0;
                        int repartConntCount = 0;
                        int sendCount = 0;
                        boolean hasSend = false;


                        // Each pass sleeps at least a second plus rescan time; the loop leaves
                        // only when active is cleared, on an interrupt, or at the send limit.
                        while(active) {

                            // connApCount counts disconnected passes and never resets; when it
                            // reaches the listener's ApCountTrigger, say 20, onConnDeviceApTimeout
                            // fires once and its answer decides whether later retries stop.
                            if(!hasConnect){
                                connApCount++;
                                if(connectListener!=null){
                                    int ApCountTrigger = connectListener.getApCountTrigger();
                                    Logc.i("uu== connApCount:" + connApCount + " ApCountTrigger:" + ApCountTrigger + " ApCountTrigger:"
                                            + connectListener.isApCountTriggered());
                                    if(connApCount >= ApCountTrigger && !connectListener.isApCountTriggered()){
                                        hasApConnectMaxCount = connectListener.onConnDeviceApTimeout(context,ssid);
                                        connectListener.setApCountTriggered(true);
                                    }
                                }
                                // Retries come on every seventh disconnected pass, alternating by
                                // waitconnectCount parity: the first uses the auto-connect
                                // manager, the next connectWifi, and so on. They stop after the
                                // timeout handler returned true but go on indefinitely without a
                                // listener.
                                repartConntCount++;
                                if (repartConntCount % 7 == 0) {
                                    if (connectListener == null || !hasApConnectMaxCount) {
                                        Logc.w("==uu===重新连接热点 " + 0);
                                        if (waitconnectCount % 2 == 0) {
                                            connectWithAutoManager(ssid, passWord);
                                        } else {
                                            connectWifi(ssid, passWord);
                                        }
                                        waitconnectCount++;
                                        Thread.sleep(1000);
                                    }
                                }
                            }

                            String wifiName = WifiUtils.getCurrentSsid(AppDelegate.getAppContext());
                            hasConnect = isConnectedTo(wifiName);

                            String[] ips = getGatewayAndBroadcastIps();
                            if(hasConnect && ips !=null){
                                hasConnect = true;
                            }else{
                                hasConnect = false;
                            }

                            if (hasConnect) {//已经连接设备WIFI

                                if(ips!=null){

                                    Logc.v(sendCount + " uu== random:" + randomKey + " mRouterSsid:" + routerSsid + " mRouterPassword:" + maskPassword(routerPassword));

                                    // Rebuilt on every pass from the current randomKey, router
                                    // credentials and product, so setters called mid-bind take
                                    // effect on the next send.
                                    byte[] data = Utils.buildBindFrameForProduct(randomKey, routerSsid, routerPassword, deviceProduct);

                                    // Sent to both the gateway, x.y.z.1, and the subnet broadcast,
                                    // x.y.z.255, so a device listening on either address receives
                                    // it.
                                    ModuleManager.getInstance().sendRawData(ips[0], data);   //发送到网关地址
                                    ModuleManager.getInstance().sendRawData(ips[1], data);   //发送到广播地址

                                    hasSend = true;

                                    if (udpBindFactory != null) {
                                        if (udpBindFactory.getDataInteractions() != null) {
                                            udpBindFactory.getDataInteractions().send(ips[0], data);
                                        }
                                    }

                                    // sendCount never resets, so with maxCommandCount 60 the error
                                    // is reported after the 61st send and the thread returns;
                                    // without a bind API it keeps sending.
                                    sendCount++;//发送次数加1;

                                    Logc.v(sendCount + " uu== 正在发送8100指令 IP:" + ips[0] + " 当前SSID:" + wifiName + " body:" + ByteUtils.toHexString(data));

                                    if (sendCount > maxCommandCount){
                                        Logc.v("uu== 发送了10次8100指令，设备为回复8200");
                                        if(HeTBindApi.getInstance().getBindApi()!=null){
                                            HeTBindApi.getInstance().getBindApi().reportError("send command 8100 ten and not reply 8200");
                                            return ;
                                        }
                                    }
                                    // A send resets the retry counter, so the reconnect and
                                    // router-disconnect steps only act after consecutive passes
                                    // without the hotspot.
                                    repartConntCount = 0;

                                }else{
                                    Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== 已经连上热点:" + wifiName + " 正在获取Ip地址:" + ips);
                                }
                            } else { //判断wifi连接已经断开后;
                                Logc.v(repartConntCount + " uu== 未连上设备热点，当前连接WiFi:" + wifiName + " 设备热点:" + targetSsid +
                                        " ip:" + ((ips!=null && ips.length>0)? ips[0]:"") + " connected:" + hasConnect + " connApCount:"+connApCount +" ApCountTrigger:"+(connectListener==null?"":connectListener.isApCountTriggered()));

                                if(context!=null){
                                    String message = context.getResources().getString(R.string.bind_step_1_failed);
                                    ModuleManager.getInstance().setErrorMessage(message + context.getResources().getString(R.string.ap_failed_connect_ap_failed));
                                }
                            }

                            // The rescan only lets the loop log when the hotspot is no longer
                            // visible.
                            if (wifiUtils != null) {
                                wifiUtils.openWifi();
                                wifiUtils.startScan();
                            }
                            Thread.sleep(1000);
                            scanResults = wifiUtils.getScanResults(); //再次刷新下wi-fi信息
                            boolean hasExsit = false;

                            if (scanResults != null) {
                                for (int i = scanResults.size() - 1; i >= 0; i--) {
                                    ScanResult item = scanResults.get(i);
                                    if (item == null) {
                                        continue;
                                    }
                                    if (TextUtils.isEmpty(item.SSID)) {
                                        continue;
                                    }
                                    // Quote characters are removed before the case-insensitive
                                    // comparison with the target SSID.
                                    String itemSsid = item.SSID.replace("\"", "");
                                    if (itemSsid.equalsIgnoreCase(ssid)) {
                                        hasExsit = true;
                                    }
                                }
                            }
                            if (!hasExsit) {
                                Logc.v("uu== 设备热点已经不存在");
                            }
                            //重新连接热点的步骤：
                            //1.判断是否有发送指定命令指令
                            //2.客户端已经连接的不一定是路由器
                            if (repartConntCount >= 10 && !TextUtils.isEmpty(routerSsid) && !TextUtils.isEmpty(wifiName)) {
                                if (routerSsid.equalsIgnoreCase(wifiName) || hasSend) {

                                    Logc.w("uu 依然连接的路由器，休眠3秒后断开路由重新连接热点  " + routerSsid);
                                    repartConntCount = 0;
                                    Thread.sleep(3000);
                                    wifiUtils.loadConfiguredNetworks();
                                    int wifiId = wifiUtils.getNetworkId("\"" + routerSsid + "\"");
                                    wifiUtils.disconnectNetwork(wifiId);
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ======connect.exception " + e.getMessage());
                    } finally {
                        // Clearing the flag lets the next connect thread fire
                        // onConnDeviceApTimeout again.
                        if (connectListener != null) {
                            connectListener.setApCountTriggered(false);
                        }
                    }
                }
            });
            connectThread.setName("connectWiFi");
            connectThread.start();
        }
    }

    /**
     * Case-insensitive match against targetSsid; false whenever either side is empty or null.
     */
    private boolean isConnectedTo(String currentSsid){
        return !TextUtils.isEmpty(targetSsid) && !TextUtils.isEmpty(currentSsid) && targetSsid.equalsIgnoreCase(currentSsid);
    }

    /**
     * 连接免密网络
     */
    private void connectOpenNetwork(String pass, String ssid) {
        // Takes the password first; a null password does nothing. Otherwise a configuration is
        // built from the current scan results, and only an id other than -1 is saved and enabled.
        WifiAdmin wifiAdmin = wifiUtils.getWifiAdmin();
        if (pass != null) {
            int wifiItemId = wifiAdmin.addWifiConfig(scanResults, ssid, pass);
            Logc.w("uu== ====connNoPass:" + wifiItemId);
            if (wifiItemId != -1) {
                wifiAdmin.saveConfiguration();
                if (wifiAdmin.enableNetwork(wifiItemId)) {
                }
            }
        }
    }

    /**
     * 连接免密热点
     */
    private boolean connectOpenAp(String ssid, String password) {
        // Always returns true whatever the configuration step did, so connectWifi treats the
        // open-hotspot path as started.
        Logc.w("uu== ====connNoPassAp:" + ssid);
        connectOpenNetwork(password, ssid);
        return true;
    }

    private boolean connectWithConnector(String ssid, String password) {
        // An empty password selects the no-password cipher; any other uses WPA.
        return wifiConnector.connect(ssid, password, TextUtils.isEmpty(password) ? WifiConnector.WifiCipherType.WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA);
    }

    private boolean connectWithAutoManager(String ssid, String password){
        // Exceptions from the manager are swallowed and the result is always false, so it says
        // nothing about the outcome.
        WifiConnector.WifiCipherType type = TextUtils.isEmpty(password) ? WifiConnector.WifiCipherType.WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA;
        try {
            wifiAutoConnectManager.connect(ssid,password,type);
        }catch (Exception e){}
        return false;
    }

    /**
     * Returns true without acting when the phone is already on ssid, ignoring case. For an open
     * network a saved configuration is reused if present and false returned; otherwise
     * connectOpenAp runs and true is returned. For a secured network a configuration is added from
     * scanResults, and -1 returns false while any other id returns true after the join request.
     * True only means a join was requested.
     */
    private boolean connectWifi(final String ssid, final String password) {

        boolean result = true;
        String currentWifiName = WifiUtils.getCurrentSsid(AppDelegate.getAppContext());

        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ====connectWiFi 当前WIFI信息:" + currentWifiName + " 目标热点:" + ssid + " PASS:" + maskPassword(password));

        if (ssid == null || currentWifiName == null || !currentWifiName.equalsIgnoreCase(ssid)) {//目标wifi不同的时候;
            //无密码热点
            if (TextUtils.isEmpty(password)) {
                wifiUtils.loadConfiguredNetworks();
                // Saved configurations are looked up by the SSID wrapped in double quotes.
                int wifiItemId = wifiUtils.getNetworkId("\"" + ssid + "\"");
                Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ====connectWiFi wifiItemId:" + wifiItemId);
                if (wifiItemId != -1) {   //如果找到对应的热点
                    wifiUtils.saveWifiInfo(ssid, password);
                    boolean connResult = true;
                    connResult = wifiUtils.connectNetwork(wifiItemId);  //连接到指定wifi之后;

                    if (connResult) {
                        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu=====connectWiFi 正在连接指定WIFI:" + ssid + " wifiItemId:" + wifiItemId);
                    } else {
                        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu=====connectWiFi 正在连接指定WIFI失败...:" + ssid + " wifiItemId:" + wifiItemId);
                    }
                } else {
                    boolean connResult = false;
                    connResult = connectOpenAp(ssid, ""); //遍历扫描中的所有结果，然后再去连接对应的wifi
                    if (connResult) {
                        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu=====connectWiFi 经判断,已经连接WIFI:" + ssid);
                        return result;
                    } else {
                        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu=====connectWiFi 正在连接的指定WIFI失败:" + ssid + " wifiItemId:" + wifiItemId);
                        wifiUtils.removeNetwork(wifiUtils.findConfiguration("\"" + ssid + "\""));
                        wifiUtils.saveWifiInfo(ssid, password);
                    }
                }
                result = false;
            } else {//有密码热点
                if (!TextUtils.isEmpty(password)) {
                    int wifiItemId = wifiUtils.addNetwork(scanResults, ssid, password);

                    if (wifiItemId != -1) {
                        boolean connResult = true;
                        wifiUtils.loadConfiguredNetworks();
                        connResult = wifiUtils.connectNetwork(wifiItemId);
                        if (connResult) {
                            Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu====connectWiFi正在连接有密码WIFI:" + ssid + " " + maskPassword(password));
                        }
                    } else {
                        Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu====connectWiFi有密码WIFI连接失败:" + ssid + " " + maskPassword(password));
                        result = false;
                    }
                } else {
                    Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu====connectWiFi WIFI密码不能为空:" + ssid + " " + password);
                }
            }
        }
        return result;
    }

    /* 路由器名称 */
    public void setRouterSsid(String ssid) {
        // Used in the bind frame, for the router rejoin after a reply and to decide when the
        // connect thread disconnects the router.
        this.routerSsid = ssid;
    }

    /* 路由器密码 */
    public void setRouterPassword(String password) {
        this.routerPassword = password;
    }

    /**
     * The threads read the field on every pass, so a change takes effect without restarting them.
     */
    public void setCallBack(ApCallBack<DeviceProductBean> callBack) {
        this.callBack = callBack;
    }

    public void setSsidFilter(String ssidFilter) {
        // Read on every scan pass; null turns off prefix filtering.
        this.ssidFilter = ssidFilter;
    }


    private String getGatewayIp() {
        String gateWayIp = null;
        String ip = IpUtils.getWifiIpAddress(context);
        if (!TextUtils.isEmpty(ip)) {
            String[] split = ip.split("\\.");
            gateWayIp = split[0] + "." + split[1] + "." + split[2] + "." + "1";
            if (gateWayIp.equalsIgnoreCase("0.0.0.1")) {
                gateWayIp = null;
            }
        }
        return gateWayIp;
    }


    private String[] getGatewayAndBroadcastIps() {
        String[] gateWayIp = null;
        String ip = IpUtils.getWifiIpAddress(AppDelegate.getAppContext());

        if (!TextUtils.isEmpty(ip)) {
            String[] split = ip.split("\\.");
            String ip1 = split[0] + "." + split[1] + "." + split[2] + "." + "1";
            String ip2 = split[0] + "." + split[1] + "." + split[2] + "." + "255";

            if (!ip1.equalsIgnoreCase("0.0.0.1")) {
                gateWayIp = new String[]{ip1,ip2};
            }
        }
        return gateWayIp;
    }

    /**
     * Layout: one byte of SSID length, one byte of password length, then the SSID and password
     * bytes, with lengths counted in characters. SSID "Home" with password "abc12345" gives 14
     * bytes starting 4, 8. A null password gives length 0 and no password bytes; routerSsid must
     * not be null.
     */
    private byte[] buildPlainCommand() {

        byte[] body;
        int ssidLength = routerSsid.length();
        int passwordLength = routerPassword != null ? routerPassword.length() : 0;
        body = new byte[2 + ssidLength + passwordLength];
        body[0] = (byte) ssidLength;
        body[1] = (byte) passwordLength;
        System.arraycopy(routerSsid.getBytes(), 0, body, 2, ssidLength);
        if (routerPassword != null) {
            System.arraycopy(routerPassword.getBytes(), 0, body, 2 + ssidLength, passwordLength);
        }

        return body;
    }

    public void setRandomKey(String randomKey) {
        // Takes effect on the next bind frame the connect thread builds.
        this.randomKey = randomKey;
    }

    /**
     * Same layout as buildPlainCommand behind eight leading bytes, so the lengths sit at offsets 8
     * and 9 and the SSID starts at 10; "Home" with "abc12345" gives 22 bytes.
     */
    private byte[] buildRandomCommand(){


        byte[] body;
        int ssidLength = routerSsid.length();
        int passwordLength = routerPassword != null ? routerPassword.length() : 0;
        body = new byte[8 + 2 + ssidLength + passwordLength];
        System.arraycopy(randomKey, 0, body, 0, 8);
        body[8] = (byte) ssidLength;
        body[9] = (byte) passwordLength;
        System.arraycopy(routerSsid.getBytes(), 0, body, 8 + 2, ssidLength);
        if (routerPassword != null) {
            System.arraycopy(routerPassword.getBytes(), 0, body, 8 + 2 + ssidLength, passwordLength);
        }

        return body;
    }

}
