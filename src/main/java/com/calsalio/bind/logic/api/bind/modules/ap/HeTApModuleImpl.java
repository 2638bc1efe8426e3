/*
 * Drives access-point pairing through ApConnUtil and reports to an IDeviceDiscover listener.
 * startModule stores the product and listener, builds ApConnUtil, and registers this object with
 * ModuleManager as its SSID listener. startConfig draws a random bind code, gives it to ApConnUtil
 * and starts a scan. UDP replies that arrive through onDeviceRecvSsid are passed to ApConnUtil and
 * stamp the device MAC on product. onComplete attaches the bind code and asks ModuleManager to
 * check the bind state, and release undoes the registration.
 */
package com.calsalio.bind.logic.api.bind.modules.ap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.type.ApModuleFactory;
import com.calsalio.bind.logic.api.bind.modules.ModuleId;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.msg.MessgeModel;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.ApConnUtil;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

import java.util.Hashtable;

public class HeTApModuleImpl implements ApModuleFactory<DeviceProductBean>, ApCallBack<DeviceProductBean>, OnDeviceRecvSsidListener {

    public static final int HET_AP_MODULE_ID = ModuleId.HET_AP_MODULE_ID_70;

    /**
     * Set by startModule and changed in place: onUdpDevice overwrites its MAC and onComplete its
     * bind code.
     */
    private DeviceProductBean product;

    private IDeviceDiscover<DeviceProductBean> discoverCallback;

    // 记录设备
    private Hashtable<String, DeviceProductBean> devicesByMac = new Hashtable<String, DeviceProductBean>();

    /**
     * Null until startModule. release and stopConfig check for null, but startConfig and
     * connectDevice need startModule to have run first.
     */
    protected ApConnUtil connUtil;

    private SSidInfoBean ssidInfo;

    //随机码（绑定码）
    private String bindCode = null;

    /**
     * The cast throws ClassCastException for anything other than a UdpDeviceDataBean.
     */
    @Override
    public void onDeviceRecvSsid(Object data) {
        UdpDeviceDataBean t = (UdpDeviceDataBean) data;
        onUdpDevice(t);
    }

    public HeTApModuleImpl() {
    }

    public HeTApModuleImpl(Context context) {
    }


    public static HeTApModuleImpl create() {
        return new HeTApModuleImpl();
    }

    /**
     * Any message from ApConnUtil counts as the AP module being found; the message content is not
     * read.
     */
    @Override
    public void onMessage(MessgeModel data) {

        if (discoverCallback != null) {
            discoverCallback.onModuleFound(ModuleType.AP);
        }
    }

    /**
     * Beans without a MAC are skipped. MACs are upper-cased so that case variants of one address
     * share an entry, then the whole list is re-sent.
     */
    @Override
    public void onDeviceFound(DeviceProductBean data) {
        if (data != null && !TextUtils.isEmpty(data.getDeviceMacAddr())) {
            devicesByMac.put(data.getDeviceMacAddr().toUpperCase(), data);
            notifyDevices();
        }
    }

    /**
     * Copies the bind code from the last startConfig onto product, if startConfig has run, then
     * hands product to ModuleManager for its bind-state check.
     */
    @Override
    public void onComplete() {

        if (bindCode != null) {
            product.setBindCode(bindCode);
        }
        Logc.d("uu =====HeTApModuleImpl=onComplete " + bindCode);
        ModuleManager.getInstance().checkApBindState(product);
    }

    @Override
    public void onFailed(String errorMsg) {
        Logc.i("======HeTApModuleImpl  onFailed " + errorMsg);
        notifyError(new Exception(errorMsg));
    }

