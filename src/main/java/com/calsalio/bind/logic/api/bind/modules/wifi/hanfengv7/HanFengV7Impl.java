/*
 * Runs a UDP bind flow that provisions a device through the MulticastSmartLinker singleton. scan
 * validates the BindBean, starts discovery in the base class, keeps the callback as a device
 * discoverer, starts the linker with the router password and SSID, then emits the product once and
 * completes. handleDevice passes each device to that discoverer, and bind hands a chosen device to
 * its callback. stop ends discovery, while release stops the linker.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv7;

import android.text.TextUtils;

import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.api.bind.factory.UdpBindFactory;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;
import com.hiflying.smartlink.v7.MulticastSmartLinker;

import rx.Observable;
import rx.Subscriber;

public class HanFengV7Impl extends UdpBindFactory<DeviceProductBean> {

    /**
     * Assigned by scan; handleDevice ignores devices while it is still null.
     */
    private IDeviceDiscover<DeviceProductBean> discoverer;

    @Override
    public Observable<DeviceProductBean> scan(final BindBean<DeviceProductBean> bindBean,
                                              final OnScanCallBack<DeviceProductBean> callBack) {
        // The checks and the linker start run again on every subscription.
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                // Checks run in order, and the first failure emits onError with nothing started;
                // the password may be null or empty.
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
                        // A callback that is not an IDeviceDiscover throws here, after
                        // startDiscover, and ends in onError.
                        discoverer = (IDeviceDiscover<DeviceProductBean>) callBack;
                        product = bindBean.getData();
                        String ssid = bindBean.getData().getRouter().getSsid();
                        String ssidPwd = bindBean.getData().getRouter().getPass();
                        Logc.i(Logc.HetLogRecordTag.INFO_WIFI,
                                "uu## HanFengV7Impl.startConfig ssid=" + ssid);
                        // The argument order is context, then password, then SSID, and the context
                        // passed is the Activity's application context.
                        MulticastSmartLinker.getInstance()
                                .start(bindBean.getActivity().getApplicationContext(), ssidPwd, ssid);
                        // The product is emitted right after the linker starts; discovered devices
                        // come later through handleDevice.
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
        // bind calls onBind synchronously, then emits the same device and completes.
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
        // Uses the same getInstance() accessor as WiFiHanFengV7Impl.
        MulticastSmartLinker.getInstance().stop();
    }

    @Override
    public void stop() {
        try {
            // stopDiscover errors are only printed, and the linker keeps running until release.
            stopDiscover();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleDevice(DeviceProductBean device) {
        if (discoverer != null) {
            discoverer.onDevicesFound(new DeviceProductBean[]{device});
        }
    }
}
