/*
 * Starts a device-binding flow and routes its outcome back to the caller. startBind picks the flow
 * by mode: it opens the device-type or Wi-Fi input screen, asks for camera permission and hands
 * off to the QR SDK, or passes the stored state to HetNewBindSdkManager along with this singleton.
 * One callback field serves all flows. onBindSuccess and onBindFailed first close the bind screens
 * and release the bind API, then deliver the result and clear the callback. The activity, product
 * and scan config saved by the new-bind and Wi-Fi input modes let restartDeviceTypeBind reopen the
 * type screen later.
 */
package com.calsalio.bind.ui;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.bean.ScanHeadIconConfigBean;
import com.calsalio.bind.ui.callback.IDeviceItemListener;
import com.calsalio.bind.ui.callback.OnQrScanListener;
import com.calsalio.bind.ui.qr.HeTQrSDK;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.bind.ui.ui.DeviceTypeActivity;
import com.calsalio.bind.ui.ui.DeviceTypeInCategoryActivity;
import com.calsalio.bind.ui.ui.QrScanActivity;
import com.calsalio.bind.ui.ui.pop.SelectPicPopupWindow;
import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.HetNewBindSdkManager;

import rx.functions.Action1;

public class HetBindUiSdkManager {
    private static HetBindUiSdkManager instance = null;

    /**
     * Each start method overwrites this callback. Success or failure clears it, so a later
     * onBindSuccess or onBindFailed finds null and reports nothing.
     */
    private IBindCallBack callBack;
    private IDeviceItemListener deviceItemListener;
    private IDeviceItemListener secondDeviceItemListener;
    private OnQrScanListener qrScanListener;
    private IDeviceItemListener thirdDeviceItemListener;

    /**
     * Mode of the last startBind call, stored even when it matches no constant below.
     * onBindSuccess reports it when given a version of 0.
     */
    private int currentMode;
    public static final int MODE_DEVICE_TYPE = 1;
    public static final int MODE_QR_SCAN = 2;
    public static final int MODE_NEW_BIND_ACTIVITY = 3;
    public static final int MODE_NEW_BIND_IN_CATEGORY = 4;
    public static final int MODE_NEW_BIND_LIST = 5;
    public static final int MODE_INPUT_WIFI = 6;
    /**
     * Bind type handed to HeTQrSDK in QR mode; it must be set before startBind to take effect.
     */
    private int qrBindType;
    /**
     * Only modes 3 to 6 save productBean, scanConfig and activity, and restartDeviceTypeBind reads
     * them back.
     */
    private DeviceProductBean productBean;
    private ScanHeadIconConfigBean scanConfig;
    /**
     * This field is static, so it is shared class-wide even though instance methods set and read
     * it.
     */
    private static NetworkLoadingListener networkLoadingListener;
    private Activity activity;
    /**
     * finishBindActivities closes this screen in addition to its fixed list.
     */
    private Class targetActivity;

    public static HetBindUiSdkManager getInstance() {
        if (instance == null) {
            synchronized (HetBindUiSdkManager.class) {
                if (instance == null) {
                    instance = new HetBindUiSdkManager();
                    // Right after creation, and still inside the lock, the new instance registers
                    // itself with HetNewBindSdkManager.
                    HetNewBindSdkManager.getInstance().setBindUiSdkManager(instance);
                }
            }
        }
        return instance;
    }

