/*
 * Loads the device list and sends an operation of a given type on a commonly used device.
 * getDeviceList sends only the flag-driven parameters through a GET, while
 * operateCommonlyUsedDevice posts deviceId and type as form fields. Both go through DeviceService
 * from the single lazily built instance.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.DeviceGroupBean;

import java.util.Map;

import rx.Observable;

public class DeviceApi {
    private static volatile DeviceApi instance = null;
    private DeviceService deviceService;

    private DeviceApi() {
        deviceService = RetrofitManager.getRetrofit(new OkHttpTag(this.getClass().getName())).create(DeviceService.class);
    }

    public static DeviceApi getInstance() {
        if (instance == null) {
            synchronized (DeviceApi.class) {
                if (instance == null) {
                    instance = new DeviceApi();
                }
            }
        }
        return instance;
    }

    public Observable<ApiResult<DeviceGroupBean>> getDeviceList() {
        HetParamsMerge merge = new HetParamsMerge();
        // No business parameters are added here. The map holds only what HetParamsMerge produces
        // from the path and the https, sign, accessToken and timeStamp flags.
        Map<String, String> params = merge.setPath("/v1/app/customization/user/device/list")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();

        return deviceService.getDeviceList("/v1/app/customization/user/device/list", params)
                .compose(RxSchedulers.<ApiResult<DeviceGroupBean>>io_main());
    }

    public Observable<ApiResult<String>> operateCommonlyUsedDevice(String deviceId, int type) {
        HetParamsMerge merge = new HetParamsMerge();
        // type is turned into a string by concatenation, so 1 becomes "1". This map is sent as a
        // form body, not as a query string.
        Map<String, String> params = merge.add("deviceId", deviceId)
                .add("type", "" + type)
                .setPath("/v1/app/customization/user/device/commonlyUsedDeviceOperate")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();

        return deviceService.operateCommonlyUsedDevice("/v1/app/customization/user/device/commonlyUsedDeviceOperate", params)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }
}
