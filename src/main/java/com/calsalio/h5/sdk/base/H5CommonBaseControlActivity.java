/*
 * Connects an H5 device page to native code. onCreate runs initData after the UI base has built
 * the web view and title. initData reads an H5PackParamBean from the intent, binds a bridge
 * interface to this activity and its title, and builds an H5BridgeManager over the web view. When
 * a device is present, it either loads the given open URL or lets H5UrlPathManager check the
 * device's H5 plug. Page data and the web-view-shown event reach subclasses through
 * archieveCallback, and an MQTT_NETWORK_CHANGE listener pushes network state to the page until
 * onDestroy.
 */
package com.calsalio.h5.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.H5BridgeInterfaceArchieve;
import com.calsalio.h5.sdk.biz.H5UrlPathManager;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IH5ArchieveInterface;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.manager.H5BridgeManager;
import com.calsalio.log.Logc;

import rx.functions.Action1;

public abstract class H5CommonBaseControlActivity extends H5CommonBaseUiActivity {
    private final String logTag2 = HetH5SdkBaseManager.TAG + H5CommonBaseControlActivity.class.getSimpleName();
    protected H5PackParamBean packParam;
    private H5BridgeInterfaceArchieve bridgeInterface;
    protected DeviceBean deviceBean;
    protected H5BridgeManager bridgeManager;
    protected String h5OpenUrl;
    protected Class<?> rightClickActivity;
    /**
     * Adapter handed to the bridge interface; it turns bridge events into calls on the abstract
     * hooks handleH5Data and onWebViewShown.
     */
    IH5ArchieveInterface archieveCallback = new IH5ArchieveInterface() {
        @Override
        public void sendData(String data, IMethodCallBack methodCallBack) {
            handleH5Data(data, methodCallBack);
        }

        @Override
        public void onWebViewShow() {
            onWebViewShown();

        }


    };

    public static void launch(Context context, DeviceBean deviceBean, String url) {
        Intent intent = new Intent(context, H5CommonBaseControlActivity.class);
        intent.putExtra("DEVICE_BEAN ", deviceBean);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, because the UI base creates webView and customTitle there,
        // and the bridge is built over both.
        initData();
        registerNetworkChange();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetworkChange();
    }


    public void initData() {
        packParam = (H5PackParamBean) getIntent().getSerializableExtra("HH5_PACK_PARAM_BEAN= ");
        if (packParam != null) {
            deviceBean = packParam.getDeviceBean();
            rightClickActivity = packParam.getTitleRightClickAct();
        }
        // The bridge objects are created whether or not packParam exists, but a page is loaded
        // only when packParam carries a device.
        bridgeInterface = new H5BridgeInterfaceArchieve();
        bridgeInterface.bindActivityAndTitle(H5CommonBaseControlActivity.this, customTitle);
        bridgeInterface.setArchieveInterface(archieveCallback);
        bridgeManager = new H5BridgeManager(H5CommonBaseControlActivity.this, webView, bridgeInterface);
        if (deviceBean != null) {
            bridgeManager.setDeviceBean(deviceBean);

            Logc.d(logTag2, "checkH5plug");
            // packParam cannot be null here, because deviceBean is only ever set from it.
            h5OpenUrl = packParam.getH5OpenUrl();
            // An empty open URL leaves the choice of page to H5UrlPathManager, which receives the
            // device and the bridge manager.
            if (TextUtils.isEmpty(h5OpenUrl)) {
                H5UrlPathManager.getInstance().checkH5Plug(mContext, deviceBean, bridgeManager);
            } else {
                if (bridgeManager != null) {
                    bridgeManager.loadUrl(h5OpenUrl);
                }
            }
        }

    }

    @Override
    protected void initTitle() {

        // Runs from the UI base's initViews once customTitle exists; the left button goes through
        // onBackClick and the right button through the subclass's onRightClick.
        customTitle.setLeftButton("", R.drawable.common_icon_arrow_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        customTitle.setRightButton(R.drawable.iv_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }


    protected abstract void onWebViewShown();


    public void onBackClick() {
        // WebView能返回则返回,否则关闭页面
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        finish();
    }


    protected abstract void handleH5Data(String data, IMethodCallBack callBack);

    public abstract void onRightClick();

    // NetWork Methods
    // 添加network 状态变更监听
    private void registerNetworkChange() {
        // Any non-null event triggers sendNetworkState; the event's payload itself is not passed
        // on to the bridge.
        RxManage.getInstance().register("MQTT_NETWORK_CHANGE", new Action1<Object>() {
            @Override
            public void call(Object object) {
                if (object != null && bridgeManager != null) {
                    bridgeManager.sendNetworkState();
                }
            }
        });
    }

    // NetWork Methods
    // 取消network 状态变更监听
    private void unregisterNetworkChange() {
        // Removes the listener by its channel name and also stops the bridge manager's BLE-state
        // listener.
        RxManage.getInstance().unregister("MQTT_NETWORK_CHANGE");
        if (bridgeManager != null) {
            bridgeManager.unregisterBleStateChange();
        }
    }
}
