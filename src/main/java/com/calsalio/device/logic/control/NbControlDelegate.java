/*
 * Manages one device for the screen that shows it, reaching the device only through the server,
 * never over a local link. onCreate must run first: it stores the device, downloads and saves its
 * protocol, subscribes to MQTT pushes and listens for logout. Each onResume queues a background
 * task that polls config, run and error data over HTTP. Both MQTT pushes and HTTP replies are
 * forwarded to the single OnUpdateInView listener, while send posts control data and reports back
 * through an ICtrlCallback. The device bean, the listener and the support flags are shared between
 * the caller's thread, the pool thread and the request callbacks.
 */
package com.calsalio.device.logic.control;

import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.bean.DeviceConfigBean;
import com.calsalio.device.logic.bean.DigitalBean;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.device.logic.control.manager.DeviceSendDataStrategy;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;
import com.calsalio.xml.protocol.ProtocolManager;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 窄带
 */

public class NbControlDelegate {
    /**
     * 设备信息
     */
    private DeviceBean device = null;
    /**
     * 回调，更新 数据
     */
    private OnUpdateInView onUpdateInView;

    /**
     * 协议加载完成回调
     */
    private IDevProtocolComplete devProtocolComplete;

    /**
     * Set only by getDeviceConfig(int) from the JSON text in the server's DigitalBean, so it stays
     * null until that request succeeds and parses.
     */
    private DeviceConfigBean deviceConfig;

    /**
     * Fixed pool of three threads, built lazily by getDataFromServer and rebuilt there after
     * stopMqtt or onDestroy has shut it down.
     */
    private ExecutorService fetchExecutor;

    private DeviceSendDataStrategy deviceSendDataStrategy;

    /**
     * Set from the device data type in getDeviceConfig(int): a data type of 1 makes it false, and
     * any other value makes it true.
     */
    private boolean isSupportUdp = true;

    /**
     * All three flags start true, so every poll task requests config, run and error data until
     * getDeviceConfig(int) loads values that turn some of them off; the pool thread reads them
     * when each task runs.
     */
    private boolean isSupportConfigData = true;
    private boolean isSupportRunData = true;
    private boolean isSupportErrorData = true;
    private boolean supportUdp = true;

    private final String TAG = NbControlDelegate.class.getSimpleName();


    /**
     * With a null bean nothing is stored, so the other methods find no device: the fetches and
     * MQTT calls do nothing and send fails through its callback. The steps run in a fixed order:
     * store the device, request the protocol, register for logout, then subscribe to MQTT.
     */
    public void onCreate(DeviceBean deviceBean) {

        Logc.i("### NbControlDelegate.onCreate..实例化对象 ");
        if (deviceBean == null) {
            return;
        }
        this.device = deviceBean;
        //加载底层协议
        getProtocolData(this.device);
        //退出账号需停止mqtt
        RxBus.getInstance().register("loginout", new Action1<Object>() {
            @Override
            public void call(Object o) {
                NbControlDelegate.this.stopMqtt();
            }
        }, getClass());
        //开启mqtt监听
        startMqtt();
    }

    /**
     * The protocol request checks this listener only when its reply arrives, so it has to be set
     * before then or both protocol callbacks are skipped.
     */
    public void setDevProtocolComplete(IDevProtocolComplete devProtocolComplete) {
        this.devProtocolComplete = devProtocolComplete;
    }

