/*
 * Runs the device binding flow on top of AbstractBindLogic. It lists products for a module id,
 * checks Bluetooth, requests location permissions and hands off to startModuleBind, then selects
 * the device and dispatches the bind through the ModuleManager singleton. The callback given to
 * dispatchBind picks the next step by module type. Inherited fields such as deviceProduct,
 * ssidInfo, subscriptions and bindListener carry state between these calls, and waitForBind needs
 * deviceProduct already set. issueHetApBind is a separate path that binds by product id, MAC and
 * IMEI through ApiBind. Failures from the steps funnel into reportError, which ends binding and
 * notifies the listener on the main thread.
 */
package com.calsalio.bind.logic.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.modules.ModuleId;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModulesImpl;
import com.calsalio.bind.logic.bean.BindSucessBean;
import com.calsalio.bind.logic.bean.ParamValueBean;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.logic.sdk.bind.AbstractBindLogic;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.UdpDataManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 设备绑定流程
 */
public class BindApi extends AbstractBindLogic {
    /**
     * Request code passed to startActivityForResult when asking the user to turn Bluetooth on. The
     * activity's onActivityResult receives it back to recognise this request.
     */
    public static final int REQUEST_CODE_ENABLE_BLUETOOTH = 0xBE;


    /**
     * Shortcut for queryProductsByModule with the HeT AP module id.
     */
    public void queryProductList(Action1<List<DeviceProductBean>> next, Action1<Throwable> error) {
        queryProductsByModule(ModuleId.HET_AP_MODULE_ID_70, next, error);
    }

    /**
     * Loads all device data, then collects every product whose module id equals moduleId, from
     * each type's own product list and from each of its brands' product lists. A failed load goes
     * straight to error. A null type list or an empty result also goes to error, so next is only
     * called with a non-empty list.
     */
    public void queryProductsByModule(final int moduleId, final Action1<List<DeviceProductBean>> next, final Action1<Throwable> error) {
        HeTBindApi.getInstance().getDataApi().loadAllData(new Action1<DeviceAllDataBean>() {
            @Override
            public void call(DeviceAllDataBean bean) {
                // No de-duplication is done. A product object listed both under a type and under
                // one of its brands is added twice.
                List<DeviceProductBean> list = new ArrayList<>();
                List<DeviceTypeIdBean> typeList = bean.getDeviceTypeVos();
                // A null type list is treated like an empty result and reported with the same
                // "list is null" message.
                if(typeList == null){
                    error.call(new Exception("list is null"));
                    return;
                }
                // Example: for moduleId 5, a type with products of module ids 5 and 7 and a brand
                // holding one product of id 5 yields two entries, the direct one first and then
                // the brand one.
                for(DeviceTypeIdBean t : typeList){
                    List<DeviceProductBean> ps = t.getProduct();
                    if(ps != null){
                        for(DeviceProductBean p : ps){
                            int pmid = p.getModuleId();
                            if(pmid == moduleId){
                                list.add(p);
                            }
                        }
                    }
                    List<DeviceBrandBean> bs = t.getBrand();
                    if(bs != null){
                        for(DeviceBrandBean b : bs){
                            List<DeviceProductBean> bps = b.getProduct();
                            if(bps != null){
                                for(DeviceProductBean bp : bps){
                                    int pmid = bp.getModuleId();
                                    if(pmid == moduleId){
                                        list.add(bp);
                                    }
                                }
                            }
                        }
                    }
                }
                // The error is reported inside the success callback, so callers see a load with no
                // match the same way as a failed load.
                if(list.isEmpty()){
                    error.call(new Exception("list is null"));
                }else{
                    next.call(list);
                }
            }
        }, error);

    }

    /**
     * 判断是否支持蓝牙，如无则提示打开蓝牙设置
     */
    public boolean isBluetoothReady(Activity activity, int bindType) throws Exception{
        // Returns false at once, with no check, for bind types that are not BLE modes. For BLE
        // modes it throws when the hardware is missing and returns true when Bluetooth is on. When
        // Bluetooth is off it asks to enable it and still returns false, so the caller must check
        // again after the user answers.
        boolean isReady = false;
        if(BleModuleManager.isBleBindMode(bindType)){
            if(!BleUtil.isBleSupported(AppDelegate.getAppContext())){
                throw new Exception("本机没有找到蓝牙硬件或驱动");
            }else if(BleUtil.isBluetoothEnabled(AppDelegate.getAppContext())){
                isReady = true;
            }else{
                requestBluetoothEnable(activity);
            }
        }
        return isReady;
    }

