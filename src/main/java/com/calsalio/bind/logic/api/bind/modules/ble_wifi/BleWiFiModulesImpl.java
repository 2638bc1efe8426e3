/*
 * Scans for Bluetooth LE devices that match the selected product, then connects to a chosen one
 * and writes it the Wi-Fi credentials, plus a server address when one is configured, over GATT.
 * prepare must run first: it checks Bluetooth, initializes the shared ViseBluetooth instance and
 * stores the product that scan filtering, bean building and binding all read and update.
 * startConfig collects matching devices for ten seconds, turns them into product beans keyed by
 * upper-case MAC and reports them to the discover callback. bindDevice connects and enables
 * notifications. A two-byte notification makes it write the 0x0090 frame in 20-byte packets one
 * second apart, and a notification of twelve or more bytes carries the device MAC and completes
 * the bind.
 */
package com.calsalio.bind.logic.api.bind.modules.ble_wifi;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.modules.ble.model.BelDetailBean;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.ShadowBleActivity;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.scan.PeriodScanCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.model.BluetoothLeDevice;
import com.calsalio.bluetoothbase.model.BluetoothLeDeviceStore;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.mode.DataInfo;
import com.calsalio.log.Logc;
import com.calsalio.udp.wifi.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * 通过蓝牙获取修改该设备的WiFi密码
 */

public class BleWiFiModulesImpl implements BleWiFiModuleFactory<DeviceProductBean> {

    /**
     * These are Bluetooth base-UUID forms. The service is 0xD001, notifications arrive on
     * NOTIFY_UUID and frames are written to WRITE_UUID, both inside that service.
     */
    static final public String SERVICE_UUID = "0000D001-0000-1000-8000-00805F9B34FB";
    static final public String NOTIFY_UUID = "00000002-0000-1000-8000-00805F9B34FB";
    static final public String WRITE_UUID = "00000001-0000-1000-8000-00805F9B34FB";

    /**
     * Set by prepare. Scan results and errors go here, and notifyError does nothing while it is
     * null.
     */
    private IDeviceDiscover<DeviceProductBean> discoverCallback;  //扫描回调

    /**
     * Set by prepare; buildBody reads the SSID and password from it.
     */
    private SSidInfoBean ssidInfo;

    /**
     * Regenerated on every bindDevice call, embedded in the 0x0090 body and copied into product
     * when the bind succeeds.
     */
    private String bindCode=null;   // 绑定随机码
    /**
     * Assigned only by prepare when Bluetooth is on. It is the template for scan filtering and for
     * buildProductBean clones, and bindDevice mutates it and returns it on success.
     */
    private DeviceProductBean product;

    /**
     * Keyed by upper-case MAC, so a device found twice keeps one entry. Nothing in this class
     * removes entries, so devices from earlier scans on the same instance are reported again.
     */
    private Hashtable<String, DeviceProductBean> deviceTable = new Hashtable<>();//存储的搜索到的
    /**
     * Ten seconds; the scanTimeout callback in startConfig is where collected devices are
     * processed.
     */
    public static final int SCAN_TIMEOUT_MS = 10 * 1000;  //蓝牙扫描超时

    private Handler mainHandler;

