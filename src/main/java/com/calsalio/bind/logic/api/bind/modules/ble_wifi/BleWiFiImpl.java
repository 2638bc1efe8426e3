/*
 * Finds nearby BLE devices of the product being set up, then sends one of them the router
 * credentials and a bind code over GATT, reporting results through callbacks. scan checks the
 * BindBean, stores the product, router and discover callback in fields, and starts a timed scan
 * whose hits are filtered, turned into product beans and delivered when the scan window ends. bind
 * reads those fields, so scan must run first. bind connects, enables notifications, answers the
 * device's 2-byte reply by building, splitting and sending the bind frame, then reads the device
 * MAC from a longer reply and reports success. Both Observables complete at once, and the real
 * outcomes arrive later through the callbacks.
 */
package com.calsalio.bind.logic.api.bind.modules.ble_wifi;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.api.bind.factory.BindFactory;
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
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;

public class BleWiFiImpl extends BindFactory<DeviceProductBean> {
    /**
     * Scan window in milliseconds.
     */
    public static final int SCAN_TIMEOUT_MS = 10000;
    /**
     * GATT service used to filter the scan and to address the notify and write characteristics.
     */
    public final static String SERVICE_UUID = "0000D001-0000-1000-8000-00805F9B34FB";
    /**
     * Characteristic the device replies on; notifications are enabled on it during bind.
     */
    public final static String NOTIFY_UUID = "00000002-0000-1000-8000-00805F9B34FB";
    /**
     * Characteristic that the bind frame packets are written to.
     */
    public final static String WRITE_UUID = "00000001-0000-1000-8000-00805F9B34FB";
    /**
     * Product set in scan; used as the template for discovered beans and as the bean that bind
     * updates and reports.
     */
    private DeviceProductBean deviceBean;
    /**
     * Router SSID and password from the scan request, read by buildBindData.
     */
    private SSidInfoBean routerInfo;
    /**
     * Matches of the current scan keyed by upper-case MAC, so repeated sightings of one device
     * keep a single entry; cleared when a scan starts.
     */
    private Hashtable<String, DeviceProductBean> discoveredDevices = new Hashtable();
    /**
     * Set in scan by casting the scan callback; receives the found devices and scan errors.
     */
    private IDeviceDiscover<DeviceProductBean> discoverCallback;
    /**
     * Random code made at each bind, placed in the bind frame and copied to the bean once the
     * device answers.
     */
    private String bindCode = null;

