/*
 * Routes one device's commands and status between a local UDP path, served through the
 * DeviceStateManager singleton, and a server path made of DeviceApi requests and MQTT pushes, and
 * reports results to an OnUpdateInView. onCreate adds the instance to a static set and fetches the
 * product config. That reply sets the support flags and then starts UDP observation. onCreate may
 * also download protocol data, and it subscribes to MQTT when the device has a MAC. Each public
 * send overload queues a SendPacketData in DeviceSendDataStrategy, which calls back into the
 * private send(SendPacketData); that method chooses UDP or the server for each packet. Incoming
 * data from the UDP observer callbacks, MQTT messages and server polls all reach the view, gated
 * by the shared flags isUdp and isPause and the support flags. Call onCreate first, onResume and
 * onPause as the screen shows and hides, and onDestroy to release subscriptions and the UDP
 * service.
 */
package com.calsalio.device.logic.control;

import android.os.Handler;
import android.os.Looper;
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
import com.calsalio.device.logic.control.bean.SendPacketData;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDataConver;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.ISendDataStrategyCb;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.device.logic.control.manager.DeviceSendDataStrategy;
import com.calsalio.device.logic.control.manager.DeviceStateManager;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.device.logic.control.manager.ob.IDeviceObserver;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;
import com.calsalio.udp.wifi.callback.OnSendListener;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * Implements IDeviceObserver so that DeviceStateManager can deliver UDP config, run and error
 * packets and local online changes to this instance, once onUdpInit has registered it.
 */
public class DeviceMqttControlDelegate implements IDeviceObserver {
    /**
     * 每个DeviceMqttControlDelegate设备实例化的时候加入,销毁的时候删除。
     */
    private static Set<DeviceMqttControlDelegate> delegateSets = new HashSet<>();
    private final String TAG = DeviceMqttControlDelegate.class.getSimpleName();
    /**
     * 设备
     */
    private DeviceBean device = null;
    /**
     * 大循环检测线程
     */
    private Thread check = null;
    /**
     * 唤醒使循环运行的对象
     */
    private Thread wake = null;
    /**
     * 线程运行标志
     */
    private boolean running = true;
    /**
     * 同步锁
     */
    private byte[] lock = new byte[0];
    /**
     * 当前是否小循环环境
     */
    private boolean isUdp = false;
    /**
     * 是否暂停
     */
    private boolean isPause = false;
    /**
     * 轮询间隔
     */
    private long interval = 5000;
    /**
     * 回调UI接口
     */
    private OnUpdateInView onUpdateInView;

    /**
     * 是否支持 configdata 数据请求
     */
    private boolean isSupportConfigData = true;
    /**
     * 是否支持 rundata 数据请求
     */
    private boolean isSupportRunData = true;
    /**
     * 是否支持 errordata 数据请求
     */
    private boolean isSupportErrorData = true;
    /**
     * 查询设备是是否支持UDP
     */
    private boolean isSupportUdp = true;
    /**
     * 是否支持udp
     */
    private boolean supportUdp = true;

    /**
     * 数据请求线程池
     */
    private ExecutorService fetchExecutor;


    /**
     * When set, converts outgoing JSON to bytes and incoming UDP bytes to JSON. Supplying one also
     * skips the protocol download in onCreate.
     */
    private IDataConver dataConver;

    /**
     * Created only when the device has a non-empty MAC. While it is null, the public send
     * overloads return without queuing anything and without invoking the callback.
     */
    private DeviceSendDataStrategy deviceSendDataStrategy;
    /**
     * Filled asynchronously by getDeviceConfig(int). It stays null until a non-empty server value
     * parses.
     */
    private DeviceConfigBean deviceConfig;

    /**
     * The strategy hands queued items back through filterData. The cast to SendPacketData holds
     * because the public send overloads only ever queue SendPacketData instances.
     */
    ISendDataStrategyCb iSendDataStrategyCb = new ISendDataStrategyCb() {
        @Override
        public void filterData(Object o) {
            sendPacket((SendPacketData) o);
        }

        /**
         * 发送数据包
         *
         * @param data
         */
        public void sendPacket(SendPacketData data) {
            send(data);
        }
    };


