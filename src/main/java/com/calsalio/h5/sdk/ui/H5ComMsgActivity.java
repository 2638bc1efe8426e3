/*
 * Opens a device web page screen that adds only its own launcher and the title-bar right action to
 * the base control screen; every lifecycle override just defers to the base class.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

/**
 * Shares the base control screen but opens no device delegate. onWebViewShown and handleH5Data do nothing,
 * so no device data reaches the page and sent commands get no callback.
 */
public class H5ComMsgActivity extends H5CommonBaseControlActivity {
    private final String logTag5 = HetH5SdkBaseManager.TAG + H5ComMsgActivity.class.getSimpleName();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this run from a non-Activity context; the bean is stored under
     * the same extra key the other screens use.
     */
    public static void start(Context context, H5PackParamBean bean) {
        Intent starter = new Intent(context, H5ComMsgActivity.class);
        starter.putExtra("HH5_PACK_PARAM_BEAN= ", bean);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onWebViewShown() {

    }

    @Override
    protected void handleH5Data(String dataJson, final IMethodCallBack callBack) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRightClick() {
        // A configured screen is opened directly; otherwise the default detail class is resolved
        // by name at runtime, and a missing class is only logged, leaving the user on this screen.
        if (rightClickActivity != null) {
            Intent intent = new Intent(this, rightClickActivity);
            intent.putExtra("DeviceBean", deviceBean);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(logTag5, e);
            }
        } else {
            try {
                Class<?> aClass = Class.forName("com.calsalio.device.ui.DeviceDetailActivity");
                Intent intents = new Intent(this, aClass);
                intents.putExtra("DeviceBean", deviceBean);
                startActivity(intents);
            } catch (ClassNotFoundException e) {
                Logc.e(logTag5, e);
            }
        }
    }
}