    public void cancelBind(){
        // Only re-runs registerModels on the bind API. It neither closes bind screens nor calls or
        // clears callBack.
        HeTBindApi.getInstance().registerModels();
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public int getQrBindType() {
        return qrBindType;
    }

    public void setQrBindType(int qrBindType) {
        this.qrBindType = qrBindType;
    }

    // 测试时用 0：正式环境  1：预发布 2：测试环境
    public void setBindApiMode(int mode) {
        HeTBindApi.getInstance().setApiVersion(mode);
    }

    public void startBind(Activity activity, IBindCallBack callBack, int mode) {
        startBind(activity, callBack, mode, null);
    }

    public void onBindSuccess(DeviceBean deviceBean,Integer uiNumVersion){
        // Screens are closed and the bind API is released before the callback runs.
        finishBindActivities();
        if(callBack!=null){
            // A version of 0 is replaced by the current mode. After startBind with MODE_QR_SCAN,
            // onBindSuccess(bean, 0) reports 2.
            if(uiNumVersion == 0){
                uiNumVersion = getCurrentMode();
            }
            callBack.onSucess(deviceBean, uiNumVersion);
            // Cleared so that a repeated success or a later failure reaches no callback.
            callBack=null;
        }

    }

    public void onBindFailed(Throwable throwable){
        finishBindActivities();
        if(callBack!=null){
            callBack.onFaild(throwable);
            callBack=null;
        }
    }

    public void startBindActivity(Activity activity, Class activityClass, Bundle bundle,IBindCallBack callBack){
        // Sets the callback and the screen to close later, but leaves currentMode and the saved
        // activity unchanged.
        this.callBack = callBack;
        this.targetActivity = activityClass;
        AppTools.startForwardActivity(activity, activityClass, bundle, false);
    }

    public void startBind(Activity activity, IBindCallBack callBack, int mode, DeviceProductBean productBean) {
        startBind(activity, callBack, mode, productBean, null);
    }


    public void startBind(Activity activity, IBindCallBack callBack, int mode, DeviceProductBean productBean, ScanHeadIconConfigBean scanConfig) {
        // Mode 1 saves neither the activity nor the product and config, so a later restart uses
        // whatever modes 3 to 6 last saved.
        if (mode == MODE_DEVICE_TYPE) { // type
            Bundle bundle = new Bundle();
            // This branch bundles the arguments. restartDeviceTypeBind
            // passes the stored values back in.
            bundle.putSerializable("DeviceProductBean", productBean);
            bundle.putSerializable("ScanConfig", scanConfig);
            this.callBack = callBack;
            this.targetActivity = DeviceTypeActivity.class;
            AppTools.startForwardActivity(activity, DeviceTypeActivity.class, bundle, false);
        } else if (mode == MODE_QR_SCAN) { // scan
            // QR mode ignores productBean and scanConfig. callBack is stored only after the camera
            // permission is granted.
            requestCameraThenQrBind(activity,callBack);
        } else if (mode == MODE_NEW_BIND_ACTIVITY) {
            // Modes 3, 4 and 5 differ only in which HetNewBindSdkManager method opens the flow.
            // Each passes the static instance rather than this.
            this.activity = activity;
            this.productBean = productBean;
            this.scanConfig = scanConfig;
            this.callBack = callBack;
            this.targetActivity = DeviceTypeActivity.class;
            HetNewBindSdkManager.getInstance().startNewBind(activity, instance);
        } else if (mode == MODE_NEW_BIND_IN_CATEGORY) {
            this.activity = activity;
            this.productBean = productBean;
            this.scanConfig = scanConfig;
            this.callBack = callBack;
            this.targetActivity = DeviceTypeActivity.class;
            HetNewBindSdkManager.getInstance().startNewBindInCategory(activity, instance);
        } else if (mode == MODE_NEW_BIND_LIST) {
            this.activity = activity;
            this.productBean = productBean;
            this.scanConfig = scanConfig;
            this.callBack = callBack;
            this.targetActivity = DeviceTypeActivity.class;
            HetNewBindSdkManager.getInstance().startNewBindList(activity, instance);
        } else if (mode == MODE_INPUT_WIFI) { //手动输入wifi密码
            this.activity = activity;
            this.productBean = productBean;
            this.scanConfig = scanConfig;
            this.callBack = callBack;
            // The Wi-Fi input screen is the target here, and the fixed list in
            // finishBindActivities also closes it.
            this.targetActivity = DeviceInputWiFiActivity.class;
            Bundle bundle = new Bundle();
            bundle.putSerializable("DeviceProductBean", this.productBean);
            bundle.putSerializable("ScanConfig", this.scanConfig);
            AppTools.startForwardActivity(activity, DeviceInputWiFiActivity.class, bundle, false);
        }
        // Set for every mode, including values that start nothing. In QR mode this can happen
        // before the permission result arrives.
        currentMode = mode;
    }

    //重启绑定
    public void restartDeviceTypeBind(){
        // Reuses the saved activity, callback, product and config. After a finished bind callBack
        // is null, and activity stays null if no mode 3 to 6 start has run.
        startBind(activity,callBack,MODE_DEVICE_TYPE,productBean,scanConfig);
    }


    // 默认进入设备类型选择 Device Type
    public void startDeviceTypeBind(Activity activity, IBindCallBack callBack, int mode, DeviceProductBean productBean, ScanHeadIconConfigBean scanConfig) {
        // Does the same as the mode 1 branch of startBind, except that currentMode keeps its old
        // value.
        Bundle bundle = new Bundle();
        bundle.putSerializable("DeviceProductBean", productBean);
        bundle.putSerializable("ScanConfig", scanConfig);
        this.callBack = callBack;
        this.targetActivity = DeviceTypeActivity.class;
        AppTools.startForwardActivity(activity, DeviceTypeActivity.class, bundle, false);
    }


    // 进入设备类型选择 Device Type
    public void startBind(Activity activity, IBindCallBack callBack, ScanHeadIconConfigBean scanConfig) {
        // Opens the device-type screen with no preset product.
        startBind(activity, callBack, MODE_DEVICE_TYPE, null, scanConfig);
    }


    public void startBind2(Activity activity, IBindCallBack callBack, int mode, DeviceProductBean productBean) {
        startBind(activity, callBack, mode, productBean, null);
    }

    //进入扫码绑定界面面
    private void startQrScanBind(Activity activity, IBindCallBack callBack, DeviceProductBean productBean) {
        Bundle bundle = new Bundle();
        // The product goes into the bundle only when it is non-null; otherwise the bundle is
        // empty.
        if (productBean != null) {
            bundle.putSerializable("DeviceProductBean", productBean);
        }
        this.callBack = callBack;
        this.targetActivity = QrScanActivity.class;
        AppTools.startForwardActivity(activity, QrScanActivity.class, bundle, false);
    }

    private void requestCameraThenQrScan(final Activity activity, final IBindCallBack callBack, final DeviceProductBean productBean) {
        // Runtime camera permission exists only from API 23; older versions open the scan screen
        // at once.
        if (Build.VERSION.SDK_INT >= 23) {
            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.CAMERA)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            onCameraPermissionResult(aBoolean);

                        }

                        public void onCameraPermissionResult(Boolean aBoolean) {

                            if (aBoolean) {

                                Logc.d("@@@@@@@@@@@@@相机权限:申请成功");
                                startQrScanBind(activity, callBack, productBean);
                            } else {
                                // On denial the passed callback is called directly, not through
                                // onBindFailed. No screens are closed and the stored callBack
                                // stays as it was.
                                callBack.onFaild(new Exception("permission die"));
                                Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@相机权限:申请失败");
                            }
                        }
                    });
        } else {
            startQrScanBind(activity, callBack, productBean);
        }
    }

    private void startQrBind2(Activity activity, IBindCallBack callBack) {
        // Stores the callback but no target screen. The QR SDK gets qrBindType as last set.
        this.callBack = callBack;
        HeTQrSDK.getInstance().startQrBind(activity,qrBindType);
    }

    private void requestCameraThenQrBind(final Activity activity, final IBindCallBack callBack) {
        if (Build.VERSION.SDK_INT >= 23) {
            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.CAMERA)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            onCameraPermissionResult(aBoolean);

                        }

                        public void onCameraPermissionResult(Boolean aBoolean) {

                            if (aBoolean) {
                                Logc.d("@@@@@@@@@@@@@相机权限:申请成功");
                                startQrBind2(activity, callBack);
                            } else {
                                // Handles denial the same way as requestCameraThenQrScan.
                                callBack.onFaild(new Exception("permission die"));
                                Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@相机权限:申请失败");
                            }
                        }
                    });
        } else {
            startQrBind2(activity, callBack);
        }
    }


    /**
     * 扫码监听
     */
    public OnQrScanListener getQrScanListener() {
        return qrScanListener;
    }

    public void setQrScanListener(OnQrScanListener qrScanListener) {
        this.qrScanListener = qrScanListener;
    }

    /**
     * 设备点击监听
     */
    public IDeviceItemListener getDeviceItemListener() {
        return deviceItemListener;
    }

    /**
     * All three item listeners are only stored and returned here.
     */
    public void setDeviceItemListener(IDeviceItemListener deviceItemListener) {
        this.deviceItemListener = deviceItemListener;
    }

    public IDeviceItemListener getThirdDeviceItemListener() {
        return thirdDeviceItemListener;
    }

    public void setThirdDeviceItemListener(IDeviceItemListener thirdDeviceItemListener) {
        this.thirdDeviceItemListener = thirdDeviceItemListener;
    }

    public IDeviceItemListener getSecondDeviceItemListener() {
        return secondDeviceItemListener;
    }

    public void setSecondDeviceItemListener(IDeviceItemListener secondDeviceItemListener) {
        this.secondDeviceItemListener = secondDeviceItemListener;
    }

    public void finishBindActivities(){
        // Closes four fixed bind screens, then the last target screen, then releases the bind API.
        // Both onBindSuccess and onBindFailed run this before the callback.
        ActivityManager.getInstance().finishActivity(DeviceInputWiFiActivity.class);
        ActivityManager.getInstance().finishActivity(DeviceTypeActivity.class);
        ActivityManager.getInstance().finishActivity(DeviceTypeInCategoryActivity.class);
        ActivityManager.getInstance().finishActivity(SelectPicPopupWindow.class);
        if(targetActivity != null){
            ActivityManager.getInstance().finishActivity(targetActivity);
        }
        HeTBindApi.getInstance().release();
    }

    /**
     * 设置自定义网络加载中监听器
     * @param environmentListener 网络加载中监听器
     */
    public  void setNetworkLoadingListener(NetworkLoadingListener environmentListener){
        // Writes the static field, so the listener applies to the whole class.
        HetBindUiSdkManager.networkLoadingListener = environmentListener;
    }
    public NetworkLoadingListener getNetworkLoadingListener(){
        return networkLoadingListener;
    }
}
