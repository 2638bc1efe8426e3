/*
 * Binds a device in AP mode by moving the phone between the router and the device's own hotspot.
 * start2 creates the Wi-Fi helper and registers a broadcast receiver; every broadcast triggers a
 * scan that reports matching hotspots as product beans to the callback. connectHotspot then joins
 * the hotspot on a retry thread. Once the receiver sees that hotspot connected, it unregisters
 * itself and, after 3 s, starts a thread that sends the router SSID and password to the device
 * every 2 s. onDeviceFound stops that thread and reconnects to the router. The mode, thread and
 * target fields are shared between the caller, the receiver and worker threads, and the router
 * setters must run before start2.
 */
package com.calsalio.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.WifiUtils;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.Utils.IpUtils;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

import java.util.ArrayList;
import java.util.List;

public class ApConnUtil {
    private WifiUtils wifiUtils;
    /**
     * Replaced by each scan thread, then read by findScanResult and by addNetwork in tryConnect.
     */
    private List<ScanResult> scanResults;
    private String routerSsid;
    private String routerPassword;
    // 当前的路由器的信息
    private ScanResult routerScanResult;
    // 当前的设备的信息
    private ScanResult deviceScanResult;
    //=== 设备本身的产品信息
    private DeviceProductBean productBean;
    private ApCallBack<DeviceProductBean> callBack;
    private Context context;
    /**
     * Matching is a case-insensitive substring test, and a null filter lets every non-empty SSID
     * through.
     */
    private String deviceNameFilter = "het";
    private WifiReceiver wifiReceiver = new WifiReceiver();
    /**
     * Also tells tryConnect the hotspot has been reached, because the receiver unregisters itself
     * at that point.
     */
    private boolean receiverRegistered = false;
    private String targetSsid;
    private Handler commandHandler = null;

    public ApConnUtil(Context context) {
        scanResults = new ArrayList<ScanResult>();
        this.context = context;
    }

    /**
     * Resets mode to 0 so startScan is not skipped, and creates wifiUtils, which every later scan
     * and connect call uses.
     */
    public void start2() {
        this.mode = 0;
        wifiUtils = new WifiUtils(context);
        registerReceiver(context);
        startScan();
    }

    public void setProductBean(DeviceProductBean productBean) {
        this.productBean = productBean;
    }

