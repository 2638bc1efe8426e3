/*
 * Base screen for the bind flow. It reports resume and pause to LogAgent, closes the screen from
 * the top bar's left button, and on logout reports the code to HetBindUiSdkManager as a bind
 * failure before closing. Subclasses set productBean, from which the bind-type and module checks
 * are derived. It also provides help and app-settings dialogs and a loading indicator: a globally
 * registered custom loader is used when one exists, otherwise a single reused
 * CommonProgressDialog.
 */
package com.calsalio.bind.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.Log.LogAgent;
import com.calsalio.bind.ui.R;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

/**
 * 设备绑定基类Activity
 */

public abstract class BaseBindActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E> {


    public static final String scanQrCodeEvent = "AddDevice_ScanQRCode";
    public static final String btScanEvent = "AddDevice_BTScan";
    public static final String manualEvent = "AddDevice_Manual";
    public static final String hotDeviceEvent = "AddDevice_HotDevice";
    public static final String helpEvent = "AddDevice_Help";
    public static final String manualDeviceTypeEvent = "AddDevice_Manual_DeviceType";
    public static final String manualDeviceTypeDeviceEvent = "AddDevice_Manual_DeviceType_Device";
    public static final String changeWifiEvent = "AddDevice_ChangeWifi";
    public static final String inputWifiNextEvent = "AddDevice_InputWifiNext";
    public static final String bindAddDeviceEvent = "Bind_AddDevice";
    public static final String scanConfigEvent = "ScanConfig";


    public static final String deviceProductBeanKey = "DeviceProductBean";
    /**
     * Left for subclasses to assign; while it is null, isBindTypeTwo and the three module checks
     * all return false.
     */
    protected DeviceProductBean productBean = null;

    @Override
    protected void onResume() {
        super.onResume();
        LogAgent.recordResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogAgent.recordPause(this);
    }

    protected CommonTopBar topBar;

    @Override
    public void initView() {
        // Layouts without a tophead view leave topBar null, and each top-bar helper below then
        // does nothing.
        topBar = (CommonTopBar) findViewById(R.id.tophead);
        if (topBar != null) {
            topBar.setLeftClick(v -> onTopBarLeftClick(v));
        }

        ScreenUtils.initStatusBarColorTransparent(this);
    }

    private void onTopBarLeftClick(View v) {
        closeActivity();
    }

    @Override
    protected void onLoginoutListener(String code) {
        super.onLoginoutListener(code);
        // The logout code becomes the message of the exception given to the bind-failure callback,
        // and only then does the screen close.
        HetBindUiSdkManager.getInstance().onBindFailed(new Exception(code));
        closeActivity();
    }

    protected boolean isBindTypeTwo() {
        return productBean != null && productBean.getBindType() == 2;
    }

    /**
     * The three module checks differ only in which manager query they run on the product's module
     * id.
     */
    protected boolean isBleModule() {
        if (productBean != null) {
            return BleModuleManager.isSpecialModule(productBean.getModuleId());
        }
        return false;
    }

    protected boolean isApModule() {
        if (productBean != null) {
            return ApModuleManager.isSupported(productBean.getModuleId());
        }
        return false;
    }

    protected boolean isApConfigModule() {
        if (productBean != null) {
            return ApModuleManager.isEnabledInModuleManager(productBean.getModuleId());
        }
        return false;
    }

    protected void setTopBarTitle(String title) {
        if (topBar != null) {
            topBar.setTitle(title);
        }
    }

    protected void hideTopBarRedDot() {
        if (topBar != null) {
            topBar.setLeftRedDot(false);
        }
    }

    protected void setTopBarRightButton(String content, View.OnClickListener listener) {
        if (topBar != null) {
            topBar.setRightText(content, listener);
        }
    }

    protected void setTopBarButton(int resId, View.OnClickListener listener) {
        if (topBar != null) {
            topBar.setRightImage(resId, listener);
        }
    }

    public void showTips(String s) {
        tips(s);
    }

    public void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Quit only dismisses the dialog, Settings opens this app's details page, and
        // setCancelable(false) means only these buttons close it.
        builder.setTitle(com.calsalio.basic.R.string.common_basic_help);
        builder.setMessage(com.calsalio.basic.R.string.common_basic_string_help_text);
        builder.setNegativeButton(com.calsalio.basic.R.string.common_basic_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton(com.calsalio.basic.R.string.common_basic_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Same title, text and quit button as showHelpDialog, but the caller supplies what the
     * settings button does.
     */
    public void showSettingsDialog(DialogInterface.OnClickListener btnListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.calsalio.basic.R.string.common_basic_help);
        builder.setMessage(com.calsalio.basic.R.string.common_basic_string_help_text);
        builder.setNegativeButton(com.calsalio.basic.R.string.common_basic_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(com.calsalio.basic.R.string.common_basic_settings, btnListener);
        builder.setCancelable(false);
        builder.show();
    }

    public void openAppSettings() {
        // 跳转到应用设置界面
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the details screen at this app's own package.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Created on the first showLoading2 call made without a custom loader, reused after that, and
     * released in onDestroy.
     */
    private CommonProgressDialog progressDialog;

    /**
     * Holds whatever the custom loader returned, so hideLoading2 can pass the same object back to
     * it.
     */
    private BaseDialog loadingDialog;

    public void showLoading2(String text) {

        // When CommonCusLoadingManager.getInstance().getLoadingListener() is non-null, its result is kept in loadingDialog
        // for hideLoading2. Otherwise one CommonProgressDialog is created lazily and reused.
        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            // The loader's result is cast to BaseDialog and mContext to Activity; a different type
            // fails here with ClassCastException.
            loadingDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getLoadingListener().showLoading((Activity) mContext, text);
        } else {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(mContext);
            }
            progressDialog.showWithMessage(text);
        }
    }

    public void hideLoading2() {
        // The listener is looked up again here, so show and hide take the same path only if the
        // registration has not changed in between.
        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            CommonCusLoadingManager.getInstance().getLoadingListener().hideLoading(loadingDialog);
        } else {
            if (progressDialog != null) {
                // Skipped while the activity is finishing; onDestroy dismisses the dialog in that
                // case.
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the built-in progress dialog is dismissed here; a dialog from the custom loader is
        // left to hideLoading2.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
