/*
 * Coordinates the hybrid bind. startSmartConfig must come first: it builds the ApConnUtil with a
 * hotspot SSID filter, registers this object for UDP replies, and loads any router credentials.
 * startConfig then starts the EasyLink scan and the AP scan under a fresh random bind code. Found
 * devices collect in a MAC-keyed table and are reported through discoverCallback; onComplete
 * stamps the bind code on the product and asks ModuleManager to check the bind state. release
 * undoes the listener registration and frees the AP helper.
 */
package com.calsalio.bind.logic.api.bind.modules.hybird;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.msg.MessgeModel;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.ApConnUtil;
import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.EasyLinkManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

import java.util.Hashtable;

/**
 * Hybrid binding that runs an EasyLink broadcast alongside an AP hotspot connection. UDP replies
 * from the device arrive through onDeviceRecvSsid.
 */
public class BybirdModuleImpl implements ApCallBack<DeviceProductBean>, HybirdModuleFactory<DeviceProductBean>,OnDeviceRecvSsidListener<UdpDeviceDataBean> {

    /**
     * The value returned by getModuleId.
     */
    public static final int MODULE_ID = 53;

    private DeviceProductBean deviceProduct;

    /**
     * Created in startSmartConfig. startConfig and bindDevice use it without a null check, so
     * startSmartConfig must run before either.
     */
    protected ApConnUtil apConnUtil;
    private IDeviceDiscover<DeviceProductBean> discoverCallback;
    /**
     * Set by finishScan after a device is found; cleared again by release.
     */
    protected boolean finished = false;
    /**
     * 随机码
     */
    private String bindCode = null;

    /**
     * Keyed by upper-case MAC, so the same device reported with different letter case is stored
     * only once. Cleared on each start.
     */
    private Hashtable<String, DeviceProductBean> devices = new Hashtable<String, DeviceProductBean>();

    private EasyLinkManager easyLinkManager;
    private String password;
    private String ssid;
    private SSidInfoBean ssidInfo;
    private Context context;


    public BybirdModuleImpl(Context context) {
        this.context = context;
        easyLinkManager = new EasyLinkManager(context);
    }

    @Override
    public void startConfig() throws Exception {
        doStartConfig();
    }

    /**
     * Returns quietly if no password has been set, so setPassword must come before startConfig.
     * The EasyLink scan starts before the bind code exists; the AP scan starts only after the code
     * has been passed to apConnUtil.
     */
    private void doStartConfig() {
        if (easyLinkManager == null) {
            Logc.d("HeTSmartlinkImpl module init failed.");
            return;
        }

        if (password == null) {
            Logc.d("WiFi's password is null");
            return;
        }

        Log.i("HeTSmartlinkImpl", "uu## HeTSmartlinkImpl.startConfig ssid=" + ssid);
        easyLinkManager.startScan();

        // A new code is made on every start. onComplete later writes it onto deviceProduct.
        this.bindCode = Utils.randomId();
        Logc.i("===生成绑定随机码：" + bindCode);


        apConnUtil.setRandomKey(bindCode);
        devices.clear();

        apConnUtil.startScan();

        if (discoverCallback != null) {
            discoverCallback.onStart();
        }
    }


    /**
     * Stops only the EasyLink side; the AP helper is released in release.
     */
    @Override
    public void stopConfig() {
        if (easyLinkManager != null) {
            easyLinkManager.stop();
        }

        if (context != null) {
        }
    }

    @Override
    public int getModuleId() {
        return BybirdModuleImpl.MODULE_ID;
    }


    @Override
    public void setSsid(String ssid) {
        this.ssid = ssid;
        if (easyLinkManager != null) {
            easyLinkManager.setSsid(ssid);
        }
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
        if (easyLinkManager != null) {
            easyLinkManager.setPassword(password);
        }
    }

    /**
     * 设置 SSID的前缀 在此处是 由两个字节拼接而成
     */
    private String buildSsidFilter(String hetAPName, int typeId, int deviceSubtypeId) {
        // Two hex digits per id, lowercase, with a leading zero for single digits. For example,
        // prefix "AP" with typeId 10 and subtype 1 gives "AP" + "0a" + "01" = "AP0a01". Values
        // above 255 produce more than two digits.
        StringBuilder sb=new StringBuilder(hetAPName);
        String typeStr=Integer.toHexString(typeId);
        if(typeStr.length()<=1)
            sb.append("0");
        sb.append(typeStr);


        typeStr=Integer.toHexString(deviceSubtypeId);
        if(typeStr.length()<=1)
            sb.append("0");
        sb.append(typeStr);

        return sb.toString();
    }


