/*
 * Runs a UDP bind flow that provisions a device onto the router named in a BindBean through a
 * HanfengV3Module. scan validates the bean, starts discovery in the base class, stores the
 * callback as a device discoverer, builds and starts a fresh module with the router SSID and
 * password, then emits the product once and completes. handleDevice later passes each device it
 * receives to that discoverer, and bind hands a chosen device to its callback. stop ends discovery
 * only, while release stops the module from the latest scan, so both are needed to shut everything
 * down.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv3;

import android.text.TextUtils;

import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.api.bind.factory.UdpBindFactory;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;

import rx.Observable;
import rx.Subscriber;

public class HanFengImpl extends UdpBindFactory<DeviceProductBean> {

    /**
     * Holds the module from the most recent scan; it stays null until a scan gets past validation.
     */
    private HanfengV3Module module = null;
    /**
     * Set by scan and read by handleDevice; while it is null, handleDevice drops every device it
     * is given.
     */
    private IDeviceDiscover<DeviceProductBean> discoverer;

    @Override
    public Observable<DeviceProductBean> scan(final BindBean<DeviceProductBean> bindBean,
                                              final OnScanCallBack<DeviceProductBean> callback) {
        // Nothing runs until subscription, and each subscription repeats the checks and starts a
        // new module.
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                // The first failing check emits onError and nothing is started; an empty SSID
                // fails like a null one, but the password is never checked.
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
                        startDiscover();
                        // If the callback does not implement IDeviceDiscover this cast throws,
                        // after discovery has already started, and the catch turns it into
                        // onError.
                        discoverer = (IDeviceDiscover<DeviceProductBean>) callback;
                        // product is not declared here, so it is the base class's field.
                        product = bindBean.getData();
                        // A new module is created on every scan. Any earlier one is stopped first,
                        // so release only needs to stop the one from the latest scan.
                        if (module != null) {
                            module.stopConfig();
                        }
                        module = new HanfengV3Module(bindBean.getActivity());
                        String ssid = bindBean.getData().getRouter().getSsid();
                        String ssidPwd = bindBean.getData().getRouter().getPass();
                        module.setSSID(ssid);
                        module.setSSIDPassword(ssidPwd);
                        Logc.i(Logc.HetLogRecordTag.INFO_WIFI,
                                "uu## WiFiHanfengV3Impl.startConfig ssid=" + ssid);
                        // The password is passed to start directly, while the SSID reaches the
                        // module only through setSSID, so the two setters must run first.
                        module.startConfig();
                        // The product is emitted as soon as configuration starts, not when a
                        // device answers; devices arrive later through handleDevice.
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
    public Observable<DeviceProductBean> bind(final DeviceProductBean deviceProductBean, final
    OnBindCallBack<DeviceProductBean> callback) {
        // bind does no network work: it checks both arguments, runs onBind synchronously, and then
        // emits the same device.
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                if (deviceProductBean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                } else if (callback == null) {
                    subscriber.onError(new Exception("bindCallBack is null."));
                } else {
                    callback.onBind(deviceProductBean);
                    subscriber.onNext(deviceProductBean);
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public void release() {
        if (module != null) {
            module.stopConfig();
        }
    }

    @Override
    public void stop() {
        try {
            // Failures are only printed, and the module keeps running until release is called.
            stopDiscover();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleDevice(DeviceProductBean device) {
        if (discoverer != null) {
            // Each call reports exactly one device, wrapped in a one-element array.
            discoverer.onDevicesFound(new DeviceProductBean[]{device});
        }
    }
}
