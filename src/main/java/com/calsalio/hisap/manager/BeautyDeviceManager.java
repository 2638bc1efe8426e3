/*
 * Keeps a list of device products read from beautyDevice.json in the app assets. loadDevices reads
 * the file on an IO thread, parses it with Gson into DeviceBeans and replaces the list contents;
 * containsDevice checks product ids under the same lock. Until loading finishes, or if it fails,
 * containsDevice returns false. isBeautyProduct does not use the loaded list and instead checks
 * three fixed product ids.
 */
package com.calsalio.hisap.manager;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class BeautyDeviceManager {
    private List<DeviceBean> devices;//设备产品
    private static final String BEAUTY_DEVICE_FILE = "beautyDevice.json";

    private BeautyDeviceManager(){
        devices = new ArrayList<>();
    }

    private static class SingleInstance{
        private static final BeautyDeviceManager INSTANCE = new BeautyDeviceManager();
    }

    public static BeautyDeviceManager getInstance(){
        return SingleInstance.INSTANCE;
    }

    public void loadDevices(Context context){
        Observable.unsafeCreate(new Observable.OnSubscribe<String>(){
            @Override
            public void call(Subscriber<? super String> subscriber) {
                StringBuilder builder = new StringBuilder();
                AssetManager assetManager = context.getAssets();
                try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(BEAUTY_DEVICE_FILE)))) {
                    String line;
                    while ((line = bf.readLine()) != null) {
                        // readLine drops line breaks, which JSON parsing does not need.
                        builder.append(line);
                    }
                    // The whole file goes out as one string; a read error goes to onError and ends
                    // in logError, leaving the list unchanged.
                    subscriber.onNext(builder.toString());
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        })
                .map(s -> parseDevices(s))
                .subscribeOn(Schedulers.io())
                .subscribe(devices -> setDevices(devices), e -> logError(e));
    }

    private List parseDevices(String s) {
        Type DeviceType = new TypeToken<List<DeviceBean>>(){}.getType();
        return GsonUtil.getInstance().toObject(s, DeviceType);
    }

    /**
     * Synchronized with containsDevice so a check never sees the list half-replaced; clear and
     * addAll keep the same list object.
     */
    private synchronized void setDevices(List devices) {
        this.devices.clear();
        this.devices.addAll(devices);
    }

    private static void logError(Throwable e) {
        e.printStackTrace();
    }

    public synchronized boolean containsDevice(DeviceBean deviceBean){
        if(deviceBean != null){
            for(DeviceBean device : devices){
                if (device != null
                        && device.getProductId() == deviceBean.getProductId()){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isBeautyProduct(DeviceBean deviceBean) {
        boolean isBeauty = false;
        if(deviceBean != null) {
            int productId = deviceBean.getProductId();
            // Null beans and ids other than these three give false.
            if (productId == 1980 || productId == 93 || productId == 2092) {
                isBeauty = true;
            }
        }
        return isBeauty;
    }
}