    public BleWiFiModulesImpl() {
        mainHandler =  new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean prepare(DeviceProductBean set, IDeviceDiscover<DeviceProductBean> deviceDiscover, Context context, SSidInfoBean bean) throws Exception {
        boolean isblescan = true;
        this.discoverCallback = deviceDiscover;
        this.ssidInfo = bean;

        //判断是否支持蓝牙
        if(!BleUtil.isBleSupported(AppDelegate.getAppContext())){
           // Throwing here stops the caller before any state besides the callback and SSID info is
           // stored.
           throw  new Exception("本机没有找到蓝牙硬件或驱动");
        }

        //蓝牙是否打开
        if (!BleUtil.isBluetoothEnabled(AppDelegate.getAppContext())) {
             //启动一个Activity的,主要就是为了检测蓝牙是否开启
            Intent shadowBleScan = new Intent(context, ShadowBleActivity.class);
            // With Bluetooth off, prepare returns false without initializing ViseBluetooth or
            // storing product, so another prepare call is needed once Bluetooth is on.
            context.startActivity(shadowBleScan);
            isblescan = false;
        } else {
            //初始化蓝牙
            ViseBluetooth.getInstance().init(AppDelegate.getAppContext());
            // The only place product is assigned; bindDevice and the scan filters depend on it.
            product = set;
        }

        return isblescan;
    }

    /**
     * 绑定设备 即开启设备配网
     */
    @Override
    public void bindDevice(final IBindStatusCallback<DeviceProductBean> callback, DeviceProductBean set) {

        //原始值
        product.setBleBean(set.getBleBean());

        //如果产品为空,返回
        if (product == null || product.getBleBean() == null) {
            // Returns without calling the callback, so the caller gets neither success nor
            // failure.
            return;
        }
        //蓝牙扫描出来的bean
        final BelDetailBean belset = product.getBleBean();
        //macaddr
        product.setDeviceMacAddr(belset.getMac());

        //brandid
        if (Utils.isNumeric(belset.getBrandId()))
            product.setBrandId(Integer.valueOf(belset.getBrandId()));

        //生成绑定随机码
        bindCode = Utils.randomId();
        // A new code per bind attempt; buildBody embeds it, so it must be set before the
        // connection succeeds.
        Logc.d("uu===BleWiFiModulesImpl生成绑定随机码：" + bindCode);


        // 连接蓝牙 发送0x0090数据 及 接收设备0xA090配置结果

        Logc.d("uu############### 准备连接蓝牙" + belset.getDev().getName());

        final ViseBluetooth viseBluetooth = ViseBluetooth.getInstance();
        // Applies to the connect call at the end of this method.
        viseBluetooth.setConnectTimeout(20000);

        final IConnectCallback connectCallback = new IConnectCallback() {
            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                //发送数据要在连接成功的情况下

                Logc.d("uu===蓝牙连接成功");
                // Below API 18 nothing follows a successful connection, so the bind callback is
                // never called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    // Selects the notify characteristic and its 0x2902 Client Characteristic
                    // Configuration descriptor, which enableNotify below uses to subscribe.
                    ViseBluetooth.getInstance().withUUIDString(SERVICE_UUID, NOTIFY_UUID, "00002902-0000-1000-8000-00805f9b34fb");   //开启notify服务及绑定通道

                    //绑定发送与接收数据回调也在这
                    final IBleCallback<byte[]> bleCallback = new IBleCallback<byte[]>() {
                        @Override
                        public void onSuccess(byte[] data, int status) {
                            // Notifications are routed by length. Exactly 2 bytes starts the send,
                            // 12 or more bytes is the configuration result, and lengths 0, 1 and 3
                            // to 11 are ignored.
                            if (data.length == 2) {
                                //收到2字节数据后切换到写通道并发送0x0090配网数据
                                ViseBluetooth.getInstance().withUUIDString(SERVICE_UUID,WRITE_UUID,null);

                                final HetCmdAssemble mCmdAssemble = new HetCmdAssemble();
                                byte[] bodyData = buildBody();
                                mCmdAssemble.setData(bodyData);
                                // HetCmdAssemble wraps the body with command flag 0x0090 to form
                                // the full frame.
                                mCmdAssemble.setCommandFlag(new byte[]{0x00,(byte)0x90});
                                byte[] sendCMD = mCmdAssemble.assembleCommand();
                                Logc.d("uu===蓝牙准备发送数据:"+ ByteUtils.toHexString(sendCMD));
                                Logc.d("uu===蓝牙准备发送数据(body):"+ByteUtils.toHexString(bodyData));
                                // Each packet is at most 20 bytes; for example, a 45-byte command
                                // becomes packets of 20, 20 and 5 bytes.
                                final Queue<DataInfo> queue = splitToDataInfos(sendCMD);
                                //分包发送 每包间隔1s 若间隔时间太短可能导致数据接收不全
                                sendCommandQueue(callback,queue);
                            } else if (data.length >= 12) {
                                final byte[] macBytes = new byte[6];
                                // The MAC is read from bytes 6 to 11. In a 12-byte notification
                                // that is the last six bytes, and anything past byte 11 is
                                // ignored.
                                System.arraycopy(data, 6, macBytes, 0, macBytes.length);//6-11为mac信息
                                String resultMac = ByteUtils.toMacAddress(macBytes);
                                //接收0xA090指令设置成功的规则：修改wifi成功后，设备主动上传Mac信息（mac信息可用于绑定），成功
                                Logc.i("uu===蓝牙 收到0xA090数据:"+ByteUtils.toHexString(data)+" mac:" + resultMac);
                                if (bindCode != null) {
                                    product.setBindCode(bindCode);
                                }
                                // Overwrites the MAC from the scan with the one the device reports
                                // after configuring Wi-Fi.
                                product.setDeviceMacAddr(resultMac);

                                //蓝牙已经配置设置成功了。返回最新的选中的product
                                callback.onSuccess(product);
                                // Disconnects only after the success callback has received the
                                // updated product.
                                disconnectBle();
                            }
                        }

                        @Override
                        public void onFailure(final BleException e) {
                            Logc.d("uu ############### 蓝牙接受0xA090失败 "+e.getDescription());
                            // Reports the failure, then stores a localized message in
                            // ModuleManager when an app context exists, before disconnecting.
                            callback.onFailure(new Exception(e.getDescription()));
                            if (AppDelegate.getAppContext()!= null) {
                                ModuleManager.getInstance().setErrorMessage(AppDelegate.getAppContext().getResources().getString(R.string.ble_wifi_failed_a090)+e.getDescription());
                            }
                            disconnectBle();
                        }
                    };
                    // Registers on the currently selected characteristic, which is the notify one
                    // chosen above, so the result notifications reach bleCallback.
                    viseBluetooth.addBleCallback(viseBluetooth.getCharacteristic(), bleCallback);    //收设备返回来的数据
                    viseBluetooth.enableNotify(bleCallback,false);    //收设备返回来的数据
                }
            }


            /**
             * 发送数据
             * @param callback
             * @param queue
             */
            private void sendCommandQueue(final IBindStatusCallback<DeviceProductBean> callback,final Queue<DataInfo> queue ){

                // Runs on a worker thread so the one-second sleeps between packets do not block
                // the Bluetooth callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (!queue.isEmpty()) {
                            // poll removes the packet before it is written, so queue.size() in
                            // onSuccess counts packets still unsent.
                            ViseBluetooth.getInstance().writeCharacteristic(queue.poll().getBytes(), new IBleCallback<BluetoothGattCharacteristic>() {
                                @Override
                                public void onSuccess(BluetoothGattCharacteristic data, int status) {
                                    Logc.d("uu===蓝牙发送0x0090数据成功 包数:" + queue.size());
                                    if (queue.size() > 0) {
                                        Logc.d("uu===分包发送:" + queue.size());
                                    }
                                }

                                @Override
                                public void onFailure(final BleException error) {
                                    Logc.d("uu===蓝牙发送0x0090数据失败:"+error.getDescription());
                                    // Emptying the queue ends the loop after the current sleep;
                                    // the failure is then reported on the main looper.
                                    queue.clear();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFailure(new Exception(error.getDescription()));
                                            if (AppDelegate.getAppContext()!= null) {
                                                ModuleManager.getInstance().setErrorMessage(AppDelegate.getAppContext().getResources().getString(R.string.ble_wifi_failed_0090) + error.getDescription() );
                                            }
                                            disconnectBle();

                                        }
                                    });

                                }
                            });
                            try {
                                // One-second gap after every packet, the last included; three
                                // packets take about three seconds.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onConnectFailure(BleException exception) {
                Logc.d("uu ############### 蓝牙连接失败 "+exception.getDescription());
                // Closes the GATT before reporting the failure; no disconnect call is made here.
                viseBluetooth.getBluetoothGatt().close();
                callback.onFailure(new Exception(exception.getDescription()));
            }

            @Override
            public void onDisconnect(String isActive) {
                // Only logs, so a disconnect during configuration reports nothing to the bind
                // callback.
                Logc.d("uu############### 蓝牙断开");
            }
        };
        // All connection outcomes arrive through connectCallback above.
        viseBluetooth.connect(belset.getDev(), false, connectCallback);
    }

    /**
     * 组装配网数据：ssid和密码，有服务器信息时再附加服务器ip(4字节)和端口
     */
    private byte[] buildBody() {
        //设备配网需要的数据
        byte[] bodyData = Utils.buildBindFrameForSsid(bindCode, ssidInfo.getSsid(), ssidInfo.getPass());

        //设备连接的服务们器
        ServerInfoBean serverInfoBean = HeTBindApi.getInstance().getBindApi().getServerInfo();
        // Without server info, the body is only the SSID frame from Utils.
        if (serverInfoBean != null) {
            String serverIp = serverInfoBean.getServerIp();
            String[] str = serverIp.split("\\.");
            byte ip1 = (byte) (Integer.parseInt(str[0]) & 0xFF);
            byte ip2 = (byte) (Integer.parseInt(str[1]) & 0xFF);
            byte ip3 = (byte) (Integer.parseInt(str[2]) & 0xFF);
            byte ip4 = (byte) (Integer.parseInt(str[3]) & 0xFF);

            byte[] ipBytes = new byte[]{ip1, ip2, ip3, ip4};

            //port
            byte[] portBytes = ByteUtils.toPortBytes(serverInfoBean.getServerPort());
            // Six extra bytes: four for the IP and two for the port. Port bytes longer than two
            // would make put throw BufferOverflowException.
            ByteBuffer byteBuffer = ByteBuffer.allocate(bodyData.length + 6);
            byteBuffer.put(bodyData);
            byteBuffer.put(ipBytes);
            byteBuffer.put(portBytes);
            // array() returns the whole backing array whatever the position, so flip does not
            // change the result.
            byteBuffer.flip();

            //整个body需要的数据
            bodyData = byteBuffer.array();
        }
        return bodyData;
    }

    @Override
    public void startConfig() throws Exception {
        // Parses the constant and discards the result; it only throws if the string is malformed.
        UUID.fromString(SERVICE_UUID);

        // A new store for each scan, whereas deviceTable keeps entries across scans.
        final BluetoothLeDeviceStore deviceStore = new BluetoothLeDeviceStore();

        ViseBluetooth.getInstance().setScanTimeout(SCAN_TIMEOUT_MS);  //设置扫描超时
        //或过滤使用 这里采用的是扫描所有设备的办法 不使用过滤
        ViseBluetooth.getInstance().startScan(new PeriodScanCallback() {
            @Override
            public void scanTimeout() {

                // Runs once the ten-second scan timeout ends; the devices here already passed
                // isTargetDevice.
                final List<BluetoothLeDevice> deviceList = deviceStore.getDeviceList();

                // Reports an error and skips notifyScanResult when no target device was seen.
                if(deviceList == null || deviceList.size() == 0){

                    notifyError("ble deviceList null");
                    return;
                }

                List<BelDetailBean> belDetailBeans = new ArrayList<>();
                for (int i = 0; i < deviceList.size(); i++) {
                    BluetoothLeDevice itemSet = deviceList.get(i);
                    if (itemSet == null) {
                        continue;
                    }
                    if (itemSet.getDevice() == null ) {
                        continue;
                    }
                    // 原始推送数据
                    byte[] scanRecord=null;
                    // Raw scan records are used only when the product's module id is 64, the value
                    // getModuleId returns.
                    if(product!=null && product.getModuleId() == 64){
                        scanRecord = itemSet.getScanRecord();
                    }
                    // Parses again because the store holds BluetoothLeDevice objects, not parsed
                    // beans.
                    BelDetailBean belDetailBean = (new BelDetailBean()).parse(itemSet.getDevice(), itemSet.getRssi(),scanRecord);

                    // Second filter: the type and subtype encoded in the name must match product.
                    if (parseDeviceType(belDetailBean, belDetailBean.getName())) {
                        belDetailBeans.add(belDetailBean);
                        DeviceProductBean detail = buildProductBean(belDetailBean);
                        // buildProductBean returns non-null for a non-null bean; its MAC is
                        // upper-cased as the table key.
                        if (detail != null)
                            deviceTable.put(detail.getDeviceMacAddr().toUpperCase(), detail);
                    }
                }
                // Called even if no device passed the name filter; it then reports an error unless
                // earlier scans left entries.
                notifyScanResult();

                Logc.d("uu #### scanTimeout" + belDetailBeans);
            }

            @Override
            public void onDeviceFound(BluetoothLeDevice bleDeviceSet) {

                if(deviceStore ==null)
                    return;
                if(bleDeviceSet == null)
                    return;
                // 原始推送数据
                byte[] scanRecord=null;
                if(product!=null && product.getModuleId() == 64){
                    //双模模组
                    scanRecord = bleDeviceSet.getScanRecord();
                    Logc.d("uu onDeviceFound ScanRecord:"+ ByteUtils.toHexDump(scanRecord));
                }
                BelDetailBean belDetailBean = (new BelDetailBean()).parse(bleDeviceSet.getDevice(), bleDeviceSet.getRssi(),scanRecord);
                // First filter, applied as each device is seen; only matches enter deviceStore.
                boolean isTarget = isTargetDevice(belDetailBean);
                if(isTarget) {
                    deviceStore.addDevice(bleDeviceSet);
                }

                Logc.d("uu#### BleDevice.onDeviceFound:" + bleDeviceSet.getName() + " " + bleDeviceSet.getAddress() + " filter:" + isTarget + " list:" + deviceStore.getDeviceList().size());
            }

            @Override
            public void onScanResult(String s) {
                Logc.d(s);
            }
        });

    }

    @Override
    public void stopConfig() {
        // Stops the scan started by startConfig.
        ViseBluetooth.getInstance().stopScan();
    }

    /**
     * 断开蓝牙
     */
    private void disconnectBle() {
        // Disconnects the shared ViseBluetooth connection; used on success and on every reported
        // failure after connecting.
        ViseBluetooth.getInstance().disconnect();
    }

    @Override
    public int getModuleId() {
        // Also compared with product.getModuleId() during scanning to decide whether raw scan
        // records are parsed.
        return 64;
    }


    /**
     * Accepts a device when its vendor number is "65535" and its name-derived type and subtype
     * equal product's.
     */
    public boolean isTargetDevice(final BelDetailBean bleDeviceSet) {
        boolean isTarget = false;
        if (bleDeviceSet != null) {
            // Called only for its side effect of filling in the type and subtype ids; its return
            // value is ignored.
            parseDeviceType(bleDeviceSet,bleDeviceSet.getName());
            // String.valueOf(0xFFFF) is "65535", so the vendor number must be that decimal string,
            // compared ignoring case.
            if (!TextUtils.isEmpty(bleDeviceSet.getVendorNumber()) && bleDeviceSet.getVendorNumber().equalsIgnoreCase(String.valueOf(0xFFFF))) {
                // Compares the decimal strings written by parseDeviceType with product's integer
                // ids rendered in decimal.
                if (product != null && bleDeviceSet.getDevTypeId().equalsIgnoreCase(String.valueOf(product.getDeviceTypeId()))
                        && bleDeviceSet.getDevSubTypeId().equalsIgnoreCase(String.valueOf((product.getDeviceSubtypeId())))) {
                    isTarget = true;
                }
            }
        }

        return isTarget;
    }

    /**
     * 从蓝牙名称中解析设备大类和小类，并判断是否与当前产品一致
     */
    private boolean parseDeviceType(BelDetailBean sourceBleSet, String productCode){

        boolean isTarget=false;
        if(!TextUtils.isEmpty(productCode)) {
            // For example, a name "X_01F402" gives segment "01F402": "01F4" is type 500 and "02"
            // is subtype 2. Only the second segment is read, and characters past six are ignored.
            String[] productCodeList = productCode.split("_");
            if (productCodeList != null && productCodeList.length > 1) {
                String type = productCodeList[1];
                if(type.length() >= 6){
                    String devType = type.substring(0,4);  // 2字节设备分属ID
                    String subType = type.substring(4,6);  // 1字节设备分类ID
                    try {
                        int devTypeID = Integer.parseInt(devType,16);
                        int subTypeID = Integer.parseInt(subType,16);
                        // The ids are stored as decimal strings, and they are set even when the
                        // comparison below fails.
                        sourceBleSet.setDevTypeId(""+devTypeID);
                        sourceBleSet.setDevSubTypeId(""+subTypeID);

                        // A null product throws here; the catch below logs it and false is
                        // returned.
                        if(product.getDeviceTypeId()==devTypeID && product.getDeviceSubtypeId()==subTypeID){
                            isTarget=true;
                        }
                    }catch (Exception e){
                        // Non-hex characters in the type or subtype also end here, leaving the
                        // result false.
                        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"uu==== parseDeviceType:"+productCode+" exception:"+e.getMessage());
                    }

                }
            }
        }
        return isTarget;
    }

    /**
     * 扫描回调
     */
    private void notifyScanResult() {
        // deviceTable is created at construction, so in practice only the size check decides.
        if (deviceTable != null && deviceTable.size() > 0) {
            DeviceProductBean[] values = new DeviceProductBean[deviceTable.size()];
            deviceTable.values().toArray(values);
            if (values.length > 0 && discoverCallback != null) {
                Logc.d("uu#### BleDevice.scanSucess:" + deviceTable.toString());
                discoverCallback.onDevicesFound(values);
            } else {
                Logc.d("uu#### ble devices.length <= 0 or onDiscovercallback is null");
                notifyError("ble devices.length <= 0 or onDiscovercallback is null");
            }
            // onStart is invoked after the results or the error have been delivered.
            discoverCallback.onStart();

        } else {
            Logc.d("uu#### notifyDevice.discoverHashtable is empty");

            notifyError("discoverHashtable is empty");
        }

    }

    /**
     * Builds a product bean from a scanned device: it starts from a clone of product or an empty
     * bean and overlays the scanned MAC, signal, type ids, name and brand.
     */
    private DeviceProductBean buildProductBean(BelDetailBean sourceBelset) {
        DeviceProductBean targetSet = null;
        if (sourceBelset != null) {
            if (product == null) {
                targetSet = new DeviceProductBean();
            } else {
                // Cloning keeps product itself unchanged by the per-device values set below.
                targetSet = product.clone();
            }

            //克隆所有的基本参数
            String name = sourceBelset.getName();
            String mac = sourceBelset.getMac();
            String deviceTypeId = sourceBelset.getDevTypeId();
            String devSubTypeId = sourceBelset.getDevSubTypeId();
            String brandId = sourceBelset.getBrandId();
            sourceBelset.getDeviceCode();
            int signal = sourceBelset.getSignal();

            //设置设备mac地址
            targetSet.setDeviceMacAddr(mac);

            //设置原始蓝牙BEAN
            targetSet.setBleBean(sourceBelset);

            //设置信号质量
            targetSet.setSignal(signal);

            //设置产品型号
            if(TextUtils.isEmpty(deviceTypeId)==false)
                targetSet.setDeviceTypeId(Integer.valueOf(deviceTypeId));

            //设置大类
            if(TextUtils.isEmpty(devSubTypeId)==false)
                targetSet.setDeviceSubtypeId(Integer.valueOf(devSubTypeId));

            targetSet.setProductCode(name);
            // Marks every bean built here with bind type 2.
            targetSet.setBindType(2);

            //设置主机厂商
            if(TextUtils.isEmpty(brandId) || !Utils.isNumeric(brandId)){
                // Brand falls back to 1 when it is empty or not numeric, and when it is 0. For
                // example, "" gives 1, "0" gives 1 and "7" gives 7.
                targetSet.setBrandId(1);
            }else {
                int nBrandid=Integer.valueOf(brandId);
                targetSet.setBrandId(nBrandid == 0 ? 1 : nBrandid);
            }
        }
        return targetSet;
    }


    /**
     * 错误回调
     *
     * @param errorInfo
     */
    public void notifyError(String errorInfo) {
        // Errors are dropped when no discover callback has been set by prepare.
        if (discoverCallback != null) {
            discoverCallback.onError(new Exception(errorInfo));
        }
    }

    public static BleWiFiModulesImpl create(Context context) {
            // Each call returns a new instance with its own device table and product.
            return new BleWiFiModulesImpl();
    }

    /**
     * 这里采用分包发送0x0090数据, 每包最多20字节
     * @param sourceByteArray
     * @return
     */
    protected Queue<DataInfo> splitToDataInfos(byte[] sourceByteArray) {
        // A null input gives an empty queue.
        Queue<DataInfo> dataInfos = new LinkedList<DataInfo>();
        if (sourceByteArray != null) {
            int tempZone = 0;
            // The do-while always runs at least once, so an empty array yields one zero-length
            // packet.
            do {
                // Copies everything not yet consumed; its length decides whether this is the last
                // packet.
                byte[] tempArray = new byte[sourceByteArray.length - tempZone];
                System.arraycopy(sourceByteArray, tempZone, tempArray, 0, sourceByteArray.length - tempZone);
                byte[] commandInfuo;
                // For 45 bytes, tempZone goes 0, 20, 40, 45, producing packets of 20, 20 and 5
                // bytes.
                if (tempArray.length <= 20) {
                    commandInfuo = new byte[tempArray.length];
                    System.arraycopy(tempArray, 0, commandInfuo, 0, tempArray.length);
                    tempZone += tempArray.length;
                } else {
                    commandInfuo = new byte[20];
                    System.arraycopy(sourceByteArray, tempZone, commandInfuo, 0, 20);
                    tempZone += 20;
                }
                DataInfo dataInfo = new DataInfo();
                dataInfo.setBytes(commandInfuo);
                // Every packet is marked SEND and queued in order for sendCommandQueue.
                dataInfo.setDataType(DataInfo.DataType.SEND);
                dataInfos.offer(dataInfo);
            } while (tempZone < sourceByteArray.length);

        }
        return dataInfos;
    }
}