    /**
     * A new poll is queued on each resume, and then the cached online status is pushed to the
     * listener. Status values other than SERVER_ONLINE and OFFLINE send no update.
     */
    public void onResume() {
        Logc.d(TAG, "### Delegate..onResume ");
        getDataFromServer();
        if (device != null) {
            if (device.getOnlineStatus() == DeviceStatusEnum.SERVER_ONLINE.getStatus()) {

                if (onUpdateInView != null) {
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                }
            } else if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                if (onUpdateInView != null) {
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                }
            }
        }
    }

    public void onPause() {
        Logc.d(TAG, "### Delegate..onPause ");
    }

    /**
     * stopMqtt shuts the pool down only when the device has a non-empty id, so the pool is checked
     * again here to cover a missing device or id.
     */
    public void onDestroy() {
        stopMqtt();
        if (fetchExecutor != null && !fetchExecutor.isShutdown()) {
            fetchExecutor.shutdown();
        }
        RxBus.getInstance().clear(this.getClass());
    }

    /**
     * The product id and the locally stored protocol version go into the request. A non-null reply
     * is saved first, and only then are the config and run JSON read back from ProtocolManager by
     * product id and handed to the listener. Errors are only printed.
     */
    private void getProtocolData(DeviceBean bean) {
        if (bean != null) {
            int productId = bean.getProductId();
            String version = ProtocolManager.getInstance().getLocalProtocolVersion(AppDelegate.getAppContext(), bean);
            DeviceApi.getApi().getProtocolListByProductId(String.valueOf(productId), version, 0)
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            onProtocolFetched(s);
                        }

                        public void onProtocolFetched(String s) {
                            if (s != null) {
                                ProtocolManager.getInstance().saveProtocol(AppDelegate.getAppContext(), s);
                                if (devProtocolComplete != null) {
                                    devProtocolComplete.onDevConfigProtocolComplete(getConfigJson());
                                    devProtocolComplete.onDevRunProtocolComplete(getRunJson());
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            logProtocolError(throwable);
                        }

                        public void logProtocolError(Throwable throwable) {
                            if (throwable != null) {
                                throwable.printStackTrace();
                            }
                        }
                    });
        }


    }

    /**
     * 大循环方式获取
     */
    private void getDataFromServer() {
        // Calling execute on a shut-down ThreadPoolExecutor throws RejectedExecutionException
        // under the default policy, so a pool closed by stopMqtt or onDestroy is replaced before
        // the task is queued.
        if (fetchExecutor == null || fetchExecutor.isShutdown()) {
            fetchExecutor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        // One task per resume issues the enabled requests in turn on a single pool thread. Each
        // flag is read when the task runs, not when it is queued.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (isSupportConfigData) {
                    getConfigFromServer();
                }
                if (isSupportRunData) {
                    getRunFromServer();
                }
                if (isSupportErrorData) {
                    NbControlDelegate.this.getErrorFromServer();
                }
            }
        };
        fetchExecutor.execute(task);
    }

    /**
     * 开始mqtt监听
     */
    private void startMqtt() {
        // Without a device, or with an empty device id, no handler is registered and no topic is
        // subscribed. The RxManage handler is registered before the MQTT topic is subscribed.
        Logc.d(TAG, "startMqtt");
        if (device == null) {
            return;
        }
        String deviceId = device.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            this.registerRxMsg(deviceId);
            HetMqttManager.getInstance().subscribeDevice(deviceId, "TYPE_DEVICE_CONTROL");
        }
    }

    /**
     * 停止mqtt
     */
    public void stopMqtt() {
        Logc.d(TAG, "stopMqtt");
        if (device == null) {
            return;
        }
        String deviceId = device.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            HetMqttManager.getInstance().unsubscribeDevice(deviceId, "TYPE_DEVICE_CONTROL");
            // Must match the key built in registerRxMsg, or the handler stays registered; for
            // device id "abc" the key is "abcTYPE_DEVICE_CONTROL".
            String rxKey = deviceId + "TYPE_DEVICE_CONTROL";
            RxManage.getInstance().unregister(rxKey);
            if (fetchExecutor != null && !fetchExecutor.isShutdown()) {
                fetchExecutor.shutdown();
            }
        }
    }

    /**
     * The handler routes each push by its code and drops null messages. Every non-null message is
     * cast to MqttMsgData.
     */
    private void registerRxMsg(final String deviceId) {
        final String key = deviceId + "TYPE_DEVICE_CONTROL";
        Logc.d("mqtt", key);
        RxManage.getInstance().register(key, new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o == null) {
                    return;
                }
                Logc.e(TAG, o.toString());
                MqttMsgData mqttMsgData = (MqttMsgData) o;
                int code = mqttMsgData.getCode();
                // Code 100 goes to updateConfig, 101 to updateRun, 102 to updateWarm and 110 to a
                // status update. Any other code is reported through updateError, carrying the
                // message's error text.
                if (code == 100) {
                    String jsonData = mqttMsgData.getJsonData();
                    Logc.d(TAG + "mqtt config data", jsonData);
                    if (onUpdateInView != null) {
                        onUpdateInView.updateConfig(jsonData);
                    }
                } else if (code == 101) {
                    String jsonData = mqttMsgData.getJsonData();
                    Logc.d(TAG + "mqtt run data", jsonData);
                    if (onUpdateInView != null) {
                        onUpdateInView.updateRun(jsonData);
                    }
                } else if (code == 102) {
                    String jsonData = mqttMsgData.getJsonData();
                    Logc.d(TAG + "mqtt error data", jsonData);
                    if (onUpdateInView != null) {
                        onUpdateInView.updateWarm(jsonData);
                    }
                } else if (code == 110) {
                    //离线or在线状态
                    String jsonData = mqttMsgData.getJsonData();
                    // The status is found by a substring search of the payload, not by parsing it.
                    // A payload containing "onlineStatus=1" gives SERVER_ONLINE, one containing
                    // "onlineStatus=2" gives OFFLINE, and one containing neither sends nothing.
                    if (jsonData.contains("onlineStatus=1")) {
                        if (onUpdateInView != null) {
                            onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                        }
                    } else if (jsonData.contains("onlineStatus=2")) {
                        if (onUpdateInView != null) {
                            onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                        }
                    }
                } else {
                    //异常返回
                    if (onUpdateInView != null) {
                        onUpdateInView.updateError(new Throwable(mqttMsgData.getErrMsg()));
                    }
                }
            }
        });
    }


    /**
     * On code 0 the data object is turned back into JSON with Gson and passed to updateWarm. On
     * code 100022000 the data's toString, or null, goes to noThisDeviceError. Other codes are
     * ignored and failures are only logged.
     */
    public void getErrorFromServer() {
        if (device != null) {
            DeviceApi.getApi()
                    .getErrorData(device.getDeviceId())
                    .subscribe(new Action1<ApiResult<Object>>() {
                        @Override
                        public void call(ApiResult<Object> objectApiResult) {
                            onResult(objectApiResult);
                        }

                        public void onResult(ApiResult<Object> apiResult) {
                            if (apiResult != null) {
                                if (apiResult.getCode() == 0) {
                                    if (onUpdateInView != null) {
                                        onUpdateInView.updateWarm(GsonUtil.getInstance().toJson(apiResult.getData()));
                                    }
                                } else if (apiResult.getCode() == 100022000) {
                                    //无此设备
                                    Object data = apiResult.getData();
                                    noThisDeviceError(data != null ? data.toString() : null);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onFailure(throwable);
                        }

                        public void onFailure(Throwable e) {
                            Logc.d(TAG, e.toString());
                        }
                    });
        }
    }

    /**
     * The early failures call the callback without a null check, so callers must pass a non-null
     * callback. Once checked, the map is turned into JSON and passed to the String overload; the
     * lock is reentrant, so the nested synchronized call does not block.
     */
    public synchronized void send(Map jsonObject, final ICtrlCallback callback) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (jsonObject == null) {
            callback.onFailed(new Exception("map is null."));
            return;
        }
        send(GsonUtil.getInstance().toJson(jsonObject), callback);
    }

    /**
     * Null and empty strings are both rejected before any request is made. The lock covers only
     * issuing the request, not waiting for its result, so two sends can finish in either order.
     * Code 0 calls onSucess; any other code calls onFailed with the server's message.
     */
    public synchronized void send(String data, final ICtrlCallback callback) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (TextUtils.isEmpty(data)) {
            callback.onFailed(new Exception("json is null."));
            return;
        }

        DeviceApi.getApi()
                .setOfflineConfig(device.getDeviceId(), "4", data)
                .subscribe(new Action1<ApiResult<String>>() {
                    @Override
                    public void call(ApiResult<String> stringApiResult) {
                        onResult(stringApiResult);
                    }

                    public void onResult(ApiResult<String> apiResult) {
                        if (apiResult != null && callback != null) {
                            if (apiResult.getCode() == 0) {
                                callback.onSucess();
                            } else {
                                callback.onFailed(new Exception(apiResult.getMsg()));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onFailure(throwable);
                    }

                    public void onFailure(Throwable e) {
                        Logc.e("大循环发送数据 失败", e.toString());
                        if (callback != null) {
                            callback.onFailed(e);
                        }
                    }
                });
    }

    /**
     * Every push and reply handler reads this field when it fires. While it is null, all updates
     * are dropped.
     */
    public void setOnUpdateInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
    }

    /**
     * 从服务器更新数据
     */
    public void getConfigFromServer() {
        if (device != null) {
            DeviceApi.getApi()
                    .getConfig(device.getDeviceId())
                    .subscribe(new Action1<ApiResult<Object>>() {
                        @Override
                        public void call(ApiResult<Object> objectApiResult) {
                            onResult(objectApiResult);
                        }

                        public void onResult(ApiResult<Object> apiResult) {
                            if (apiResult != null) {
                                if (apiResult.getCode() == 0) {
                                    if (onUpdateInView != null) {
                                        onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(apiResult.getData()));
                                    }
                                } else if (apiResult.getCode() == 100022000) {
                                    //无此设备
                                    Object data = apiResult.getData();
                                    noThisDeviceError(data != null ? data.toString() : null);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onFailure(throwable);
                        }

                        public void onFailure(Throwable e) {
                            Logc.d(TAG, e.toString());
                        }
                    });
        }
    }

    /**
     * Code 100022006 changes the shared device bean to OFFLINE only when it is not already
     * OFFLINE. For example, two offline replies in a row give one updateDeviceStatus call, and the
     * next onResume reports that stored status.
     */
    public void getRunFromServer() {
        if (device != null) {
            DeviceApi.getApi().getRun(device.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
                @Override
                public void call(ApiResult<Object> objectApiResult) {
                    onResult(objectApiResult);
                }

                public void onResult(ApiResult<Object> apiResult) {
                    if (apiResult != null) {
                        if (apiResult.getCode() == 0) {
                            if (onUpdateInView != null) {
                                onUpdateInView.updateRun(GsonUtil.getInstance().toJson(apiResult.getData()));
                            }
                        } else if (apiResult.getCode() == 100022006) {
                            //设备离线
                            Logc.i(device.getMacAddress() + " 大循环离线 onUpdateInView:" + onUpdateInView + " onlineStatus:" + device.getOnlineStatus());
                            if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {

                                device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                                if (onUpdateInView != null) {
                                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                                }
                            }
                        } else if (apiResult.getCode() == 100022000) {
                            //无此设备
                            Object data = apiResult.getData();
                            noThisDeviceError(data != null ? data.toString() : null);
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onFailure(throwable);
                }

                // Every failure is passed to updateError first. An UnknownHostException also marks
                // the device offline once, using the same rule as the offline reply code, while a
                // ServerException only has its code and message logged.
                public void onFailure(Throwable e) {
                    e.printStackTrace();
                    if (onUpdateInView != null) {
                        onUpdateInView.updateError(e);
                    }
                    if (e instanceof UnknownHostException) {
                        //设备离线
                        if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                            device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                            if (onUpdateInView != null) {
                                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                            }
                        }
                    } else if (e instanceof ServerException) {
                        ServerException serverError = (ServerException) e;
                        int code = serverError.getErrCode();
                        String msg = serverError.getMessage();
                        Logc.d(TAG, "########## code:" + code + " msg:" + msg);
                    }
                }
            });
        }
    }

    /**
     * Returns null when there is no device, when the device code is null, or when ProtocolManager
     * has no config protocol for the product id. The device code is only checked for null; the
     * lookup itself uses the product id.
     */
    public String getConfigJson() {
        String configProtocol = null;
        if (device != null && device.getDeviceCode() != null) {
            int productId = device.getProductId();
            configProtocol = ProtocolManager.getInstance().getConfigJson(productId);
            if (TextUtils.isEmpty(configProtocol)) {
            }
        }
        return configProtocol;
    }

    /**
     * Follows the same rules as getConfigJson, but reads the run protocol.
     */
    public String getRunJson() {
        String runProtocol = null;
        if (device != null && device.getDeviceCode() != null) {
            int productId = device.getProductId();
            runProtocol = ProtocolManager.getInstance().getRunJson(productId);
        }
        return runProtocol;
    }

    /**
     * Returns null until getDeviceConfig(int) has parsed a config.
     */
    public DeviceConfigBean getDeviceConfig() {
        return deviceConfig;
    }


    /**
     * The bean's value is JSON for DeviceConfigBean, and its device data section sets the four
     * flags read by the poll task. For example, configdata 0 and rundata 1 make the next poll
     * request config data but skip run data. A failed request, an empty value or a missing section
     * leaves the flags as they were.
     */
    private void getDeviceConfig(final int productId) {
        DeviceApi.getApi().getDeviceConfig(String.valueOf(productId)).subscribe(new Action1<DigitalBean>() {
            @Override
            public void call(DigitalBean digitalBean) {
                onBean(digitalBean);
            }

            public void onBean(DigitalBean bean) {
                if (bean != null && !TextUtils.isEmpty(bean.getValue())) {
                    String value = bean.getValue();
                    deviceConfig = GsonUtil.getInstance().toObject(value, DeviceConfigBean.class);
                    if (deviceConfig != null) {
                        DeviceConfigBean.DevicedataBean devicedata = deviceConfig.getDevicedata();
                        if (devicedata != null) {
                            isSupportConfigData = devicedata.getConfigdata() == 0;//0表示支持；1表示不支持
                            isSupportRunData = devicedata.getRundata() == 0;//0表示支持；1表示不支持
                            isSupportErrorData = devicedata.getErrordata() == 0;//0表示支持；1表示不支持
                            isSupportUdp = devicedata.getDatatype() != 1;//1表示不支持
                            if (!isSupportUdp) {
                            }
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onFailure(throwable);
            }

            public void onFailure(Throwable e) {
            }
        });
    }

    /**
     * The data string may be null when the server reply had no data.
     */
    private void noThisDeviceError(String data) {
        if (onUpdateInView != null) {
            onUpdateInView.onNoThisDeviceError(data);
        }
    }
}
