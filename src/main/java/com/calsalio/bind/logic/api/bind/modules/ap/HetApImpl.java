/*
 * AP-mode discovery and binding built on UdpBindFactory. scan checks its BindBean, stores the
 * product and the discover callback, and starts an HeTApModuleImpl on the product's router
 * settings. bind then uses that module to connect the chosen device and reports the outcome
 * through OnBindCallBack. stop halts configuration and discovery, release frees the module, and
 * handleDevice forwards each device to the stored discoverer. scan must run first, or bind fails
 * with an error.
 */
package com.calsalio.bind.logic.api.bind.modules.ap;

import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.api.bind.factory.UdpBindFactory;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;

import rx.Observable;
import rx.Subscriber;

/**
 * HeT AP（模组70）的扫描与绑定：scan用HeTApModuleImpl搜索设备热点，bind连接设备热点并下发路由器信息，
 * 设备回复后交给绑定回调
 */
public class HetApImpl extends UdpBindFactory<DeviceProductBean> {

    /**
     * Created by scan and reused by bind, stop and release; it stays null until scan reaches this
     * point.
     */
    private HeTApModuleImpl module;
    /**
     * The scan callback cast to IDeviceDiscover; handleDevice reports through it.
     */
    private IDeviceDiscover<DeviceProductBean> discoverer;

    @Override
    public Observable<DeviceProductBean> scan(final BindBean<DeviceProductBean> bindBean,
                                              final OnScanCallBack<DeviceProductBean> callback) {
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                // Each missing input ends the stream with its own error before any module is
                // created.
                if (bindBean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                } else if (bindBean.getActivity() == null) {
                    subscriber.onError(new Exception("BindBean.activity is null"));
                } else if (bindBean.getData() == null) {
                    subscriber.onError(new Exception("BindBean.data is null"));
                } else {
                    try {
                        startDiscover();
                        // The callback must implement IDeviceDiscover; otherwise the cast throws
                        // and the catch below turns that into onError.
                        discoverer = (IDeviceDiscover<DeviceProductBean>) callback;
                        product = bindBean.getData();
                        module = new HeTApModuleImpl(bindBean.getActivity());
                        module.startModule(product, discoverer, bindBean.getActivity(), product.getRouter());
                        module.startConfig();
                        // The product is emitted once configuration has started; devices found
                        // later arrive through handleDevice, not through this stream.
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
            public void call(final Subscriber<? super DeviceProductBean> subscriber) {
                if (deviceProductBean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                } else if (callback == null) {
                    subscriber.onError(new Exception("bindCallBack is null."));
                } else if (module == null) {
                    subscriber.onError(new Exception("scan has not run."));
                } else {
                    // The connection result arrives later through this callback, while the stream
                    // emits the device and completes at once, so subscribers only learn that
                    // binding has started.
                    module.connectDevice(new IBindStatusCallback<DeviceProductBean>() {
                        @Override
                        public void onSuccess(DeviceProductBean data) {
                            callback.onBind(deviceProductBean);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            callback.onBindError(deviceProductBean, throwable);
                        }
                    }, deviceProductBean);
                    subscriber.onNext(deviceProductBean);
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public void release() {
        if (module != null) {
            module.release();
        }
    }

    @Override
    public void stop() {
        if (module != null) {
            module.stopConfig();
        }
        // A failure in stopDiscover is only printed, so stop still returns normally.
        try {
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
