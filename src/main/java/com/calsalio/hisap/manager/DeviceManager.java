/*
 * Keeps a device list in one shared instance, answers lookups on it, and starts device binding.
 * Every lookup reads the list through getDeviceList. startBind checks the login token first. When
 * the user is logged in, it opens the bind screen and registers two callbacks with the bind UI
 * manager: one for a tapped product item and one for a scanned QR code. MAC or IMEI products from
 * either path go to MacImeiBindActivity, after a bind listener is stored in MacIMEIBindHelper that
 * closes the bind screens and reports success. The QR path first fetches the product by code and
 * passes the reply to handleBindResult.
 */
package com.calsalio.hisap.manager;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.callback.IDeviceItemListener;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hisap.R;
import com.calsalio.hisap.model.QrCodeModel;
import com.calsalio.hisap.ui.activity.MacImeiBindActivity;
import com.calsalio.ui.sdk.CommonToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理类
 */
public class DeviceManager {

    /**
     * Created on the first getInstance call. The second null check inside the class lock stops a
     * thread that waited on the lock from creating a second instance.
     */
    private static DeviceManager instance;
    /**
     * Holds the very list passed to setDeviceList, so callers that change that list change what
     * the lookups see. It may be set to null, which getDeviceList then replaces.
     */
    private List<DeviceBean> deviceList;