    @Override
    public Observable<DeviceProductBean> scan(final BindBean<DeviceProductBean> bindBean, final OnScanCallBack<DeviceProductBean> scanCallBack) {
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {

            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {

                // Each check fails the Observable with its own message and stops; only a bean with
                // activity, data, router and a non-empty SSID goes on.
                if (bindBean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                } else if (bindBean.getActivity() == null) {
                    subscriber.onError(new Exception("BindBean.activity is null"));
                } else if (bindBean.getData() == null) {
                    subscriber.onError(new Exception("BindBean.data is null"));
                } else if (bindBean.getData().getRouter() == null) {
                    subscriber.onError(new Exception("indBean.data.router is null"));
                } else if (TextUtils.isEmpty(bindBean.getData().getRouter().getSsid())) {
                    subscriber.onError(new Exception("BindBean.data.router.ssid is null"));
                } else {
                    try {
                        // A scan callback that does not implement IDeviceDiscover throws here and
                        // reaches onError through the catch below. These fields are set before
                        // scanning because startScan, the filters and bind all read them.
                        BleWiFiImpl.this.discoverCallback = (IDeviceDiscover) scanCallBack;
                        BleWiFiImpl.this.deviceBean = BleWiFiImpl.this.product = bindBean.getData();
                        BleWiFiImpl.this.routerInfo = bindBean.getData().getRouter();
                        //蓝牙是否可用
                        if (BleUtil.isBleSupported(AppDelegate.getAppContext())) {
                            //蓝牙是否打开
                            if (BleUtil.isBluetoothEnabled(AppDelegate.getAppContext())) {
                                ViseBluetooth.getInstance().init(AppDelegate.getAppContext());
                                startScan();
                            } else {
                                // When Bluetooth is off, a separate activity is opened and no scan
                                // starts, yet the subscriber still gets the product and completes.
                                Intent intent = new Intent(bindBean.getActivity(), ShadowBleActivity.class);
                                bindBean.getActivity().startActivity(intent);
                            }
                        } else {
                            subscriber.onError(new Exception("not sopport ble"));
                            return;
                        }
                        // Emitted as soon as the scan is started; found devices arrive later
                        // through discoverCallback at timeout.
                        subscriber.onNext(product);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    @Override
    public Observable<DeviceProductBean> bind(final DeviceProductBean productBean, final OnBindCallBack<DeviceProductBean> bindCallBack) {
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {

            @Override
            public void call(final Subscriber<? super DeviceProductBean> subscriber) {
                if (productBean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                } else if (bindCallBack == null) {
                    subscriber.onError(new Exception("bindCallBack is null."));
                } else {
                    // deviceBean comes from the earlier scan; the chosen device's BLE details are
                    // copied onto it from the argument.
                    BleWiFiImpl.this.deviceBean.setModuleType(ModuleType.BLE);
                    BleWiFiImpl.this.deviceBean.setBleBean(productBean.getBleBean());
                    if (BleWiFiImpl.this.deviceBean != null && BleWiFiImpl.this.deviceBean.getBleBean() != null) {
                        //准备连接
                        final BelDetailBean bleBean = BleWiFiImpl.this.deviceBean.getBleBean();
                        BleWiFiImpl.this.deviceBean.setDeviceMacAddr(bleBean.getMac());
                        // The advertised brand id is applied only when numeric; otherwise the bean
                        // keeps its current brand.
                        if (Utils.isNumeric(bleBean.getBrandId())) {
                            BleWiFiImpl.this.deviceBean.setBrandId(Integer.valueOf(bleBean.getBrandId()));
                        }
                        //生成并发送绑定码------------------------
                        BleWiFiImpl.this.bindCode = Utils.randomId();
                        Logc.i("uu===BleWiFiModulesImpl生成绑定随机码：" + BleWiFiImpl.this.bindCode);
                        Logc.d("uu############### 准备连接蓝牙" + bleBean.getDev().getName());
                        final ViseBluetooth bluetooth = ViseBluetooth.getInstance();
                        // The connection is asynchronous; its outcomes reach bindCallBack from the
                        // callbacks below, never through the subscriber.
                        bluetooth.connect(bleBean.getDev(), false, new IConnectCallback() {

                            @Override
                            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                                Logc.i("uu===蓝牙连接成功");
                                // GATT notification setup needs API 18 or later; on older releases
                                // the connection succeeds but nothing is sent.
                                if (Build.VERSION.SDK_INT >= 18) {
                                    //蓝牙服务指向：onServices，特征值指向：onNotify_uuid
                                    ViseBluetooth.getInstance().withUUIDString(SERVICE_UUID, NOTIFY_UUID, "00002902-0000-1000-8000-00805f9b34fb");
                                    //蓝牙返回0x0090函数回调
                                    IBleCallback callback = new IBleCallback<byte[]>() {
                                        @Override
                                        public void onSuccess(byte[] data, int status) {
                                            // Replies are told apart by length: a 2-byte reply
                                            // asks for the bind frame, and a reply of 12 or more
                                            // bytes confirms binding; lengths 3 to 11 are ignored.
                                            if (data.length == 2) {
                                                //蓝牙服务指向：onServices，特征值指向：onWrite_uuid
                                                ViseBluetooth.getInstance().withUUIDString(SERVICE_UUID, WRITE_UUID, null);
                                                HetCmdAssemble assemble = new HetCmdAssemble();
                                                // The body carries the bind code and router
                                                // credentials; it is framed with command flag 0x00
                                                // 0x90 into one command, which is then cut into
                                                // 20-byte packets.
                                                byte[] postData = BleWiFiImpl.this.buildBindData();
                                                assemble.setData(postData);
                                                assemble.setCommandFlag(new byte[]{0x00, (byte) 0x90});
                                                byte[] cmdData = assemble.assembleCommand();
                                                // 数据含路由器密码，只记录长度
                                                Logc.d("uu===蓝牙准备发送数据:" + cmdData.length + " bytes");
                                                Logc.d("uu===蓝牙准备发送数据(body):" + postData.length + " bytes");
                                                //分包
                                                Queue<DataInfo> packageList = BleWiFiImpl.this.splitPackets(cmdData);
                                                //分包发送数据
                                                BleWiFiImpl.this.sendPackets(bindCallBack, packageList);
                                            } else if (data.length >= 12) {
                                                //将获取到的数据按照协议解析
                                                byte[] macB = new byte[6];
                                                // The device MAC sits in bytes 6 to 11 of the reply;
                                                // for example, a 12-byte reply yields exactly its
                                                // last six bytes.
                                                System.arraycopy(data, 6, macB, 0, macB.length);
                                                String mac = ByteUtils.toMacAddress(macB);
                                                Logc.v("uu===蓝牙 收到0xA090数据:" + ByteUtils.toHexString(data) + " mac:" + mac);
                                                // When bind generated a code, the same code sent to
                                                // the device is attached to the reported bean.
                                                if (bindCode != null) {
                                                    BleWiFiImpl.this.deviceBean.setBindCode(bindCode);
                                                }
                                                // The MAC from the reply replaces the one taken from
                                                // the advertisement.
                                                BleWiFiImpl.this.deviceBean.setDeviceMacAddr(mac);
                                                bindCallBack.onBind(BleWiFiImpl.this.deviceBean);
                                                // The link is dropped once the result is reported,
                                                // on success here and on failure below.
                                                BleWiFiImpl.this.disconnect();
                                            }
                                        }

                                        @Override
                                        public void onFailure(BleException error) {
                                            Logc.i("uu ############### 蓝牙接受0xA090失败 " + error.getDescription());
                                            bindCallBack.onBindError(BleWiFiImpl.this.deviceBean, new Exception(error.getDescription()));
                                            BleWiFiImpl.this.disconnect();
                                        }
                                    };
                                    // The callback is registered on the characteristic selected
                                    // just above, the notify one, before notifications are turned
                                    // on, so early replies find a handler.
                                    bluetooth.addBleCallback(bluetooth.getCharacteristic(), callback);
                                    bluetooth.enableNotify(callback, false);
                                }

                            }

                            @Override
                            public void onConnectFailure(final BleException e) {
                                Logc.i("uu ############### 蓝牙连接失败 " + e.getDescription());
                                // A failed connection reports the error without calling
                                // disconnect.
                                bindCallBack.onBindError(BleWiFiImpl.this.deviceBean, new Exception(e.getDescription()));
                            }

                            @Override
                            public void onDisconnect(String uuid) {
                                Logc.d("uu############### 蓝牙断开");
                            }
                        });
                    }

                    // Emitted right after the connect request, and also when no BLE details were
                    // attached and nothing was connected.
                    subscriber.onNext(productBean);
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public void release() {
        // release calls close on the shared library instance, whereas stop only calls disconnect.
        ViseBluetooth.getInstance().close();
    }

    private void disconnect() {
        ViseBluetooth.getInstance().disconnect();
    }

    @Override
    public void stop() {
        disconnect();
    }

    private void startScan() {
        // The service UUID is passed to startScan as a filter, in addition to the per-device
        // checks below.
        final UUID uuid = UUID.fromString(SERVICE_UUID);
        discoveredDevices.clear();
        // A fresh store for each scan collects the devices accepted in onDeviceFound and is read
        // once at timeout.
        final BluetoothLeDeviceStore deviceStore = new BluetoothLeDeviceStore();
        ViseBluetooth.getInstance().setScanTimeout(SCAN_TIMEOUT_MS);
        ViseBluetooth.getInstance().startScan(new PeriodScanCallback() {
            @Override
            public void scanTimeout() {
                // An empty store at timeout reports an error and skips notifyDevices.
                final List<BluetoothLeDevice> deviceList = deviceStore.getDeviceList();
                if (deviceList == null || deviceList.size() == 0) {
                    reportError("ble deviceList null");
                    return;
                }
                List<BelDetailBean> list = new ArrayList<>();
                BelDetailBean detailBean;
                BluetoothLeDevice device;
                for (int i = 0; i < deviceList.size(); i++) {
                    device = deviceList.get(i);
                    if (device == null || device.getDevice() == null) {
                        continue;
                    }
                    // Raw scan records are handed to the parser only when the product's module id
                    // is 64; for other products the parser gets null.
                    byte[] scanRecord = null;
                    if (deviceBean != null && deviceBean.getModuleId() == 64) {
                        scanRecord = device.getScanRecord();
                    }
                    detailBean = new BelDetailBean().parse(device.getDevice(), device.getRssi(), scanRecord);
                    // This is a stricter second check at timeout: both type and subtype must equal
                    // the product's, while onDeviceFound accepted a match on either.
                    boolean isFilter = matchDeviceType(detailBean, detailBean.getName());
                    if (isFilter) {
                        list.add(detailBean);
                        DeviceProductBean productBean = toDeviceProduct(detailBean);
                        if (productBean != null) {
                            // A device seen more than once keeps the last bean put for its
                            // upper-case MAC.
                            discoveredDevices.put(productBean.getDeviceMacAddr().toUpperCase(), productBean);
                        }
                    }
                }

                // Delivery happens once, after the scan window ends, not for each device.
                notifyDevices();
                Logc.d("uu #### scanTimeout" + list);
            }

            @Override
            public void onDeviceFound(BluetoothLeDevice device) {
                if (deviceStore != null && device != null) {
                    byte[] scanRecord = null;
                    if (deviceBean != null && deviceBean.getModuleId() == 64) {
                        scanRecord = device.getScanRecord();
                        Logc.d("uu onDeviceFound ScanRecord:" + ByteUtils.toHexDump(scanRecord));
                    }

                    BelDetailBean bleDetailBean = new BelDetailBean().parse(device.getDevice(), device.getRssi(), scanRecord);
                    // matchDeviceType inside isTargetDevice fills the bean's type ids, which the
                    // same check then compares.
                    boolean isFilter = isTargetDevice(bleDetailBean);
                    if (isFilter) {
                        // Only devices that pass isTargetDevice are stored; the rest are just
                        // logged.
                        deviceStore.addDevice(device);
                    }

                    Logc.d("uu#### BleDevice.onDeviceFound:" + device.getName() + " " + device.getAddress() + " filter:" + isFilter + " list:" + deviceStore.getDeviceList().size());
                }
            }

            @Override
            public void onScanResult(String result) {
            }
        }, uuid);


    }

    /**
     * Errors are dropped when no discover callback was set.
     */
    public void reportError(String msg) {
        if (discoverCallback != null) {
            discoverCallback.onError(new Exception(msg));
        }
    }


    /**
     * Parses type ids from a name such as "ABC_00A102…". After the first "_", hex chars 0–3 give
     * the type (0x00A1 = 161) and chars 4–5 give the subtype (0x02 = 2). The parsed ids
     * are written into the given bean even when they do not match. The method returns false for an
     * empty name, no "_", a segment under 6 chars, or hex that does not parse.
     */
    private boolean matchDeviceType(BelDetailBean detailBean, String devName) {
        boolean ret = false;
        int devTypeId = 0;
        int devSubTypeId = 0;
        if (!TextUtils.isEmpty(devName)) {
            // Only the text between the first and second "_" is examined; for example,
            // "X_00A102_Y" uses "00A102".
            String[] temps = devName.split("_");
            if (temps != null && temps.length > 1) {
                String subTemp = temps[1];
                if (subTemp.length() >= 6) {
                    String strDevTypeId = subTemp.substring(0, 4);
                    String strDevSubTypeId = subTemp.substring(4, 6);
                    try {
                        devTypeId = Integer.parseInt(strDevTypeId, 16);
                        devSubTypeId = Integer.parseInt(strDevSubTypeId, 16);
                        // Ids are stored as decimal text, the form that toDeviceProduct parses
                        // with Integer.valueOf and isTargetDevice compares with String.valueOf.
                        detailBean.setDevTypeId("" + devTypeId);
                        detailBean.setDevSubTypeId("" + devSubTypeId);
                        // Both ids must match the scanned-for product; a match on type alone
                        // returns false.
                        if (deviceBean.getDeviceTypeId() == devTypeId && deviceBean.getDeviceSubtypeId() == devSubTypeId) {
                            ret = true;
                        }
                    } catch (Exception e) {
                        // A bad hex digit, for example in "00G102", lands here before either
                        // setter runs, so the bean's ids stay untouched and ret stays false.
                        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu==== parseDeviceType:" + devName + " exception:" + e.getMessage());
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Starts from deviceBean.clone(), or from a new bean when deviceBean is null, then overwrites
     * the MAC, BLE details, signal, type ids, product code, bind type and brand from the parsed
     * advertisement.
     */
    private DeviceProductBean toDeviceProduct(BelDetailBean bleDetail) {
        if (bleDetail == null) {
            return null;
        } else {
            DeviceProductBean deviceProductBean;
            if (deviceBean == null) {
                deviceProductBean = new DeviceProductBean();
            } else {
                deviceProductBean = deviceBean.clone();
            }
            String devName = bleDetail.getName();
            String mac = bleDetail.getMac();
            String devType = bleDetail.getDevTypeId();
            String devSubType = bleDetail.getDevSubTypeId();
            String brandId = bleDetail.getBrandId();
            bleDetail.getDeviceCode();
            int signal = bleDetail.getSignal();
            deviceProductBean.setDeviceMacAddr(mac);
            deviceProductBean.setBleBean(bleDetail);
            deviceProductBean.setSignal(signal);
            // Type ids are set only when matchDeviceType filled them; otherwise the starting
            // bean's values remain.
            if (!TextUtils.isEmpty(devType)) {
                deviceProductBean.setDeviceTypeId(Integer.valueOf(devType));
            }

            if (!TextUtils.isEmpty(devSubType)) {
                deviceProductBean.setDeviceSubtypeId(Integer.valueOf(devSubType));
            }

            deviceProductBean.setProductCode(devName);
            deviceProductBean.setBindType(2);
            // Brand falls back to 1 when it is missing, non-numeric or zero; for example, "0"
            // gives 1 and "7" gives 7.
            if (TextUtils.isEmpty(brandId) || !Utils.isNumeric(brandId)) {
                deviceProductBean.setBrandId(1);
            } else {
                int brandInt = Integer.valueOf(brandId);
                if (brandInt == 0) {
                    brandInt = 1;
                }
                deviceProductBean.setBrandId(brandInt);
            }

            return deviceProductBean;
        }
    }


    private void notifyDevices() {
        // Sends all collected beans as one array; an empty table reports an error instead.
        if (discoveredDevices != null && discoveredDevices.size() > 0) {
            DeviceProductBean tempDevice[] = new DeviceProductBean[discoveredDevices.size()];
            DeviceProductBean[] productBean = discoveredDevices.values().toArray(tempDevice);
            if (productBean.length > 0 && discoverCallback != null) {
                Logc.d("uu#### BleDevice.scanSucess:" + discoveredDevices.toString());
                discoverCallback.onDevicesFound(productBean);
            } else {
                Logc.d("uu#### ble devices.length <= 0 or onDiscovercallback is null");
                reportError("ble devices.length <= 0 or onDiscovercallback is null");
            }
            // onStart is called after onDevicesFound, not before it.
            if (discoverCallback != null) {
                discoverCallback.onStart();
            }
        } else {
            Logc.d("uu#### notifyDevice.discoverHashtable is empty");
            reportError("discoverHashtable is empty");
        }
    }


    /**
     * This is the loose first-pass filter used while scanning: the vendor number must be "65535",
     * the type or the subtype must equal the product's, and the advertised name must start with
     * the product's radio-cast name, ignoring case.
     */
    public boolean isTargetDevice(BelDetailBean bleDetailBean) {
        boolean filter = false;
        if (bleDetailBean != null) {
            // Called for its side effect of filling the bean's type ids; its boolean result is not
            // used here.
            matchDeviceType(bleDetailBean, bleDetailBean.getName());
            if (!TextUtils.isEmpty(bleDetailBean.getVendorNumber()) && bleDetailBean.getVendorNumber().equalsIgnoreCase(String.valueOf(65535))) {
                if (deviceBean != null && (bleDetailBean.getDevTypeId().equalsIgnoreCase(String.valueOf(deviceBean.getDeviceTypeId())) || bleDetailBean.getDevSubTypeId().equalsIgnoreCase(String.valueOf(deviceBean.getDeviceSubtypeId())))) {
                    String devName = bleDetailBean.getName();
                    String radioCastDevName = deviceBean.getRadioCastName();
                    if (TextUtils.isEmpty(devName) || TextUtils.isEmpty(radioCastDevName) || !devName.toUpperCase().startsWith(radioCastDevName.toUpperCase())) {
                        return filter;
                    }

                    return true;
                }

                return filter;
            }
        }

        return filter;
    }

    /**
     * The result is the bind frame body: the frame built from the bind code, SSID and password,
     * followed by the server address when one is configured.
     */
    private byte[] buildBindData() {
        byte[] data4C = Utils.buildBindFrameForSsid(this.bindCode, this.routerInfo.getSsid(), this.routerInfo.getPass());
        // 在数据后追加服务器IP和端口
        ServerInfoBean serverInfoBean = HeTBindApi.getInstance().getBindApi().getServerInfo();
        if (serverInfoBean != null) {
            String[] tempStr = serverInfoBean.getServerIp().split("\\.");//服务器ip
            byte[] serverIp = new byte[4];
            serverIp[0] = (byte) (Integer.parseInt(tempStr[0]) & 0xff);
            serverIp[1] = (byte) (Integer.parseInt(tempStr[1]) & 0xff);
            serverIp[2] = (byte) (Integer.parseInt(tempStr[2]) & 0xff);
            serverIp[3] = (byte) (Integer.parseInt(tempStr[3]) & 0xff);
            byte[] serverPort = ByteUtils.toPortBytes(serverInfoBean.getServerPort());//服务器端口
            // Six extra bytes are reserved: four for the IP, and the rest for the port bytes.
            ByteBuffer buffer = ByteBuffer.allocate(data4C.length + 6);
            buffer.put(data4C);
            buffer.put(serverIp);
            buffer.put(serverPort);
            buffer.flip();
            // array() returns the whole backing array regardless of flip.
            return buffer.array();
        }
        return data4C;
    }


    /**
     * Cuts a command into packets of at most 20 bytes, kept in order; for example, 45 bytes give
     * 20, 20 and 5. Null gives an empty queue, while an empty array still gives one empty packet
     * because the loop body runs once.
     */
    protected Queue<DataInfo> splitPackets(byte[] msg) {
        Queue<DataInfo> que = new LinkedList();
        if (msg == null) {
            return que;
        } else {
            int pos = 0;
            do {
                // The whole remainder is copied on each pass; its length decides whether this is
                // the last packet.
                byte[] leftBytes = new byte[msg.length - pos];
                System.arraycopy(msg, pos, leftBytes, 0, msg.length - pos);
                byte[] intecelMsg;
                if (leftBytes.length <= 20) {
                    intecelMsg = new byte[leftBytes.length];
                    System.arraycopy(leftBytes, 0, intecelMsg, 0, leftBytes.length);
                    pos += leftBytes.length;
                } else {
                    intecelMsg = new byte[20];
                    System.arraycopy(msg, pos, intecelMsg, 0, 20);
                    pos += 20;
                }

                DataInfo data = new DataInfo();
                data.setBytes(intecelMsg);
                data.setDataType(DataInfo.DataType.SEND);
                que.offer(data);
            } while (pos < msg.length);

            return que;
        }
    }

    /**
     * Writes the packets one by one on a new thread, pausing a second after each write instead of
     * waiting for its callback; the loop stops early once a write failure is flagged.
     */
    private void sendPackets(final OnBindCallBack<DeviceProductBean> bindCallBack, final Queue<DataInfo> packets) {
        // Shared by the thread and the write callbacks, so that a failure both halts the loop and
        // is reported once.
        final AtomicBoolean failed = new AtomicBoolean(false);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                while (!packets.isEmpty() && !failed.get()) {
                    DataInfo dataInfo = packets.poll();
                    ViseBluetooth.getInstance().writeCharacteristic(dataInfo.getBytes(), new IBleCallback<BluetoothGattCharacteristic>() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic data, int status) {
                            Logc.i("uu===蓝牙发送0x0090数据成功 包数:" + packets.size());
                            if (packets.size() > 0) {
                                Logc.i("uu===分包发送:" + packets.size());
                            }
                        }

                        @Override
                        public void onFailure(final BleException error) {
                            Logc.i("uu===蓝牙发送0x0090数据失败:" + error.getDescription());
                            // compareAndSet lets only the first failure reach bindCallBack; later
                            // failures just return.
                            if (!failed.compareAndSet(false, true)) {
                                return;
                            }
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main looper, so bindCallBack hears the error on
                                    // the main thread before the link is dropped.
                                    bindCallBack.onBindError(BleWiFiImpl.this.deviceBean, new Exception(error.getDescription()));
                                    BleWiFiImpl.this.disconnect();
                                }
                            });
                        }
                    });

                    try {
                        // The pause spaces the writes apart; an interrupt is only logged, and
                        // sending goes on.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        })).start();
    }
}
