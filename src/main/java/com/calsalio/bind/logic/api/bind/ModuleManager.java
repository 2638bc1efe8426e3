/*
 * Keeps one shared registry that maps integer module ids to configuration factories (BaseFactory)
 * and, separately, to bind factories (BindFactory); the constructor fills both, and
 * registerFactory or registerModule can add more. A configuration run starts with
 * startNetworkConfig, which records the device, discover callback and context, then on
 * subscription picks the factory for the device's module id (falling back to the MODULE_BASIC
 * entry) and starts it according to its type. Devices that answer over UDP reach the
 * BindDataInteractions listener, which filters them against currentDevice and either reports them
 * to the discover callback or, for AP and finished hybrid modules, passes them to the bind
 * callback. That bind callback is set only by dispatchBind; stopNetworkConfig and stopDiscovery
 * act on the factory chosen last.
 */
package com.calsalio.bind.logic.api.bind;

import android.content.Context;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.BaseFactory;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.api.bind.callback.type.ApModuleFactory;
import com.calsalio.bind.logic.api.bind.callback.type.BleModuleFactory;
import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;
import com.calsalio.bind.logic.api.bind.factory.BindFactory;
import com.calsalio.bind.logic.api.bind.modules.ModuleId;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleImpl;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ap.HeTApModuleImpl;
import com.calsalio.bind.logic.api.bind.modules.ap.HetApImpl;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleTwoRomImpl;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModulesImpl;
import com.calsalio.bind.logic.api.bind.modules.ble_wifi.BleWiFiImpl;
import com.calsalio.bind.logic.api.bind.modules.ble_wifi.BleWiFiModuleFactory;
import com.calsalio.bind.logic.api.bind.modules.ble_wifi.BleWiFiModulesImpl;
import com.calsalio.bind.logic.api.bind.modules.gateway.GateWayManager;
import com.calsalio.bind.logic.api.bind.modules.gateway.VirtualGateWayFactory;
import com.calsalio.bind.logic.api.bind.modules.gateway.VirtualGateWayModuleImpl;
import com.calsalio.bind.logic.api.bind.modules.hybird.BybirdModuleImpl;
import com.calsalio.bind.logic.api.bind.modules.hybird.HybirdModuleFactory;
import com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv3.HanFengImpl;
import com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv3.WiFiHanfengV3Impl;
import com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv7.HanFengV7Impl;
import com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv7.WiFiHanFengV7Impl;
import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.HetSmartlinkWiFiImpl;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.smartlink.BindDataInteractions;
import com.calsalio.udp.core.smartlink.bind.OnDeviceDiscoverListener;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * @class describe module factory manager , shared instance via getInstance()
 */
public class ModuleManager {

    /**
     * volatile makes the double-checked locking in getInstance work: without it, another thread
     * could see a non-null reference before the constructor's registrations are visible.
     */
    private static volatile ModuleManager instance = null;

    /**
     * Configuration factories by module id; registering an id again replaces its entry, and
     * startNetworkConfig can overwrite the MODULE_BASIC entry with a new BLE implementation.
     */
    private Map<Integer, BaseFactory> moduleFactories = new HashMap<Integer, BaseFactory>();
    /**
     * Bind factories are filled only in the constructor; for an id missing here, bindWithScan and
     * bindDevice return null, and stopBind and cancelBind do nothing.
     */
    private Map<Integer, BindFactory> bindFactories = new HashMap<Integer, BindFactory>();
    /**
     * Factory of the latest configuration run, assigned in startNetworkConfig and again when its
     * Observable is subscribed; stopNetworkConfig, sendWifiConfig and stopDiscovery branch on it,
     * and null means no run has picked one yet.
     */
    private BaseFactory currentFactory;
    /**
     * Context from the latest startNetworkConfig call, passed to the BLE, AP, hybrid and BleWiFi
     * factories when the Observable is subscribed.
     */
    private Context context;

    /**
     * Receives devices found over UDP for modules that do not take the AP path in
     * handleDiscoveredDevice; it is also passed to the factories when they start.
     */
    private IDeviceDiscover<DeviceProductBean> discoverCallback;

