/*
 * Runs a device web page over an NB control delegate in both directions. onWebViewShown creates,
 * wires and resumes the delegate; updateListener forwards config, run and alarm reports to
 * bridgeManager, and handleH5Data sends page commands through the delegate and maps the outcome to
 * the page callback. An "unbind" event registered in onCreate closes the screen, and onDestroy
 * releases both the delegate and that registration.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.device.logic.control.NbControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

import rx.functions.Action1;

public class H5ComNbControlActivity extends H5CommonBaseControlActivity {
    private final String       logTag6         = HetH5SdkBaseManager.TAG + H5ComNbControlActivity.class.getSimpleName();
    private       NbControlDelegate nbDelegate;

    /**
     * Same launcher as the other screens: new-task flag for non-Activity contexts, bean under the
     * shared extra key.
     */
    public static void start(Context context, H5PackParamBean bean) {
        Intent starter = new Intent(context, H5ComNbControlActivity.class);
        starter.putExtra("HH5_PACK_PARAM_BEAN= ", bean);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers under the key "unbind"; onDestroy unregisters with the same key, so the two
        // strings must stay in step.
        RxManage.getInstance().register("unbind", new Action1<Object>() {
            @Override
            public void call(Object o) {
                onDeviceUnbound(o);
            }
        });
    }

    /**
     * Any unbind event closes this screen; the payload is logged nowhere and not read.
     */
    final void onDeviceUnbound(Object item) {
        Logc.d(logTag6, "设备解绑");
        finish();
    }

    @Override
    protected void onWebViewShown() {
        // The delegate exists only from this point, so handleH5Data ignores page commands that
        // arrive before the page is shown.
        nbDelegate = new NbControlDelegate();
        nbDelegate.onCreate(deviceBean);
        nbDelegate.setOnUpdateInView(updateListener);
        nbDelegate.onResume();
    }

    /**
     * 设备数据更新回调，转发给h5
     */
    OnUpdateInView updateListener = new OnUpdateInView() {

        @Override
        protected void onUpdateConfig(String configData) {
            Logc.d(logTag6,configData);
            // Skips both empty text and the literal string "null", so a null payload never
            // replaces the page's config.
            if (!configData.equals("null") && !TextUtils.isEmpty(configData)) {
                if (bridgeManager != null)
                    bridgeManager.updateConfigData(configData);
            }
        }

        @Override
        protected void onUpdateRun(String runData) {
            Logc.d(logTag6,runData);
            if (!TextUtils.isEmpty(runData)) {
                bridgeManager.updateRunData(runData);
            }
        }

        @Override
        protected void onUpdateWarm(String warmData) {
            Logc.d(logTag6,warmData);
            if (!TextUtils.isEmpty(warmData) && bridgeManager != null)
                bridgeManager.updateErrorData(warmData);
        }

        // Online, offline and error reports are ignored, so this screen sends the page no
        // connection state.
        @Override
        protected void onDeviceOffline() {
        }

        @Override
        protected void onDeviceOnline() {
        }

        @Override
        protected void onDeviceError(String errorMsg) {
        }
    };

    @Override
    protected void handleH5Data(String dataJson, final IMethodCallBack callBack) {
        Logc.d(logTag6,dataJson);
        // If the data is empty or no delegate exists yet, the callback is never invoked.
        if (!TextUtils.isEmpty(dataJson) && nbDelegate != null) {
            // Success reports (0, 0) to the page; transport failure and protocol error both report
            // (-1, -1), so the page cannot tell them apart.
            nbDelegate.send(dataJson, new ICtrlCallback() {
                @Override
                public void onSucess() {
                    callBack.onSucess(0, 0);
                }

                @Override
                public void onFailed(Throwable e) {
                    callBack.onFailed(-1, -1);
                }

                @Override
                public void onProtocolError(Throwable throwable) {
                    callBack.onFailed(-1, -1);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nbDelegate != null) {
            nbDelegate.onDestroy();
        }
        // Removes the subscription added in onCreate so later unbind events no longer reach this
        // destroyed screen.
        RxManage.getInstance().unregister("unbind");
    }

    @Override
    public void onRightClick() {
        // The configured screen is preferred; the fallback detail class is resolved by name, and
        // if it is absent the error is logged and nothing opens.
        if (rightClickActivity != null) {
            Intent intent = new Intent(this, rightClickActivity);
            intent.putExtra("DeviceBean", deviceBean);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(logTag6, e);
            }
        } else {
            try {
                Class<?> aClass = Class.forName("com.calsalio.device.ui.DeviceDetailActivity");
                Intent intents = new Intent(this, aClass);
                intents.putExtra("DeviceBean", deviceBean);
                startActivity(intents);
            } catch (ClassNotFoundException e) {
                Logc.e(logTag6, e);
            }
        }
    }
}
