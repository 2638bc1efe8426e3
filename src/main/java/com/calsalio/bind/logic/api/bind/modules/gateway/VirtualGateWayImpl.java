/*
 * Exposes a gateway binding as RxJava observables. scan validates the bind request and emits the
 * product field it inherits. bind reports the device to the callback and to the subscriber. No
 * work runs until an observable is subscribed.
 */
package com.calsalio.bind.logic.api.bind.modules.gateway;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.utils.CustomHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.api.bind.factory.BindFactory;
import com.calsalio.bind.logic.bean.RouterBean;
import com.calsalio.bind.logic.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class VirtualGateWayImpl extends BindFactory<DeviceProductBean> {



    /**
     * The checks run on every subscription, in order. The first missing piece (the bean, then
     * activity, data, router, or an empty router SSID) ends the stream with an error naming it.
     */
    @Override
    public Observable<DeviceProductBean> scan(final BindBean<DeviceProductBean> bindBean, OnScanCallBack<DeviceProductBean> scanCallBack) {

        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(final Subscriber<? super DeviceProductBean> subscriber) {

                if (bindBean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                    return;
                }

                if (bindBean.getActivity() == null) {
                    subscriber.onError(new Exception("BindBean.activity is null"));
                    return;
                }

                if (bindBean.getData() == null) {
                    subscriber.onError(new Exception("BindBean.data is null"));
                } else if(bindBean.getData().getRouter() == null) {
                    subscriber.onError(new Exception("indBean.data.router is null"));
                } else if (TextUtils.isEmpty(bindBean.getData().getRouter().getSsid())) {
                    subscriber.onError(new Exception("BindBean.data.router.ssid is null"));
                } else {

                    // If the subscriber's onNext or onCompleted throws, the exception is printed
                    // and routed to onError.
                    try {
                        subscriber.onNext(product);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        //异常处理
                        e.printStackTrace();
                        subscriber.onError(e);
                    }

                }
            }
        });
    }

    /**
     * A null device is checked before a null callback; either one ends the stream with an error
     * and the callback is not called.
     */
    @Override
    public Observable<DeviceProductBean> bind(DeviceProductBean device, OnBindCallBack<DeviceProductBean> bindCallBack) {

        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(final Subscriber<? super DeviceProductBean> subscriber) {

                if (device == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                    return;
                }

                if (bindCallBack == null) {
                    subscriber.onError(new Exception("bindCallBack is null."));
                    return;
                }

                // onBind runs before onNext, so the callback sees the device before the subscriber
                // does.
                bindCallBack.onBind(device);
                subscriber.onNext(device);
                subscriber.onCompleted();

            }
        });
    }

    /**
     * stop and release are no-ops; this class holds no thread or connection of its own.
     */
    @Override
    public void stop() {    }

    @Override
    public void release() {   }


    /**
     * Issues one GET to the local server and parses the reply as an ApiResult wrapping a
     * RouterBean. Transport failures are only logged.
     */
    private void queryRouter()
    {
        ServerInfoBean serverInfo= HeTBindApi.getInstance().getBindApi().getServerInfo();

        Map<String,String> params=new HashMap<String,String>();
        params.put("flag","0");

        CustomHttpApi.doGet("http://"+serverInfo.getLocalServerIp()+":8888","/"+ AppDelegate.getHttpVersion()+"/gateway/huawei/hdl",params).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                String json = null;
                try {
                    json = responseBody.string();

                    // The anonymous TypeToken keeps the generic ApiResult<RouterBean> type, so
                    // Gson can fill data as a RouterBean.
                    ApiResult<RouterBean> apiResult = GsonUtil.getInstance().toObject(json, new TypeToken<ApiResult<RouterBean>>(){}.getType());
                    if (apiResult != null && apiResult.getCode() == 0) {
                        RouterBean router=apiResult.getData();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        },new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.d(throwable.toString());
            }
        });

    }

}
