/*
 * Binding path for HeT smartlink devices, built on UdpBindFactory. scan checks the BindBean chain
 * down to a non-empty router SSID, starts UDP discovery, then has EasyLinkManager send that SSID
 * and password; it emits the product once and completes. Devices found afterwards arrive through
 * handleDevice and go to the scan callback. bind only passes the device to the bind callback and
 * emits it. stop ends discovery and release ends sending; neither one does the other's work.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink;

import android.text.TextUtils;

import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.api.bind.factory.UdpBindFactory;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;

import rx.Observable;
import rx.Subscriber;

/**
 * HeT smartlink（模组10）的扫描与绑定：scan发送路由器信息并开始UDP发现，发现的设备经handleDevice上报
 */
public class HetSmartlinkWiFiImpl extends UdpBindFactory<DeviceProductBean> {

    /**
     * Set by scan; release only stops it if a scan got that far.
     */
    private EasyLinkManager manager;
    /**
     * The scan callback cast to a discovery listener. It stays null until scan succeeds, so
     * handleDevice drops devices that arrive before then.
     */
    private IDeviceDiscover<DeviceProductBean> discoverer;

    @Override
    public Observable<DeviceProductBean> scan(final BindBean<DeviceProductBean> bindBean,
                                              final OnScanCallBack<DeviceProductBean> callback) {
        // Observable.create runs this body on every subscription, so each subscribe repeats the
        // checks and starts discovery and sending again.
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                // Each missing link fails with its own message, and nothing is started.
                if (bindBean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                } else if (bindBean.getActivity() == null) {
                    subscriber.onError(new Exception("BindBean.activity is null"));
                } else if (bindBean.getData() == null) {
                    subscriber.onError(new Exception("BindBean.data is null"));
                } else if (bindBean.getData().getRouter() == null) {
                    subscriber.onError(new Exception("BindBean.data.router is null"));
                } else if (TextUtils.isEmpty(bindBean.getData().getRouter().getSsid())) {
                    subscriber.onError(new Exception("BindBean.data.router.ssid is null"));
                } else {
                    try {
                        // Discovery starts first. If the callback does not implement
                        // IDeviceDiscover, the cast throws and the error reaches onError after
                        // discovery has already begun.
                        startDiscover();
                        discoverer = (IDeviceDiscover<DeviceProductBean>) callback;
                        // Stores the request data in the inherited product field.
                        product = bindBean.getData();
                        manager = new EasyLinkManager(bindBean.getActivity());
                        manager.setSsid(product.getRouter().getSsid());
                        manager.setPassword(product.getRouter().getPass());
                        manager.startScan();
                        // Emits the product being configured, not a found device; found devices
                        // come through handleDevice.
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
    public Observable<DeviceProductBean> bind(final DeviceProductBean deviceProductBean,
                                              final OnBindCallBack<DeviceProductBean> callback) {
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                if (deviceProductBean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                } else if (callback == null) {
                    subscriber.onError(new Exception("bindCallBack is null."));
                } else {
                    // The callback runs synchronously, before the device is emitted.
                    callback.onBind(deviceProductBean);
                    subscriber.onNext(deviceProductBean);
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public void release() {
        if (manager != null) {
            manager.stop();
        }
    }

    @Override
    public void stop() {
        // Exceptions from stopDiscover are printed and swallowed, so stop never throws.
        try {
            stopDiscover();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleDevice(DeviceProductBean device) {
        if (discoverer != null) {
            // Each found device is reported on its own, in a one-element array.
            discoverer.onDevicesFound(new DeviceProductBean[]{device});
        }
    }
}