    private DeviceManager() {
        deviceList = new ArrayList<>();
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Never returns null. A null list, which setDeviceList allows, is swapped for a new empty
     * list, and that list is kept.
     */
    public List<DeviceBean> getDeviceList() {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        return deviceList;
    }

    /**
     * Returns this, so calls can be chained after getInstance().
     */
    public DeviceManager setDeviceList(List<DeviceBean> deviceList) {
        this.deviceList = deviceList;
        return this;
    }

    /**
     * Stops at the first match. Ids are compared as text through String.valueOf, so a type id of
     * 12 matches the argument "12" but not " 12". A null argument never matches, null entries are
     * skipped, and an empty list gives false.
     */
    public boolean hasDeviceType(String deviceTypeId) {
        boolean flag = false;
        List<DeviceBean> deviceList = getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceBean bean = deviceList.get(i);
            if (bean != null && String.valueOf(bean.getDeviceTypeId()).equals(deviceTypeId)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Same text comparison as hasDeviceType, keyed on the product id instead.
     */
    public boolean hasProduct(String productId) {
        boolean flag = false;
        List<DeviceBean> deviceList = getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceBean bean = deviceList.get(i);
            if (bean != null && String.valueOf(bean.getProductId()).equals(productId)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Builds a new list of every matching device in list order, or an empty list when none match.
     * The shared list is not changed.
     */
    public List<DeviceBean> getDevicesByProductId(String productId) {
        List<DeviceBean> deviceBeanList = new ArrayList<>();
        List<DeviceBean> deviceList = getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceBean bean = deviceList.get(i);
            if (bean != null && String.valueOf(bean.getProductId()).equals(productId)) {
                deviceBeanList.add(bean);
            }
        }
        return deviceBeanList;
    }

    /**
     * Same filtering as getDevicesByProductId, keyed on the device type id.
     */
    public List<DeviceBean> getDevicesByTypeId(String deviceTypeId) {
        List<DeviceBean> deviceBeanList = new ArrayList<>();
        List<DeviceBean> deviceList = getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceBean bean = deviceList.get(i);
            if (bean != null && String.valueOf(bean.getDeviceTypeId()).equals(deviceTypeId)) {
                deviceBeanList.add(bean);
            }
        }
        return deviceBeanList;
    }

    /**
     * 设备绑定入口
     */
    public static void startBind(final Activity activity, final IBindCallBack bindCallBack) {

        // Without a login token the bind SDK is not opened; the user gets a toast and the login
        // screen instead.
        if (!TokenManager.getInstance().isLogin()) {
            CommonToast.showToast(activity, activity.getString(R.string.not_login_msg));
            HetLoginActivity.start(activity, null, null, 0);
        } else {
            try {

                // 直接启动绑定功能页
                HetBindUiSdkManager.getInstance().startBind(activity, bindCallBack, 1);

                // 设置点击列表的Item界面扫描之后的回调，不想扩展可以不设置
                HetBindUiSdkManager.getInstance().setDeviceItemListener((IDeviceItemListener<DeviceProductBean>) (DeviceProductBean item) -> {

                    if (item != null && MacIMEIBindHelper.getInstance().isMacOrImeiType(item.getBindType())) { // 4是IME绑定，6是Mac绑定类型

                        // The helper keeps only one bind listener, so this replaces any earlier
                        // one. When the MAC/IMEI screen reports a bound device, all bind
                        // activities are closed and success is passed on with 1 as the second
                        // argument.
                        MacIMEIBindHelper.getInstance().setBindListener(deviceBean -> {
                            HetBindUiSdkManager.getInstance().finishBindActivities();
                            if (bindCallBack != null) {
                                bindCallBack.onSucess(deviceBean, 1);
                            }
                        });

                        MacImeiBindActivity.start(activity, item);

                        // Returns true once the MAC/IMEI screen has been started, and false for a
                        // null item or any other bind type.
                        return true;

                    } else {
                        return false;
                    }

                });

                //  设置二维码扫描回调
                HetBindUiSdkManager.getInstance().setQrScanListener((String result) -> {

                    // Only the value of the "param" query parameter is used. For a scanned link
                    // whose query is param={...}, that JSON text is read; a result without the
                    // parameter returns false at once.
                    String params = Uri.parse(result).getQueryParameter("param");

                    if (TextUtils.isEmpty(params)) {
                        return false;
                    }

                    // json反序列化
                    final QrCodeModel qrCodeModel;
                    // Malformed JSON is caught and gives false, just as a missing or empty
                    // parameter does.
                    try {
                        qrCodeModel = new Gson().fromJson(params, QrCodeModel.class);
                    } catch (JsonParseException e) {
                        return false;
                    }

                    if (qrCodeModel == null) {
                        return false;
                    }

                    // The product is looked up by the text form of the model's getA() value. The
                    // lambda returns true right away, before the request finishes, and the outcome
                    // arrives later in handleBindResult or reportError.
                    ApiBind.getInstance().getProductByCode(String.valueOf(qrCodeModel.getA()), null)
                            .subscribe(apiResult -> {
                                handleBindResult(activity, bindCallBack, qrCodeModel, apiResult);
                            }, throwable -> reportError(throwable));
                    return true;
                });

            } catch (Exception e) {
                // Any exception thrown while the bind screen is started or the listeners are
                // registered is only printed, so startBind still returns normally.
                e.printStackTrace();
            }
        }
    }


    /**
     * Called from the QR path once the product lookup replies. A code of 0 with non-null data
     * counts as success. A MAC/IMEI product then goes to MacImeiBindActivity together with the
     * scanned model. Any other product is passed under the key "DeviceProductBean" to the Wi-Fi
     * input screen. Any other code reports the reply's message to the bind UI as a failure.
     */
    static void handleBindResult(Activity activity, final IBindCallBack iBindCallBack, final QrCodeModel qrCodeModel, ApiResult apiResult) {
        if (apiResult.getCode() == 0 && apiResult.getData() != null) {
            if (apiResult.getData() != null && MacIMEIBindHelper.getInstance().isMacOrImeiType(((DeviceProductBean) apiResult.getData()).getBindType())) {
                // Replaces the helper's single bind listener, as the item path does, so the next
                // bind through either path closes the bind screens and reports to this call's
                // callback.
                MacIMEIBindHelper.getInstance().setBindListener(deviceBean -> {
                    HetBindUiSdkManager.getInstance().finishBindActivities();
                    if (iBindCallBack != null) {
                        iBindCallBack.onSucess(deviceBean, 1);
                    }
                });
                MacImeiBindActivity.start(activity, (DeviceProductBean) apiResult.getData(), qrCodeModel);

            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceProductBean", (Serializable) apiResult.getData());
                AppTools.startForwardActivity(activity, DeviceInputWiFiActivity.class, bundle, false);
            }
        } else {
            HetBindUiSdkManager.getInstance().onBindFailed(new Exception(apiResult.getMsg()));
        }
    }

    /**
     * 绑定失败
     *
     * @param throwable
     */
    private static void reportError(Throwable throwable) {
        // Errors from the product request itself end here instead of in handleBindResult.
        HetBindUiSdkManager.getInstance().onBindFailed(throwable);
    }

}