    // ===注册 WiFi状态变化 广播接收者
    private void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        // connectivityManager
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.net.conn.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.STATE_CHANGE");
        // 网络状态变化
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // With no Handler argument, onReceive runs on the main thread, which is also the thread
        // the receiver's new Handler binds to.
        context.registerReceiver(wifiReceiver, filter);
        this.receiverRegistered = true;
    }

    private void unregisterReceiver(Context context) {
        // The flag keeps stop() from unregistering a receiver that has already unregistered itself
        // after reaching the hotspot, since Android throws IllegalArgumentException for an unknown
        // receiver.
        if (wifiReceiver != null && context != null && this.receiverRegistered) {
            context.unregisterReceiver(wifiReceiver);
            this.receiverRegistered = false;
        }
    }

    /**
     * Interrupting connectThread ends its retry loop at the next sleep, and
     * removeCallbacksAndMessages drops a command-thread start still waiting out its 3 s delay.
     */
    public void stop() {
        unregisterReceiver(context);
        if ( connectThread != null){
            connectThread.interrupt();
        }
        if ( commandHandler != null){
            commandHandler.removeCallbacksAndMessages(null);
        }
        stopCommandThread();
    }

    /**
     * Runs once the device reports over UDP that it received the SSID. It copies the device MAC to
     * the current device, stops the repeated sending and reconnects to the router, which sets mode
     * back to 0.
     */
    public void onDeviceFound(UdpDeviceDataBean udpDeviceDataBean) {
        if ( udpDeviceDataBean != null && !TextUtils.isEmpty(udpDeviceDataBean.getDeviceMac()) ){
            if ( ModuleManager.getInstance().getCurrentDevice() != null){
                ModuleManager.getInstance().getCurrentDevice().setDeviceMacAddr(udpDeviceDataBean.getDeviceMac());
            }
        }
        stopCommandThread();
        switchToRouter();
    }


    public void startScan() {
        // Mode 1 means a hotspot connection is under way, so scans triggered by broadcasts are
        // skipped; connectHotspot sets it and switchToRouter clears it.
        if ( mode > 0){
            return;
        }
        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"==== start scan...");
        // Each call starts its own thread, so scans triggered by several broadcasts can run at the
        // same time, and each writes the shared scan fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApConnUtil.this.wifiUtils.openWifi();
                ApConnUtil.this.wifiUtils.startScan();
                try {
                    // Waits 3000 ms so the system scan can finish before its results are read.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ApConnUtil.this.scanResults = wifiUtils.getScanResults();
                wifiUtils.loadConfiguredNetworks();
                if (ApConnUtil.this.scanResults != null) {
                    // The loop walks backwards, so when several entries match, routerScanResult
                    // and deviceScanResult end up holding the one nearest the start of the list.
                    for ( int i = scanResults.size() - 1 ; i >=0 ;i--) {
                        final ScanResult result = scanResults.get(i);
                        if ( result != null && !TextUtils.isEmpty(result.SSID)){
                            if ( !TextUtils.isEmpty(ApConnUtil.this.routerSsid) ){
                                if ( routerSsid.equalsIgnoreCase(result.SSID)){
                                    routerScanResult = result;
                                }
                            }
                            final String ssid = result.SSID;
                            // name filter
                            if( ApConnUtil.this.deviceNameFilter != null && !ssid.toUpperCase().contains(deviceNameFilter.toUpperCase()) ){
                            }else {
                                deviceScanResult = result;
                                // add device
                                if ( callBack != null && productBean != null ){
                                    // The bean is cloned, so the productBean template stays
                                    // unchanged. A BSSID "aa:bb:cc:dd:ee:ff" becomes MAC and
                                    // product code "aabbccddeeff". The same device is reported
                                    // again on every scan that sees it.
                                    DeviceProductBean deviceProductBean = productBean.clone();
                                    deviceProductBean.setScanResult(result);

                                    deviceProductBean.setDeviceMacAddr( result.BSSID.replaceAll(":","") );
                                    deviceProductBean.setProductName(result.SSID);
                                    deviceProductBean.setProductCode( deviceProductBean.getDeviceMacAddr() );
                                    callBack.onDeviceFound(deviceProductBean);
                                }
                            }
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Mode goes back to 0 after the connect thread starts, so the receiver's router branch can
     * interrupt that thread once the router is current.
     */
    private void switchToRouter(){
        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"======切换回路由器 " + routerSsid);
        connectWifi(routerSsid,routerPassword);
        mode = 0;
    }

    /**
     * targetSsid is set first so the receiver can recognise the hotspot. The empty password
     * selects the open-network path in tryConnect.
     */
    public void connectHotspot(String targetSsid){
        this.targetSsid = targetSsid;
        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"======开始连接设备热点 " + targetSsid );
        connectWifi(targetSsid,"");
        mode = 1;
    }

    private Thread connectThread = null;
    private int mode = 0 ; // 0 路由器模式 1 热点模式
    /**
     * An empty SSID is ignored. Any earlier connect thread is interrupted so only the latest
     * target is retried. The new thread calls tryConnect every 5 s until it returns true or an
     * interrupt makes sleep throw.
     */
    public void connectWifi(final String ssid,final String password){
        if ( TextUtils.isEmpty(ssid)){
            return;
        }
        if ( connectThread != null ){
            connectThread.interrupt();
        }
        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    while ( !tryConnect(ssid, password)) {
                        Thread.sleep(5000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        connectThread.setName("connectWiFi");
        connectThread.start();
    }

    private boolean tryConnect( String ssid,String password ){
        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"====当前WIFI信息,SSID:" + ssid);
        // Saved configurations store the SSID in double quotes, so it is quoted before lookup; -1
        // means no saved network.
        int wifiItemId = wifiUtils.getNetworkId("\"" + ssid + "\"");
        if (TextUtils.isEmpty(password)) {// 无密码
            // True only after the receiver has unregistered and the current SSID equals the
            // target, ignoring case.
            if (!this.receiverRegistered && ssid.equalsIgnoreCase(WifiUtils.getCurrentSsid(context))) {
                return true;
            }
            if (wifiItemId != -1) {
                // 保存过的热点
                if (wifiUtils.connectNetwork(wifiItemId)) {
                    Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"=====正在连接指定WIFI:" + ssid);
                } else {
                    Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"=====else 正在连接指定WIFI失败...:" + ssid);
                }
            } else {
                // An unsaved open network is joined through the result of the last scan whose
                // SSID equals the ssid argument.
                ScanResult target = findScanResult(ssid);
                if ( target != null && wifiUtils.connect(target) ){
                    Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"=====经判断,已经连接WIFI:" + ssid);
                }else {
                    Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"=====else 正在连接指定WIFI失..wifiItemId.:" + ssid);
                }

            }
            // The open path returns false, so retries go on until the receiver sees the target
            // connected and interrupts the thread, or, with the receiver unregistered, until the
            // check above finds the target connected.
            return false;
        } else if (!TextUtils.isEmpty(password)) {
            // 密码热点
            int addWifiItemId = wifiUtils.addNetwork(scanResults,ssid, password);
            if (addWifiItemId == -1) {
                Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"====有密码WIFI连接失败:" + ssid);
                return false;
            }
            // From here the method returns true whether or not connectNetwork succeeds, so a
            // password network gets no further retries.
            wifiUtils.loadConfiguredNetworks();
            if (wifiUtils.connectNetwork(addWifiItemId)) {
                Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"====正在连接有密码WIFI:" + ssid);
            }
        } else {
            Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"====WIFI密码不能为空:" + ssid);
        }
        return true;
    }

    /**
     * Unlike the matching in startScan, this match is exact and case-sensitive, and it returns the
     * first entry in list order.
     */
    private ScanResult findScanResult(String ssid) {
        List<ScanResult> results = this.scanResults;
        if (results != null) {
            for (ScanResult result : results) {
                if (result != null && ssid.equals(result.SSID)) {
                    return result;
                }
            }
        }
        return null;
    }

    public void setRouterSsid(String routerSsid) {
        this.routerSsid = routerSsid;
    }

    public void setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
    }

    public void setCallBack(ApCallBack<DeviceProductBean> callBack) {
        this.callBack = callBack;
    }

    public void setDeviceNameFilter(String deviceNameFilter) {
        this.deviceNameFilter = deviceNameFilter;
    }

    /**
     * Every broadcast triggers startScan. A CONNECTED network state takes the hotspot branch when
     * targetSsid is set, and the router branch when targetSsid or the current SSID is empty.
     */
    public class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            startScan();
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // 当连接到wifi时
                    String currentWifi = WifiUtils.getCurrentSsid(ApConnUtil.this.context);
                    Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"======当前连接WiFi:" + currentWifi + " 目标WIFI:" + ApConnUtil.this.targetSsid);
                    if ( !TextUtils.isEmpty(ApConnUtil.this.targetSsid) && !TextUtils.isEmpty(currentWifi)  ){
                        if ( ApConnUtil.this.targetSsid.equalsIgnoreCase(currentWifi)){
                            final String ssid = ApConnUtil.this.targetSsid;
                            Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"======成功连接热点 " + ApConnUtil.this.targetSsid );
                            // Clearing targetSsid and unregistering stops further broadcasts,
                            // scans and hotspot matches, and lets tryConnect's unregistered check
                            // succeed.
                            ApConnUtil.this.targetSsid = null;
                            unregisterReceiver(ApConnUtil.this.context);
                            connectThread.interrupt();
                            connectThread = null;
                            // The Handler binds to the thread running onReceive. Sending starts
                            // 3000 ms after the hotspot connects, unless stop() removes the
                            // pending runnable first.
                            commandHandler = new Handler();
                            commandHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startCommandThread();
                                }
                            },3000);

                        }
                    }else {
                        if ( !TextUtils.isEmpty(routerSsid) && !TextUtils.isEmpty(currentWifi)) {
                            Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"uu======成功切换到路由器了 " + routerSsid);
                            if ( routerSsid.equalsIgnoreCase(currentWifi) ){
                                // 路由器模式时解开连接线程
                                if ( mode == 0 ){
                                    if ( connectThread != null ){
                                        connectThread.interrupt();
                                        connectThread = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void startCommandThread() {
        final String ip = IpUtils.getIpAddress(context, (byte) 1);
        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"######## ip" + ip);
        // The payload is built once, so router SSID or password changes after this point are not
        // sent.
        final byte[] bytes = buildCommandBytes();
        commandThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt that arrives during sendRawData leaves the interrupt flag set, so
                // the next sleep throws and the loop breaks.
                while (true) {
                    try {
                        ModuleManager.getInstance().sendRawData(ip, bytes);
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        commandThread.setName("do0100Command");
        commandThread.start();
    }

    /**
     * Nulling the field makes a second call a no-op, and onDeviceFound and stop() both call it.
     */
    private void stopCommandThread() {
        if (commandThread != null) {
            commandThread.interrupt();
            commandThread = null;
        }
    }

    private Thread commandThread = null;

    /**
     * Layout is [SSID length, password length, SSID bytes, password bytes]. For example, "home"
     * and "pass1234" give [4, 8, h,o,m,e,p,a,s,s,1,2,3,4], 14 bytes. The byte casts keep only the
     * low 8 bits of each length. routerSsid must be non-null, and a null password gives length 0.
     */
    private byte[] buildCommandBytes() {
        byte[] ssidBytes = routerSsid.getBytes();
        int ssidLen = ssidBytes.length;
        int passlen = 0;
        if (routerPassword != null) {
            passlen = routerPassword.getBytes().length;
        }
        byte ssidUdps[] = new byte[ssidLen + passlen + 2];
        byte lenBuf[] = new byte[2];
        lenBuf[0] = (byte) ssidLen;
        lenBuf[1] = (byte) passlen;

        // 将数据存放
        System.arraycopy(lenBuf, 0, ssidUdps, 0, 2);
        int curPsos = 2;
        System.arraycopy(ssidBytes, 0, ssidUdps, curPsos, ssidLen);
        curPsos += ssidLen;
        if (routerPassword != null) {
            // copy
            System.arraycopy(routerPassword.getBytes(), 0, ssidUdps, curPsos, passlen);
        }
        return ssidUdps;
    }
}