    /**
     * Reports every device gathered since startConfig last cleared the table.
     */
    private void notifyDevices() {
        if (devicesByMac != null && devicesByMac.size() > 0) {
            DeviceProductBean[] devices = new DeviceProductBean[devicesByMac.size()];
            devicesByMac.values().toArray(devices);
            if (devices.length > 0 && discoverCallback != null) {
                // 通知上层回调"发现设备事件"
                Logc.i("[" + Thread.currentThread().getName() + "] HeTApModuleImpl.notifyDevice:"
                        + devicesByMac.toString());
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
     * Ignored until startModule creates connUtil. After that, product carries the MAC of the
     * latest reply.
     */
    public void onUdpDevice(UdpDeviceDataBean bean) {
        if (connUtil != null) {
            connUtil.onReplyReceived(bean);
            if (product != null) {
                product.setDeviceMacAddr(bean.getDeviceMac());
            }
        }
    }

    /**
     * product is read at once, so t must be non-null. A null radio cast name leaves the SSID
     * filter unset. Router credentials come from t2 only when it is an SSidInfoBean. Always
     * returns false.
     */
    @Override
    public boolean startModule(DeviceProductBean t, IDeviceDiscover<DeviceProductBean> discoverCallback, Context context, Object t2) throws Exception {
        this.product = t;
        this.discoverCallback = discoverCallback;

        String ssidFilter = product.getRadioCastName();

        connUtil = new ApConnUtil(context);
        ModuleManager.getInstance().setSsidListener(this);

        if (ssidFilter != null) {
            connUtil.setSsidFilter(ssidFilter);
        }
        connUtil.setDeviceProduct(product);
        connUtil.setCallBack(this);

        if (t2 != null && t2 instanceof SSidInfoBean) {
            ssidInfo = (SSidInfoBean) t2;
            connUtil.setRouterPassword(ssidInfo.getPass());
            connUtil.setRouterSsid(ssidInfo.getSsid());
        }

        connUtil.initWifi();

        return false;
    }

    /**
     * Appends vId padded to four lower-case hex digits and pId padded to two, for example "X", 26
     * and 5 give "X001a05". Longer values, such as a negative vId with eight digits, are appended
     * unpadded.
     */
    private String appendHexSegments(String srcId, int vId, int pId) {
        StringBuilder ssidFormat = new StringBuilder(srcId);

        String strVid = Integer.toHexString(vId);
        if (strVid.length() <= 1) {
            ssidFormat.append("000");
        } else if (strVid.length() == 2) {
            ssidFormat.append("00");
        } else if (strVid.length() == 3) {
            ssidFormat.append("0");
        }

        ssidFormat.append(strVid);

        String strPid = Integer.toHexString(pId);
        if (strPid.length() <= 1) {
            ssidFormat.append("0");
            ssidFormat.append(strPid);
        } else {
            ssidFormat.append(strPid);
        }

        return ssidFormat.toString();
    }


    /**
     * Router credentials on bean replace the startModule ones only when its SSID is non-empty.
     * callback is unused, and bean must not be null.
     */
    @Override
    public void connectDevice(IBindStatusCallback<DeviceProductBean> callback, DeviceProductBean bean) {
        if (bean != null && bean.getRouter() != null && !TextUtils.isEmpty(bean.getRouter().getSsid())) {
            Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu====switchRouter:" + bean.getRouter().getSsid());
            connUtil.setRouterSsid(bean.getRouter().getSsid());
            connUtil.setRouterPassword(bean.getRouter().getPass());

        }
        connUtil.connectHotspot(bean.getApSsid(), bean.getApPassword());
    }

    /**
     * Unregisters first, so ModuleManager stops routing UDP replies here. connUtil is
     * null-checked, so this may run without startModule.
     */
    @Override
    public void release() {
        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu HeTApModuleImpl.release");
        ModuleManager.getInstance().setSsidListener(null);
        if (connUtil != null) {
            connUtil.release();
        }
    }

    /**
     * A new code is drawn on each call and set on ApConnUtil before startScan. The device table is
     * cleared so each scan reports only its own finds. onFinish follows as soon as startScan
     * returns.
     */
    @Override
    public void startConfig() throws Exception {
        Log.i("HeTApModuleImpl", "uu## HeTApModuleImpl.startConfig");

        bindCode = Utils.randomId();
        Logc.i("===生成绑定随机码：" + bindCode);
        connUtil.setRandomKey(bindCode);

        devicesByMac.clear();
        connUtil.startScan();


        if (discoverCallback != null) {
            discoverCallback.onFinish();
        }
    }

    /**
     * Stops only the scan; the listener registration and connUtil remain until release.
     */
    @Override
    public void stopConfig() {
        if (connUtil != null) {
            connUtil.stopScan();
        }
    }

    @Override
    public int getModuleId() {
        return HET_AP_MODULE_ID;
    }
}