    private void requestBluetoothEnable(Activity activity){
        // On the one model named here, the adapter is enabled directly without a dialog. Every
        // other model gets the system enable prompt, whose result returns to the activity under
        // REQUEST_CODE_ENABLE_BLUETOOTH.
        if(SystemInfoUtils.getModelName().equalsIgnoreCase("ZTE B2015")){
            BluetoothAdapter.getDefaultAdapter().enable();
        }else{
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE_BLUETOOTH);
        }
    }

    public ServerInfoBean getServerInfo(){
        return serverInfo;
    }

    public void setServerInfo(ServerInfoBean serverInfo) {
        this.serverInfo = serverInfo;
    }

    /**
     * Both progress hooks only forward the interval to the ModuleManager singleton as its scan or
     * bind timeout.
     */
    @Override
    public void onScanProgress(int scanInterval) {
        ModuleManager.getInstance().setScanTimeout(scanInterval);
    }

    @Override
    public void onBindProgress(int timeoutInterval) {
        ModuleManager.getInstance().setBindTimeout(timeoutInterval);
    }

    @Override
    public void reportError(final String message) {
        // finishBinding runs first, on the caller's thread, before the listener is told. The
        // message is then posted to mainHandler so Rx callbacks on other threads can report
        // errors. bindListener is read when the post runs, so a listener cleared in between
        // receives nothing.
        Logc.i("uu== ########################## bindFailed :" + message);
        finishBinding();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bindListener != null){
                    bindListener.onBindMessage(message);
                }
            }
        });
    }

    @Override
    public void startBind(final Activity activity, final DeviceProductBean deviceProduct, final SSidInfoBean ssidInfo) {
        // Any earlier run is stopped before deviceProduct, running and step are overwritten. The
        // flag and step are set even when deviceProduct is null.
        stopBinding();
        this.deviceProduct = deviceProduct;
        running = true;
        step = Step.SCAN;
        if (deviceProduct != null) {

            UdpDataManager.getInstance().log("扫描过滤条件:"
                    + "大类[" + deviceProduct.getDeviceTypeId() + "] 小类[" + deviceProduct.getDeviceSubtypeId() + "]");
            // Bind type 2 also counts as BLE here besides isBleBindMode. BLE products scan every
            // 100, others every 1000, and special modules drop back to 100.
            boolean isBleKind = BleModuleManager.isBleBindMode(deviceProduct.getBindType()) || deviceProduct.getBindType() == 2;
            if (isBleKind) {//ble
                scanInterval = 100;
                // From Android 6.0 (API 23), location permissions must be granted at run time
                // before scanning. A grant continues to startModuleBind and a refusal ends in
                // onBindError. Older versions grant them at install, so binding starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RxPermissions.getInstance(activity).request("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean hasPermission) {
                                    if (hasPermission) {
                                        Logc.d("@@@@@@@@@@@@@蓝牙权限:申请成功");
                                        startModuleBind(activity, deviceProduct, ssidInfo);
                                    } else {
                                        Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@蓝牙权限:申请失败");
                                        onBindError("Bluetooth authorization failure");
                                    }
                                }
                            });
                } else {
                    startModuleBind(activity, deviceProduct, ssidInfo);
                }
            } else {
                scanInterval = 1000;
                if(BleModuleManager.isSpecialModule(deviceProduct.getModuleId())){
                    scanInterval = 100;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RxPermissions.getInstance(AppDelegate.getAppContext()).request("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean hasPermission) {
                                    if (hasPermission) {
                                        Logc.d("@@@@@@@@@@@@@位置权限:申请成功");
                                        startModuleBind(activity, deviceProduct, ssidInfo);
                                    } else {
                                        Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@位置权限:申请失败");
                                        onBindError("location authorization failure");
                                    }
                                }
                            });
                }else{
                    startModuleBind(activity, deviceProduct, ssidInfo);
                }
            }
        } else {
            // A null product is reported through onBindError after running and step have already
            // been set.
            onBindError("params device is null");
        }
    }

    @Override
    public void selectDevice(DeviceProductBean deviceProduct) throws Exception {
        // Step 1 progress is announced with a localized string, or with null text when no app
        // context exists.
        this.deviceProduct = deviceProduct;
        notifyStepProgress(1, AppDelegate.getAppContext() != null ? AppDelegate.getAppContext().getResources().getString(R.string.bind_step_1) : null);
        // Modules for which isSupportedExtended is true first fetch a parameter value named by the
        // product's radio cast name, using an empty name when that is null. The value is stored as
        // the AP password, and only then does bindDevice run. Other modules bind at once.
        if (ApModuleManager.isSupportedExtended(this.deviceProduct.getModuleId())) {
            Subscription subs = ApiBind.getInstance().getParamValueByName(this.deviceProduct.getRadioCastName() == null ? "" : this.deviceProduct.getRadioCastName())
                    .subscribe(new Action1<ParamValueBean>() {
                        @Override
                        public void call(ParamValueBean paramValueBean) {
                            // A null result skips the password update but still goes on to bind
                            // with whatever password the product already holds.
                            if (paramValueBean != null) {
                                BindApi.this.deviceProduct.setApPassword(paramValueBean.getValue());
                            }
                            try {
                                bindDevice(BindApi.this.deviceProduct);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                reportError(e1 == null ? "dobind error" : e1.getMessage());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            error.printStackTrace();
                            if (error != null) {
                                Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== bind.getValueForKey error:" + error.getMessage());
                            }
                            // Before reporting, the ModuleManager error message is set to the
                            // step-1 failure title joined with the AP password failure text, but
                            // only when a context is available to read the strings.
                            if (AppDelegate.getAppContext() != null) {
                                String failTitle = AppDelegate.getAppContext().getResources().getString(R.string.bind_step_1_failed);
                                ModuleManager.getInstance().setErrorMessage(failTitle + AppDelegate.getAppContext().getResources().getString(R.string.ap_failed_get_ap_pass_failed));
                            }
                            reportError(error == null ? "call getValueForKey exception" : error.getMessage());
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                        }
                    });
            // The subscription is kept in the inherited subscriptions collection with the others
            // of this run.
            subscriptions.add(subs);
        } else {
            bindDevice(this.deviceProduct);
        }
    }

        private void bindByModule(DeviceProductBean deviceProductBean) throws Exception{
        if (deviceProductBean != null) {
            if(ssidInfo != null){
                deviceProductBean.setRouter(ssidInfo);
            }
            startStepLoop();

            if(!BleModuleManager.isBleBindMode(deviceProductBean.getBindType())){
                switchToBind();
            }
            final DeviceProductBean device = deviceProductBean;
            Observable<Boolean> ob = ModuleManager.getInstance().bindDevice(deviceProductBean, new OnBindCallBack<DeviceProductBean>() {
                @Override
                public boolean onBind(DeviceProductBean deviceProductBean) {
                    if (deviceProductBean == null) {
                        return false;
                    }
                    Logc.d("################# dobind."+deviceProductBean.getModuleType());
                    switch (deviceProductBean.getModuleType()) {
                        case WIFI:
                            requestServerInfo(deviceProductBean);
                            break;
                        case AP:
                            startDeviceBind(deviceProductBean);
                            break;
                        case BLE:
                            if (BleModuleManager.isSupportedModule(device.getModuleId())) {
                                bindDeviceDirect(device);
                            } else {
                                bindDeviceAndVersion(device);
                            }
                            break;
                    }
                    return true;
                }

                @Override
                public boolean onBindError(DeviceProductBean deviceProductBean, Throwable throwable) {
                    if (deviceProductBean != null) {
                        reportError("bind." + deviceProductBean.getModuleType() + ":" + throwable.getMessage());
                    }
                    return true;
                }
            });

            if (ob != null) {
                ob.subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        reportError("bind.:" + throwable.getMessage());
                    }
                });
            } else {
                reportError("ModuleId(" + deviceProductBean.getModuleId() + ") is unregistered");
            }
        } else {
            throw new Exception("DeviceSubTypeBean is null.");
        }

    }

    /**
     * Copies the router info onto the product when ssidInfo is set, starts the step loop and, for
     * bind types that are not BLE modes, switches to the bind phase. It then dispatches through
     * ModuleManager. A null product throws to the caller, which selectDevice and waitForBind pass
     * on and prepareDevice catches.
     */
    private void bindDevice(DeviceProductBean deviceProduct) throws Exception{
        if (deviceProduct != null) {
            if(ssidInfo != null){
                deviceProduct.setRouter(ssidInfo);
            }
            startStepLoop();

            if(!BleModuleManager.isBleBindMode(deviceProduct.getBindType())){
                switchToBind();
            }
            final DeviceProductBean device = deviceProduct;
            ModuleManager.getInstance().dispatchBind(deviceProduct, new OnBindCallBack<DeviceProductBean>() {
                @Override
                public boolean onBind(DeviceProductBean deviceProductBean) {
                    // Returning false for a null product is the only case where the callback
                    // declines. Every other call returns true.
                    if (deviceProductBean == null) {
                        return false;
                    }
                    Logc.d("################# dobind."+deviceProductBean.getModuleType());
                    switch (deviceProductBean.getModuleType()) {
                        // WIFI and GATEWAY both request server info. GATEWAY falls through to an
                        // empty default, so nothing else runs after it.
                        case WIFI:
                            requestServerInfo(deviceProductBean);
                            break;
                        case AP:
                            startDeviceBind(deviceProductBean);
                            break;
                        case BLE:
                            // The BLE branch checks and binds the product captured as device, not
                            // the callback's argument. Supported or special modules bind directly,
                            // and all others go through bindDeviceAndVersion.
                            if (BleModuleManager.isSupportedModule(device.getModuleId())
                            		|| BleModuleManager.isSpecialModule(device.getModuleId())) {
                                bindDeviceDirect(device);
                            } else {
                                bindDeviceAndVersion(device);
                            }
                            break;
                        case GATEWAY:
                            requestServerInfo(deviceProductBean);
                        default:
                    }
                    return true;
                }

                @Override
                public boolean onBindError(DeviceProductBean deviceProductBean, Throwable throwable) {
                    // Errors become messages such as "bind.BLE:" plus the cause's message. With a
                    // null product nothing is reported, though true is still returned.
                    if (deviceProductBean != null) {
                        reportError("bind." + deviceProductBean.getModuleType() + ":" + throwable.getMessage());
                    }
                    return true;
                }
            });
        } else {
            throw new Exception("DeviceSubTypeBean is null.");
        }

    }

    /**
     * 通过产品id、mac或imei绑定设备
     */
    public void issueHetApBind(DeviceProductBean deviceProduct) {
        // The product is stored and the step loop and bind phase start before the null check. With
        // a null product no request is made and no error is reported.
        this.deviceProduct = deviceProduct;
        startStepLoop();
        switchToBind();
        if (deviceProduct != null) {
            Subscription subs = ApiBind.getInstance().bindByImei(this.deviceProduct.getProductId(), this.deviceProduct.getDeviceMacAddr(), this.deviceProduct.getImei())
                    .subscribe(new Action1<ApiResult<BindSucessBean>>() {
                        @Override
                        public void call(ApiResult<BindSucessBean> apiResult) {
                            // Code 0 builds a DeviceBean from the returned device id and user key
                            // and ends binding. It then notifies the listener on the subscriber's
                            // thread, whereas reportError posts to the main thread.
                            if (apiResult.getCode() == 0) {
                                DeviceBean deviceBean = new DeviceBean();
                                deviceBean.setDeviceId(apiResult.getData().getDeviceId());
                                deviceBean.setUserKey(apiResult.getData().getUserKey());
                                finishBinding();
                                if (bindListener != null){
                                    bindListener.onBindSuccess(deviceBean);
                                }
                            } else {
                                // Any non-zero code is reported with the code and the server
                                // message appended.
                                String message = "macorimei bind failed,errCode:" + apiResult.getCode()
                                        + " errMsg" + apiResult.getMsg();
                                reportError(message);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A null throwable reports nothing, so the bind stays open.
                            if (throwable != null) {
                                reportError("macorimei bind failed:" + throwable.getMessage());
                            }
                        }
                    });
           subscriptions.add(subs);
        }
    }

    @Override
    public void waitForBind() throws Exception {
        // Needs deviceProduct from an earlier call. The stored deviceId is cleared before
        // selectDevice runs the bind again.
        if(deviceProduct == null){
            throw new Exception("targetDevice is null");
        }
        deviceId = null;
        selectDevice(deviceProduct);
    }

    @Override
    public void onBindResult(DeviceProductBean deviceProduct) {
        // Skips device selection and module dispatch, and goes straight to bindDeviceHttp after
        // the step loop and bind phase start.
        this.deviceProduct = deviceProduct;
        startStepLoop();
        switchToBind();
        bindDeviceHttp(this.deviceProduct);
    }

    @Override
    public void prepareDevice(DeviceProductBean dp, Context context) {
        try{
            deviceProduct = dp;
            // The basic BLE module id is forced on the product and a new BleModulesImpl is
            // registered under the same id, so dispatch finds this module.
            deviceProduct.setModuleId(BleModuleManager.MODULE_BASIC);
            BleModulesImpl module = new BleModulesImpl();
            ModuleManager.getInstance().registerFactory(BleModuleManager.MODULE_BASIC, module);
            // The module is started with the application context rather than the given context,
            // and with null as its second argument.
            boolean start = module.startModule(deviceProduct, null, context.getApplicationContext());
            // Binding starts only if the module started. Any exception, including a null dp, is
            // printed and reported as a bind error.
            if(start){
                bindDevice(deviceProduct);
            }
        }catch (Exception e) {
            e.printStackTrace();
            reportError(e.getMessage() == null ? "prepareDevice error" : e.getMessage());
        }
    }

    @Override
    public void stopScan() {
        // Stopping the scan is delegated to restartBinding, not to stopBinding.
        restartBinding();
    }
}