    /**
     * context, deviceProduct and discoverCallback are replaced here on every call. A fresh
     * ApConnUtil is built each time. This method always returns false.
     */
    @Override
    public boolean startSmartConfig(DeviceProductBean device, IDeviceDiscover<DeviceProductBean> discoverCallback, Context mContext, Object object) throws Exception {

        this.context = mContext;
        this.deviceProduct = device;

        this.discoverCallback = discoverCallback;

        String radioCastName = device.getRadioCastName();


        apConnUtil = new ApConnUtil(context);

        // Routes UDP device replies to onDeviceRecvSsid; release sets the listener back to null.
        ModuleManager.getInstance().setSsidListener(this);
        apConnUtil.setSsidFilter(buildSsidFilter(radioCastName, device.getDeviceTypeId(), device.getDeviceSubtypeId()));

        apConnUtil.setDeviceProduct(device);
        apConnUtil.setCallBack(this);

        // Router credentials are only applied when the extra argument is an SSidInfoBean.
        if (object != null && object instanceof SSidInfoBean) {
            ssidInfo = (SSidInfoBean) object;
            apConnUtil.setRouterPassword(ssidInfo.getPass());
            apConnUtil.setRouterSsid(ssidInfo.getSsid());
        }

        apConnUtil.initWifi();

        return false;
    }

    /**
     * A non-empty router SSID on the device overrides the credentials taken from SSidInfoBean.
     * deviceProduct and its scan result must be non-null, because the hotspot SSID and AP password
     * are read from them.
     */
    @Override
    public void bindDevice(IBindStatusCallback<DeviceProductBean> callback, DeviceProductBean deviceProduct) {

        if(deviceProduct!=null && deviceProduct.getRouter()!=null && !TextUtils.isEmpty(deviceProduct.getRouter().getSsid()))
        {
            apConnUtil.setRouterSsid(deviceProduct.getRouter().getSsid());
            apConnUtil.setRouterPassword(deviceProduct.getRouter().getPass());
        }

        apConnUtil.connectHotspot(deviceProduct.getScanResult().SSID, deviceProduct.getApPassword());
    }

    @Override
    public void release() {

        // Stops EasyLink first, then unregisters the UDP listener and frees the AP helper, and
        // resets finished so the instance can be reused.
        stopConfig();

        System.out.println("uu BybirdModuleImpl.release");
        ModuleManager.getInstance().setSsidListener(null);

        if (apConnUtil != null) {
            apConnUtil.release();
        }

        finished = false;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void onMessage(MessgeModel msg) {
    }


    /**
     * Marks the scan finished. When at least one device is held and a callback is set, every held
     * device is reported in one array. An empty table reports nothing.
     */
    private void finishScan() {

        stopConfig();

        finished = true;

        if (devices != null && devices.size() > 0) {
            DeviceProductBean[] os = new DeviceProductBean[devices.size()];
            devices.values().toArray(os);
            if (os.length > 0 && discoverCallback != null) {
                System.out.println("BleDevice.scanSucess:" + devices.toString());
                discoverCallback.onDevicesFound(os);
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
     * A device without a MAC is ignored. The first valid device ends the scan at once.
     */
    public void onDeviceFound(DeviceProductBean dev) {
        if (dev != null && !TextUtils.isEmpty(dev.getDeviceMacAddr())) {
            devices.put(dev.getDeviceMacAddr().toUpperCase(), dev);
            finishScan();
        }
    }

    @Override
    public void onFailed(String msg) {

        Logc.i("======BybirdModuleImpl  onFailed " + msg);
        notifyError(new Exception(msg));

    }

    /**
     * Runs when the AP flow completes. It needs deviceProduct from startSmartConfig; the bind code
     * is attached only if startConfig produced one.
     */
    @Override
    public void onComplete() {

        if (bindCode != null) {
            deviceProduct.setBindCode(bindCode);
        }

        Logc.i("uu ======onComplete " + bindCode);

        ModuleManager.getInstance().checkApBindState(deviceProduct);
    }

    /**
     * The reply is forwarded to apConnUtil before the device MAC is recorded. Both steps are
     * skipped until startSmartConfig has created apConnUtil.
     */
    @Override
    public void onDeviceRecvSsid(UdpDeviceDataBean udpDeviceData) {
        if (apConnUtil != null) {
            apConnUtil.onReplyReceived(udpDeviceData);
            if (deviceProduct != null) {
                deviceProduct.setDeviceMacAddr(udpDeviceData.getDeviceMac());
            }
        }
    }

    /**
     * Equivalent to calling the constructor, which also creates the EasyLinkManager.
     */
    public static BybirdModuleImpl newInstance(Context context) {
        return new BybirdModuleImpl(context);
    }
}
