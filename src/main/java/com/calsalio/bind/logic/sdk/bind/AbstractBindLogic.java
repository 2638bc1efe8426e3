/*
 * Runs one device-binding session as a small state machine that subclasses drive. A step thread
 * holds stepLock and ticks through SCAN, BIND and WAIT. Each tick counts toward the scan or bind
 * timeout from ModuleManager, and setStep or resetState wake the thread through that lock.
 * startModuleBind starts module discovery, and its callback feeds found devices and step changes
 * back here. The server side runs server info, then the HTTP bind, then either a Wi-Fi config sent
 * to the device or, for Bluetooth, a direct switch to BIND. Once deviceId is known, BIND ticks
 * start a second thread that polls the cloud about once a second until success calls
 * finishBinding, and every stop method begins with resetState.
 */
package com.calsalio.bind.logic.sdk.bind;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.NetWorkConnectListener;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleTwoRomImpl;
import com.calsalio.bind.logic.bean.BindSucessBean;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.sdk.callback.OnBindListener;
import com.calsalio.bind.logic.sdk.callback.OnScanListener;
import com.calsalio.bind.logic.sdk.callback.OnStepListener;
import com.calsalio.log.Logc;
import com.calsalio.udp.wifi.packet.PacketUtils;
import com.calsalio.udp.wifi.utils.ByteUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 配网逻辑的基类
 */

public abstract class AbstractBindLogic {


    public void setSsidInfo(SSidInfoBean ssidInfo) {
        this.ssidInfo = ssidInfo;
    }

    /**
     * 网络连接监听
     */
    protected NetWorkConnectListener netConnectListener;

    /**
     * 请求订阅集合
     */
    protected List<Subscription> subscriptions = Collections.synchronizedList(new ArrayList<Subscription>());

    /**
     * 服务器信息
     */
    protected ServerInfoBean serverInfo;

    /**
     * 设备产品信息
     */
    protected DeviceProductBean deviceProduct;

    /**
     * 当前已连接的ssid
     */
    protected SSidInfoBean ssidInfo;


    /**
     * 当前配网线程是否在运行中
     */
    protected boolean running = true;

    /**
     * 当前步骤阶段锁
     */
    private byte[] stepLock = new byte[0];

    /**
     * 当前步骤
     */
    protected Step step = Step.SCAN;

    /**
     * 扫描线程
     */
    public Thread scanThread = null;

    /**
     * 当前扫描计数
     */
    private int scanCount = 0;

    /**
     * 当前配网计数
     */
    private int bindCount = 0;

    /**
     * 扫描监听器
     */
    protected OnScanListener scanListener;

    /**
     * 配网监听器
     */
    protected OnBindListener bindListener;

    /**
     * 配网小步骤监听器
     */
    protected OnStepListener stepListener;


    /**
     * 主线程hander
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 设备ID
     */
    protected String deviceId = null;

    /**
     * 配网状态检查线程
     */
    public Thread checkBindThread = null;

    /**
     * 配网状态检查锁
     */
    private byte[] checkBindLock = new byte[0];

    /**
     * 扫描间隔（毫秒）
     */
    protected int scanInterval = 1000;

    /**
     * 是否找到Device
     */
    private boolean deviceFound = false;

    /**
     * 最近一次检查配网状态的时间
     */
    private long lastCheckTime = System.currentTimeMillis();

    /**
     * 最近一次检查配网状态返回的时间
     */
    private long lastResponseTime = System.currentTimeMillis();

    /**
     * 是否正在检查设备上线
     */
    private boolean checkBindRunning = true;



    public AbstractBindLogic() {
    }

    /**
     * 设置网络状态连接监听器
     */

    public void setNetConnectListener(NetWorkConnectListener listener) {
        this.netConnectListener = listener;
    }

    /**
     * 返回网络状态连接监听
     */
    public NetWorkConnectListener getNetConnectListener() {
        return netConnectListener;
    }

    /**
     * 设置扫描监听
     */
    public void setScanListener(OnScanListener listener) {
        // scanListener is called with no null check by the scan tick, onDevicesFound and
        // onBindError, so it has to be set before startModuleBind or the step loop runs.
        this.scanListener = listener;
    }

    /**
     * 设置配网监听
     */
    public void setBindListener(OnBindListener listener) {
        // bindListener is called with no null check by each BIND tick and by a successful poll, so
        // it must be set before the loop reaches BIND.
        this.bindListener = listener;
    }

    /**
     * 设置步骤监听
     */
    public void setStepListener(OnStepListener listener) {
        // Optional: notifyStepProgress skips the post when stepListener is null.
        this.stepListener = listener;
    }



