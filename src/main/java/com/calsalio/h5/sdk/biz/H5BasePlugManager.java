/*
 * Starts the services that fetch a device's H5 plug-in and relays their local status broadcasts to
 * one IH5PlugCallBack. startPlug starts H5PlugIntentService with an H5PlugIntentBean and registers
 * MsgPlugReceiver for plugAction. handlePlugIntent turns status codes into callback calls: 1000
 * start, 1002 progress, 1003 local path, 1004 new version, 1005 error, 1006 finish. It unregisters
 * the receiver on 1005 and 1006. startNewPlug runs an update the same way through
 * H5NewPlugIntentService and MsgNewPlugReceiver, but reports to the callback stored by the last
 * startPlug.
 */
package com.calsalio.h5.sdk.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.bean.H5GetPlugBean;
import com.calsalio.h5.sdk.bean.H5PlugIntentBean;
import com.calsalio.h5.sdk.callback.IH5PlugCallBack;
import com.calsalio.h5.sdk.service.H5NewPlugIntentService;
import com.calsalio.h5.sdk.service.H5PlugIntentService;
import com.calsalio.log.Logc;

/**
 插件打包管理者
 */
public class H5BasePlugManager {
    /**
     * The tag is the SDK's shared TAG with this class's simple name appended.
     */
    public static final String logTag = HetH5SdkBaseManager.TAG + H5BasePlugManager.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile H5BasePlugManager instance = null;
    /**
     * MsgPlugReceiver is registered for this action and also checks it before handling an intent;
     * the update receiver uses newPlugAction.
     */
    public String plugAction = "com.calsalio.h5.plug.receiver";
    public String newPlugAction = "com.calsalio.h5.new.plug.receiver";
    /**
     * Guards unregistering so a second 1005 or 1006 does not unregister plugReceiver again after
     * it was set to null.
     */
    private boolean receiverRegistered = false;
    private MsgPlugReceiver plugReceiver;
    //用于更新版本的广播接受者
    private MsgNewPlugReceiver newPlugReceiver;
    /**
     * Last status handled by handlePlugIntent. A broadcast that repeats it is skipped, except 1002
     * progress broadcasts, which always reach onProgess.
     */
    private int lastStatus = 0;
    /**
     * Set only by startPlug and read by both handlers. startNewPlug therefore reports to whichever
     * callback the latest startPlug stored, which is why startPlug must be called first.
     */
    private IH5PlugCallBack callBack;

    //单例
    private H5BasePlugManager() {
    }

    /**
     * The lock is taken only while instance is null; the second check inside stops two threads
     * that both saw null from building two instances.
     */
    public static H5BasePlugManager getInstance() {
        if (instance == null) {
            synchronized (H5BasePlugManager.class) {
                if (instance == null) {
                    instance = new H5BasePlugManager();
                }
            }
        }
        return instance;
    }