    /**
     * The instance joins delegateSets before anything else, because onUdpInit later checks
     * membership and onDestroy uses the set's size to decide whether to stop the shared UDP
     * service. With a null device, only that add happens.
     */
    public void onCreate(DeviceBean device,final IDataConver dataConver) {
        delegateSets.add(this);
        Logc.i("### DeviceMqttControlDelegatee.onCreate..实例化对象 " + this + " delegateSets:" + delegateSets.toString());
        if (device != null) {
            this.device = device;
            this.dataConver =dataConver;
            // Protocol data is downloaded only when no converter is given and supportUdp is still
            // true. supportUdp is true unless setSupportUdp(false) ran before onCreate.
            if(dataConver==null&&supportUdp){
                getProtocolData(this.device);
            }

            // Requested even when the MAC is empty. Its reply, or its error, ends in onUdpInit,
            // which can still register this observer without a keep-alive.
            getDeviceConfig(this.device.getProductId());
            //如果Mac地址为空,则不初始化
            if(!TextUtils.isEmpty(this.device.getMacAddress())){
                deviceSendDataStrategy = new DeviceSendDataStrategy(iSendDataStrategyCb);

                // A "loginout" event clears supportUdp, so later packets take the server path. If
                // the config reply has not arrived yet, onUdpInit will also not start UDP.
                RxBus.getInstance().register("loginout", new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        supportUdp = false;
                    }
                }, getClass());


                // MQTT is started only after the send strategy exists, and only when the MAC is
                // present.
                startMqtt();
            }
        }
    }

    /**
     * Read at send time and in onUdpInit, so changing it affects every later packet. Setting it to
     * false before onCreate also prevents the protocol download.
     */
    public void setSupportUdp(boolean support) {
        supportUdp = support;
    }

    /**
     * Runs from the asynchronous product-config callback. The delegateSets check means a delegate
     * destroyed before that reply arrives does not start the service or register itself.
     */
    private void onUdpInit() {

        if (supportUdp && delegateSets.contains(this)) {
            DeviceStateManager.getInstance().startUdpService();
            //注册该实例的观察者
            DeviceStateManager.getInstance().registerObserver(this);

            if (device != null && !TextUtils.isEmpty(device.getMacAddress())) {
                DeviceStateManager.getInstance().registerKeepAlive(device.getMacAddress());

            }
        }
    }


    /**
     * 设置UI刷新间隔时间
     *
     * @param delay
     */
    public void setIntervalUpdateViewDelay(int delay) {
        // Value in milliseconds. It is used by the next postUpdateViewDelay call, not by a reset
        // that is already pending.
        this.intervalUpdateViewDelay = delay;
    }

    /**
     * 发送数据句柄
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());

    /**
     * 设置轮询间隔
     *
     * @param interval
     */
    public void setInterval(long interval) {
        // Zero and negative values are ignored, so the previous value, initially 5000, is kept.
        if (interval > 0) {
            this.interval = interval;
        }
    }

    /**
     * 恢复：从服务器拉取数据并刷新在线状态
     */
    public void onResume() {
        // checkDeviceStatus clears isPause and queues a server fetch. The cached status is then
        // reported at once; any status other than SERVER_ONLINE or OFFLINE reports nothing here.
        Logc.d(TAG, "### Delegate..onResume ");
        checkDeviceStatus();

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

    /**
     * 暂停
     */
    public void onPause() {
        // isPause blocks the UDP data callbacks from reaching the view. switchMode(isUdp)
        // reassigns the current value, so the mode itself stays as it was.
        Logc.d(TAG, "### Delegate..onPause " + this + " isPause:" + isPause);
        isPause = true;
        switchMode(isUdp);
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        // Removal comes first so that the isEmpty check below counts only the remaining delegates.
        delegateSets.remove(this);
        Logc.d(TAG, "### DeviceMqttControlDelegate.onDestroy..实例化对象 " + this + " delegateSets:" + delegateSets.toString());
        // When a check thread exists, running is cleared and the thread is interrupted before the
        // references are dropped.
        if (check != null) {
            running = false;
            switchMode(false);
            wake = null;
            check.interrupt();
            check = null;
        }
        // UDP teardown is gated by the product flag isSupportUdp, not by the runtime supportUdp.
        // The shared UDP service stops only when no other delegate remains in the set.
        if (isSupportUdp) {
            if (device != null) {
                DeviceStateManager.getInstance().unRegisterKeepAlive(device.getMacAddress());
            }
            DeviceStateManager.getInstance().unregisterObserver(this);
            if (delegateSets.isEmpty()) {
                DeviceStateManager.getInstance().stopUdpService();
            }
        }
        // stopMqtt also shuts down the fetch executor. RxBus listeners registered under this class
        // are cleared last.
        stopMqtt();
        RxBus.getInstance().clear(getClass());
    }

    /**
     * 注册回调
     *
     * @param onUpdateInView
     */
    public void setOnUpdateInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
    }

    /**
     * 初始化mqtt
     */
    private void startMqtt() {
        // The RxManage listener name is deviceId plus "TYPE_DEVICE_CONTROL", the same name
        // stopMqtt unregisters. An empty device id skips both registration and subscription.
        Logc.d(TAG, "startMqtt");
        if (device != null) {
            String deviceId = device.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                //注册消息监听
                registerRxMsg(deviceId);
                HetMqttManager.getInstance().subscribeDevice(deviceId, "TYPE_DEVICE_CONTROL");
            }
        }
    }

    /**
     * 停止mqtt
     */
    public void stopMqtt() {
        // Public, so it can run before onDestroy. Unsubscribing, unregistering the listener and
        // shutting down the executor all happen only when the device id is non-empty.
        Logc.d(TAG, "stopMqtt");
        if (device != null) {
            String deviceId = device.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                HetMqttManager.getInstance().unsubscribeDevice(deviceId, "TYPE_DEVICE_CONTROL");

                String name = deviceId + "TYPE_DEVICE_CONTROL";
                RxManage.getInstance().unregister(name);

                if (fetchExecutor != null && !fetchExecutor.isShutdown()) {
                    fetchExecutor.shutdown();
                }

            }
        }
    }

    /**
     * 主动检测
     */
    private void checkDeviceStatus() {
        // Clearing isPause here also lifts the pause that noThisDeviceError sets, so onResume
        // re-enables the UDP callbacks.
        isPause = false;

        if (device != null && !TextUtils.isEmpty(device.getDeviceId())) {
            getDataFromServer();
        }
    }


    /**
     * 注册rxbus,接收json
     */
    private void registerRxMsg(String deviceId) {
        // Codes 100, 101 and 102 carry config, run and error JSON. Each is dropped while isUdp is
        // true, so local data is not overwritten by server pushes.
        String name = deviceId + "TYPE_DEVICE_CONTROL";
        Logc.d("mqtt", name);
        RxManage.getInstance().register(name,
                new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o != null) {
                            Logc.e(TAG, o.toString());
                            // Any non-null object posted under this name must be an MqttMsgData,
                            // or the cast throws ClassCastException.
                            MqttMsgData data = (MqttMsgData) o;
                            int code = data.getCode();
                            if (code == 100) {//config数据
                                String config = data.getJsonData();
                                Logc.d(TAG + "mqtt config data", config);
                                if (onUpdateInView != null&&!isUdp) {
                                    onUpdateInView.updateConfig(config);
                                }
                            } else if (code == 101) {//run数据
                                String run = data.getJsonData();
                                Logc.d(TAG + "mqtt run data", run);
                                if (onUpdateInView != null&&!isUdp) {
                                    onUpdateInView.updateRun(run);
                                }

                            } else if (code == 102) {//error数据
                                String error = data.getJsonData();
                                Logc.d(TAG + "mqtt error data", error);
                                if(onUpdateInView != null&&!isUdp)
                                    onUpdateInView.updateWarm(error);


                            } else if (code == 110) {
                                // Status is found by substring. For example, a payload containing
                                // "onlineStatus=2" reports OFFLINE, and one containing neither
                                // marker reports nothing.
                                String status = data.getJsonData();
                                //刷新设备在线/离线状态
                                if (status.contains("onlineStatus=1")) {//在线
                                    if (onUpdateInView != null) {
                                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                                    }
                                } else if (status.contains("onlineStatus=2")) {//离线
                                    if (onUpdateInView != null) {
                                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                                    }

                                }
                            } else {//error
                                // Every code other than 100, 101, 102 and 110 is passed on as an
                                // error built from the message's errMsg.
                                if (onUpdateInView != null) {
                                    onUpdateInView.updateError(new Throwable(data.getErrMsg()));
                                }
                            }
                        }
                    }
                });

    }


    /**
     * 从服务器获取数据信息
     */
    private void getDataFromServer() {
        // The executor is created lazily with three fixed threads and an unbounded queue. Each
        // call queues one runnable that issues the config, run and error requests in that order,
        // each one skipped when product config marks it unsupported.
        if (fetchExecutor == null) {
            fetchExecutor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        Runnable apiRunnable = new Runnable() {
            @Override
            public void run() {
                if (isSupportConfigData) {
                    getConfigFromServer();
                }
                if (isSupportRunData) {
                    getRunFromServer();
                }
                if (isSupportErrorData) {
                    getErrorFromServer();
                }
            }
        };

        fetchExecutor.execute(apiRunnable);

    }


    /**
     * 发送数据 map 表示配置数据
     */
    public synchronized void send(Map httpJson, ICtrlCallback callback) {
        // The map is serialized to JSON with GsonUtil and then goes through the String overload. A
        // null device or a null map fails at once, and callback must be non-null for that.
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }

        if (httpJson == null) {
            callback.onFailed(new Exception("map is null."));
            return;
        }

        String json = GsonUtil.getInstance().toJson(httpJson);
        send(json, callback);
    }

    /**
     * 发送数据
     *
     * @param json     配置数据
     * @param callback 状态回调
     */
    public synchronized void send(String json, ICtrlCallback callback) {
        // Passes isUpdateView as false, so the view's updating flag is left unchanged.
        send(json, callback,false);
    }

    /**
     * 发送数据
     *
     * @param json     配置数据
     * @param type     数据类型
     * @param callback 状态回调
     */
    public synchronized void send(String json, int type, ICtrlCallback callback) {
        // Same as the two-argument String overload, but the packet also carries the data type.
        send(json,type, callback,false);
    }

    /**
     * 发送数据
     *
     * @param json     配置数据
     * @param callback 状态回调
     */
    public synchronized void send(String json, ICtrlCallback callback, boolean isUpdateView) {
        // With isUpdateView, the view is marked as updating and a reset is scheduled after
        // intervalUpdateViewDelay. The packet is then queued, and the strategy calls the private
        // send later.
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }

        if (TextUtils.isEmpty(json)) {
            callback.onFailed(new Exception("json is null."));
            return;
        }

        if (isUpdateView) {
            setUpdateViewStatus(true);
            postUpdateViewDelay();
        }

        if (deviceSendDataStrategy != null) {
            deviceSendDataStrategy.addFilter(new SendPacketData(json, callback));
        }
    }


    /**
     * 发送数据
     *
     * @param json     配置数据
     * @param type     数据类型
     * @param callback 状态回调
     */
    public synchronized void send(String json,int type, ICtrlCallback callback, boolean isUpdateView) {
        // Identical to the overload above, except that the queued packet also carries the type.
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }

        if (TextUtils.isEmpty(json)) {
            callback.onFailed(new Exception("json is null."));
            return;
        }

        if (isUpdateView) {
            setUpdateViewStatus(true);
            postUpdateViewDelay();
        }

        if (deviceSendDataStrategy != null) {
            deviceSendDataStrategy.addFilter(new SendPacketData(json, callback).setType(type));
        }
    }

    /**
     * 发送数据
     *
     * @param type      数据类型
     * @param sendBytes 数据
     * @param callback  状态回调
     */
    public synchronized void send(int type,byte[] sendBytes, ICtrlCallback callback, boolean isUpdateView) {
        // The bytes are not checked here. If sendBytes is null, the packet has neither JSON nor
        // data, and the private send fails it with "json is null.".
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (isUpdateView) {
            setUpdateViewStatus(true);
            postUpdateViewDelay();
        }
        if (deviceSendDataStrategy != null) {
            deviceSendDataStrategy.addFilter(new SendPacketData(null, callback).setType(type).setData(sendBytes));
        }
    }

    /**
     * 请求configdata
     */
    public void requestConfigData() {
        // Sends the user key as bytes using String.getBytes with the platform charset. Nothing is
        // requested when the key is null, and exceptions are only logged.
        if (device != null) {
            if (device.getUserKey() != null) {
                try {
                    DeviceStateManager.getInstance().requestConfigData(device.getUserKey().getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logc.e(e.getMessage());
                }
            }
        }
    }


    /**
     * 发送数据包
     *
     * @param data
     */
    private void send(final SendPacketData data) {
        if (data == null) {
            return;
        }
        // Raw bytes take priority over JSON as the payload.
        Object sendData = data.getData() != null ? data.getData() : data.getJson();

        final ICtrlCallback callback = data.getCallback();

        if (device == null) {
            if (callback != null) {
                callback.onFailed(new Exception("device is null."));
            }
            return;
        }

        if (TextUtils.isEmpty(data.getJson()) && data.getData() == null) {
            if (callback != null) {
                callback.onFailed(new Exception("json is null."));
            }
            return;
        }


        // A packet goes over UDP only when the manager reports this MAC as local, the product
        // allows UDP and the runtime flag is still on. The isUdp field plays no part in this
        // choice.
        if (DeviceStateManager.getInstance().isUdp(device.getMacAddress()) && isSupportUdp && supportUdp) {
            Logc.i("小循环发送数据");
            try {
                //对数据进行打包处理
                if(dataConver!=null && data.getData() == null){
                    // With a converter the JSON is turned into bytes. Without one, the JSON string,
                    // or the bytes given, are passed on as the payload. A null conversion result
                    // fails with "data is null." and nothing is sent.
                    sendData = dataConver.toConfigBytes(data.getJson());
                }
                if (sendData == null) {
                    if (callback != null) {
                        callback.onFailed(new Exception("data is null."));
                    }
                } else {
                    // Starts a server lookup alongside each UDP send. Its only effect is the
                    // device-missing handling for code 100022000.
                    getDeviceInfo();
                    //控制设备
                    DeviceStateManager.getInstance().send(sendData, device.getUserKey().getBytes(), device.getMacAddress(), new OnSendListener() {
                        @Override
                        public void onSendSuccess(int s, Object o) {
                            Logc.d("小循环发送数据 成功");
                            // UDP results are posted to the main looper, so callbacks on this path
                            // run on the main thread.
                            mDelivery.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSucess();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSendFailed(int s, Object o, final Throwable e) {

                            Logc.e("小循环发送数据 失败" + (e == null ? "null" : e.getMessage()));
                            mDelivery.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        // An EncodeException is reported as a protocol error and
                                        // any other failure as onFailed. Either way the mode is
                                        // then set back to the server.
                                        if (e instanceof EncodeException) {
                                            callback.onProtocolError(e);
                                        } else {
                                            callback.onFailed(e);
                                        }
                                    }
                                }
                            });

                            //udp出问题之后切换默认成大循环
                            switchMode(false);

                        }
                    });
                }

            } catch (final Exception ex) {
                // Catches failures raised before the send, such as a converter exception or a null
                // user key. Those are reported through onFailed, and the mode is switched to the
                // server.
                Logc.e("小循环发送数据 失败", ex.toString());
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(ex);
                        }
                    }
                });

                //udp出问题之后切换默认成大循环
                switchMode(false);
            }
        } else {
            Logc.d("大循环发送数据");
            // The server payload is built from the JSON and the device's type, subtype and MAC. If
            // calcUpdateFlag returns empty, the raw JSON is sent instead.
            PacketDataBean packetDataBean = new PacketDataBean();
            packetDataBean.setJson(data.getJson());
            if (device != null) {
                packetDataBean.setDeviceType((short) device.getDeviceTypeId());
                packetDataBean.setDeviceSubType((byte) device.getDeviceSubtypeId());
                packetDataBean.setDeviceMac(device.getMacAddress());
            }
            String config = ProtocolManager.getInstance().calcUpdateFlag(packetDataBean);
            if (TextUtils.isEmpty(config)) {
                config = data.getJson();
            }

            // Unlike the UDP path, these callbacks are invoked directly on whatever thread the
            // observable delivers on. Code 0 means success; a null result or a null callback
            // reports nothing.
            DeviceApi.getApi().setConfig(device.getDeviceId(), "4", config).subscribe(new Action1<ApiResult<String>>() {
                @Override
                public void call(ApiResult<String> stringApiResult) {
                    if (stringApiResult != null && callback != null) {
                        if (stringApiResult.getCode() == 0) {
                            Logc.d("大循环发送数据 成功");
                            callback.onSucess();
                        } else {
                            Logc.e("大循环发送数据 失败");
                            callback.onFailed(new Exception(stringApiResult.getMsg()));
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logc.e("大循环发送数据 失败", throwable.toString());
                    if (callback != null) {
                        callback.onFailed(throwable);
                    }
                }
            });
        }

    }


    /**
     * UI刷新间隔时间
     */
    private int intervalUpdateViewDelay = 5 * 1000;

    /**
     * 刷新当前UI handler
     */
    private void postUpdateViewDelay() {
        // Removing before posting keeps only one reset pending. For example, sends at 0 s and 3 s
        // with the default 5000 ms delay clear the flag at 8 s, not at 5 s.
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        mDelivery.postDelayed(updateViewFlagRunnable, intervalUpdateViewDelay);
    }

    /**
     * 获取设备信息
     */
    private void getDeviceInfo() {
        if (device != null) {
            // Code 0 is ignored and errors are only logged. Only code 100022000 has an effect,
            // triggering the device-missing handling.
            DeviceApi.getApi().getDeviceInfo(device.getDeviceId()).subscribe(new Action1<ApiResult<DeviceBean>>() {
                @Override
                public void call(ApiResult<DeviceBean> dataApiResult) {
                    if (dataApiResult != null) {
                        if (dataApiResult.getCode() == 0) {
                        } else if (dataApiResult.getCode() == 100022000) {//设备不存在
                            noThisDeviceError(dataApiResult.getData() == null ? null : dataApiResult.getData().toString());
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logc.d(TAG, throwable.toString());
                }
            });

        }

    }

    /**
     * 从服务器获取config数据
     */
    public void getConfigFromServer() {
        // The data object is re-serialized to a JSON string before it reaches the view. Code
        // 100022000 triggers the device-missing handling, and other codes are ignored.
        if (device != null) {
            DeviceApi.getApi().getConfig(device.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
                @Override
                public void call(ApiResult<Object> dataApiResult) {
                    if (dataApiResult != null) {
                        if (dataApiResult.getCode() == 0) {
                            if (onUpdateInView != null) {
                                onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(dataApiResult.getData()));
                            }
                        } else if (dataApiResult.getCode() == 100022000) {//设备不存在
                            noThisDeviceError(dataApiResult.getData() == null ? null : dataApiResult.getData().toString());
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                    Logc.d(TAG, throwable.toString());

                }
            });

        }

    }

    /**
     * 从服务器获取error数据
     */
    public void getErrorFromServer() {
        // Error data is passed to the view's updateWarm method. Request errors are only logged.
        if (device != null) {
            DeviceApi.getApi().getErrorData(device.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
                @Override
                public void call(ApiResult<Object> dataApiResult) {
                    if (dataApiResult != null) {
                        if (dataApiResult.getCode() == 0) {
                            if (onUpdateInView != null) {
                                onUpdateInView.updateWarm(GsonUtil.getInstance().toJson(dataApiResult.getData()));
                            }
                        } else if (dataApiResult.getCode() == 100022000) {//设备不存在
                            noThisDeviceError(dataApiResult.getData() == null ? null : dataApiResult.getData().toString());
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                    Logc.d(TAG, throwable.toString());

                }
            });
        }

    }

    /**
     * 从服务器获取run数据
     */
    public void getRunFromServer() {
        // Besides fetching run data, this poll drives the cached online status. Success flips a
        // cached OFFLINE to SERVER_ONLINE before the run data is delivered, and code 100022006
        // marks the device offline.
        if (device != null) {
            DeviceApi.getApi().getRun(device.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
                @Override
                public void call(ApiResult<Object> dataApiResult) {
                    if (dataApiResult != null) {
                        if (dataApiResult.getCode() == 0) {
                            if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {//当前设备离线
                                //需要回调，设备已更新成在线
                                device.setOnlineStatus(DeviceStatusEnum.SERVER_ONLINE.getStatus());
                                if (onUpdateInView != null) {
                                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                                }
                            }

                            if (onUpdateInView != null) {
                                onUpdateInView.updateRun(GsonUtil.getInstance().toJson(dataApiResult.getData()));
                            }

                        } else if (dataApiResult.getCode() == 100022006) {//设备离线
                            Logc.i(device.getMacAddress() + " 大循环离线 onUpdateInView:" + onUpdateInView + " onlineStatus:" + device.getOnlineStatus());
                            //需要回调，设备已更新成离线
                            device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                            if (onUpdateInView != null) {
                                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                            }
                        } else if (dataApiResult.getCode() == 100022000) {//设备不存在
                            noThisDeviceError(dataApiResult.getData() == null ? null : dataApiResult.getData().toString());
                        }
                    }
                }
            }, new Action1<Throwable>() {

                @Override
                public void call(Throwable throwable) {
                    // Every request error reaches updateError. An UnknownHostException also marks
                    // the device offline, while a ServerException is only logged.
                    throwable.printStackTrace();
                    if (onUpdateInView != null) {
                        onUpdateInView.updateError(throwable);
                    }
                    if (throwable instanceof UnknownHostException) {
                        //需要回调，设备已更新成离线
                        device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                        if (onUpdateInView != null) {
                            onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                        }

                    } else if (throwable instanceof ServerException) {
                        int code = ((ServerException) throwable).getErrCode();
                        String msg = throwable.getMessage();
                        Logc.d(TAG, "########## code:" + code + " msg:" + msg);

                    }
                }
            });

        }

    }


    /**
     * 设置UI状态
     *
     * @param status
     */
    private void setUpdateViewStatus(boolean status) {
        // Safe to call with no view registered, in which case it does nothing.
        if (onUpdateInView != null) {
            onUpdateInView.setUpdateViewStatus(status);
        }

    }

    /**
     * 设备不存在异常
     *
     * @param msg
     */
    private void noThisDeviceError(String msg) {
        // Setting isPause stops the UDP data callbacks until onResume calls checkDeviceStatus and
        // clears it.
        isPause = true;
        //刷新UI进行提示
        if (onUpdateInView != null) {
            onUpdateInView.onNoThisDeviceError(msg);
        }
    }

    /**
     * Kept as a field because removeCallbacks needs the same Runnable instance that was posted.
     */
    private Runnable updateViewFlagRunnable = new Runnable() {
        @Override
        public void run() {
            setUpdateViewStatus(false);
        }
    };


    /**
     * 设备工作模式切换
     *
     * @param isUdp
     */
    private void switchMode(boolean isUdp) {
        // Only sets the flag, which gates the MQTT data handler and is compared in
        // onDeviceOnlineListener. Packet routing in send does not read it.
        this.isUdp = isUdp;
    }


    /**
     * 获取config数据解析协议
     *
     * @return
     */
    public String getConfigJson() {
        // Requires a non-null device code but looks the protocol up by product id. It returns null
        // when the device or its code is missing.
        String json = null;
        if (device != null) {
            if (device.getDeviceCode() != null) {
                json = ProtocolManager.getInstance().getConfigJson(device.getProductId());
                if (TextUtils.isEmpty(json)) {

                }
            }
        }

        return json;
    }

    /**
     * 获取run数据解析协议
     *
     * @return
     */
    public String getRunJson() {
        // Same conditions as getConfigJson, using the run protocol.
        String json = null;
        if (device != null) {
            if (device.getDeviceCode() != null) {
                json = ProtocolManager.getInstance().getRunJson(device.getProductId());
            }
        }
        return json;
    }


    /**
     * Returns null until the product-config reply has parsed.
     */
    public DeviceConfigBean getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * In the parsed flags, 0 means supported, and a datatype of 1 disables UDP and returns before
     * onUdpInit. For example, configdata 0, rundata 1, errordata 0 and datatype 2 turns off run
     * polling and UDP run callbacks, while UDP init proceeds.
     */
    private void getDeviceConfig(int productId) {
        DeviceApi.getApi().getDeviceConfig(String.valueOf(productId)).subscribe(new Action1<DigitalBean>() {
            @Override
            public void call(DigitalBean digitalBean) {
                if (digitalBean != null && !TextUtils.isEmpty(digitalBean.getValue())) {
                    String temp = digitalBean.getValue();
                    deviceConfig = GsonUtil.getInstance().toObject(temp, DeviceConfigBean.class);

                    if (deviceConfig != null) {
                        DeviceConfigBean.DevicedataBean devicedata = deviceConfig.getDevicedata();
                        if (devicedata != null) {
                            isSupportConfigData = devicedata.getConfigdata() == 0;
                            isSupportRunData = devicedata.getRundata() == 0;
                            isSupportErrorData = devicedata.getErrordata() == 0;
                            isSupportUdp = devicedata.getDatatype() != 1;

                            if (!isSupportUdp) {
                                //不支持udp
                                return;
                            }
                        }
                    }
                }
                // Reached when the value is empty, fails to parse or has no devicedata, as well as
                // when UDP is allowed. In those cases the support flags keep their defaults.
                onUdpInit();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onUdpInit();
            }
        });
    }

    /**
     * 设置回调：拉取协议完成后，更新设备config和run 协议
     *
     * @param devProtocolComplete
     */
    public void setDevProtocolComplete(IDevProtocolComplete devProtocolComplete) {
        // Must be set before the download completes. Otherwise the protocol is still saved, but no
        // listener is told.
        this.devProtocolComplete = devProtocolComplete;
    }

    private IDevProtocolComplete devProtocolComplete;

    private void getProtocolData(DeviceBean deviceBean) {
        // The local protocol version is sent with the request. A non-null reply is stored, then
        // the listener receives the config and run protocol JSON.
        String currentVersion = ProtocolManager.getInstance().getLocalProtocolVersion(AppDelegate.getAppContext(), deviceBean);
        //获得协议包
        DeviceApi.getApi()
                .getProtocolListByProductId(String.valueOf(deviceBean.getProductId()), currentVersion,0)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String data) {
                        if (data != null) {
                            ProtocolManager.getInstance().saveProtocol(AppDelegate.getAppContext(), data);//存储协议包
                            if (devProtocolComplete != null) {
                                devProtocolComplete.onDevConfigProtocolComplete(getConfigJson());
                                devProtocolComplete.onDevRunProtocolComplete(getRunJson());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                        // A failed download turns off the runtime UDP flag, so later packets go
                        // through the server.
                        supportUdp = false;
                    }
                });
    }



    /**
     * udp config  返回
     *
     * @param data
     * @param json
     */
    @Override
    public void onConfigReceive(byte[] data, String json) {
        // A converter replaces the manager's JSON with its own decoding of the bytes. Data is
        // dropped while paused or when config data is unsupported, but not because of isUdp.
        if (isSupportConfigData&&!isPause) {
            if(dataConver!=null){
                json =dataConver.toConfigJson(data);
            }
            Logc.d(getClass().getSimpleName(), "onConfigReceive:" + json) ;
            if (onUpdateInView != null) {
                onUpdateInView.updateConfig(json);
            }
        }
    }

    /**
     * udp run返回
     *
     * @param data
     * @param json
     */
    @Override
    public void onRunReceive(byte[] data, String json) {
        if (isSupportRunData&&!isPause) {
            if(dataConver!=null){
                json =dataConver.toRunJson(data);
            }
            Logc.d(getClass().getSimpleName(),"onRunReceive:"+json);
            if (onUpdateInView != null) {
                onUpdateInView.updateRun(json);
            }
            // Local run data for a device cached as offline triggers a server run poll, whose
            // success flips the status back to online.
            if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                getRunFromServer();
            }
        }

    }

    /**
     * udp error回调，要做不同品类错误信息翻译：这里返回的json只是原始数据
     *
     * @param data
     * @param json
     */
    @Override
    public void onErrorReceive(byte[] data, String json) {
        // The JSON here is whatever the converter or the manager produced. No translation by
        // device category happens in this method.
        if (isSupportErrorData&&!isPause) {
            if(dataConver!=null){
                json =dataConver.toErrorJson(data);
            }
            Logc.d(getClass().getSimpleName(),"onErrorReceive:"+json);
            if (onUpdateInView != null) {
                onUpdateInView.updateWarm(json);
            }
        }

    }

    /**
     * 小循环环境上下线通知
     *
     * @param isOnline 是否在线
     * @param mac      mac地址
     */
    @Override
    public void onDeviceOnlineListener(boolean isOnline, String mac) {
        // An empty MAC is ignored, and the comparison ignores case. The mode changes only when the
        // reported state differs from the current isUdp.
        if (!TextUtils.isEmpty(mac)) {
            if (device.getMacAddress().equalsIgnoreCase(mac)) {
                //返回数据的设备是本设备
                Logc.e("[" + mac + "" + (isOnline ? "] 小循环在线" : "]小循环离线") + "===当前小循环标志:" + isUdp);
                if (isOnline) {
                    if (!isUdp) {
                        //大循环模式
                        Logc.d("#### 切换成小循环");
                        switchMode(true);
                    }
                } else {
                    if (isUdp) {
                        //小循环模式
                        Logc.d("#### 切换大循环");
                        switchMode(false);
                    }
                }
            }
        }
    }

    /**
     * 获取当前目标设备mac地址
     *
     * @return
     */
    @Override
    public String getTargetDeviceMacAddress() {
        // Returns null while no device is set.
        return this.device == null ? null : device.getMacAddress();
    }
}
