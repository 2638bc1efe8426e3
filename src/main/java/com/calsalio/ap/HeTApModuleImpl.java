/*
 * Adapts ApConnUtil to the AP module interfaces. startModule configures it with the product's
 * radio cast name as SSID filter, the product as template, this object as scan callback and router
 * credentials from an SSidInfoBean. It also registers this object as ModuleManager's SSID
 * listener. Scanned devices come back through onDeviceFound and are reported to the discover
 * callback as a set. connectDevice joins the chosen device's hotspot, and a UDP report of the
 * received SSID is passed to ApConnUtil, which returns the phone to the router. startModule must
 * run before the other methods, because apConnUtil is created there.
 */
package com.calsalio.ap;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.type.ApModuleFactory;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.msg.MessgeModel;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

import java.util.Hashtable;

public class HeTApModuleImpl implements ApModuleFactory<DeviceProductBean>, ApCallBack<DeviceProductBean>, OnDeviceRecvSsidListener {
    protected ApConnUtil apConnUtil;
    private IDeviceDiscover<DeviceProductBean> discoverCallback;
    /**
     * Keyed by the upper-cased MAC, so a device seen on repeated scans replaces its entry instead
     * of duplicating it. Entries arrive from ApConnUtil's scan threads.
     */
    private Hashtable<String,DeviceProductBean> devicesByMac = new Hashtable<String,DeviceProductBean>();
    private Context context;
    private DeviceProductBean product;
    private SSidInfoBean ssidInfo;

    public HeTApModuleImpl(Context context) {
        this.context = context;
    }

    @Override
    public void startConfig() throws Exception {
        // Starts one more scan and calls onFinish at once. That scan's results arrive later
        // through onDeviceFound.
        apConnUtil.startScan();
        if ( discoverCallback != null){
            discoverCallback.onFinish();
        }
    }

    @Override
    public void stopConfig() {

    }

    @Override
    public void release() {
        ModuleManager.getInstance().setSsidListener(null);
        apConnUtil.stop();
    }

    public boolean startModule(DeviceProductBean productBean, IDeviceDiscover<DeviceProductBean> deviceDiscover, Context context, Object t) throws Exception {
        this.context = context;
        this.product = productBean;
        this.discoverCallback = deviceDiscover;
        final String deviceNameFilter = productBean.getRadioCastName();
        apConnUtil = new ApConnUtil(context);
        ModuleManager.getInstance().setSsidListener(this);
        apConnUtil.setDeviceNameFilter( deviceNameFilter );
        apConnUtil.setProductBean(productBean);
        apConnUtil.setCallBack(this);
        // Without an SSidInfoBean the router SSID stays null, and the command payload built after
        // the hotspot connects needs it. The setters above run before start2 because start2 starts
        // the first scan.
        if ( null != t  && t instanceof SSidInfoBean) {
            ssidInfo = (SSidInfoBean) t;
            apConnUtil.setRouterPassword(ssidInfo.getPass());
            apConnUtil.setRouterSsid(ssidInfo.getSsid());
        }
        apConnUtil.start2();
        return false;
    }

    public void connectDevice(IBindStatusCallback<DeviceProductBean> deviceBindCallback,DeviceProductBean deviceProductBean) {
        // Uses the ScanResult that ApConnUtil attached to the bean during the scan.
        apConnUtil.connectHotspot(deviceProductBean.getScanResult().SSID);
    }

    public void onDeviceFound(DeviceProductBean deviceProductBean) {
        if ( deviceProductBean != null &&  !TextUtils.isEmpty( deviceProductBean.getDeviceMacAddr() )){
            devicesByMac.put(deviceProductBean.getDeviceMacAddr().toUpperCase(),deviceProductBean);
            reportDevices();
        }
    }


    /**
     * Each call reports every device seen so far, not just the new one. For example, after devices
     * A and B are found, the second report passes both, in the table's own order.
     */
    private void reportDevices() {
        if (devicesByMac != null && devicesByMac.size() > 0 ) {
            DeviceProductBean[] devices = new DeviceProductBean[devicesByMac.size()];
            devicesByMac.values().toArray(devices);
            if ( devices.length > 0 && discoverCallback != null){
                System.out.println("BleDevice.scanSucess:"+devicesByMac.toString());
                discoverCallback.onDevicesFound(devices);
            }else {
                reportError(new Exception("Ap devices.length <= 0 or onDiscovercallback is null"));
            }
        }
    }

    /**
     * Does nothing when no discover callback was given.
     */
    private void reportError(Throwable t) {
        if (this.discoverCallback != null)
            this.discoverCallback.onError(t);
    }

    @Override
    public void onFailed(String error) {
        Logc.d("======ApModuleImpl  onFailed " + error);
        reportError(new Exception(error));
    }

    @Override
    public void onMessage(MessgeModel messgeModel) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onDeviceRecvSsid(Object o) {
        // The cast throws ClassCastException for any object that is not a UdpDeviceDataBean.
        UdpDeviceDataBean udpDeviceDataBean = (UdpDeviceDataBean) o;
        handleUdpDevice(udpDeviceDataBean);
    }


    public void handleUdpDevice(UdpDeviceDataBean udpDeviceDataBean) {
        if ( apConnUtil != null ){
            apConnUtil.onDeviceFound(udpDeviceDataBean);
        }
    }

    @Override
    public int getModuleId() {
        return ApModuleManager.AP_MODULE_ID_ALT;
    }
}