    /**
     * Both defaults are 100 and are kept as they are until a setter runs; only the setters apply
     * the minimum of 10.
     */
    private int scanTimeout = 100;
    private int bindTimeout = 100;

    /**
     * 错误消息
     */
    private String errorMessage;

    /**
     * Device being configured or bound, set by startNetworkConfig and dispatchBind; UDP
     * discoveries are matched against its type and subtype and built as clones of it.
     */
    private DeviceProductBean currentDevice;

    /**
     * Set by dispatchBind; handleDiscoveredDevice and checkApBindState call it, so dispatchBind
     * has to run first for the AP path.
     */
    private OnBindCallBack bindCallback;
    /**
     * Upper-cased MACs already passed to bindCallback on the AP path, so repeated UDP answers from
     * one device lead to one bind per run; startNetworkConfig clears it.
     */
    private HashSet<String> processedMacs=new HashSet<>();

    /**
     * get instance
     *
     * @return ModuleManager
     */
    public static ModuleManager getInstance() {
        // The first check avoids the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each building a registry.
        if (instance == null)
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        return instance;
    }

    /**
     * 获取错误消息
     *
     * @return error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 设置错误消息
     *
     * @param errorMessage
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * 获取当前设备信息
     *
     * @return DeviceProductBean
     */
    public DeviceProductBean getCurrentDevice() {
        return currentDevice;
    }

    /**
     * 获取扫描超时,最小为10
     *
     * @return
     */
    public int getScanTimeout() {
        return scanTimeout;
    }

    /**
     * 设置扫描超时
     *
     * @param scanTimeout 小于10时设置为10
     */
    public void setScanTimeout(int scanTimeout) {
        // Example: 5 or any negative value is stored as 10, while 30 is stored as 30.
        this.scanTimeout = (scanTimeout < 10 ? 10 : scanTimeout);
    }

    /**
     * 获取设备配置超时
     *
     * @return bindTimeout
     */
    public int getBindTimeout() {
        return bindTimeout;
    }

    /**
     * 设置设备配置超时
     *
     * @param bindTimeout 小于10时设置为10
     */
    public void setBindTimeout(int bindTimeout) {
        // Same clamp as the scan timeout: 0 becomes 10, and 45 stays 45.
        this.bindTimeout = (bindTimeout < 10 ? 10 : bindTimeout);
    }

    /**
     * Register module factory , if moduleId is already registered the old factory is replaced
     *
     * @param moduleId
     * @param moduleFactory
     */
    public void registerFactory(int moduleId, BaseFactory moduleFactory) {

        // A null factory is ignored and any existing entry for the id is kept.
        if (moduleFactory != null) {
            if (moduleFactories.containsKey(moduleId)) {
                // Removing before put gives the same result as put alone: the new factory replaces
                // the old one under that id.
                moduleFactories.remove(moduleId);
            }
            moduleFactories.put(moduleId, moduleFactory);
        }
    }

    /**
     * Register module class , instantiated with a Context and registered under its own module id
     *
     * @param moduleClass Module class
     * @param context     Context
     * @throws Exception
     */
    public void registerModule(Class moduleClass, Context context) throws Exception {

        // The class needs a public constructor taking a single Context. Otherwise getConstructor
        // throws NoSuchMethodException, an exception inside the constructor arrives wrapped in
        // InvocationTargetException, and a class that is not a BaseFactory fails the cast with
        // ClassCastException.
        Class<?> clazz2 = Class.forName(moduleClass.getName());
        BaseFactory factory = (BaseFactory) clazz2.getConstructor(Context.class).newInstance(context);
        if (factory != null) {
            // The factory is filed under the id it reports itself, not under an id chosen by the
            // caller.
            registerFactory(factory.getModuleId(), factory);
        } else {
            throw new Exception("registerModule failed.");
        }
    }

    /**
     * 是否为混合设备
     *
     * @param moduleId
     * @return result
     */
    public boolean isHybridModule(int moduleId) {
        // Returns true only when the entry for the id is a HybirdModuleFactory and its
        // isFinished() is true; an unregistered id, another factory type or an unfinished hybrid
        // all give false.
        boolean result = false;
        BaseFactory factory = moduleFactories.get(moduleId);
        if (factory != null && factory instanceof HybirdModuleFactory) {
            result = ((HybirdModuleFactory) factory).isFinished();
        }
        return result;
    }

