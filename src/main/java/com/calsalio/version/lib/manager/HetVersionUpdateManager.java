/*
 * Singleton that asks the server for the newest app version and, when it is newer than the
 * installed version code, shows a dialog offering either to install an APK already downloaded or
 * to download one. requestVersion stores the fetched bean in the shared appVersion field, which
 * checkUpdate's dialogs and startUpdateService later read, so a successful requestVersion must
 * come first. Downloads go through HetUpdateService, and a one-shot "version_dialog" bus
 * subscription then shows the service's install prompt. Status "2" marks a forced update:
 * cancelling or installing then ends the app. A single dialog field is shared and replaced on
 * every show.
 */
package com.calsalio.version.lib.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.HetPromptDialogEvent;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.version.lib.R;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.ui.AppVersionModel;
import com.calsalio.version.lib.ui.service.HetUpdateService;
import com.calsalio.version.lib.utils.CommonApkUpdateUtil;

import rx.functions.Action1;

/**
 * app版本更新管理类
 */

public class HetVersionUpdateManager {
    /**
     * Last data received with code 0, stored even when it is null; the dialog runnables and
     * startUpdateService read it.
     */
    private AppVersionBean appVersion;
    /**
     * Most recent dialog from showUpdateDialog; button callbacks dismiss it or hand it to the
     * service's listeners.
     */
    private CommonDialog dialog;

    private static HetVersionUpdateManager instance = null;

