/*
 * Builds the device-related HTTP requests. Each method fills a HetParamsMerge with its parameters,
 * the path, and the signing, token and timestamp flags, then passes that map and the same path
 * constant to the Retrofit DeviceService. An RxSchedulers transformer is composed onto each
 * returned Observable. getApi hands out one shared DeviceApi but recreates its DeviceService on
 * every call, using a client tagged with this class's name.
 */
package com.calsalio.device.logic.control;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.bean.DeviceAuthUserBean;
import com.calsalio.device.logic.bean.DeviceShareUserBean;
import com.calsalio.device.logic.bean.DigitalBean;
import com.calsalio.device.logic.utils.DeviceBizConfigPath;

import java.util.List;

import com.google.gson.JsonElement;

import rx.Observable;
import rx.functions.Func1;

/**
 * @desc :设备相关的网络请求
 */
public class DeviceApi {

    /**
     * Replaced on every getApi call; because the instance is shared, every holder sees the latest
     * service.
     */
    private DeviceService apiService;
    private static DeviceApi api;

    /**
     * Builds the Retrofit service from RetrofitManager with an OkHttpTag named after this class.
     */
    private void createapi() {
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(DeviceService.class);
    }
    
    /**
     * Creates the single instance lazily under the class lock; the service is rebuilt after that,
     * outside the lock.
     */
    public static DeviceApi getApi() {
        if (api == null) {
            synchronized (DeviceApi.class) {
                if (api == null) {
                    api = new DeviceApi();
                }
            }
        }
        // Runs on every call, even after the instance exists, and replaces apiService.
        api.createapi();
        return api;
    }


    /**
     * desc: 设备列表
     */
    public Observable<List<DeviceBean>> getDeviceList() {
        final String GETBIND = DeviceBizConfigPath.DeviceControl.GETBIND;
        // Requests the bound device list with appType "1" and version "1.1", unsigned, with access
        // token and timestamp. It uses the _io_main transformer, as do getProtocolListByProductId
        // and getDeviceConfig; the other requests use io_main.
        return apiService.getDeviceList(
                GETBIND,
                new HetParamsMerge()
                        .add("appType", "1")
                        .add("version", "1.1")
                        .setPath(GETBIND)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers._io_main());

    }

    /**
     * 获取产品协议列表 按产品ID查询
     *
     * @param productId     产品ID
     * @param protocolDate  协议日期
     * @param type          类型
     * @return
     */
    public Observable<String> getProtocolListByProductId(String productId, String protocolDate, int type) {
        final String GETPROTOCOLLISTBYPRODUCTID = DeviceBizConfigPath.DeviceControl.GETPROTOCOLLISTBYPRODUCTID;
        // BleControlDelegate passes 0.
        // protocolDate is forwarded unchanged. Like getDeviceList and getDeviceInfo, this request
        // adds appType "1".
        return apiService.getProtocolListByProductId(
                GETPROTOCOLLISTBYPRODUCTID,
                new HetParamsMerge()
                        .add("productId", productId)
                        .add("protocolDate", protocolDate)
                        .add("appType", "1")
                        .add("type", String.valueOf(type))
                        .setPath(GETPROTOCOLLISTBYPRODUCTID)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<JsonElement>_io_main()).map(new Func1<JsonElement, String>() {
            @Override
            public String call(JsonElement data) {
                // Turns the JSON element back into its text form; a null element becomes null,
                // which BleControlDelegate treats as no protocol update.
                return data == null ? null : data.toString();
            }
        });
    }

    /**
     * desc:设置设备状态
     *
     * @param deviceId 设备ID
     * @param source   来源
     * @param json     设置数据
     */
    public Observable<com.calsalio.basic.model.ApiResult<String>> setConfig(String deviceId, String source, String json) {
        final String SETCONFIG = DeviceBizConfigPath.DeviceControl.SETCONFIG;
        // Signed request. sign(true) is used here and in setOfflineConfig, invite and del; every
        // other request here is unsigned.
        return apiService.setConfig(
                SETCONFIG,
                new HetParamsMerge()
                        .add("deviceId", deviceId)
                        .add("source", source)
                        .add("json", json)
                        .setPath(SETCONFIG)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.io_main());
    }

    /**
     * 设置离线数据接口
     *
     * @param deviceId
     * @param source
     * @param json
     */
    public Observable<com.calsalio.basic.model.ApiResult<String>> setOfflineConfig(String deviceId, String source, String json) {
        final String SETCONFIG = DeviceBizConfigPath.DeviceControl.SETCONFIG;
        // Same endpoint and parameters as setConfig, plus isOfflineSend set to "0".
        return apiService.setConfig(
                SETCONFIG,
                new HetParamsMerge()
                        .add("deviceId", deviceId)
                        .add("source", source)
                        .add("json", json)
                        .add("isOfflineSend", "0")
                        .setPath(SETCONFIG)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.io_main());
    }