    /**
     * 混合设备或者模组70的 AP 设备
     *
     * @param moduleId
     * @return
     */
    public boolean isHybridOrHeTAp(int moduleId) {
        // HET_AP_MODULE_ID counts as true even if nothing is registered under it.
        return isHybridModule(moduleId) || moduleId == HeTApModuleImpl.HET_AP_MODULE_ID;
    }

    /**
     * 获取绑定类
     *
     * @param data
     * @param bindCallBack
     * @return
     * @throws Exception
     */
    public Observable<DeviceProductBean> bindWithScan(BindBean<DeviceProductBean> data, OnScanCallBack<DeviceProductBean> bindCallBack) throws Exception {

        // A null bean or a bean without data makes the method throw instead of returning null.
        if (data == null) {

            throw new Exception("bindbean is null");
        } else {
            if (data.getData() == null) {
                throw new Exception("DeviceProductBean is null");
            }
        }
        BindFactory bindFactory = null;
        if (bindFactories.get(data.getData().getModuleId()) == null) {
            bindFactory = null;
        } else {
            bindFactory = bindFactories.get(data.getData().getModuleId());
        }

        // Returns null when no bind factory exists for the module id, so callers must check before
        // subscribing; otherwise the factory's scan Observable is returned.
        return bindFactory == null ? null : bindFactory.scan(data, bindCallBack);

    }

    /**
     * 停止绑定
     *
     * @param moduleId
     */
    public void stopBind(int moduleId) {

        // Calls stop() on the bind factory, unlike cancelBind, which calls release(); both do
        // nothing for an unknown id.
        BindFactory bindFactory = bindFactories.get(moduleId);
        if (bindFactory != null) {
            bindFactory.stop();
        }
    }

