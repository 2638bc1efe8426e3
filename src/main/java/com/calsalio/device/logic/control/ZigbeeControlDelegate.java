/*
 * Drives one device through cloud requests and MQTT push messages. onCreate stores the device,
 * downloads its protocol and subscribes to the device's control topic. onResume queues a config
 * and run fetch on a three-thread pool and reports the cached online status, and send posts
 * control JSON to the server. Results from polling and from MQTT messages go to the same
 * OnUpdateInView listener, so nothing reaches the view until it is set. Until onCreate gets a
 * non-null bean, fetches return early and sends fail; onDestroy unsubscribes, shuts the pool and
 * clears this class's RxBus registrations.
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
 * Description :连接云端控制逻辑定义，提供大循环自动获取数据和单次获取数据
 */

public class ZigbeeControlDelegate {

    private final String TAG = ZigbeeControlDelegate.class.getSimpleName();
    /**
     * Assigned only by onCreate with a non-null bean; the run-fetch callbacks change its online
     * status in place, and onResume reads that cached status back.
     */
    private DeviceBean device = null;
    /**
     * Created lazily by getDataFromServer and created again once it has been shut down, so an
     * onResume after stopMqtt can still poll.
     */
    private ExecutorService fetchExecutor;
    private DeviceSendDataStrategy deviceSendDataStrategy;
    private OnUpdateInView onUpdateInView;
    private boolean isSupportUdp = true;
    /**
     * These two flags decide which fetches getDataFromServer runs; both start true and only
     * getDeviceConfig(int) changes them.
     */
    private boolean isSupportConfigData = true;
    private boolean isSupportRunData = true;
    private boolean isSupportErrorData = true;
    private boolean supportUdp = true;
    /**
     * Checked only when the protocol download succeeds, so a listener set after that moment gets
     * no notification.
     */
    private IDevProtocolComplete devProtocolComplete;

    /**
     * A null bean is ignored entirely: no protocol fetch, no logout hook and no MQTT subscription.
     * The device is stored first because getProtocolData and startMqtt both read it.
     */
    public void onCreate(DeviceBean bean) {
        Logc.i("### ZigbeeControlDelegate.onCreate..实例化对象 ");
        if(bean != null) {
            device = bean;
            getProtocolData(bean);
            // The registration is keyed by getClass(), which is the same key onDestroy passes to
            // RxBus clear, so the logout hook is removed there.
            RxBus.getInstance().register("loginout", new Action1<Object>() {
                @Override
                public void call(Object obj) {
                    stopMqtt();
                }
            }, getClass());
            startMqtt();
        }
    }

    public void setDevProtocolComplete(IDevProtocolComplete listener) {
        this.devProtocolComplete = listener;
    }

    /**
     * Requests the product's protocol from the server, sending the locally stored protocol version
     * along with the product id.
     */
    private void getProtocolData(DeviceBean bean) {
        if(bean == null) {
            return;
        }
        int productId = bean.getProductId();
        String version = ProtocolManager.getInstance().getLocalProtocolVersion(AppDelegate.getAppContext(), bean);
        DeviceApi.getApi().getProtocolListByProductId(String.valueOf(productId), version, 0)
                .subscribe(new Action1() {
                               @Override
                               public void call(Object o) {
                                   // The success value is cast to String, so any other result type
                                   // throws inside this callback.
                                   onProtocolSuccess((String) o);
                               }

                               public void onProtocolSuccess(String protocol) {
                                   if (null != protocol) {
                                       ProtocolManager.getInstance().saveProtocol(AppDelegate.getAppContext(), protocol);

                                       // The protocol is saved before these calls because both
                                       // getters read from ProtocolManager; they return null when
                                       // the device or its device code is null.
                                       if(devProtocolComplete != null) {
                                           devProtocolComplete.onDevConfigProtocolComplete(getConfigJson());
                                           devProtocolComplete.onDevRunProtocolComplete(getRunJson());
                                       }
                                   }
                               }
                           }
                        ,
                        new Action1() {
                            @Override
                            public void call(Object o) {
                                onProtocolError((Throwable) o);
                            }

                            // Failures are only printed, so devProtocolComplete is never called
                            // when the download fails.
                            public void onProtocolError(Throwable e) {
                                if (null != e) {
                                    e.printStackTrace();
                                }
                            }
                        });

    }