    /**
     * 打包插件对外开放主方法
     * 如果初始化时没有调用本方法，请不要调用startNewPlug方法。
     *
     * @param mContext
     * @param bean
     * @param hetH5PlugCallBack
     */
    public void startPlug(final Context mContext, final DeviceBean bean, final IH5PlugCallBack hetH5PlugCallBack) {
        // A null context is rejected before any state changes, so the previous callback and
        // receiver stay as they were.
        if(mContext == null){
            throw new IllegalArgumentException("mContext is null...");
        }

        // Clearing the flag here makes the check below pass on every call, so each startPlug
        // registers plugReceiver.
        receiverRegistered = false;
        // Replaces any earlier callback, so a run started before this call reports its later
        // statuses here.
        this.callBack = hetH5PlugCallBack;
        //创建意图Bean
        final H5PlugIntentBean intentBean = new H5PlugIntentBean();
        intentBean.setDeviceBean(bean);
        //默认没有新版本
        intentBean.setHasNewVersion(false);
        //创建意图，开启服务
        Intent plugIntent = new Intent();
        Bundle bundle = new Bundle();
        // The bean travels as a Serializable extra under this key, so the service receives a
        // serialized copy and not this object.
        bundle.putSerializable("H5_PLUG_INTENT_BEAN", intentBean);
        plugIntent.setClass(mContext, H5PlugIntentService.class);
        plugIntent.putExtras(bundle);
        mContext.startService(plugIntent);


        //初始化广播接收者，监听服务发来的通知
        if (plugReceiver == null) {
            // The receiver object is reused across calls until a 1005 or 1006 status sets it back
            // to null.
            plugReceiver = new MsgPlugReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(plugAction);
        if(!receiverRegistered) {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(plugReceiver, intentFilter);
            receiverRegistered = true;
        }

        // Resetting to 0 lets the first status of the new run pass the repeat check in
        // handlePlugIntent, even if it equals the previous run's last status.
        lastStatus = 0;
    }

    /**
     * 处理插件返回的广播
     *
     * @param intent
     */
    private void handlePlugIntent(Context mContext, Intent intent) {
        if (intent != null) {//广播不为空
            // Each broadcast must carry an H5GetPlugBean under this key, since getStatus is called
            // on it directly.
            H5GetPlugBean bean = (H5GetPlugBean) intent.getSerializableExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA");
            int status = bean.getStatus();
            // Example: the statuses 1000, 1002, 1002, 1003, 1003 give onStart, onProgess twice and
            // onH5PlugPath once. Progress is exempt from the repeat rule because its value changes
            // while its status does not.
            if (status != lastStatus || status == 1002) {
                if (status == 1000) {
                    //开始下载
                    if (callBack != null) {
                        callBack.onStart();
                    }
                } else if (status == 1002) {
                    //下载中
                    if (callBack != null) {
                        int progess = bean.getProgess();
                        callBack.onProgess(progess);
                    }
                } else if (status == 1005) {
                    //下载错误
                    if (callBack != null) {
                        int errId = bean.getErrId();
                        String errMsg = bean.getErrMsg();
                        callBack.onH5PlugGetFailed(errId, errMsg);
                    }
                    // Error and finish end the run, whether or not a callback is set.
                    if(receiverRegistered) {
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(plugReceiver);
                        // Nulling the receiver makes the next startPlug build a fresh one.
                        plugReceiver = null;
                        receiverRegistered = false;
                    }
                } else if (status == 1003) {
                    //下载完成
                    if (callBack != null) {
                        String h5PageLocalPath = bean.getH5PlugPath();
                        Logc.d(logTag, h5PageLocalPath);
                        // An empty or null path is logged but not forwarded, so the caller then
                        // only hears onFinish.
                        if (!TextUtils.isEmpty(h5PageLocalPath)) {
                            callBack.onH5PlugPath(h5PageLocalPath);
                        }
                    }
                } else if (status == 1004) {
                    //有新版本
                    if (callBack != null) {
                        callBack.hasNewH5Plug(bean.getH5DevicePlugBean());
                    }
                }else if (status == 1006) {
                    //结束
                    if (callBack != null) {
                        callBack.onFinish();
                    }
                    if(receiverRegistered) {
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(plugReceiver);
                        receiverRegistered = false;
                        plugReceiver = null;
                    }
                }
                // Recorded for every status, including codes no branch handles, so any repeated
                // code is skipped.
                lastStatus = status;
            }
        }
    }

    /**
     * 处理NewPlug返回的广播
     *
     * @param intent
     */
    private void handleNewPlugIntent(Context mContext, Intent intent) {
        // Unlike handlePlugIntent there is no repeat check: each broadcast reaches its callback,
        // and 1004 forwards the path just as 1003 does, without an empty check.
        if (intent != null) {//广播不为空
            H5GetPlugBean bean = (H5GetPlugBean) intent.getSerializableExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA");
            int status = bean.getStatus();
            Logc.e("dealNewMsgIntent", status+"");
            if (status == 1000) {
                //开始下载
                if (callBack != null) {
                    callBack.onStart();
                }
            } else if (status == 1002) {
                //下载中
                if (callBack != null) {
                    int progess = bean.getProgess();
                    callBack.onProgess(progess);
                }
            } else if (status == 1005) {
                //下载错误
                if (callBack != null) {
                    int errId = bean.getErrId();
                    String errMsg = bean.getErrMsg();
                    callBack.onH5PlugGetFailed(errId, errMsg);
                }
                // newPlugReceiver keeps its reference here, so the next startNewPlug registers the
                // same object again.
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(newPlugReceiver);
            } else if (status == 1003) {
                //下载完成
                if (callBack != null) {
                    String h5PageLocalPath = bean.getH5PlugPath();
                    callBack.onH5PlugPath(h5PageLocalPath);
                }
            } else if (status == 1004) {
                //有新版本
                if (callBack != null) {
                    String h5PageLocalPath = bean.getH5PlugPath();
                    callBack.onH5PlugPath(h5PageLocalPath);
                }
            }else if (status == 1006) {
                //结束
                if (callBack != null) {
                    callBack.onFinish();
                }
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(newPlugReceiver);
            }
        }
    }


    /**
     * 打包意图专用广播接受者 即第一次需下载时的用户监听，需要下载时的打包插件主要方法开放
     */
    public class MsgPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent intent) {
            // Intents with another action are ignored even if they reach this receiver.
            if (intent.getAction().equals(plugAction)) {
                handlePlugIntent(mContext, intent);
            }
        }
    }

    public class MsgNewPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent intent) {
            // No action check is made; the IntentFilter registered in startNewPlug limits this
            // receiver to newPlugAction.
            handleNewPlugIntent(mContext, intent);
        }
    }

    /**
     * Takes no callback: progress and results go to the callback of the last startPlug, and
     * nothing is reported if startPlug was never called.
     */
    public void startNewPlug(final Context mContext, H5DevicePlugBean bean) {
        if (newPlugReceiver == null) {
            newPlugReceiver = new MsgNewPlugReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(newPlugAction);
        // Registered on every call. handleNewPlugIntent unregisters it on 1005 or 1006.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(newPlugReceiver, intentFilter);

        Intent plugIntent = new Intent();
        Bundle bundle = new Bundle();
        // The update service receives the plug-in bean itself under this key, not an
        // H5PlugIntentBean.
        bundle.putSerializable("H5_DEVICE_PLUG_BEAN", bean);
        plugIntent.setClass(mContext, H5NewPlugIntentService.class);
        plugIntent.putExtras(bundle);
        mContext.startService(plugIntent);

    }


}