    /**
     * Returns a cold Observable. The preparation below runs at call time, and factory selection
     * and start run on each subscription, which emits one Boolean and completes, or errors; a null
     * productBean throws NullPointerException right away.
     */
    public Observable<Boolean> startNetworkConfig(final DeviceProductBean productBean, final SSidInfoBean ssidInfoBean, final IDeviceDiscover discoverer, Context context) {
        this.context = context;
        discoverCallback = discoverer;
        currentDevice = productBean;
        // BLE preparation applies only when the bind type is a BLE mode and the module id is one
        // BleModuleManager supports; both must hold.
        boolean isbindbyBle = (BleModuleManager.isBleBindMode(productBean.getBindType()) && BleModuleManager.isSupportedModule(productBean.getModuleId()));
        // Clearing here lets a new run bind a MAC that an earlier run already handled.
        processedMacs.clear();
        if (isbindbyBle) {

            BleModulesImpl bleModules = new BleModulesImpl();
            // Every BLE run puts a fresh BleModulesImpl under MODULE_BASIC, replacing the previous
            // entry.
            registerFactory(BleModuleManager.MODULE_BASIC, bleModules);

        } else {
            // If the module id has no factory, MODULE_BASIC is replaced with BleModuleTwoRomImpl,
            // so the fallback at subscription time picks that implementation.
            currentFactory = moduleFactories.get(productBean.getModuleId());
            //兼容原来的二代芯片
            if (currentFactory == null) {
                BleModuleTwoRomImpl bleModules2 = new BleModuleTwoRomImpl();
                registerFactory(BleModuleManager.MODULE_BASIC, bleModules2);
            }
        }
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                // Looked up again at subscription, so the entry in force at that moment is used,
                // and the MODULE_BASIC fallback is applied here.
                currentFactory = moduleFactories.get(productBean.getModuleId());

                if (currentFactory == null) {
                    //兼容原来的蓝牙方式，传参指定了类型，但没有匹配到相应的设备
                    currentFactory = moduleFactories.get(BleModuleManager.MODULE_BASIC);
                }

                if (currentFactory != null) {
                    try {
                        if (currentFactory instanceof WiFiModuleFactory) {
                            // UDP discovery starts before the credentials are set and startConfig
                            // runs, so answers from the device are caught; the SSID and password
                            // come from ssidInfoBean, which must be non-null.
                            startDeviceDiscovery();
                            ((WiFiModuleFactory) currentFactory).setSSID(ssidInfoBean.getSsid());
                            ((WiFiModuleFactory) currentFactory).setSSIDPassword(ssidInfoBean.getPass());
                            currentFactory.startConfig();
                            subscriber.onNext(true);
                        } else if (currentFactory instanceof BleModuleFactory) {
                            // For BLE, startConfig runs only if startModule reports success, and
                            // that same status is emitted, so false reaches the subscriber without
                            // an error.
                            boolean status = ((BleModuleFactory) currentFactory).startModule(productBean,
                                    discoverCallback, ModuleManager.this.context);
                            if (status) {
                                currentFactory.startConfig();
                            }
                            subscriber.onNext(status);
                        } else if (currentFactory instanceof ApModuleFactory) {
                            // For AP, discovery starts first, then the whole ssidInfoBean goes to
                            // startModule and startConfig always follows; the emitted value is
                            // always true.
                            startDeviceDiscovery();
                            ((ApModuleFactory) currentFactory).startModule(productBean, discoverCallback, ModuleManager.this.context, ssidInfoBean);
                            currentFactory.startConfig();
                            subscriber.onNext(true);
                        } else if (currentFactory instanceof HybirdModuleFactory) {
                            // The hybrid factory gets the SSID and password by setters and also
                            // the full ssidInfoBean in startSmartConfig, after UDP discovery has
                            // started.
                            HybirdModuleFactory hybirdModuleFactory = ((HybirdModuleFactory) currentFactory);
                            startDeviceDiscovery();
                            hybirdModuleFactory.setSsid(ssidInfoBean.getSsid());
                            hybirdModuleFactory.setPassword(ssidInfoBean.getPass());
                            hybirdModuleFactory.startSmartConfig(productBean, discoverCallback, ModuleManager.this.context, ssidInfoBean);
                            currentFactory.startConfig();
                            subscriber.onNext(true);
                        } else if (currentFactory instanceof BleWiFiModuleFactory) {

                            // For BleWiFi, no UDP discovery is started; prepare decides both
                            // whether startConfig runs and the value emitted.
                            boolean status = ((BleWiFiModuleFactory) currentFactory).prepare(productBean, discoverCallback, ModuleManager.this.context, ssidInfoBean);
                            if (status) {
                                currentFactory.startConfig();
                            }
                            subscriber.onNext(status);
                        } else if (currentFactory instanceof VirtualGateWayFactory) {
                            // The cast assumes the concrete VirtualGateWayModuleImpl; a failed
                            // cast is caught below and delivered via onError. The discoverer
                            // argument is the same object stored in discoverCallback.
                            VirtualGateWayModuleImpl virtualGateWayModule = (VirtualGateWayModuleImpl) currentFactory;
                            virtualGateWayModule.setDeviceProduct(productBean);
                            virtualGateWayModule.setDiscoverCallback(discoverer);
                            virtualGateWayModule.startConfig();
                            subscriber.onNext(true);
                        }
                        // Completion follows every branch; if the factory matches none of the
                        // types, the subscriber gets onCompleted with no value.
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions from discovery start, casts or factory calls end the stream
                        // through onError, after the stack trace is printed.
                        subscriber.onError(e);
                    }
                } else {
                    // Reached only when neither the module id nor MODULE_BASIC has a factory.
                    subscriber.onError(new Exception("ModuleId(" + productBean.getModuleId() + ") is unregistered"));
                }

            }
        });

    }


    /**
     * 调用设备绑定回调接口
     *
     * @param bindBean
     * @param bindCallBack
     * @throws Exception
     */
    public Observable<Boolean> bindDevice(DeviceProductBean bindBean, final OnBindCallBack<DeviceProductBean> bindCallBack) throws Exception {
        // A null bean throws; a module id with no bind factory returns null instead of an
        // Observable.
        if (bindBean == null) {
            throw new Exception("DeviceProductBean is null");
        }
        BindFactory bindFactory = bindFactories.get(bindBean.getModuleId());
        return bindFactory == null ? null : bindFactory.bind(bindBean, bindCallBack);
    }

    /**
     * Calls release() on the bind factory; an unregistered id is a no-op.
     */
    public void cancelBind(int moduleId) {

        BindFactory bindFactory = bindFactories.get(moduleId);
        if (bindFactory != null) {
            bindFactory.release();
        }
    }

    /**
     * Picks the configuration factory for the device (module id first, then MODULE_BASIC for BLE
     * bind modes) and reports the result through callback, either right away or through the
     * factory's asynchronous connect or bind. The type branches set ModuleType on productBean
     * itself, except the gateway branch, which leaves it to the gateway module.
     */
    public void dispatchBind(final DeviceProductBean productBean, final OnBindCallBack callback) throws Exception {

        // Reset so that a message from an earlier failure is not read as the cause of this call;
        // each throw below first sets a localized message when an app context exists.
        errorMessage = null;
        if (productBean == null) {
            if (AppDelegate.getAppContext() != null) {
                errorMessage = AppDelegate.getAppContext().getResources().getString(R.string.bind_failed_obj_null);
            }
            throw new Exception("DeviceSubTypeBean is null.");
        }

        BaseFactory factory = moduleFactories.get(productBean.getModuleId());

        //兼容原来的二代芯片
        if (factory == null && BleModuleManager.isBleBindMode(productBean.getBindType())) {
            // Only BLE bind modes fall back to MODULE_BASIC; other unregistered ids fail below.
            factory = moduleFactories.get(BleModuleManager.MODULE_BASIC);
        }

        if (factory == null) {
            if (AppDelegate.getAppContext() != null) {
                errorMessage = AppDelegate.getAppContext().getResources().getString(R.string.bind_failed_unfound_module);
            }
            throw new Exception("Can not find module.");
        }
        // Set only after validation succeeds, so a call that throws before this point leaves the
        // earlier bindCallback and currentDevice in place; an unknown factory type throws after
        // replacing them.
        bindCallback = callback;
        currentDevice = productBean;
        System.err.println("uu ########### " + factory.toString());
        if (factory instanceof WiFiModuleFactory) {
            System.err.println("uu ########### WiFiModuleFactory " + factory.toString());
            // WiFi needs no connect step here: the device is marked WIFI and onBind runs
            // synchronously on the calling thread.
            productBean.setModuleType(ModuleType.WIFI);
            callback.onBind(productBean);

        } else if (factory instanceof BleModuleFactory) {
            System.err.println("uu ########### BleModuleFactory " + factory.toString());
            ((BleModuleFactory) factory).connectDevice(new IBindStatusCallback<DeviceProductBean>() {
                @Override
                public void onSuccess(DeviceProductBean data) {
                    productBean.setModuleType(ModuleType.BLE);
                    callback.onBind(productBean);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    productBean.setModuleType(ModuleType.BLE);
                    callback.onBindError(productBean, throwable);
                }
            }, productBean);

        } else if (factory instanceof ApModuleFactory) {
            System.err.println("uu ########### ApModuleFactory " + factory.toString());
            ((ApModuleFactory) factory).connectDevice(new IBindStatusCallback<DeviceProductBean>() {
                @Override
                public void onSuccess(DeviceProductBean data) {
                    productBean.setModuleType(ModuleType.AP);
                    callback.onBind(productBean);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    productBean.setModuleType(ModuleType.AP);
                    callback.onBindError(productBean, throwable);
                }
            }, productBean);
        } else if (factory instanceof HybirdModuleFactory) {
            System.err.println("uu ########### HybirdModuleFactory " + factory.toString());
            // Cast to the concrete BybirdModuleImpl, so any other HybirdModuleFactory
            // implementation fails here with ClassCastException.
            BybirdModuleImpl hybirdModuleFactory = (BybirdModuleImpl) factory;
            // Only a finished hybrid module goes through bindDevice; success marks the device WIFI
            // and failure marks it AP. An unfinished one is marked WIFI and reported at once.
            if (hybirdModuleFactory.isFinished()) {
                hybirdModuleFactory.bindDevice(new IBindStatusCallback<DeviceProductBean>() {

                    @Override
                    public void onSuccess(DeviceProductBean data) {
                        productBean.setModuleType(ModuleType.WIFI);
                        callback.onBind(productBean);

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        productBean.setModuleType(ModuleType.AP);
                        callback.onBindError(productBean, throwable);
                    }
                }, productBean);

            } else {
                productBean.setModuleType(ModuleType.WIFI);
                callback.onBind(productBean);
            }
        } else if (factory instanceof BleWiFiModuleFactory) {
            System.err.println("uu ########### BleWiFiModuleFactory " + factory.toString());
            BleWiFiModuleFactory bleWiFiModuleFactory = (BleWiFiModuleFactory) factory;
            // On success the MAC reported in data is copied onto productBean, so the callback
            // receives the caller's object carrying the MAC the module found.
            bleWiFiModuleFactory.bindDevice(new IBindStatusCallback<DeviceProductBean>() {


                @Override
                public void onSuccess(DeviceProductBean data) {
                    productBean.setModuleType(ModuleType.BLE);
                    productBean.setDeviceMacAddr(data.getDeviceMacAddr());
                    callback.onBind(productBean);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    productBean.setModuleType(ModuleType.BLE);
                    callback.onBindError(productBean, throwable);
                }
            }, productBean);

        } else if (factory instanceof VirtualGateWayFactory) {
            VirtualGateWayModuleImpl virtualBindFactory = (VirtualGateWayModuleImpl) factory;
            // The gateway module gets the raw callback and sets nothing on productBean here.
            virtualBindFactory.bindDevice(productBean, callback);
        } else {
            // Any other factory type sets the unknown-module message and throws.
            System.err.println("uu ########### Invalidate Module. " + factory.toString());
            if (AppDelegate.getAppContext() != null) {
                errorMessage = AppDelegate.getAppContext().getResources().getString(R.string.bind_failed_unknow_module);
            }
            throw new Exception("Invalidate Module.");
        }
    }

    /**
     * Stops only the factory of the latest run and does not clear currentFactory, so later
     * stopDiscovery or sendWifiConfig calls still branch on it.
     */
    public void stopNetworkConfig() {
        if (currentFactory != null) {
            System.out.println("uu ModudleManeger.stopConfig");
            currentFactory.stopConfig();
        }
        if (context != null) {
        }

    }

    /**
     * Field initializer, so one helper exists per ModuleManager. A UDP device counts only when its
     * type and subtype equal currentDevice's; it is then cloned from currentDevice, filled from
     * the packet and handled, and answers arriving while currentDevice is null are dropped.
     */
    private BindDataInteractions dataInteractions = new BindDataInteractions(new OnDeviceDiscoverListener<UdpDeviceDataBean>() {

        @Override
        public void onDeviceDiscovered(UdpDeviceDataBean device) {
            if (null != currentDevice) {
                // Logs the type and subtype filter on every discovery, including devices that end
                // up not matching.
                Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "过滤设备条件:" + "大类[" + currentDevice.getDeviceTypeId() + "] 小类[" + currentDevice.getDeviceSubtypeId() + "]");
                if (null != currentDevice
                        && null != device
                        && device.getDeviceType() == (currentDevice.getDeviceTypeId())
                        && device.getDeviceSubType() == (currentDevice.getDeviceSubtypeId())) {

                    // Cloning keeps currentDevice unchanged; a null clone drops the device.
                    DeviceProductBean productBean = currentDevice.clone();

                    if (productBean != null) {
                        productBean.setIp(device.getIp());
                        productBean.setPort(device.getPort());
                        productBean.setDeviceMacAddr(device.getDeviceMac());
                        productBean.setDeviceTypeId(device.getDeviceType());
                        productBean.setDeviceSubtypeId(device.getDeviceSubType());
                        productBean.setBrandId(device.getCustomerId());
                        // isOpenProtocol selects PacketUtils.VERSION_OPEN, otherwise VERSION_HET;
                        // the customer id becomes the brand id.
                        productBean.setProtocolVersion(device.isOpenProtocol() ? PacketUtils.VERSION_OPEN : PacketUtils.VERSION_HET);
                        handleDiscoveredDevice(productBean);
                    }

                }
            }
        }
    });

    //处理发现设备 为Ap模块在上次处理
    private void handleDiscoveredDevice(DeviceProductBean productBean) {

        // The AP path is chosen by the target's module: an id ApModuleManager supports, or a
        // hybrid module whose isFinished() is true; all others go to discoverCallback.
        if (null != currentDevice && (ApModuleManager.isSupported(currentDevice.getModuleId()) || isHybridModule(currentDevice.getModuleId()))) {
            Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "=============处理Ap设备绑定 processBind 当前设备:" + productBean.getDeviceMacAddr() + " 目标设备:" + currentDevice.getDeviceMacAddr());
            // On the AP path only the device whose MAC equals the target's, ignoring case, is
            // bound; example: "aa:bb:cc" matches "AA:BB:CC". A null MAC on either side, or a
            // different device, is dropped silently.
            if (null != productBean && currentDevice.getDeviceMacAddr() != null
                    && null != productBean.getDeviceMacAddr()
                    && productBean.getDeviceMacAddr().toUpperCase().equalsIgnoreCase(currentDevice.getDeviceMacAddr().toUpperCase())) {

                // The key is the target's upper-cased MAC, so once it has been bound in this run,
                // later answers return here.
                if (processedMacs.contains(currentDevice.getDeviceMacAddr().toUpperCase())) {
                    return;
                }

                processedMacs.add(currentDevice.getDeviceMacAddr().toUpperCase());
                Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "=============准备发0200数据帧啦~~~");
                productBean.setModuleType(ModuleType.AP);
                // Marked AP and passed to the callback set by dispatchBind on the thread that
                // delivered the UDP answer.
                bindCallback.onBind(productBean);
            }
        } else {
            // Each matching device is reported on its own as a one-element array, so repeated
            // answers from one device reach discoverCallback each time.
            DeviceProductBean result[] = {productBean};
            discoverCallback.onDevicesFound(result);
        }

    }

    //以 AP 方式回调绑定,用于检查绑定状态
    public void checkApBindState(DeviceProductBean productBean) {
        // Passes the given device to the bind callback marked AP without any MAC check or
        // processedMacs entry, so it can run more than once for one device.
        Logc.d("uu ======forApToCheckBindState " + productBean.getDeviceMacAddr());

        productBean.setModuleType(ModuleType.AP);

        bindCallback.onBind(productBean);
    }

    private void startDeviceDiscovery() throws Exception {
        // Uses the application context from AppDelegate rather than the context stored by
        // startNetworkConfig.
        dataInteractions.startDiscovery(AppDelegate.getAppContext());
    }

    /**
     * Sends the server details through the UDP helper only while no factory is chosen, or the
     * factory is WiFi, AP or hybrid; with BLE, BleWiFi or gateway factories the call does nothing.
     */
    public void sendWifiConfig(String serverIp, short serverPort, String userKey, String deviceIp, boolean openProtocol, int devicePort) {
        if (currentFactory == null) {
            dataInteractions.sendConfig(serverIp, serverPort, userKey, deviceIp, openProtocol, devicePort);
        }

        if ((currentFactory != null)
                && (currentFactory instanceof WiFiModuleFactory || currentFactory instanceof ApModuleFactory
                || currentFactory instanceof HybirdModuleFactory)) {
            dataInteractions.sendConfig(serverIp, serverPort, userKey, deviceIp, openProtocol, devicePort);
        }

    }

    /**
     * The context argument is used only to stop UDP discovery; currentFactory stays set
     * afterwards.
     */
    public void stopDiscovery(Context context) {
        if (currentFactory == null) {
            dataInteractions.stopDiscovery(context);
        }

        // UDP discovery stops when there is no current factory or a WiFi, AP or hybrid one. AP factories
        // are also released, and hybrid factories are released in the separate check below.
        if ((currentFactory != null)
                && (currentFactory instanceof WiFiModuleFactory || currentFactory instanceof ApModuleFactory || currentFactory instanceof HeTApModuleImpl
                || currentFactory instanceof HybirdModuleFactory)) {
            dataInteractions.stopDiscovery(context);
            if (currentFactory instanceof ApModuleFactory) {
                ((ApModuleFactory) currentFactory).release();
            }
        }

        if (currentFactory != null) {
            if (currentFactory instanceof HybirdModuleFactory) {
                ((HybirdModuleFactory) currentFactory).release();
            }
        }
    }

    /**
     * Public, so new ModuleManager() builds an independent registry apart from getInstance();
     * every entry is created with AppDelegate.getAppContext() as it is at construction time.
     */
    public ModuleManager() {

        // Literal id 3 and WiFiHanfengV3Impl.MODULE_ID each get a factory from its own create
        // call, and both ids also get a HanFengImpl bind factory below.
        registerFactory(3, WiFiHanfengV3Impl.create(AppDelegate.getAppContext()));
        registerFactory(WiFiHanfengV3Impl.MODULE_ID, WiFiHanfengV3Impl.create(AppDelegate.getAppContext()));

        // Three ids are registered with WiFiHanFengV7Impl factories, matching the three
        // HanFengV7Impl bind entries below.
        registerFactory(WiFiHanFengV7Impl.ALT_MODULE_ID, WiFiHanFengV7Impl.create(AppDelegate.getAppContext()));
        registerFactory(WiFiHanFengV7Impl.MODULE_ID, WiFiHanFengV7Impl.create(AppDelegate.getAppContext()));
        registerFactory(WiFiHanFengV7Impl.OTHER_MODULE_ID, WiFiHanFengV7Impl.create(AppDelegate.getAppContext()));

        registerFactory(HeTApModuleImpl.HET_AP_MODULE_ID, HeTApModuleImpl.create());

        registerFactory(ModuleId.AP_MODULE_ID, ApModuleImpl.create(AppDelegate.getAppContext()));

        BybirdModuleImpl hybirdModule = BybirdModuleImpl.newInstance(AppDelegate.getAppContext());
        registerFactory(BybirdModuleImpl.MODULE_ID, hybirdModule);

        BleWiFiModulesImpl bleWiFiModules = BleWiFiModulesImpl.create(AppDelegate.getAppContext());
        // Literal id 64 maps to BleWiFi here and to BleWiFiImpl among the bind factories.
        registerFactory(64, bleWiFiModules);

        BleModulesImpl bleModules = new BleModulesImpl();
        // This MODULE_BASIC entry is the fallback for startNetworkConfig and dispatchBind, and
        // startNetworkConfig may replace it for each run.
        registerFactory(BleModuleManager.MODULE_BASIC, bleModules);

        VirtualGateWayModuleImpl virtualGateWayModule = new VirtualGateWayModuleImpl();
        registerFactory(GateWayManager.MODULE_ID, virtualGateWayModule);

        // Bind factories exist only for the ids put here; literal 10 gets HetSmartlinkWiFiImpl
        // with no configuration factory registered under 10 in this constructor.
        bindFactories.put(64, new BleWiFiImpl());
        bindFactories.put(3, new HanFengImpl());
        bindFactories.put(WiFiHanfengV3Impl.MODULE_ID, new HanFengImpl());
        bindFactories.put(WiFiHanFengV7Impl.ALT_MODULE_ID, new HanFengV7Impl());
        bindFactories.put(WiFiHanFengV7Impl.MODULE_ID, new HanFengV7Impl());
        bindFactories.put(WiFiHanFengV7Impl.OTHER_MODULE_ID, new HanFengV7Impl());
        bindFactories.put(10, new HetSmartlinkWiFiImpl());
        bindFactories.put(HeTApModuleImpl.HET_AP_MODULE_ID, new HetApImpl());
    }

    /**
     * Sends the bytes to the device IP through the same UDP helper used for discovery and
     * configuration.
     */
    public void sendRawData(String deviceIP, byte[] cmd) {
        if (dataInteractions != null) {
            dataInteractions.send(deviceIP, cmd);
        }
    }

    /**
     * Passes the listener to the shared UDP helper, where it serves whichever configuration run is
     * active.
     */
    public void setSsidListener(OnDeviceRecvSsidListener listener) {
        if (dataInteractions != null) {
            dataInteractions.setOnDeviceRecvSsidListener(listener);
        }
    }

    public BleModulesImpl getBleModule() {

        // Returns null if MODULE_BASIC is absent; the cast succeeds only while that entry is a
        // BleModulesImpl, and startNetworkConfig may have stored BleModuleTwoRomImpl there.
        return (BleModulesImpl) (moduleFactories.get(BleModuleManager.MODULE_BASIC));
    }
}
