/*
 * Keeps one device's data and controls in step with its view, over either the server (remote) path
 * or a local UDP path. A background polling thread asks the server for config, run and error data
 * at a fixed interval. It is suspended while DeviceStateManager reports the device online over
 * UDP, or while the delegate is paused, and the switchMode helper thread wakes it when the mode
 * changes. Commands are queued in DeviceSendDataStrategy, which hands each one back to the private
 * send, and that send picks the path. Callers must run onCreate, then onResume and onPause, then
 * onDestroy, and results reach the view through OnUpdateInView.
 */
package com.calsalio.device.logic.control;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxBus;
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
import com.calsalio.udp.wifi.callback.OnSendListener;
import com.calsalio.udp.wifi.utils.ByteUtils;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rx.functions.Action1;

/**
 * <p>
 * 设备代理事物处理类
 * 描述：目前只控制单个设备
 * </p>
 */

public class DeviceControlDelegate implements IDeviceObserver {

    /**
     * Static registry of delegates between onCreate and onDestroy, compared by instance identity
     * because equals is not overridden. onUdpInit runs only for registered delegates, and
     * onDestroy stops the UDP service once the set becomes empty.
     */
    private static Set<DeviceControlDelegate> delegateSets = new HashSet<>();
    private DeviceBean device = null;//设备代理设备，可能有变化后再次调oncreat方法

    /**
     * The first checkDeviceStatus creates this polling thread, and onDestroy interrupts it; wake
     * is the helper thread that switchMode uses to notify it.
     */
    private Thread check = null;
    private Thread wake = null;
    /**
     * Cleared only in onDestroy; both the polling and wake threads leave their loops once they see
     * it false.
     */
    private boolean running = true;
    /**
     * Zero-length array used purely as the monitor for wait and notifyAll between the polling and
     * wake threads.
     */
    private byte[] lock = new byte[0];
    /**
     * Only switchMode assigns this; while it is true the polling thread waits without a timeout
     * instead of polling the server.
     */
    private boolean isUdp = false;//是否小循环在线默认false
    /**
     * Optional converter between JSON and device bytes. When it is null, onCreate downloads
     * protocol data, and the receive handlers pass on the JSON they are given.
     */
    private IDataConver dataConver;
    /**
     * Set by onPause and noThisDeviceError and cleared by checkDeviceStatus; while true, server
     * polling stops and UDP data is ignored.
     */
    private boolean isPause = false;

    /**
     * Milliseconds the polling thread waits after each round before polling again.
     */
    private long interval = 5000;//轮询刷新间隔
    private OnUpdateInView onUpdateInView;//界面刷新回调
    private int intervalUpdateViewDelay = 5000;//停止下发控制设置值后界面自动刷新延时时间

    /**
     * Bound to the main looper, so UDP send results and the delayed view-status reset run on the
     * UI thread.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());
    private DeviceSendDataStrategy deviceSendDataStrategy;

    /**
     * These four flags come from the server device configuration in getDeviceConfig; all of them
     * stay true until that answer arrives.
     */
    private boolean isSupportUdp = true;//是否支持小循环协议
    private boolean isSupportConfigData = true;//是否获取配置数据
    private boolean isSupportRunData = true;//是否获取运行数据
    private boolean isSupportErrorData = true;//是否获取错误信息数据
    private DeviceConfigBean deviceConfig;//设备终端配置表
    /**
     * Runtime UDP switch, separate from isSupportUdp; setSupportUdp(false), the "loginout" bus
     * event or a failed protocol download clears it. UDP sending needs both flags true.
     */
    private boolean supportUdp = true;
    private IDevProtocolComplete devProtocolComplete;