    /**
     * Polls the server on every resume, then reports status from the cached device field rather
     * than from the reply; a status equal to neither SERVER_ONLINE nor OFFLINE sends no update.
     */
    public void onResume() {
        Logc.d(TAG, "### Delegate..onResume ");

        getDataFromServer();

        if(device!=null){
            if(device.getOnlineStatus()== DeviceStatusEnum.SERVER_ONLINE.getStatus()){
                if (onUpdateInView != null)
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);


            }else if(device.getOnlineStatus()== DeviceStatusEnum.OFFLINE.getStatus()){
                if (onUpdateInView != null)
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);

            }
        }
    }


    /**
     * Only logs; polling and the MQTT subscription stay active until stopMqtt or onDestroy.
     */
    public void onPause() {
        Logc.d(TAG, "### Delegate..onPause ");
    }

    /**
     * function: 真正的销毁
     */
    public void onDestroy() {
        // stopMqtt shuts the pool only when the device id is non-empty, so this second check
        // covers a null device or an empty id.
        stopMqtt();
        if (fetchExecutor != null && !fetchExecutor.isShutdown()) {
            fetchExecutor.shutdown();
        }
        // Removes the logout hook registered in onCreate under the same class key.
        RxBus.getInstance().clear(getClass());
    }

     /**
     * function: 获取状态数据
     */
    private void getDataFromServer() {
        // Three fixed threads with an unbounded queue: every onResume adds one task, and tasks
        // beyond three wait in the queue instead of being rejected.
        if (fetchExecutor == null || fetchExecutor.isShutdown()) {
            fetchExecutor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue());
        }
        // Both fetches run in one task, config before run, and each is skipped when its support
        // flag is false.
        Runnable command = new Runnable() {
            @Override
            public void run() {

                if (isSupportConfigData) {
                    getConfigFromServer();
                }
                if (isSupportRunData) {
                    getRunFromServer();
                }
            }
        };
        fetchExecutor.execute(command);
    }

    private void startMqtt() {
        Logc.d(TAG,"startMqtt");
        if (device == null) return;
        // The Rx handler is registered before subscribing, so a receiver already exists when
        // messages for this device can arrive.
        String deviceId = device.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            registerRxMsg(deviceId);
            // The topic type string must match the one used in stopMqtt and the suffix of the Rx
            // id built in registerRxMsg.
            HetMqttManager.getInstance().subscribeDevice(deviceId, "TYPE_DEVICE_CONTROL");
        }
    }

    public void stopMqtt() {
        Logc.d(TAG,"stopMqtt");
        if (device == null) return;
        String deviceId = device.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            HetMqttManager.getInstance().unsubscribeDevice(deviceId, "TYPE_DEVICE_CONTROL");
            // Must equal the id built in registerRxMsg; for example device id "abc" gives
            // "abcTYPE_DEVICE_CONTROL".
            String rxId = deviceId+"TYPE_DEVICE_CONTROL";
            RxManage.getInstance().unregister(rxId);

            // Here the pool is shut down only when the device id is non-empty. Tasks already queued
            // still run after shutdown().
            if (fetchExecutor != null && !fetchExecutor.isShutdown()) {
                fetchExecutor.shutdown();
            }
        }

    }

    /**
     * Routes pushed messages by code: 100 goes to updateConfig, 101 to updateRun, and any other
     * code becomes updateError carrying the message's error text. Null messages are dropped, and
     * any non-null payload is cast to MqttMsgData.
     */
    private void registerRxMsg(String deviceId) {
        String rxId=deviceId+"TYPE_DEVICE_CONTROL";
        Logc.d("mqtt",rxId);
        RxManage.getInstance().register(rxId, new Action1<Object>() {
            @Override
            public void call(Object o) {
                if(o!=null){
                    Logc.e(TAG,o.toString());
                    MqttMsgData mqttmsg = (MqttMsgData)o;
                    int msgId = mqttmsg.getCode();
                    if(msgId == 100) {
                        String jsondata = mqttmsg.getJsonData();
                        Logc.d(TAG + "mqtt config data", jsondata);
                        if (onUpdateInView != null)
                            onUpdateInView.updateConfig(jsondata);
                    } else if(msgId == 101) {
                        String jsondata = mqttmsg.getJsonData();
                        Logc.d(TAG + "mqtt run data",jsondata);
                        if (onUpdateInView != null)
                            onUpdateInView.updateRun(jsondata);
                    } else {
                        if (onUpdateInView != null)
                            onUpdateInView.updateError(new Throwable(mqttmsg.getErrMsg()));
                    }
                }
            }
        });
    }

    /**
     * Serializes the map with Gson and hands it to the String overload; the nested call re-enters
     * the same monitor, which Java allows. The callback must be non-null when the device or map is
     * null, since it is called directly.
     */
    public synchronized void send(Map map, ICtrlCallback callback) {

        if (device == null) {
            callback.onFailed(new Exception("device is null."));
        } else if (map == null) {
            callback.onFailed(new Exception("map is null."));
        } else {
            send(GsonUtil.getInstance().toJson(map), callback);
        }
    }

    /**
     * The lock covers only starting the request; the server reply arrives later in the callbacks,
     * outside it.
     */
    public synchronized void send(String sendCmdJson, ICtrlCallback callback) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
        } else if (TextUtils.isEmpty(sendCmdJson)) {
            callback.onFailed(new Exception("json is null."));
        } else {
            // A reply with code 0 means success; any other code fails with the server's message. A
            // null reply calls neither method.
            DeviceApi.getApi().setConfig(device.getDeviceId(),"4", sendCmdJson).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onSendSuccess((ApiResult<String>) o);
                        }

                        public void onSendSuccess(ApiResult<String> apiResult) {
                            if (apiResult != null && callback != null) {
                                if (apiResult.getCode() == 0) {
                                    callback.onSucess();
                                } else {
                                    callback.onFailed(new Exception(apiResult.getMsg()));
                                }
                            }
                        }
                    }
                    ,
                    new Action1() {
                        @Override
                        public void call(Object o) {
                            onSendError((Throwable) o);
                        }

                        // Network or conversion errors are logged and passed to the callback
                        // unchanged.
                        public void onSendError(Throwable error) {
                            Logc.e("大循环发送数据 失败", error.toString());
                            if (callback != null) {
                                callback.onFailed(error);
                            }
                        }
                    });


        }

    }


    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnUpdateInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
    }



    /**
     * 获取配置数据
     */
    public void getConfigFromServer() {
        // Returns without any callback when there is no device.
        if (device == null)
            return;
        DeviceApi.getApi().getConfig(device.getDeviceId()).subscribe(new Action1()
                {
                    @Override
                    public void call(Object o) {
                        onConfigResult((ApiResult<Object>) o);
                    }

                    public void onConfigResult(ApiResult<Object> apiResult) {
                        if (apiResult != null) {
                            // With code 0 the data object is serialized back to a JSON string for
                            // the view; code 100022000 forwards the data's text, or null, to
                            // noThisDeviceError; any other code is ignored.
                            if (apiResult.getCode() == 0) {

                                if (onUpdateInView != null)
                                    onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(apiResult.getData()));
                            }else if(apiResult.getCode()==100022000){
                                // 服务端找不到这个设备
                                Object obj = apiResult.getData();
                                String value = obj!=null?obj.toString():null;
                                noThisDeviceError(value);
                            }
                        }
                    }
                },
                new Action1() {
                    @Override
                    public void call(Object o) {
                        onConfigError((Throwable) o);
                    }

                    // Errors are only logged here, unlike the run fetch, which also passes them to
                    // updateError.
                    public void onConfigError(Throwable e) {
                        Logc.d(TAG, e.toString());
                    }
                });


    }

    /**
     * 获取实时信息
     */
    public void getRunFromServer() {
        // Shares the response handling of getConfigFromServer and adds code 100022006, which moves
        // the cached device status to OFFLINE.
        if (device == null)
            return;
        DeviceApi.getApi().getRun(device.getDeviceId()).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onRunResult((ApiResult<Object>) o);
                    }

                    public void onRunResult(ApiResult<Object> apiResult) {
                        if (apiResult != null) {
                            if (apiResult.getCode() == 0) {

                                if (onUpdateInView != null)
                                    onUpdateInView.updateRun(GsonUtil.getInstance().toJson(apiResult.getData()));
                            } else if(apiResult.getCode()==100022006){
                                Logc.i(device.getMacAddress()+" 大循环离线 "+"onUpdateInView:"+onUpdateInView+" onlineStatus:"+device.getOnlineStatus());
                                // 设备离线
                                if(device.getOnlineStatus()!= DeviceStatusEnum.OFFLINE.getStatus()){
                                    // The check above means only the first offline result is
                                    // reported; later polls with the device already OFFLINE send
                                    // no status update.
                                    device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                                    if (onUpdateInView != null)
                                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                                }
                            } else if(apiResult.getCode()==100022000){
                                // 服务端找不到这个设备
                                Object obj = apiResult.getData();
                                String value = obj!=null?obj.toString():null;
                                noThisDeviceError(value);
                            }
                        }
                    }
                },
                new Action1() {
                    @Override
                    public void call(Object o) {
                        onRunError((Throwable) o);
                    }

                    // Every error first reaches updateError; an UnknownHostException also marks
                    // the device OFFLINE once, and a ServerException only has its code and message
                    // logged.
                    public void onRunError(Throwable e) {
                        e.printStackTrace();


                            if (onUpdateInView != null)
                                onUpdateInView.updateError(e);

                            if (e instanceof UnknownHostException) {
                                // 设备离线
                                if(device.getOnlineStatus()!= DeviceStatusEnum.OFFLINE.getStatus()){
                                    device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                                    if (onUpdateInView != null)
                                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                                }
                            }else if (e instanceof ServerException) {
                                ServerException serverException = (ServerException) e;
                                int code = serverException.getErrCode();
                                String msg = serverException.getMessage();
                                Logc.d(TAG, "########## code:" + code + " msg:" + msg);
                            }


                    }
                });
    }


    /**
     * Needs both the device and its device code to be non-null even though the lookup uses the
     * product id; otherwise returns null, and an empty result is returned as is.
     */
    public String getConfigJson() {
        String configJson = null;
        if (device != null && device.getDeviceCode() != null) {
            configJson = ProtocolManager.getInstance().getConfigJson(device.getProductId());
            if (TextUtils.isEmpty(configJson)) {
            }
        }
        return configJson;
    }
    /**
     * Same guards as getConfigJson, reading the run definition from ProtocolManager for the
     * product id.
     */
    public String getRunJson() {
        String runJson = null;
        if (device != null && device.getDeviceCode() != null) {
            runJson = ProtocolManager.getInstance().getRunJson(device.getProductId());
        }
        return runJson;
    }

    /**
     * Stays null until getDeviceConfig(int) parses a reply, so the public getter can return null.
     */
    private DeviceConfigBean deviceConfig;

    public DeviceConfigBean getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * Fetches the product's settings, parses the JSON held in the DigitalBean value, and sets the
     * support flags from it. A value of 0 enables each data kind and anything else disables it;
     * datatype 1 turns isSupportUdp off. For example configdata 0 and rundata 1 leave only the
     * config fetch in getDataFromServer.
     */
    private void getDeviceConfig(int productId) {
        DeviceApi.getApi().getDeviceConfig(String.valueOf(productId))
                .subscribe(new Action1() {
                               @Override
                               public void call(Object o) {
                                   onDeviceConfigResult((DigitalBean) o);
                               }

                               public void onDeviceConfigResult(DigitalBean digitalBean) {
                                   if (digitalBean != null && !TextUtils.isEmpty(digitalBean.getValue())) {
                                       String json = digitalBean.getValue();
                                       deviceConfig = GsonUtil.getInstance().toObject(json, DeviceConfigBean.class);
                                       if (deviceConfig != null) {
                                           DeviceConfigBean.DevicedataBean devicedata = deviceConfig==null?null:deviceConfig.getDevicedata();
                                           if (devicedata != null) {
                                               isSupportConfigData = devicedata.getConfigdata() == 0;
                                               isSupportRunData = devicedata.getRundata()==0;
                                               isSupportErrorData = devicedata.getErrordata() == 0;
                                               isSupportUdp = devicedata.getDatatype()!=1;
                                               if (!isSupportUdp) {
                                               }
                                           }
                                       }
                                   }
                               }
                           }
                        ,
                        new Action1() {
                            @Override
                            public void call(Object o) {
                                onDeviceConfigError((Throwable) o);
                            }

                            // Failures are ignored, so the flags keep their previous values, which
                            // start true.
                            public void onDeviceConfigError(Throwable e) {

                            }
                        });
    }

    /**
     * 没找到设备
     * @param val
     */
    private void noThisDeviceError(String val){
        // Forwards the server's data text, which may be null, to the listener's no-such-device
        // handler.
        if (onUpdateInView != null)
            onUpdateInView.onNoThisDeviceError(val);
    }
}
