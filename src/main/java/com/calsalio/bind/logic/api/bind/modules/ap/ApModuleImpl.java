/*
 * Runs access-point pairing through WiFiTools and forwards the results to an IDeviceDiscover
 * listener. startModule stores the product, listener and context and builds a configured
 * WiFiTools. startConfig then starts its scan. WiFiTools reports back through the ApCallBack
 * methods: each found device is stored by MAC and the whole list is sent again. connectDevice
 * joins a chosen device's hotspot, and release stops WiFiTools.
 */
package com.calsalio.bind.logic.api.bind.modules.ap;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.type.ApModuleFactory;
import com.calsalio.bind.logic.api.bind.modules.ModuleId;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.msg.MessgeModel;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.WiFiTools;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;

import java.util.Hashtable;

public class ApModuleImpl implements ApModuleFactory<DeviceProductBean>, ApCallBack<DeviceProductBean> {

    /**
     * onFinish is called as soon as startScan returns. Devices reach discoverCallback separately,
     * through onDeviceFound.
     */
    @Override
    public void startConfig() throws Exception {
        wifiTools.startScan();
        if (discoverCallback != null) {
            discoverCallback.onFinish();
        }
    }

    /**
     * Only cancels WiFiTools, and does nothing if startModule has not yet created it.
     */
    @Override
    public void stopConfig() {
        if (context != null) {

        }
        if (wifiTools != null) {
            wifiTools.cancel();
        }
    }

    @Override
    public int getModuleId() {
        return ModuleId.AP_MODULE_ID;
    }

    private Context context;

    /**
     * Set by startModule. Device lists and errors go only to it; while it is null they are
     * dropped.
     */
    private IDeviceDiscover<DeviceProductBean> discoverCallback;

    protected WiFiTools wifiTools;
    /**
     * Found devices keyed by upper-cased MAC, so a repeat report of one address, in any letter
     * case, replaces the earlier entry. Nothing in this class clears it, so it keeps devices
     * across scans.
     */
    private Hashtable<String, DeviceProductBean> devicesByMac = new Hashtable<>();

    /**
     * Product from startModule; its radio cast name becomes the WiFiTools SSID filter.
     */
    private DeviceProductBean product;

    private SSidInfoBean ssidInfo;

    /**
     * The context argument is not stored; startModule supplies the context later.
     */
    public static ApModuleImpl create(Context context) {
        return new ApModuleImpl();
    }

    /**
     * Must run before startConfig, connectDevice or release, which all use wifiTools without a
     * null check. t must not be null, since its radio cast name is read. Each call builds a fresh
     * WiFiTools. When t2 is an SSidInfoBean, WiFiTools gets its router SSID and password;
     * otherwise t2 is ignored. Always returns false.
     */
    @Override
    public boolean startModule(DeviceProductBean t, IDeviceDiscover<DeviceProductBean> discoverCallback, Context context, Object t2) throws Exception {
        this.context = context;
        this.product = t;
        this.discoverCallback = discoverCallback;

        String ssidFilter = product.getRadioCastName();
        wifiTools = new WiFiTools(context);
        wifiTools.setSsidFilter(ssidFilter);
        wifiTools.setProductBean(t);

        wifiTools.setCallBack(this);
        if (t2 != null && t2 instanceof SSidInfoBean) {
            ssidInfo = (SSidInfoBean) t2;
            wifiTools.setPassword(ssidInfo.getPass());
            wifiTools.setSsid(ssidInfo.getSsid());
        }
        wifiTools.init();

        return false;
    }

    /**
     * Router credentials on the bean replace those from startModule, but only when its SSID is
     * non-empty. The hotspot SSID comes from the bean's scan result. callback is not used, and
     * bean and its scan result must be non-null.
     */
    @Override
    public void connectDevice(IBindStatusCallback<DeviceProductBean> callback, DeviceProductBean bean) {
        if (bean != null && bean.getRouter() != null && !TextUtils.isEmpty(bean.getRouter().getSsid())) {
            wifiTools.setSsid(bean.getRouter().getSsid());
            wifiTools.setPassword(bean.getRouter().getPass());
        }
        wifiTools.connect(bean.getScanResult().SSID, bean.getApPassword());
    }

    @Override
    public void release() {
        wifiTools.stop();
    }

    /**
     * Sends every device gathered so far, not only the newest. For example, after two distinct
     * MACs, the second call passes both beans. With devices present but no listener it falls to
     * notifyError, which also does nothing without a listener.
     */
    private void notifyDevices() {
        if (devicesByMac != null && devicesByMac.size() > 0) {
            DeviceProductBean[] devices = new DeviceProductBean[devicesByMac.size()];
            devicesByMac.values().toArray(devices);
            if (devices.length > 0 && discoverCallback != null) {
                // 通知上层回调"发现设备事件"
                System.out.println("BleDevice.scanSucess:" + devicesByMac.toString());
                discoverCallback.onDevicesFound(devices);
            } else {
                notifyError(new Exception("Ap devices.length <= 0 or onDiscovercallback is null"));
            }
        }
    }

    private void notifyError(Throwable e) {
        if (discoverCallback != null) {
            discoverCallback.onError(e);
        }
    }

    /**
     * Messages from WiFiTools trigger nothing in this module.
     */
    @Override
    public void onMessage(MessgeModel data) {

    }

    /**
     * Beans without a MAC are dropped. Any other bean is stored and the full list is reported
     * again.
     */
    @Override
    public void onDeviceFound(DeviceProductBean data) {

        if (data != null && !TextUtils.isEmpty(data.getDeviceMacAddr())) {
            devicesByMac.put(data.getDeviceMacAddr().toUpperCase(), data);
            notifyDevices();
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * The failure text becomes an Exception passed to discoverCallback.onError.
     */
    @Override
    public void onFailed(String errorMsg) {
        Logc.e(Logc.HetLogRecordTag.WIFI_EX_LOG, "======ApModuleImpl  onFailed " + errorMsg);
        notifyError(new Exception(errorMsg));
    }
}