    /**
     * 通知步骤进度变更监听
     *
     * @param step    步骤序号
     * @param message 步骤提示
     */
    protected void notifyStepProgress(final int step, final String message) {
        //当前进度
        if (stepListener != null) {
            // 100 / 4 is integer division and gives 25, so step 2, 3 and 4 report 50, 75 and 100.
            final int progress = step * (100 / 4);
            // Posting to the main looper means onStep runs on the UI thread, whatever thread
            // reported the step.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    stepListener.onStep(progress, message);
                }
            });
        }
    }

    /**
     * 开始步骤循环
     */
    protected void startStepLoop() {
        // A non-null scanThread means a loop already exists. Repeated calls from the discovery
        // callback, the start result and the bind success therefore add no second thread.
        // resetState nulls the field so that a later call can start afresh.
        if (scanThread == null) {
            scanCount = 0;
            bindCount = 0;
            // running must be set again here because resetState leaves it false; without this the
            // new thread would exit at once.
            running = true;
            scanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The thread holds stepLock for its whole life and gives it up only inside
                        // wait. A notify from setStep or resetState can therefore only land while
                        // the thread is waiting, never in the middle of a tick.
                        synchronized (stepLock) {
                            while (running) {
                                // step is read again after every wake-up, so a setStep that
                                // notifies the lock takes effect on the very next pass.
                                switch (step) {
                                    //扫描倒计时
                                    case SCAN:
                                        onScanTick();
                                        // scanInterval defaults to 1000 ms, so by default one scan
                                        // tick is about one second; a notify cuts the wait short
                                        // and ticks at once.
                                        stepLock.wait(scanInterval);
                                        break;
                                    //绑定阶段倒计时
                                    case BIND:
                                        onBindTick();
                                        stepLock.wait(1000);
                                        break;
                                    //停止倒计时，等待外部的触发
                                    case WAIT:
                                        // WAIT has no timeout, so the thread sleeps until setStep
                                        // or resetState notifies stepLock or it is interrupted.
                                        stepLock.wait();
                                        break;
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // resetState interrupts this thread. If the interrupt arrives mid-tick,
                        // the flag stays pending and the next wait throws, so the loop ends here
                        // either way.
                        e.printStackTrace();
                    } finally {
                        // The counters are cleared on every exit, including the interrupt path.
                        scanCount = 0;
                        bindCount = 0;
                    }
                }
            }, "BindCoreStepPresenter-" + ByteUtils.uniqueId());
            scanThread.start();
        }
    }

    /**
     * 处理倒计时
     */
    private void onScanTick() {
        // Each tick adds one. With the default 1000 ms interval and a scan timeout of, say, 60,
        // the timeout branch is first taken on tick 61, about a minute after the step began.
        scanCount++;
        if (scanCount > ModuleManager.getInstance().getScanTimeout()) {
            //如果没有找到设备并且不是蓝牙配网方式，扫描超时。
            if (!deviceFound) {
                if (deviceProduct != null) {
                    boolean aBluetooth =
                            BleModuleManager.isBleBindMode(deviceProduct.getBindType());
                    boolean bleModule = BleModuleManager.isSupportedModule(deviceProduct.getModuleId());
                    // For a Bluetooth bind mode or a supported Bluetooth module, no scan timeout
                    // is raised. Because scanCount keeps growing, every later tick takes this
                    // return again while the step stays SCAN.
                    if (aBluetooth || bleModule) {
                        return;
                    }
                }
                // onBindError calls stopBinding, which resets state, so this error also ends the
                // step loop.
                onBindError("scan time out");
            }
        } else {
            //截取下扫描进度，通知扫描监听器
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The running check drops progress posts queued before a reset but run after
                    // it.
                    if (AbstractBindLogic.this.running) {
                        // scanCount * 100 is integer math, and dividing by 100f gives scanCount
                        // back, so tick 7 reports 7. The count is read when the runnable runs on
                        // the main thread, not when it was posted, so it may have moved on or been
                        // reset to 0.
                        float progress = scanCount * 100 / 100f;
                        scanListener.onScanError((int) progress);
                    }
                }
            });
        }
    }

    /**
     * 处理倒计时
     */
    private void onBindTick() {
        bindCount++;
        // Bind ticks are one second apart and counted from the last setStep. Past the timeout,
        // reportError is called on this tick and on each later tick while the loop stays in BIND.
        if (bindCount > ModuleManager.getInstance().getBindTimeout()) {
            //配网超时
            reportError("bind time out");
        } else {

            //截取下配网进度，通知配网监听器
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AbstractBindLogic.this.running) {
                        // As in the scan tick, the value passed is the raw tick count, read at run
                        // time.
                        float progress = bindCount * 100 / 100f;
                        bindListener.onBindError((int) progress);
                    }
                }
            });
            //检查统一云远程绑定结果
            if ((!TextUtils.isEmpty(deviceId))) {
                //连接上服务器
                connectToServer();
                // While deviceId is set, connectToServer resends the Wi-Fi config on every BIND
                // tick. startCheckBind starts the polling thread only on the first such tick,
                // because it checks checkBindThread.
                startCheckBind();
            }
        }
    }

    /**
     * 在获得deviceId后，开始间隔一秒来检查设备是否绑定成功
     */
    private void startCheckBind() {
        // checkBindThread stays non-null until resetState clears it, so at most one poll thread
        // runs per session.
        if (checkBindThread == null) {
            // resetState leaves checkBindRunning false, so it has to be switched back on before a
            // new thread starts.
            checkBindRunning = true;
            //创建一个checkBind的新线程
            checkBindThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This thread holds checkBindLock until its wait releases it. A completion
                        // arriving on another thread therefore blocks at its own synchronized
                        // block until this thread is waiting, and its notify is not missed.
                        synchronized (checkBindLock) {
                            while (checkBindRunning) {
                                // This marks the start of the round; together with
                                // lastResponseTime it decides how long to pause before the next
                                // request.
                                lastCheckTime = System.currentTimeMillis();

                                Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "############### checkBind　" + deviceId);
                                // With no deviceId, no request is sent and the thread falls
                                // through to wait until something notifies checkBindLock.
                                if (!TextUtils.isEmpty(deviceId)) {
                                    Subscription subscription = ApiBind.getInstance().getDeviceById(deviceId).subscribe(new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            handleBindResult((ApiResult<DeviceBean>) o);
                                        }

                                        // 1.请求成功，以下为成功的回调
                                        public void handleBindResult(ApiResult<DeviceBean> bind) {
                                            if (bind != null) {
                                                // Code 0 means the cloud knows the device. Any other
                                                // code only stores an error message and triggers no
                                                // reportError, so polling continues until the bind
                                                // timeout.
                                                if (bind.getCode() == 0) {
                                                    //服务端绑定成功
                                                    DeviceBean deviceBean = bind.getData();
                                                    // The deviceId field is null after resetState, so a
                                                    // reply arriving after a reset reports nothing.
                                                    if (deviceBean != null && deviceId != null) {
                                                        String tip = null;
                                                        if(AppDelegate.getAppContext() != null){
                                                            // Without an app context the tip stays null and the
                                                            // step is still reported, with no text.
                                                            tip= AppDelegate.getAppContext().getResources().getString(R.string.bind_step_4);
                                                        }
                                                        //如果服务器端配网成功，并且返回有设备ID。通知服务器绑定成功。并停止配网倒计时
                                                        notifyStepProgress(4, tip);
                                                        // finishBinding runs before onBindSuccess, so the
                                                        // listener is called with the threads already
                                                        // stopped and the deviceId field already cleared.
                                                        finishBinding();
                                                        bindListener.onBindSuccess(deviceBean);
                                                        Logc.i("uu==############### bind sucessfull:　" + deviceBean.getMacAddress());
                                                    }
                                                } else {
                                                    //服务器端配网失败
                                                    if(AppDelegate.getAppContext() != null){
                                                        String bindErroStr = AppDelegate.getAppContext().getResources().
                                                                getString(R.string.bind_step_4_failed) + AppDelegate.getAppContext().getResources().
                                                                getString(R.string.bind_error_device_commnic_server_failed);
                                                        // The message is stored for later display; the next
                                                        // poll round still goes ahead.
                                                        ModuleManager.getInstance().setErrorMessage(bindErroStr);
                                                    }

                                                }
                                            }
                                        }
                                    }, new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            handleBindError((Throwable) o);
                                        }

                                        //2.发生错误回调
                                        public void handleBindError(Throwable throwable) {
                                            if(AppDelegate.getAppContext() != null) {
                                                String bindErroStr = AppDelegate.getAppContext().getResources().
                                                        getString(R.string.bind_step_4_failed) + AppDelegate.getAppContext().getResources().
                                                        getString(R.string.bind_error_mobile_network_exception);
                                                // The network-exception message is stored before
                                                // reportError, so it is already in ModuleManager
                                                // when reportError runs.
                                                ModuleManager.getInstance().setErrorMessage(bindErroStr);
                                            }
                                            if(throwable != null){
                                                // RxJava runs no completion action after an error,
                                                // so checkBindLock is not notified on this path. The
                                                // poll thread stays waiting until resetState
                                                // notifies it or interrupts it.
                                                reportError(throwable.getMessage());
                                                throwable.printStackTrace();
                                            }
                                        }
                                    }, new Action0() {
                                        @Override
                                        public void call() {
                                            //3.请求 默认完成回调
                                            //唤醒checkBindLock，开始再次轮询
                                            lastResponseTime = System.currentTimeMillis();
                                            // lastResponseTime is written before the notify, so
                                            // the woken poll thread sees this reply's time when it
                                            // computes the pause.
                                            synchronized (checkBindLock) {
                                                checkBindLock.notifyAll();
                                            }
                                        }
                                    });

                                    // Every poll round adds one subscription. In this class,
                                    // entries leave the list only through unsubscribeAll.
                                    subscriptions.add(subscription);
                                }

                                //暂停
                                checkBindLock.wait();
                                //如果两次请求的时间小于1000，暂停等待
                                long between = lastResponseTime - lastCheckTime;
                                // If the reply came 300 ms after the request, between is 300 and
                                // the thread waits a further 700 ms, so rounds start about a
                                // second apart. A reply taking 1500 ms gives no extra wait.
                                if (between < 1000) {
                                    checkBindLock.wait(1000 - between);
                                }
                                lastCheckTime = lastResponseTime = 0;
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt from resetState lands here and ends the poll thread.
                        e.printStackTrace();
                    }
                }
            });
            checkBindThread.setName("checkBindThread");
            checkBindThread.start();
        }
    }


    /**
     * 启动模块配网适配器
     */
    protected void startModuleBind(Activity context, DeviceProductBean deviceProductBean, SSidInfoBean ssid) {

        // deviceDiscoverCallback receives discovery events for this session. The emitted Boolean
        // decides whether the step loop starts.
        Subscription subscription = ModuleManager.getInstance().startNetworkConfig(deviceProductBean, ssid, deviceDiscoverCallback, context)
                .subscribe(new Action1<Object>() {
                               @Override
                               public void call(Object o) {
                                   handleStartResult((Boolean) o);
                               }

                               // 开启成功
                               public void handleStartResult(Boolean started) {
                                   // A false result starts no loop and reports no error, so the
                                   // session simply stays idle.
                                   if (started) {
                                       //开始步骤循环
                                       startStepLoop();
                                   }
                               }
                           }

                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleStartError(throwable);
                            }

                            // 开启失败
                            public void handleStartError(Throwable throwable) {
                                throwable.printStackTrace();
                                // A start failure goes through onBindError, which stops network
                                // config and passes the message to scanListener.
                                onBindError(throwable.getMessage());
                            }
                        });

        //增加订阅启动者
        subscriptions.add(subscription);
    }


    protected void switchToBind() {
        // The step is switched first, so the loop counts bind ticks from zero. Only then is module
        // network config stopped.
        setStep(Step.BIND);
        ModuleManager.getInstance().stopNetworkConfig();

    }

    /**
     * 设置当前步骤
     *
     * @param step 新的步骤
     */
    protected void setStep(Step step) {
        this.step = step;
        // Both counters restart at zero, so the new step's timeout is measured from this call.
        this.scanCount = 0;
        this.bindCount = 0;

        // The notify comes from a short-lived thread. The caller therefore does not block on
        // stepLock while the loop thread is inside a tick.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (stepLock) {
                    stepLock.notifyAll();
                }
            }
        }, "switchStep").start();
    }

    /**
     * 重置配网状态，初始化配网数据，停止配网线程
     */
    private void resetState() {
        deviceFound = false;
        // This cancels a HetAP bind retry still queued on the main looper, so no HTTP bind fires
        // after the reset.
        if (bindRetryRunnable != null) {
            mainHandler.removeCallbacks(bindRetryRunnable);
            bindRetryRunnable = null;
        }
        bindRetryStart = 0;
        //如果扫描线程不为空，直接中断掉
        if (scanThread != null) {
            // Interrupting makes a waiting loop throw InterruptedException and exit. The flags
            // below end the loop too if it is woken by the notify instead.
            scanThread.interrupt();
        }

        if (checkBindThread != null) {
            checkBindThread.interrupt();
        }

        // With deviceId null, BIND ticks stop resending the config and a late poll reply reports
        // nothing.
        deviceId = null;
        running = false;
        checkBindRunning = false;
        scanCount = 0;
        bindCount = 0;
        // Both thread fields are cleared so that startStepLoop and startCheckBind can create fresh
        // threads in a later session.
        scanThread = null;
        checkBindThread = null;

        //初始化配网服务端状态信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This wakes a poll thread parked in wait, which then sees checkBindRunning false
                // and leaves its loop.
                synchronized (checkBindLock) {
                    checkBindLock.notifyAll();
                }
            }
        }, "closeCheckBindThread").start();
        //初始化配网倒计时状态信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This wakes the step loop, which then sees running false and stops.
                synchronized (stepLock) {
                    stepLock.notifyAll();
                }
            }
        }, "closeCountDownThread").start();
    }

    /**
     * 发现设备，通知监听器处理
     *
     * @param bean 发现的设备
     */
    protected void onDevicesFound(final DeviceProductBean... bean) {
        // Once set, this stops the scan timeout from reporting an error. Only resetState clears
        // it.
        deviceFound = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The array is handed over unchanged, including any null entries.
                scanListener.onDevicesFound(bean);
            }
        });
    }

    protected void onBindError(final String message) {
        // Binding is stopped before the message is posted, so the listener sees a session that has
        // already been torn down.
        stopBinding();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                scanListener.onScanMessage(message);
            }
        });
    }


    /**
     * 停止配网，做善后操作
     */
    protected void stopBinding() {
        // Stops the threads and module network config but leaves discovery running, unlike
        // finishBinding.
        resetState();
        ModuleManager.getInstance().stopNetworkConfig();
    }

    /**
     * 完成绑定，做善后操作
     */
    protected void finishBinding() {
        // Used after cloud success; it stops discovery but does not call stopNetworkConfig.
        resetState();
        ModuleManager.getInstance().stopDiscovery(AppDelegate.getAppContext());
    }

    /**
     * 重新开始绑定
     */
    protected void restartBinding() {
        // Does both cleanups: resets state and stops both module network config and discovery.
        resetState();
        ModuleManager.getInstance().stopNetworkConfig();
        ModuleManager.getInstance().stopDiscovery(AppDelegate.getAppContext());
    }

    /**
     * 绑定设备ID
     *
     * @param deviceProductBean 设备产品信息
     */
    protected void bindDeviceHttp(final DeviceProductBean deviceProductBean) {
        // A null product sends no request and reports no error.
        if (deviceProductBean != null) {
            //有开始绑定
            Subscription subscription = ApiBind.getInstance().bindDevice(deviceProductBean)
                    .subscribe(new Action1<Object>() {
                                   @Override
                                   public void call(Object o) {
                                       handleBindSuccess((BindSucessBean) o);
                                   }

                                   public void handleBindSuccess(BindSucessBean bindSucessBean) {
                                       Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "uu ############### 调用http的bind接口成功 " + bindSucessBean);
                                       //开始步骤循环
                                       startStepLoop();

                                       // A success closes the retry window, so a later HetAP
                                       // failure starts a fresh timeout period.
                                       bindRetryStart = 0;
                                       // A missing or empty device ID is treated as a failure even
                                       // though the HTTP call succeeded.
                                       if (bindSucessBean != null && !TextUtils.isEmpty(bindSucessBean.getDeviceId())) {
                                           deviceId = bindSucessBean.getDeviceId();
                                           //判断是否需要端上配网
                                           if (!BleModuleManager.isBleBindMode(deviceProduct.getBindType())) {
                                               // The userKey from the bind response goes into the
                                               // server info, so connectToServer sends the key for
                                               // this bind.
                                               if (selectedServerInfo != null) {
                                                   selectedServerInfo.setUserKey(bindSucessBean.getUserKey());
                                               }
                                               //改变当前的设备信息
                                               deviceProduct = deviceProductBean;
                                               //连接服务器配网
                                               connectToServer();
                                           } else {
                                               // The Bluetooth path sends no Wi-Fi config; the loop
                                               // moves to BIND, and the first tick, with deviceId
                                               // now set, starts polling. This branch choice reads
                                               // the deviceProduct field, not the argument.
                                               switchToBind();
                                           }
                                       } else {
                                           Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu ############### 调用http成功，但是device为null");
                                           if(AppDelegate.getAppContext() != null){
                                               String bindErroStr = AppDelegate.getAppContext().getResources().
                                                       getString(R.string.bind_step_3_failed) + AppDelegate.getAppContext().getResources().
                                                       getString(R.string.bind_failed_deviceId_null);
                                               ModuleManager.getInstance().setErrorMessage(bindErroStr);
                                           }

                                           // The error message was stored just before, so it is
                                           // available when reportError runs.
                                           reportError("uu call bind error for deviceId");

                                       }
                                   }
                               }

                            , new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    handleBindFailure(throwable);
                                }

                                //2.发生错误回调
                                public void handleBindFailure(Throwable throwable) {
                                    throwable.printStackTrace();
                                    // Only hybrid or HetAP modules get the retry behaviour below;
                                    // every other module reports the failure at once.
                                    boolean bHetAP = ModuleManager.getInstance().isHybridOrHeTAp(deviceProductBean.getModuleId());
                                    Logc.w("uu=======bind.isHibird or hetap:" + bHetAP + " " + throwable.getMessage());
                                    // For HetAP modules, each failure schedules another attempt
                                    // 500 ms later until the bind timeout has passed since the
                                    // first failure; after that the error is reported.
                                    if (bHetAP && bindRetryStart == 0) {
                                        // bindRetryStart stays at the first failure's time across
                                        // retries. Only a success or resetState sets it back to 0.
                                        bindRetryStart = System.currentTimeMillis();
                                    }
                                    // With a bind timeout of 60, retries continue until 60 000 ms
                                    // after the first failure. At one attempt per 500 ms plus
                                    // request time, that is at most about 120 attempts.
                                    if (bHetAP && System.currentTimeMillis() - bindRetryStart
                                            < ModuleManager.getInstance().getBindTimeout() * 1000L) {
                                        bindRetryRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                //重新调用绑定接口
                                                bindDeviceHttp(deviceProductBean);
                                            }
                                        };
                                        // The runnable is kept in a field so that resetState can
                                        // remove it before it runs.
                                        mainHandler.postDelayed(bindRetryRunnable, 500);
                                    } else {
                                        // An unknown host means the phone could not resolve the
                                        // server, so it gets the mobile-network message rather
                                        // than the HTTP-bind one.
                                        if (throwable instanceof UnknownHostException) {
                                            if(AppDelegate.getAppContext() != null) {
                                                String bindErroStr = AppDelegate.getAppContext().getResources().
                                                        getString(R.string.bind_step_3_failed) + AppDelegate.getAppContext().getResources().
                                                        getString(R.string.bind_error_mobile_network_exception);
                                                ModuleManager.getInstance().setErrorMessage(bindErroStr);
                                            }
                                        } else {
                                            if (AppDelegate.getAppContext() != null) {
                                                String bindErroStr = AppDelegate.getAppContext().getResources().
                                                        getString(R.string.bind_step_3_failed) + AppDelegate.getAppContext().getResources().
                                                        getString(R.string.bind_failed_http_bind);
                                                ModuleManager.getInstance().setErrorMessage(bindErroStr);
                                            }

                                        }
                                        // This is reached on a non-HetAP failure or once the HetAP
                                        // retry window has run out.
                                        reportError("basicBind:" + throwable.getMessage());
                                    }
                                }
                            });
            //添加到订阅集合里面
            subscriptions.add(subscription);
        }

    }

    /**
     * 连接到服务器组件
     */
    private void connectToServer() {
        // Does nothing unless both the product and the server info are present. The open-protocol
        // check is passed as a boolean flag.
        if (deviceProduct != null && selectedServerInfo != null) {
            // The port is cast to short, so ports above 32767 wrap to negative values; for
            // example, 40000 becomes -25536.
            ModuleManager.getInstance().sendWifiConfig(selectedServerInfo.getServerIp(),
                    (short) selectedServerInfo.getServerPort()
                    , selectedServerInfo.getUserKey(), deviceProduct.getIp(),
                    deviceProduct.getProtocolVersion() == PacketUtils.VERSION_OPEN, deviceProduct.getPort());
        }
    }


    /**
     * 请求服务器配置地址
     *
     * @param deviceProductBean 设备产品信息
     */
    protected void requestServerInfo(final DeviceProductBean deviceProductBean) {
        //延时一秒后请求
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs on the main looper one second after requestServerInfo was called.
                Subscription subscription = ApiBind.getInstance().getServerInfo()
                        .subscribe(new Action1<Object>() {
                                       @Override
                                       public void call(Object o) {
                                           handleServerInfo((ServerInfoBean) o);
                                       }

                                       // 请求成功，以下为成功的回调
                                       public void handleServerInfo(ServerInfoBean serverInfoBean) {
                                           // A preset serverInfo takes precedence; the fetched
                                           // bean is used only when that field is null.
                                           selectedServerInfo = serverInfo;
                                           if (selectedServerInfo == null) {
                                               selectedServerInfo = serverInfoBean;
                                           }

                                           if (selectedServerInfo != null) {
                                               // A usable server info leads straight to the HTTP
                                               // bind, which later uses selectedServerInfo in
                                               // connectToServer.
                                               bindDeviceHttp(deviceProductBean);
                                           } else {
                                               if (AppDelegate.getAppContext() != null) {
                                                   String bindErroStr = AppDelegate.getAppContext().getResources().
                                                           getString(R.string.bind_step_3_failed) + AppDelegate.getAppContext().getResources().
                                                           getString(R.string.bind_error_server_info);
                                                   ModuleManager.getInstance().setErrorMessage(bindErroStr);
                                               }
                                               // Both sources were null, so the session cannot
                                               // continue and the error is reported.
                                               reportError("get Server Info error");
                                           }
                                       }
                                   }

                                , new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        handleServerInfoError(throwable);
                                    }

                                    public void handleServerInfoError(Throwable throwable) {
                                        // reportError runs before the step-1 message is stored,
                                        // unlike the other failure paths in this class.
                                        reportError("wifiBindBiz:" + throwable.getMessage());
                                        if (AppDelegate.getAppContext() != null) {
                                            String bindErroStr = AppDelegate.getAppContext().getResources().
                                                    getString(R.string.bind_step_1_failed) + AppDelegate.getAppContext().getResources().
                                                    getString(R.string.bind_failed_server_info);
                                            ModuleManager.getInstance().setErrorMessage(bindErroStr);
                                        }
                                    }
                                });

                //添加到订阅集合里面
                subscriptions.add(subscription);
            }
        }, 1000);

    }


    /**
     * 绑定设备
     *
     * @param deviceProductBean 设备产品信息
     */
    protected void bindDeviceDirect(final DeviceProductBean deviceProductBean) {

        // Plain delegation: there is no server-info fetch and no delay.
        bindDeviceHttp(deviceProductBean);

    }


    /**
     * 有绑定码时延时直接绑定，否则先请求服务器配置信息再绑定
     *
     * @param deviceProductBean 设备产品信息
     */
    private void issueHetApBind(final DeviceProductBean deviceProductBean) {
        // A bind code skips the server-info request. selectedServerInfo then stays as left by an
        // earlier session, and connectToServer sends nothing if it is null.
        if (deviceProductBean != null && !TextUtils.isEmpty(deviceProductBean.getBindCode())) {
            Logc.d("uu ======issuesHetApBind " + deviceProductBean.getDeviceMacAddr());
            // There is a 500 ms delay on the main looper before the HTTP bind.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindDeviceHttp(deviceProductBean);
                }
            }, 500);
        } else {
            // A null product also ends up here: after one second the server info is fetched, then
            // bindDeviceHttp(null) does nothing.
            requestServerInfo(deviceProductBean);
        }
    }


    /**
     * 开始绑定
     */
    protected void startDeviceBind(final DeviceProductBean deviceProductBean) {

        //开始去服务器端绑定。
        String tip = null;
        if(AppDelegate.getAppContext() != null){
            tip= AppDelegate.getAppContext().getResources().getString(R.string.bind_step_3);
        }
        // Step 3 reports 75 percent.
        notifyStepProgress(3, tip);

        issueHetApBind(deviceProductBean);

    }

    /**
     * SCAN ticks at scanInterval toward the scan timeout. BIND ticks every second toward the bind
     * timeout. WAIT parks the loop until the next setStep.
     */
    public enum Step {
        SCAN, BIND, WAIT
    }

    /**
     * 扫描进度回调
     *
     * @param progress 进度
     */
    public abstract void onScanProgress(int progress);

    /**
     * 配网进度回调
     */
    public abstract void onBindProgress(final int progress);

    /**
     * 配网结果回调
     */
    public abstract void onBindResult(DeviceProductBean deviceProductBean);

    /**
     * 等待设备回调
     */
    public abstract void waitForBind() throws Exception;

    /**
     * 选择设备回调
     *
     * @param deviceProductBean 设备产品信息
     */
    public abstract void selectDevice(final DeviceProductBean deviceProductBean) throws Exception;

    /**
     * 准备设备回调
     *
     * @param deviceProductBean 设备产品信息
     */
    public abstract void prepareDevice(final DeviceProductBean deviceProductBean, Context context);

    /**
     * 停止扫描回调
     */
    public abstract void stopScan();

    /**
     * 开始进行配网的入口
     *
     * @param deviceProductBean 设备产品信息
     * @param ssidInfo           Wifi热点信息
     */
    public abstract void startBind(Activity context, final DeviceProductBean deviceProductBean, final SSidInfoBean ssidInfo);

    /**
     * 报告绑定错误
     */
    public abstract void reportError(final String message);

    /**
     * 绑定回调
     */
    private IDeviceDiscover<DeviceProductBean> deviceDiscoverCallback = new IDeviceDiscover<DeviceProductBean>() {


        // 设备发现(多个)
        @Override
        public void onDevicesFound(final DeviceProductBean... deviceProductBean) {

            // A null or empty array is ignored, so deviceFound stays false and the scan timeout
            // can still fire.
            if (deviceProductBean != null && deviceProductBean.length > 0) {
                for (DeviceProductBean deviceBean : deviceProductBean) {
                    if (deviceBean != null) {
                        Logc.d( "发现设备 Mac[" + deviceBean.getDeviceMacAddr() + "] mode[" + deviceBean.getBindMode() +
                                "] 模组ID[" + deviceBean.getModuleId() + "] 大类[" + deviceBean.getDeviceTypeId() + "] 小类[" + deviceBean.getDeviceSubtypeId() + "] " +
                                deviceBean.getRadioCastName());
                    }
                }
                // The whole array is forwarded, null entries included; only the log loop skips
                // them.
                AbstractBindLogic.this.onDevicesFound(deviceProductBean);
            }
        }

        //模块配网进度回调
        @Override
        public void onModuleFound(ModuleType type) {
            // Only AP modules report step 2, which is 50 percent; other module types report no
            // progress here.
            if (type == ModuleType.AP) {
                String tip = null;
                if(AppDelegate.getAppContext() != null) {
                    tip= AppDelegate.getAppContext().getResources().getString(R.string.bind_step_2);
                }
                notifyStepProgress(2, tip);
            }
        }

        // 扫描结束监听
        @Override
        public void onStart() {
            Logc.d("=======================** onScanFinish");
            // WAIT parks the step loop, so scan ticks stop counting toward the scan timeout until
            // another setStep.
            setStep(Step.WAIT);
        }

        // 扫描出错监听
        @Override
        public void onError(Throwable e) {
            Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"=======================** no device found" + e.getMessage());
            // A discovery error ends the session through onBindError, which stops network config.
            AbstractBindLogic.this.onBindError(e.getMessage());

        }

        // 开始步骤循环
        @Override
        public void onFinish() {
            // If a loop is already running, startStepLoop does nothing.
            startStepLoop();
        }

    };


    /**
     * 绑定版本信息
     *
     * @param deviceProductBean 设备产品信息
     * @param version           版本信息
     * @param versionType       版本类型
     */
    private void bindFirmwareVersion(final DeviceProductBean deviceProductBean, final String version, final BleModuleTwoRomImpl.VersionType versionType) {
        if (deviceProductBean != null) {
            // The enum's ordinal is sent, so reordering VersionType changes the value the server
            // receives.
            Subscription subscription = ApiBind.getInstance().checkFirmwareUpdate(deviceProductBean, version, versionType.ordinal())
                    .subscribe(new Action1<Object>() {
                               @Override
                               public void call(Object o) {
                                   handleFirmwareResult((ApiResult) o);
                               }

                               // 1.请求成功，以下为成功的回调

                               public void handleFirmwareResult(ApiResult result) {
                                   // A non-zero code ends the chain silently, with no reportError
                                   // and no step change.
                                   if (result.getCode() == 0) {
                                       // Trace: the MCU version succeeds, then the Bluetooth
                                       // version is sent; when that succeeds, switchToBind moves
                                       // the loop to BIND.
                                       if (versionType == BleModuleTwoRomImpl.VersionType.MCU) {
                                           //MCU版本绑定后再绑定蓝牙版本信息
                                           bindFirmwareVersion(deviceProductBean, deviceProductBean.getBluetoothVersion(), BleModuleTwoRomImpl.VersionType.BLE);
                                       } else {
                                           switchToBind();
                                       }
                                   }

                               }
                           }

                            , new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    handleFirmwareError(throwable);

                                }

                                //2.发生错误回调
                                public void handleFirmwareError(Throwable throwable) {
                                    // Either version request failing reports the error and stops
                                    // the chain.
                                    reportError("basicBind:" + throwable.getMessage());

                                }
                            }

                    );


            //添加到订阅集合里面
            subscriptions.add(subscription);
        }
    }


    /**
     * Chosen by requestServerInfo and given a userKey by bindDeviceHttp; while it is null,
     * connectToServer sends nothing.
     */
    private ServerInfoBean selectedServerInfo;

    /**
     * 绑定接口重试任务及首次失败时间
     */
    private Runnable bindRetryRunnable;
    /**
     * A value of 0 means no HetAP failure window is open.
     */
    private long bindRetryStart = 0;

    /**
     * 获得产品设备信息
     *
     * @return 产品设备
     */
    public DeviceProductBean getDeviceProduct() {
        return this.deviceProduct;
    }

    /**
     * 绑定设备
     *
     * @param deviceProductBean 设备产品信息
     */
    protected void bindDeviceIfValid(final DeviceProductBean deviceProductBean) {
        if (deviceProductBean != null && deviceProductBean != null) {
            // Plain delegation for a non-null product.
            bindDeviceHttp(deviceProductBean);
        }
    }


    //绑定版本信息，固件，协议
    protected void bindDeviceAndVersion(final DeviceProductBean deviceProductBean) {
        // Unlike bindDeviceHttp, there is no retry, no stored error message and no Wi-Fi config. A
        // success writes the device ID into the bean and starts the firmware version chain.
        if (deviceProductBean != null) {
            //有开始绑定
            Subscription subscription = ApiBind.getInstance().bindDevice(deviceProductBean)
                    .subscribe(new Action1<Object>() {
                                   @Override
                                   public void call(Object o) {
                                       handleBindSuccess((BindSucessBean) o);
                                   }

                                   public void handleBindSuccess(BindSucessBean bindSucessBean) {
                                       Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "uu ############### 调用http的bind接口成功 " + bindSucessBean);
                                       //开始步骤循环
                                       startStepLoop();

                                       if (bindSucessBean != null && !TextUtils.isEmpty(bindSucessBean.getDeviceId())) {
                                           // deviceId is set before the chain starts, so BIND
                                           // ticks begin polling once the chain reaches
                                           // switchToBind.
                                           deviceId = bindSucessBean.getDeviceId();
                                           deviceProductBean.setDeviceId(bindSucessBean.getDeviceId());
                                           bindFirmwareVersion(deviceProductBean, deviceProductBean.getMcuVersion(), BleModuleTwoRomImpl.VersionType.MCU);

                                       } else {
                                           Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu ############### 调用http成功，但是device为null");
                                           // An empty device ID reports an error, and the version
                                           // chain is not started.
                                           reportError("uu call bind error for deviceId");
                                       }
                                   }
                               }

                            , new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    handleBindFailure(throwable);
                                }

                                //2.发生错误回调
                                public void handleBindFailure(Throwable throwable) {
                                    throwable.printStackTrace();

                                    // Any bind failure, HetAP or not, is reported at once.
                                    reportError("basicBind:" + throwable.getMessage());


                                }
                            });
            //添加到订阅集合里面
            subscriptions.add(subscription);
        }
    }

    public void unsubscribeAll() {
        // This quick check runs without the lock, so a subscription added concurrently may be left
        // for the next call.
        if (subscriptions == null || subscriptions.isEmpty()) {
            return;
        }
        // Iterating a synchronizedList needs its own lock held, otherwise concurrent adds could
        // break the iterator.
        synchronized (subscriptions) {
            Iterator<Subscription> iterator = subscriptions.iterator();
            while (iterator.hasNext()) {
                Subscription subscription = iterator.next();
                subscription.unsubscribe();
                // Each entry is removed after it is unsubscribed, so the list ends empty and the
                // next call finds nothing to do.
                iterator.remove();
            }
        }
    }

}