    /**
     * 获取设备信息
     *
     * @param deviceId
     * @return
     */
    public Observable<ApiResult<DeviceBean>> getDeviceInfo(String deviceId) {
        final String GETDEVICEINFO = DeviceBizConfigPath.DeviceControl.GETDEVICEINFO;
        // Unsigned lookup of one device by deviceId that emits the whole ApiResult wrapper.
        return apiService.getDeviceInfo(
                GETDEVICEINFO,
                new HetParamsMerge()
                        .add("appType", "1")
                        .add("deviceId", deviceId)
                        .setPath(GETDEVICEINFO)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.io_main());
    }

    /**
     * 获取设备配置数据
     *
     * @param deviceId
     * @return
     */
    public Observable<ApiResult<Object>> getConfig(String deviceId) {
        // getConfig, getRun and getErrorData differ only in path constant and service method: each
        // sends deviceId alone, unsigned, with token and timestamp.
        final String GETCONFIG = DeviceBizConfigPath.DeviceControl.GETCONFIG;
        return apiService.getConfig(
                GETCONFIG,
                new HetParamsMerge()
                        .add("deviceId", deviceId)
                        .setPath(GETCONFIG)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.io_main());
    }


    /**
     * Same request shape as getConfig, sent to the GETRUN path.
     */
    public Observable<ApiResult<Object>> getRun(String deviceId) {
        final String GETRUN = DeviceBizConfigPath.DeviceControl.GETRUN;
        return apiService.getRun(
                GETRUN,
                new HetParamsMerge()
                        .add("deviceId", deviceId)
                        .setPath(GETRUN)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.io_main());
    }

    /**
     * Same request shape as getConfig, sent to the GETERRORDATA path.
     */
    public Observable<ApiResult<Object>> getErrorData(String deviceId) {
        final String GETERRORDATA = DeviceBizConfigPath.DeviceControl.GETERRORDATA;
        return apiService.getErrorData(
                GETERRORDATA,
                new HetParamsMerge()
                        .add("deviceId", deviceId)
                        .setPath(GETERRORDATA)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.io_main());
    }


    /**
     * Sends the data string under the key "data" next to deviceId, unsigned.
     */
    public Observable<ApiResult<String>> uploadBleData(String deviceId, String bleData) {
        final String UPLOADBLEDATA = DeviceBizConfigPath.DeviceControl.UPLOADBLEDATA;
        return apiService.uploadBleData(
                UPLOADBLEDATA,
                new HetParamsMerge()
                        .add("deviceId", deviceId)
                        .add("data", bleData)
                        .setPath(UPLOADBLEDATA)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.io_main());
    }

    /**
     * 获取授权用户
     *
     * @param deviceId
     * @return
     */
    public Observable<ApiResult<java.util.List<DeviceAuthUserBean>>> getDeviceAuthUser(String deviceId) {
        final String GETDEVICEAUTHUSER = DeviceBizConfigPath.DeviceControl.GETDEVICEAUTHUSER;
        // Emits the list of users tied to the device, wrapped in ApiResult.
        return apiService.getDeviceAuthUser(
                GETDEVICEAUTHUSER,
                new HetParamsMerge()
                        .add("deviceId", deviceId)
                        .setPath(GETDEVICEAUTHUSER)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.io_main());
    }

    /**
     * 获取用户
     *
     * @param account
     * @param deviceId
     * @return
     */
    public Observable<ApiResult<DeviceShareUserBean>> getUserByAccount(String account, String deviceId) {
        final String GETUSERBYACCOUNT = DeviceBizConfigPath.DeviceControl.GETUSERBYACCOUNT;
        // Unsigned lookup by account for the given device; invite sends the same two keys but
        // signed.
        return apiService.getUserByAccount(
                GETUSERBYACCOUNT,
                new HetParamsMerge()
                        .add("account", account)
                        .add("deviceId", deviceId)
                        .setPath(GETUSERBYACCOUNT)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.io_main());
    }

    /**
     * 邀请
     *
     * @param account
     * @param deviceId
     * @return
     */
    public Observable<ApiResult<String>> invite(String account, String deviceId) {
        final String INVITE = DeviceBizConfigPath.DeviceControl.INVITE;
        // Signed counterpart of getUserByAccount with the same account and deviceId parameters.
        return apiService.invite(
                INVITE,
                new HetParamsMerge()
                        .add("account", account)
                        .add("deviceId", deviceId)
                        .setPath(INVITE)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.io_main());
    }

    /**
     * 删除授权
     *
     * @param userId
     * @param deviceId
     * @return
     */
    public Observable<ApiResult<String>> del(String userId, String deviceId) {
        final String DEL = DeviceBizConfigPath.DeviceControl.DEL;
        // Signed request that carries userId and deviceId to the DEL path.
        return apiService.del(
                DEL,
                new HetParamsMerge()
                        .add("userId", userId)
                        .add("deviceId", deviceId)
                        .setPath(DEL)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.io_main());
    }

    /**
     * 获取设备配置.
     */
    public Observable<DigitalBean> getDeviceConfig(String digitalName) {
        final String GET_DIGITAL_PATH = DeviceBizConfigPath.DeviceControl.GET_DIGITAL_PATH;
        // The only request here sent without an access token; the digital name goes under the key
        // "name".
        return apiService.getDigitalValue(
                GET_DIGITAL_PATH,
                new HetParamsMerge()
                        .add("name", digitalName)
                        .setPath(GET_DIGITAL_PATH)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(false)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers._io_main());
    }


}
