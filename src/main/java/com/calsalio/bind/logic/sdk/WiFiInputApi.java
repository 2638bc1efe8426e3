/*
 * Supplies Wi-Fi network info for binding. It builds or saves an SSidInfoBean from the current
 * BSSID, SSID and a password, and reads a saved one by BSSID. After the permission request is
 * granted, it reports the current SSID once, then a result on each connectivity change, with a
 * saved row reused when one matches. The stream subscriptions are kept so unsubscribeAll can
 * cancel them.
 */
package com.calsalio.bind.logic.sdk;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.utils.RxBroadcastReceiver;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class WiFiInputApi {

    private List<Subscription> subscriptions = new ArrayList<>();

    /**
     * Returns null when pwd is null. Otherwise the bean carries the current BSSID and SSID, and it
     * is written to the database only when needSave is true.
     */
    public SSidInfoBean createSsidInfo(String pwd, boolean needSave) {

        SSidInfoBean info = null;
        if (pwd != null) {
        	info = new SSidInfoBean(Utils.getWifiBssid(AppDelegate.getAppContext()),
        			Utils.getWifiSsid(AppDelegate.getAppContext()),pwd);
        	if (needSave) {
                info.save();
            }
        }
        return info;
    }

    /**
     * Looks up the saved row for the current BSSID and returns a single result, if any.
     */
    public SSidInfoBean loadSavedSsidInfo() {
    	String bssid =  Utils.getWifiBssid(AppDelegate.getAppContext());
        return new Select().from(SSidInfoBean.class).where("bssid = ?", bssid).orderBy("bssid ASC").executeSingle();
    }

    public void requestSsidInfo(final Activity activity, final Action1<SSidInfoBean> onSuccess, final Action1<Throwable> onError) {

        RxPermissions.getInstance(activity)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        onPermissionResult(activity, onSuccess, onError, granted);

                    }
                });
    }

    /**
     * granted is unboxed here, and the raw Action1 parameters are forwarded unchecked to
     * subscribeSsidUpdates.
     */
    final void onPermissionResult(Activity context, Action1 onSuccess, Action1 onError, Boolean granted) {
        if (granted) {  // 读取权限成功
            Logc.d("@@@@@@@@@@@@@:权限申请成功");
            subscribeSsidUpdates(context, onSuccess, onError);

        } else {
            Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@:权限申请失败");
            onError.call(new Exception("write and read permission died"));
        }
    }

    /**
     * Opens two sources that feed the same callbacks: an immediate SSID reading, then the
     * connectivity stream. As a result, onSuccess and onError can each be called many times for
     * one request.
     */
    private void subscribeSsidUpdates(final Activity context, final Action1<SSidInfoBean> onSuccess, final Action1<Throwable> onError) {

        Subscription emitWiFiSsidSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                emitWifiSsid(subscriber);
            }

            public void emitWifiSsid(Subscriber<? super String> subscriber) {

                //获取当前的SSID 并发射处理
                String wifiSsid = Utils.getWifiSsid(AppDelegate.getAppContext());

                subscriber.onNext(wifiSsid);
            }

        }).subscribe(new Action1<String>() {
            @Override
            public void call(String ssid) {

                //转化并发射处理
                handleSsid(ssid);


            }


            public void handleSsid(String ssid) {
                // A null or empty SSID goes to onError. Otherwise a new bean is built with the
                // SSID and an empty second argument.
                if (TextUtils.isEmpty(ssid)) {
                    onError.call(new Exception("ssid is null"));
                } else {
                    onSuccess.call(new SSidInfoBean(ssid, ""));
                }
            }


        });

        subscriptions.add(emitWiFiSsidSubscription);


        //获取SSID 的显示彻底切换的观察者处理
        Subscription wifiChangeSubscription = observeWifiChanges(context).subscribe(new Action1<SSidInfoBean>() {
            @Override
            public void call(SSidInfoBean bean) {
                handleBean(bean);

            }

            public void handleBean(SSidInfoBean bean) {
                // A null bean, which resolveSsidInfo returns whenever Wi-Fi is not connected, is
                // reported through onError.
                if (bean == null) {
                    onError.call(new Exception("ssid is null"));
                } else {
                    onSuccess.call(bean);
                }

            }
        });
        subscriptions.add(wifiChangeSubscription);
    }

    /**
     * Maps each connectivity event to an SSidInfoBean through resolveSsidInfo. The
     * RxSchedulers.io_main transformer is applied after the map.
     */
    private Observable<SSidInfoBean> observeWifiChanges(final Activity context) {


        return RxBroadcastReceiver.observeConnectivity(context)
                .map(new Func1<Boolean, SSidInfoBean>() {
                    @Override
                    public SSidInfoBean call(Boolean connected) {

                        return resolveSsidInfo(connected, context);
                    }


                }).compose(RxSchedulers.<SSidInfoBean>io_main());
    }

    /**
     * Reuses the saved row for the current BSSID and refreshes its SSID. When there is no BSSID,
     * no saved row, or the row's SSID is empty, a new bean is built with a null second argument.
     * The result is null whenever Utils.isWifiConnected reports no Wi-Fi, whatever was found.
     */
    private SSidInfoBean resolveSsidInfo(boolean connected, Activity context) {


        String bssid = Utils.getWifiBssid(context);
        
        SSidInfoBean info = null;
        if(!TextUtils.isEmpty(bssid)){
        	info = new Select().from(SSidInfoBean.class).where("bssid = ?", bssid).orderBy("bssid ASC").executeSingle();
        }
        
        if (info == null || TextUtils.isEmpty(info.getSsid())) {
        	info = new SSidInfoBean(Utils.getWifiSsid(AppDelegate.getAppContext()), null);
        }else{
        	info.setSsid(Utils.getWifiSsid(AppDelegate.getAppContext()));
        }

        //wifi未连接时返回null
        if (!Utils.isWifiConnected(AppDelegate.getAppContext())) {
            info = null;
        }

        return info;
    }


    /**
     * Prints each subscription's state to standard output, then cancels it and removes it through
     * the iterator, leaving the list empty.
     */
    public void unsubscribeAll() {
        if (subscriptions == null || subscriptions.isEmpty()) {
            return;
        }
        Iterator<Subscription> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            Subscription subscription = iterator.next();
            boolean b = subscription.isUnsubscribed();

            System.out.println("@@@@@@@#####" + " " + b + " " + subscription.toString());
            subscription.unsubscribe();
            iterator.remove();
        }
    }
}