    /**
     * With a null device only the registration happens. Otherwise the protocol is downloaded when
     * there is no converter, and the device config is fetched; that callback then starts UDP
     * setup. The send strategy is created only for a non-empty MAC, and without it a valid command
     * is never dispatched and its callback never runs.
     */
    public void onCreate(DeviceBean device, IDataConver dataConver) {
        delegateSets.add(this);
        Logc.d("### Delegate.onCreate..实例化对象 " + this + " delegateSets:" + delegateSets.toString());
        if (null != device) {
            this.device = device;
            this.dataConver = dataConver;
            if (dataConver == null && supportUdp)
                getProtocolData(this.device);
            getDeviceConfig(this.device.getProductId());
            if (!TextUtils.isEmpty(this.device.getMacAddress())) {
                deviceSendDataStrategy = new DeviceSendDataStrategy(iSendDataStrategyCb);
                // After a logout event, later commands take the server path; the subscription is
                // keyed by this class and cleared in onDestroy.
                RxBus.getInstance().register("loginout", new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        supportUdp = false;
                    }
                }, DeviceControlDelegate.this.getClass());
            }


        }

    }

    public void setDevProtocolComplete(IDevProtocolComplete devProtocolComplete) {
        this.devProtocolComplete = devProtocolComplete;
    }

    public void setSupportUdp(boolean supportUdp) {
        this.supportUdp = supportUdp;
    }

    /**
     * Starts the UDP service and registers this observer plus the MAC keep-alive. Only the
     * getDeviceConfig callbacks reach here, and the delegateSets check skips the setup when
     * onDestroy ran before the server answered.
     */
    private void onUdpInit() {
        if (supportUdp && delegateSets.contains(this)) {
            DeviceStateManager.getInstance().startUdpService();//启动小循环服务
            DeviceStateManager.getInstance().registerObserver(this);
            if (device != null && !TextUtils.isEmpty(device.getMacAddress()))
                DeviceStateManager.getInstance().registerKeepAlive(device.getMacAddress());//注册小循环心跳包
        }
    }

    /**
     * 设置处理完控制命令UI刷新的延迟时间
     *
     * @param intervalUpdateViewDelay
     */
    public void setIntervalUpdateViewDelay(int intervalUpdateViewDelay) {
        this.intervalUpdateViewDelay = intervalUpdateViewDelay;
    }

    /**
     * 设置监听的间隔里
     *
     * @param interval
     */
    public void setInterval(long interval) {
        // Non-positive values are ignored, because lock.wait(0) in the polling thread would wait
        // with no timeout.
        if (interval > 0)
            this.interval = interval;
    }

    /**
     * Clears the pause and starts or wakes polling, then pushes the cached server-side status to
     * the view; any other status value sends no view update.
     */
    public void onResume() {
        Logc.d("### Delegate..onResume " + this);
        checkDeviceStatus();
        if (device != null) {
            if (device.getOnlineStatus() == DeviceStatusEnum.SERVER_ONLINE.getStatus()) {//更新大循环状态
                if (onUpdateInView != null)
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
            } else if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {//更新离线状态
                if (onUpdateInView != null)
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
            }
        }
    }

    /**
     * The flag is set before waking the thread, so the polling thread goes straight to its untimed
     * wait instead of finishing the current interval. isUdp is passed unchanged, so the mode stays
     * the same.
     */
    public void onPause() {
        Logc.d("### Delegate..onPause " + this + " isPause:" + isPause);
        isPause = true;
        switchMode(isUdp);
    }

    /**
     * running is cleared before switchMode, so the woken wake thread exits after its notify
     * instead of waiting again. The polling thread is then interrupted, and because its catch sits
     * outside the loop, it ends. The keep-alive and observer are removed only when the device
     * config allowed UDP.
     */
    public void onDestroy() {
        delegateSets.remove(this);
        Logc.d("### Delegate.onDestroy..实例化对象 " + this + " delegateSets:" + delegateSets.toString());
        if (null != check) {
            running = false;
            switchMode(false);
            wake = null;
            check.interrupt();
            check = null;
        }

        if (isSupportUdp) {
            if (device != null) {
                DeviceStateManager.getInstance().unRegisterKeepAlive(device.getMacAddress());//注销小循环心跳包
            }
            DeviceStateManager.getInstance().unregisterObserver(this);
            if (delegateSets.isEmpty()) {
                DeviceStateManager.getInstance().stopUdpService();

            }
        }
        RxBus.getInstance().clear(this.getClass());
    }

    public void setOnUpdateInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
    }

    private void setUpdateViewStatus(boolean isOnStatus) {
        if (null != onUpdateInView)
            onUpdateInView.setUpdateViewStatus(isOnStatus);
    }

    /**
     * 监测当前设备状态
     */
    private void checkDeviceStatus() {
        // The pause is cleared before the thread is started or woken, so the resumed thread polls
        // instead of going back to waiting.
        isPause = false;
        if (null == check) {
            // The thread holds lock for its whole life and releases it only inside wait. Each
            // round polls config, run and errors, as the flags allow, and then waits. After an
            // untimed wait ends, it runs one round before it checks isUdp and isPause again.
            check = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {
                            while (running) {
                                Logc.i("#########checkDeviceStatus# isUdp:" + isUdp + " isPause:" + isPause + " time:" + ByteUtils.uniqueId() + " threadName:" + Thread.currentThread().getName() + " interval:" + interval);
                                if (isUdp || isPause) {
                                    // Untimed wait; only a notifyAll from the wake thread ends it.
                                    lock.wait();
                                }

                                if (null != device) {
                                    //大循环
                                    if (isSupportConfigData)//支持获取配置数据
                                        getConfigFromServer();
                                    if (isSupportRunData)//支持获取运行数据
                                        getRunFromServer();
                                    if (isSupportErrorData)//支持获取错误信息数据
                                        getErrorFromServer();
                                }

                                // Timed wait that a notifyAll can cut short. With interval 5000
                                // and a switchMode call 2000 ms into the wait, the next pass
                                // starts at 2000 ms.
                                lock.wait(interval);
                            }
                        }
                    } catch (InterruptedException e) {
                        // Reached when onDestroy interrupts the thread; since the catch is outside
                        // the while loop, the thread then finishes.
                        e.printStackTrace();
                    }
                }
            });
            // The name carries the device MAC and a unique id, so each device's polling thread can
            // be told apart in logs.
            check.setName("设备状态线程[" + (null == this.device ? "" : this.device.getMacAddress()) + "]-" + ByteUtils.uniqueId());
            check.start();
        } else {
            // The thread already exists, so it is woken to re-read isPause and isUdp.
            switchMode(isUdp);
        }
    }


    /**
     * Serializes the map with Gson and forwards it. A null device or map fails the callback at
     * once on the caller's thread, so the callback must not be null.
     */
    public synchronized void send(Map map, final ICtrlCallback callback) {//下发命令
        if (device == null)
            callback.onFailed(new Exception("device is null."));
        else if (map == null)
            callback.onFailed(new Exception("map is null."));
        else {
            send(GsonUtil.getInstance().toJson(map), callback);
        }
    }

    public synchronized void send(String json, final ICtrlCallback callback) {//下发命令
        send(json, callback, false);
    }

    public synchronized void send(String json, int type,final ICtrlCallback callback) {//下发命令
        send(json,type, callback, false);
    }

    /**
     * Checks the input, optionally marks the view as updating, and queues the packet. The strategy
     * later hands the packet back through iSendDataStrategyCb to the private send.
     */
    public synchronized void send(final String json, final ICtrlCallback callback, boolean updateView) {//下发命令
        if (device == null)
            callback.onFailed(new Exception("device is null."));
        else if (TextUtils.isEmpty(json))
            callback.onFailed(new Exception("json is null."));
        else {
            // Marks the view as updating and restarts the countdown that clears that state after
            // intervalUpdateViewDelay.
            if (updateView) {//滞后获取数据
                setUpdateViewStatus(true);
                postUpdateViewDelay();//停止下发控制设置值后界面自动刷新延时时间
            }

            if (deviceSendDataStrategy != null) {
                deviceSendDataStrategy.addFilter(new SendPacketData<String>(json, callback));
            }
        }
    }

    /**
     * Same flow as the untyped overload, but the queued packet is tagged with the given type.
     */
    public synchronized void send(final String json,final int type, final ICtrlCallback callback, boolean updateView) {//下发命令
        if (device == null)
            callback.onFailed(new Exception("device is null."));
        else if (TextUtils.isEmpty(json))
            callback.onFailed(new Exception("json is null."));
        else {
            if (updateView) {//滞后获取数据
                setUpdateViewStatus(true);
                postUpdateViewDelay();//停止下发控制设置值后界面自动刷新延时时间
            }

            if (deviceSendDataStrategy != null) {
                deviceSendDataStrategy.addFilter(new SendPacketData<String>(json, callback).setType(type));
            }
        }
    }

    /**
     * No JSON check here, because the payload is the byte array; the private send prefers these
     * bytes over the null JSON.
     */
    public synchronized void send(final int type,final byte[] data, final ICtrlCallback callback, boolean updateView) {//下发命令
        if (device == null)
            callback.onFailed(new Exception("device is null."));
        else {
            if (updateView) {//滞后获取数据
                setUpdateViewStatus(true);
                postUpdateViewDelay();//停止下发控制设置值后界面自动刷新延时时间
            }

            if (deviceSendDataStrategy != null) {
                deviceSendDataStrategy.addFilter(new SendPacketData<byte[]>(null, callback).setType(type).setData(data));
            }
        }
    }

    /**
     * Passes the user key bytes to DeviceStateManager.requestConfigData. Nothing happens without a
     * device or key, and exceptions are only logged.
     */
    public void requestConfigData() {
        if (device != null && device.getUserKey() != null) {
            try {
                DeviceStateManager.getInstance().requestConfigData(device.getUserKey().getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                Logc.e(e.getMessage());
            }
        }
    }

    /**
     * Sink for packets released by DeviceStateManager's send strategy. The cast holds because
     * every public send queues a SendPacketData.
     */
    ISendDataStrategyCb iSendDataStrategyCb = new ISendDataStrategyCb() {
        @Override
        public void filterData(Object data) {
            sendPacket((SendPacketData) data);
        }

        public void sendPacket(SendPacketData packet) {
            send(packet);
        }
    };

    /**
     * Final dispatcher. It takes UDP only when the manager reports this MAC as local and both UDP
     * flags are true, and otherwise takes the server path. For example, a config datatype of 1
     * sets isSupportUdp false, so every command goes to the server even while the device is
     * reachable locally.
     */
    private void send(SendPacketData sendPacketData) {

        if (null != sendPacketData) {
            final String json = sendPacketData.getJson();
            // Raw bytes take precedence over the JSON as the UDP payload.
            Object data = sendPacketData.getData() != null ? sendPacketData.getData() : json;
            final ICtrlCallback callback = sendPacketData.getCallback();

            if (device == null) {
                if (null != callback)
                    callback.onFailed(new Exception("device is null."));
            } else if (TextUtils.isEmpty(json) && sendPacketData.getData() == null) {
                if (null != callback)
                    callback.onFailed(new Exception("json is null."));
            } else {
                if (DeviceStateManager.getInstance().isUdp(device.getMacAddress()) && isSupportUdp && supportUdp) {//小循环
                    Logc.d("小循环发送数据");
                    try {
                        // With a converter the JSON is turned into bytes. Without one the JSON
                        // string, or the bytes given, go to the manager. A null result fails the
                        // command.
                        if (null != dataConver && sendPacketData.getData() == null) {
                             data = dataConver.toConfigBytes(json);
                        }
                        if (data == null) {
                            if (null != callback)
                                callback.onFailed(new Exception("data is null."));
                        } else
                            DeviceStateManager.getInstance().send(data, device.getUserKey().getBytes(), device.getMacAddress(), new OnSendListener() {
                                @Override
                                public void onSendSuccess(int i, Object data) {
                                    Logc.d("小循环发送数据 成功");
                                    // Posting through mDelivery delivers the success callback on
                                    // the main thread.
                                    mDelivery.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (null != callback)
                                                callback.onSucess();
                                        }
                                    });
                                }

                                @Override
                                public void onSendFailed(int i, Object data, final Throwable e) {
                                    Logc.e("小循环发送数据 失败" + (null == e ? "null" : e.getMessage()));
                                    mDelivery.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != callback) {
                                                // EncodeException goes to onProtocolError, so
                                                // callers can tell serialization errors from
                                                // transport failures.
                                                if (e instanceof EncodeException)//协议序列化异常
                                                    callback.onProtocolError(e);
                                                else
                                                    callback.onFailed(e);
                                            }
                                        }
                                    });
                                    // A failed UDP send drops back to server mode, which wakes the
                                    // polling thread.
                                    switchMode(false);
                                }
                            });

                    } catch (final Exception e) {
                        Logc.e("小循环发送数据 失败", e.toString());
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != callback)
                                    callback.onFailed(e);
                            }
                        });
                        // Exceptions thrown while starting the send also fall back to server mode.
                        // This includes a NullPointerException from a missing user key.
                        switchMode(false);
                    }

                } else {//大循环
                    Logc.d("大循环发送数据");
                    // The packet carries the device type, subtype and MAC so ProtocolManager can
                    // build protocol JSON; if that result is empty, the raw JSON is sent instead.
                    PacketDataBean packetData = new PacketDataBean();
                    packetData.setJson(json);
                    if (null != device) {
                        packetData.setDeviceType((short) device.getDeviceTypeId());
                        packetData.setDeviceSubType((byte) device.getDeviceSubtypeId());
                        packetData.setDeviceMac(device.getMacAddress());
                    }

                    String protocolJson = ProtocolManager.getInstance().calcUpdateFlag(packetData);//获取协议接口
                    if (TextUtils.isEmpty(protocolJson)) {
                        protocolJson = json;
                    }

                    // Code 0 reports success, and any other code fails with the server's message.
                    // A null result calls nothing. This callback is not posted through mDelivery.
                    DeviceApi.getApi().setConfig(device.getDeviceId(), "4", protocolJson).subscribe(new Action1<ApiResult<String>>() {
                        @Override
                        public void call(ApiResult<String> stringApiResult) {
                            if (null != stringApiResult && null != callback) {
                                if (0 == stringApiResult.getCode()) {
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
                            Logc.e("大循环发送数据 失败");
                            throwable.printStackTrace();
                            if (null != callback)
                                callback.onFailed(throwable);
                        }
                    });
                }
            }

        }
    }

    /**
     * 停止下发控制设置值后界面自动刷新延时时间
     */
    private void postUpdateViewDelay() {
        // Removing the pending runnable first restarts the countdown. With a 5000 ms delay, sends
        // at 0 and 3000 ms clear the status at 8000 ms.
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        mDelivery.postDelayed(updateViewFlagRunnable, intervalUpdateViewDelay);
    }

    /**
     * 停止下发控制设置值后界面自动刷新延时Runnable
     */
    private Runnable updateViewFlagRunnable = new Runnable() {
        @Override
        public void run() {
            setUpdateViewStatus(false);
        }
    };

    /**
     * 获取设备配置
     */
    public void getConfigFromServer() {
        // Code 0 is serialized back to JSON and sent as config, and code 100022000 goes to
        // noThisDeviceError. Other codes are ignored, and errors are only printed.
        if (null != device) {
            DeviceApi.getApi().getConfig(device.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
                @Override
                public void call(ApiResult<Object> objectApiResult) {
                    if (null != objectApiResult) {
                        if (0 == objectApiResult.getCode()) {
                            if (null != onUpdateInView) {
                                onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(objectApiResult.getData()));
                            }
                        } else if (objectApiResult.getCode() == 100022000) {
                            Object ds = objectApiResult.getData();
                            noThisDeviceError(ds != null ? ds.toString() : null);
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * 查询设备基本信息接口
     */
    private void getDeviceInfo() {
        if (null != device) {
            DeviceApi.getApi().getDeviceInfo(device.getDeviceId()).subscribe(new Action1<ApiResult<DeviceBean>>() {
                @Override
                public void call(ApiResult<DeviceBean> deviceBeanApiResult) {
                    if (null != deviceBeanApiResult) {
                        if (0 == deviceBeanApiResult.getCode()) {
                        } else if (deviceBeanApiResult.getCode() == 100022000) {
                            Object ds = deviceBeanApiResult.getData();
                            noThisDeviceError(ds != null ? ds.toString() : null);
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * 获取设备运行故障
     */
    public void getErrorFromServer() {
        // Same handling as the config query; success data goes to updateWarm.
        if (null != device)
            DeviceApi.getApi().getErrorData(device.getDeviceId())//	设备故障查询
                    .subscribe(new Action1<ApiResult<Object>>() {
                        @Override
                        public void call(ApiResult<Object> objectApiResult) {
                            if (null != objectApiResult) {
                                if (0 == objectApiResult.getCode()) {
                                    if (null != onUpdateInView)
                                        onUpdateInView.updateWarm(GsonUtil.getInstance().toJson(objectApiResult.getData()));
                                } else if (objectApiResult.getCode() == 100022000) {
                                    Object ds = objectApiResult.getData();
                                    noThisDeviceError(ds != null ? ds.toString() : null);
                                }

                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
    }

    /**
     * 获取设备运行数据
     */
    public void getRunFromServer() {
        // The run query also drives online status.
        if (null != device) {
            DeviceApi.getApi().getRun(device.getDeviceId())//	设备运行数据查询
                    .subscribe(new Action1<ApiResult<Object>>() {
                        @Override
                        public void call(ApiResult<Object> r) {
                            if (null != r) {
                                if (0 == r.getCode()) {
                                    //如果大循环离线,改变离线状态
                                    if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                                        device.setOnlineStatus(DeviceStatusEnum.SERVER_ONLINE.getStatus());
                                        if (null != onUpdateInView)
                                            onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                                    }
                                    if (null != onUpdateInView)
                                        onUpdateInView.onDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                                    if (null != onUpdateInView)
                                        onUpdateInView.updateRun(GsonUtil.getInstance().toJson(r.getData()));
                                } else if (r.getCode() == 100022006) {//大循环离线
                                    Logc.i(device.getMacAddress() + " 大循环离线 onUpdateInView:" + onUpdateInView + " onlineStatus:" + device.getOnlineStatus());
                                    if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                                        device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                                        if (null != onUpdateInView)
                                            onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                                    }

                                    if (null != onUpdateInView)
                                        onUpdateInView.onDeviceStatus(DeviceStatusEnum.OFFLINE);
                                } else if (r.getCode() == 100022000) {
                                    Object ds = r.getData();
                                    noThisDeviceError(ds != null ? ds.toString() : null);
                                }

                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                            // updateError runs for every error before the error type is checked.
                            if (null != onUpdateInView) {
                                onUpdateInView.updateError(throwable);
                            }
                            // A host lookup failure also marks the device OFFLINE; ServerException
                            // is only logged.
                            if (throwable instanceof UnknownHostException) {//客户机连不上服务器
                                if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                                    device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                                    if (null != onUpdateInView)
                                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                                }
                            } else if (throwable instanceof ServerException) {//服务器异常
                                ServerException e = (ServerException) throwable;
                                int code = e.getErrCode();
                                String msg = e.getMessage();
                                System.out.println("########## code:" + code + " msg:" + msg);
                            }
                        }
                    });
        }
    }

    /**
     * 处理设备没有该用户的异常
     *
     * @param msg
     */
    private void noThisDeviceError(String msg) {
        // Pauses without waking the polling thread. The thread sees the flag when its current wait
        // ends and then waits until onResume.
        isPause = true;
        if (null != onUpdateInView) {
            onUpdateInView.onNoThisDeviceError(msg);
        }
    }

    /**
     * Records the mode and wakes the polling thread. The first call starts a wake thread that
     * notifies and then waits. Later calls interrupt it, and its catch loops back to notifyAll,
     * which it can only call because it holds lock. It exits once running is false.
     */
    private void switchMode(boolean isUdp) {
        this.isUdp = isUdp;
        if (null != wake) {
            wake.interrupt();
        } else {
            wake = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        while (true) {
                            lock.notifyAll();
                            Logc.i("#########switchMode# " + ByteUtils.uniqueId());
                            if (!running)
                                break;
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, "switchMode-" + ByteUtils.uniqueId());
            wake.start();
        }
    }

    /**
     * 获取设备配置协议数据
     *
     * @return
     */
    public String getConfigJson() {
        // Returns null without a device or device code; otherwise ProtocolManager looks it up by
        // product id.
        String protocol = null;
        if (device != null && device.getDeviceCode() != null) {
            protocol = ProtocolManager.getInstance().getConfigJson(device.getProductId());
            if (TextUtils.isEmpty(protocol)) {
            }
        }
        return protocol;
    }

    /**
     * 获取设备运行协议数据
     *
     * @return
     */
    public String getRunJson() {
        // Same conditions as getConfigJson, but returns the run protocol.
        String protocol = null;
        if (device != null && device.getDeviceCode() != null) {
            protocol = ProtocolManager.getInstance().getRunJson(device.getProductId());
        }
        return protocol;
    }

    /**
     * 获取设备终端配置表
     *
     * @return
     */
    public DeviceConfigBean getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * 从服务器获取设备配置表是否获取数据，用于防止有些设备的数据无法运算而导致异常
     *
     * @param productId
     */
    private void getDeviceConfig(int productId) {
        // In the config, a data flag of 0 means supported. A datatype of 1 disables UDP and
        // returns before onUdpInit. A missing value, a null parse or a request error keeps the
        // defaults and still runs onUdpInit.
        DeviceApi.getApi().getDeviceConfig(String.valueOf(productId)).subscribe(new Action1<DigitalBean>() {
            @Override
            public void call(DigitalBean digitalBean) {
                if (digitalBean != null && !TextUtils.isEmpty(digitalBean.getValue())) {
                    String val = digitalBean.getValue();
                    deviceConfig = GsonUtil.getInstance().toObject(val, DeviceConfigBean.class);
                    if (deviceConfig != null) {
                        DeviceConfigBean.DevicedataBean devicedata = deviceConfig.getDevicedata();
                        if (devicedata != null) {
                            isSupportConfigData = (devicedata.getConfigdata() == 0);
                            isSupportRunData = (devicedata.getRundata() == 0);
                            isSupportErrorData = (devicedata.getErrordata() == 0);
                            isSupportUdp = (devicedata.getDatatype() != 1);
                            if(!isSupportUdp)
                                return;
                        }
                    }

                }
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
     * 获取协议数据
     */
    private void getProtocolData(DeviceBean deviceBean) {
        if (null != deviceBean) {
            final int productId = deviceBean.getProductId();
            // The locally stored protocol version goes with the request, so the server can judge
            // against it; a non-null reply is saved and then announced.
            String version = ProtocolManager.getInstance().getLocalProtocolVersion(AppDelegate.getAppContext(), deviceBean);
            DeviceApi.getApi().getProtocolListByProductId(String.valueOf(productId), version, 0)
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            if (null != s) {
                                ProtocolManager.getInstance().saveProtocol(AppDelegate.getAppContext(), s);
                                if (devProtocolComplete != null) {
                                    // The listener gets the config and run protocol JSON read back
                                    // after saving.
                                    devProtocolComplete.onDevConfigProtocolComplete(getConfigJson());
                                    devProtocolComplete.onDevRunProtocolComplete(getRunJson());
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (null != throwable)
                                throwable.printStackTrace();
                            // Without protocol data, UDP sending is switched off.
                            supportUdp =false;
                        }
                    });
        }
    }


    @Override
    public void onConfigReceive(byte[] data, String json) {
        // Each receive handler drops data while that data kind is disabled or the delegate is
        // paused, and the converter, if set, replaces the given JSON.
        if (!isSupportConfigData) {
            return;
        }
        if (!isPause) {
            if (null != dataConver)
                json = dataConver.toConfigJson(data);
            Logc.d(getClass().getSimpleName(), "onConfigReceive:" + json);
            if (onUpdateInView != null) onUpdateInView.updateConfig(json);
        }
    }

    @Override
    public void onRunReceive(byte[] data, String json) {
        if (!isSupportRunData) {
            return;
        }
        if (!isPause) {
            if (null != dataConver)
                json = dataConver.toRunJson(data);
            Logc.d(getClass().getSimpleName(), "onRunReceive:" + json);
            if (onUpdateInView != null) onUpdateInView.updateRun(json);
            // Local run data that arrives while the device is marked offline triggers an immediate
            // server poll to refresh its status.
            if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {//收到本地数据,之前是离线就立即查一次状态
                getRunFromServer();
            }
        }
    }

    @Override
    public void onErrorReceive(byte[] data, String json) {
        if (!isSupportErrorData) {
            return;
        }
        if (!isPause) {
            if (null != dataConver)
                json = dataConver.toErrorJson(data);
            Logc.d(getClass().getSimpleName(), "onErrorReceive:" + json);
            if (onUpdateInView != null) onUpdateInView.updateWarm(json);
        }
    }

    @Override
    public void onDeviceOnlineListener(boolean isOnline, String address) {
        // Reacts only to this delegate's MAC, compared case-insensitively. Going online switches
        // to UDP mode and suspends polling, going offline resumes it, and repeated reports of the
        // same state do nothing.
        if (!TextUtils.isEmpty(address) && device.getMacAddress().equalsIgnoreCase(address)) {
            Logc.e("[" + address + (isOnline ? "] 小循环在线" : "]小循环离线") + "===当前小循环标志:" + isUdp);
            if (isOnline) {
                if (!isUdp) {
                    Logc.d("#### 切换成小循环");
                    if (onUpdateInView != null)
                        onUpdateInView.onDeviceStatus(DeviceStatusEnum.UDP_ONLINE);
                    switchMode(true);
                }
            } else {
                if (isUdp) {
                    Logc.d("#### 切换大循环");
                    switchMode(false);
                }
            }
        }
    }

    @Override
    public String getTargetDeviceMacAddress() {
        // Null until onCreate sets a device.
        return device != null ? device.getMacAddress() : null;
    }
}
