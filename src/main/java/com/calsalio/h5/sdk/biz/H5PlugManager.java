package com.calsalio.h5.sdk.biz;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.callback.IH5PlugCallBack;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

/**
 * 打包插件管理者
 */
public class H5PlugManager {
    /**
     * Same tag scheme as H5BasePlugManager: the SDK TAG with this class's name appended.
     */
    public static final String logTag = HetH5SdkBaseManager.TAG + H5PlugManager.class.getSimpleName();
    private static H5PlugManager instance = null;
    // 加载进度条dialog
    private CommonProgressDialog progressDialog;
    // 发现新版本dialog
    private CommonDialog newVersionDialog;

    private BaseDialog loadingDialog;
    /**
     * Only stored and returned here; nothing in this class sets or checks it.
     */
    private boolean busy = false;

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    //单例
    private H5PlugManager() {

    }

    public static H5PlugManager getInstance() {
        if (instance == null) {
            synchronized (H5PlugManager.class) {
                if (instance == null) {
                    instance = new H5PlugManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads a device's H5 page through H5BasePlugManager.startPlug and turns its callbacks into
     * loading UI and RxManage events. Each event name has the device's productId appended, so
     * subscribers listen per product, e.g. HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS123 for product
     * 123.
     */
    public void loadDevicePage(final Context context, final DeviceBean mDevice) {

        final String productId = String.valueOf(mDevice.getProductId());

        // An empty product id posts the failure event with a resource message and starts no
        // download.
        if (TextUtils.isEmpty(productId)) {
            RxManage.getInstance().post("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + productId, context.getString(R.string.common_h5_product_null));
            return;
        }

        // The callback passed here replaces any earlier one in H5BasePlugManager and is also the
        // one startNewPlug later reports to.
        H5BasePlugManager.getInstance().startPlug(context, mDevice, new IH5PlugCallBack() {

            @Override
            public void onStart() {
                Logc.d(logTag + "  onStart");
                String loadingMsg = context.getString(R.string.common_h5_loading_device_page);

                // A custom loading listener takes priority. context must then be an Activity,
                // since it is cast to one.
                if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
                    loadingDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getLoadingListener().showLoading((Activity) context, loadingMsg);
                } else if (progressDialog == null) {
                    progressDialog = new CommonProgressDialog(context);
                    progressDialog.setCancelable(true);
                    progressDialog.showWithMessage(loadingMsg);
                }
            }

            @Override
            public void onProgess(int progess) {
                Logc.d(logTag, progess + "");
            }

            @Override
            public void onH5PlugPath(String h5PageLocalPath) {
                dismissLoading();
                // An empty path dismisses the loading UI but posts no event.
                if (!TextUtils.isEmpty(h5PageLocalPath)) {
                    // The local path is turned into an H5DevicePageMessBean, which is what success
                    // subscribers receive.
                    H5DevicePageMessBean pageMessBean = H5FileUtils.getPageMessBean(h5PageLocalPath);
                    RxManage.getInstance().post("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS" + productId, pageMessBean);
                }
            }

            @Override
            public void hasNewH5Plug(H5DevicePlugBean h5DevicePlugBean) {
                Logc.d(logTag + " hasNewH5Plug", "hasNewH5Plug");
                // The update prompt is shown on each new-version status, without dismissing the
                // loading UI first.
                showNewVersionDialog(context, h5DevicePlugBean);
            }

            @Override
            public void onH5PlugGetFailed(int errId, String errMsg) {
                Logc.e(logTag + " onH5PlugGetFailed", errId + errMsg);
                // The payload is errId and errMsg joined as one string, e.g. 404 and "not found"
                // give "404not found".
                RxManage.getInstance().post("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + productId, errId + errMsg);
                dismissLoading();

            }

            @Override
            public void onFinish() {
                dismissLoading();
            }

        });
    }

    /**
     * 销毁Dialog
     */
    public void dismissLoading() {

        // Chooses its branch the same way onStart did: it hides loadingDialog when a custom
        // listener is set, and otherwise closes the progress dialog.
        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            CommonCusLoadingManager.getInstance().getLoadingListener().hideLoading(loadingDialog);
        } else if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Clearing the field lets the next onStart create and show a new progress dialog.
            progressDialog = null;
        }

    }

    /**
     * 提示有新版本dialog
     * @param context
     * @param h5DevicePlugBean
     */
    private void showNewVersionDialog(final Context context, final H5DevicePlugBean h5DevicePlugBean) {

        // A new dialog is built on each call and overwrites the field.
        newVersionDialog = new CommonDialog(context);
        newVersionDialog.setTitle(context.getString(R.string.common_h5_has_new_version_title));
        String message = context.getString(R.string.common_h5_has_new_version_message);

        // A non-empty release note is added on a new line below the standard message.
        if (!TextUtils.isEmpty(h5DevicePlugBean.getReleaseNote())) {
            message += "\n" + h5DevicePlugBean.getReleaseNote();
        }

        newVersionDialog.setMessage(message);
        newVersionDialog.setHint(context.getString(R.string.common_h5_has_new_version_update));
        newVersionDialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                if (newVersionDialog != null) {
                    newVersionDialog.dismiss();
                    newVersionDialog = null;
                }

            }

            @Override
            public void onConfirmClick(String... values) {
                // Starts the update download. Its progress and path reach the callback from
                // loadDevicePage, so a successful update is posted as the same success event.
                H5BasePlugManager.getInstance().startNewPlug(context, h5DevicePlugBean);

                if (newVersionDialog != null) {
                    newVersionDialog.dismiss();
                    newVersionDialog = null;
                }
            }
        });
        newVersionDialog.show();
    }





}