    public static HetVersionUpdateManager getInstance() {
        // Created lazily on first call; the inner check stops two threads that both passed the
        // outer check from each creating an instance.
        if (instance == null) {
            synchronized (HetVersionUpdateManager.class) {
                if (instance == null) {
                    instance = new HetVersionUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查app版本
     * @param activity
     */
    public void checkUpdate(final Activity activity) {
        // Preference reads use the application context; the activity is used for UI work and
        // strings.
        final Context context = activity.getApplicationContext();
        requestVersion(context, new OnAppVersionListenr() {
            @Override
            public void onSuccess(final AppVersionBean bean) {
                // A missing main version counts as 0.
                int mainVersion = Integer.valueOf(bean.getMainVersion()==null?"0":bean.getMainVersion());
                final String externalVersion = bean.getExternalVersion();
                final String msg = bean.getReleaseNote();//更新说明
                // The stored "appVersion" preference is compared with the server's main version; a
                // match such as 25 and 25 leads to an install prompt from the saved "apkUri",
                // anything else to a download prompt.
                if (SharePreferencesUtil.getInt(context, "appVersion") == mainVersion) {//最新版本已下载
                    if (activity != null) {
                        // CommonDialog is a view, so it is built and shown through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Status "2" passes View.GONE to setTitleRes and makes both
                                // buttons end the app through forceExitIfNeeded.
                                boolean isForce = "2".equals(appVersion.getStatus());
                                showUpdateDialog(activity,
                                        activity.getString(R.string.common_version_last_version) + externalVersion,
                                        activity.getString(R.string.common_version_prompt_install_now),
                                        activity.getString(R.string.common_version_dialog_install),
                                        isForce,
                                        new BaseAbstractDialog.CommonDialogCallBack() {
                                            @Override
                                            public void onCancelClick() {
                                                // For a forced update the process is killed here, so
                                                // the dismiss below only runs for optional updates.
                                                forceExitIfNeeded(bean);
                                                if(dialog!=null){
                                                    dialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onConfirmClick(String... pswd) {
                                                String uriVersion = SharePreferencesUtil.getString(activity, "apkUri");
                                                // Installs from the URI saved under "apkUri"; a
                                                // forced update then exits right after handing off
                                                // the install.
                                                CommonApkUpdateUtil.installApk(activity, uriVersion);
                                                forceExitIfNeeded(bean);
                                            }
                                        });
                            }
                        });
                    }
                } else {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isForce = "2".equals(appVersion.getStatus());
                               showUpdateDialog(activity,
                                        activity.getString(R.string.common_version_last_version) + externalVersion, //标题
                                        msg,
                                        activity.getString(R.string.common_version_download),
                                        isForce,
                                        new BaseAbstractDialog.CommonDialogCallBack() {
                                            @Override
                                            public void onCancelClick() {
                                                forceExitIfNeeded(bean);
                                                if(dialog!=null){
                                                    dialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onConfirmClick(String... pswd) {
                                                // Confirm leaves the dialog in place and hands the
                                                // download to startUpdateService.
                                                startUpdateService(activity);
                                            }
                                        });
                            }
                        });
                    }
                }
            }

            // Errors, including "no newer version", are ignored so the check stays silent.
            @Override
            public void onError(int errorCode, String errorMsg) {
                //do nothing
            }
        });
    }

    /**
     * 服务器请求版本信息
     * @param context
     * @param listener
     */
    public void requestVersion(final Context context, final OnAppVersionListenr listener) {

        // Installed version code, compared with the server's main version below.
        final int versionCode = SystemInfoUtils.getAppVersionCode(context);
        AppVersionModel appVersionModel = new AppVersionModel();
        appVersionModel.requestAppVersion(context.getPackageName())
                .subscribe(new Action1<ApiResult<AppVersionBean>>() {
                    @Override
                    public void call(ApiResult<AppVersionBean> appVersionBean) {
                        // A non-zero code is passed on as an error with the server's own message.
                        if (appVersionBean.getCode() != 0) {
                            Logc.e(appVersionBean.getMsg());
                            listener.onError(appVersionBean.getCode(),appVersionBean.getMsg());
                        } else {
                            appVersion = appVersionBean.getData();
                            if (appVersion != null) {
                                int mainVersion = Integer.valueOf(appVersion.getMainVersion() == null ? "0" : appVersion.getMainVersion());
                                // Only a strictly higher main version counts: server 12 against
                                // installed 12 reports no new version.
                                if (mainVersion > versionCode) {
                                    listener.onSuccess(appVersion);
                                } else {
                                    // -1234 is used for "no newer version", for empty data and for
                                    // request failures, so callers cannot tell these apart by
                                    // code.
                                    listener.onError(-1234, context.getString(R.string.common_version_no_last_version));
                                }
                            }else{
                                listener.onError(-1234, context.getString(R.string.common_version_no_last_version));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        listener.onError(-1234,e.getMessage());
                        Logc.e(e.getMessage());
                    }
                });
    }

    /**
     * app版本更新回调
     */
    public interface OnAppVersionListenr {
        void onSuccess(AppVersionBean result);

        void onError(int errorCode, String errorMsg);
    }


    /**
     * Does nothing unless status is "2"; then it asks ActivityManager to finish all activities,
     * kills its own process and calls System.exit.
     */
    private void forceExitIfNeeded(AppVersionBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.getStatus()) ) {
            if ("2".equals(bean.getStatus())) {//强制退出
                //强制退出
                ActivityManager.getInstance().finishAllActivity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    }


    private void startUpdateService(final Activity activity) {
        final boolean isUpdating = SharePreferencesUtil.getBoolean(activity, "updating");
        Intent intent = new Intent(activity, HetUpdateService.class);
        // Sends the bean stored by requestVersion as a Serializable extra.
        intent.putExtra("appVersion", appVersion);
        // The service gets "clife/version" as save path, unlike the "AppVersion" used by
        // HetVersionUpdateActivity.
        intent.putExtra("savePath", "clife/version");
        activity.startService(intent);
        //下载完成后，服务询问是否立即安装
        RxManage.getInstance().register("version_dialog", new Action1<Object>() {
            @Override
            public void call(Object data) {
                // Unregistering first makes the subscription one-shot, so only the first prompt
                // from the service is shown.
                RxManage.getInstance().unregister("version_dialog");
                // No dialog is shown for a finishing or destroyed activity; isDestroyed only
                // exists from API 17.
                if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                    return;
                }
                // The event supplies title, text, button label, both listeners and cancelability,
                // and is shown as a non-forced dialog.
                final HetPromptDialogEvent event = (HetPromptDialogEvent) data;
                showUpdateDialog(activity, event.getTitle(), event.getMsg(), event.getPositiveInfo(), false,
                        new BaseAbstractDialog.CommonDialogCallBack() {
                            @Override
                            public void onCancelClick() {
                                // Button presses go to the event's own DialogInterface listeners
                                // with the current dialog and the matching BUTTON_ constant.
                                event.getOnCancelListener().onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }

                            @Override
                            public void onConfirmClick(String... pswd) {
                                event.getOnPositiveListener().onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
                // Runs after showUpdateDialog made the dialog non-cancelable, so the event's flag
                // wins.
                dialog.setCancelable(event.isCancelable());
            }
        });
    }

    /**
     * 显示更新dialog
     * @param activity
     * @param title
     * @param msg
     * @param hint
     * @param isForce true 强制更新，false 普通更新
     */
    private void showUpdateDialog(Activity activity,String title,String msg,String hint,boolean isForce,BaseAbstractDialog.CommonDialogCallBack callBack){
        if(dialog!=null){
            dialog=null;
        }
        // Each call builds a fresh CommonDialog for the given activity and stores it in the shared
        // field that the callbacks use.
        dialog = new CommonDialog(activity);
        // Back press and outside touches cannot close it, so only the buttons do, unless
        // startUpdateService later turns cancelable back on.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        dialog.setHint(hint);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCallBack(callBack);
        if (isForce) {
            dialog.setTitleRes(View.GONE);
        } else {
            dialog.setTitleRes(View.VISIBLE);
        }
        dialog.show();
    }
}
