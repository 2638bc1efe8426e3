/*
 * Update screen: it shows the version passed in the "AppVersionBean" extra and a single button
 * whose action depends on two flags. It installs when the APK is already downloaded and starts
 * HetUpdateService when a download is allowed. Download events arrive as HetApkUpdateEvent objects
 * on the UPDATE_DOWNLOAD_EVENT bus key: progress updates the button text, success switches it to
 * install, and failure offers a retry dialog. showVersion, the bus handler and startDownload set
 * the flags.
 */
package com.calsalio.version.lib.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.version.lib.R;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.event.HetApkUpdateEvent;
import com.calsalio.version.lib.event.HetVersionEvent;
import com.calsalio.version.lib.ui.service.HetUpdateService;
import com.calsalio.version.lib.utils.CommonApkUpdateUtil;

import rx.functions.Action1;

/**
 * app版本更新界面
 */

public class HetVersionUpdateActivity extends HetVersionBaseActivity implements View.OnClickListener {
    private AppVersionBean appVersion;//app版本信息
    private TextView titleText;//标题
    private TextView infoText;//版本内容
    private Button updateButton;
    private Intent serviceIntent;//下载服务service intent
    /**
     * When true, a click installs the APK saved under "apkUri".
     */
    private boolean isDownloadingOK = false;//是否下载完成
    /**
     * Cleared while a download runs, so repeated clicks do not start the service again.
     */
    private boolean canDownload = false;

    @Override
    public int getLayoutId() {
        return R.layout.het_version_activity_version_update;
    }

    @Override
    public void initViews() {
        CommonTopBar topBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        topBar.setTitle(R.string.common_version_item_version_update);
        topBar.setUpNavigateMode();
        ScreenUtils.initStatusBarColorTransparent(this);
        titleText = (TextView) this.findViewById(R.id.tv_app_title);
        infoText = (TextView) this.findViewById(R.id.tv_app_info_1);
        updateButton = (Button) this.findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
        serviceIntent = new Intent(context, HetUpdateService.class);
        // The screen must be started with extras, as HetAboutActivity does.
        appVersion = (AppVersionBean) getIntent().getExtras().getSerializable("AppVersionBean");
        if (appVersion != null) {
            showVersion(appVersion);
        }

        // Registered in initViews; the base onDestroy clears RxManage.
        rxManage.register(HetVersionEvent.UPDATE_DOWNLOAD_EVENT, new Action1<Object>() {
            @Override
            public void call(Object data) {
                final HetApkUpdateEvent updateEvent = (HetApkUpdateEvent)data;
                long current = updateEvent.progress;
                long max = updateEvent.total;
                HetApkUpdateEvent.ApkUpdateEventType type=updateEvent.type;
                if(HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_FAIL==type){//重新下载
                    isDownloadingOK=false;
                    // Failure turns downloading back on, so the retry dialog's confirm passes
                    // startDownload's check.
                    canDownload=true;
                    showDialog(getString(R.string.common_version_download_fail),
                               getString(R.string.common_version_dialog_redownload),
                               getString(R.string.common_version_dialog_restart_download),
                            new BaseAbstractDialog.CommonDialogCallBack() {
                                @Override
                                public void onCancelClick() {
                                    dismissDialog();
                                }

                                @Override
                                public void onConfirmClick(String... pswd) {
                                    startDownload();
                                }
                            });
                }

                if(HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_SUCCESS==type){
                    updateButton.setText(getResources().getString(R.string.common_version_prompt_click_install));
                    isDownloadingOK=true;
                    canDownload=false;
                }
                if(HetApkUpdateEvent.ApkUpdateEventType.DOWNLOADING==type){
                    // Integer percentage: 3,500,000 of 10,000,000 bytes gives 35%. The event must
                    // carry a positive total.
                    updateButton.setText(getResources().getString(R.string.common_version_download_progress)
                            +":"+(int)(current * 100 / max)+"%");
                    isDownloadingOK=false;
                    canDownload=false;
                }
            }
        });
    }

    private void showVersion(Object data) {
        final AppVersionBean updateResult = (AppVersionBean) data;
        titleText.setText(updateResult.getAppName() + " " + updateResult.getExternalVersion());
        infoText.setText(updateResult.getReleaseNote());
        // A preference match means the APK is already downloaded; for example, stored 25 and
        // server "25" show the install text.
        if (SharePreferencesUtil.getInt(context, "appVersion") == Integer.valueOf(updateResult.getMainVersion())) {//最新版本已下载
            isDownloadingOK = true;
            canDownload = false;
            updateButton.setText(getString(R.string.common_version_prompt_click_install));
        } else {
            updateButton.setText(getString(R.string.common_version_prompt_click_update));
            isDownloadingOK = false;
            canDownload = true;
        }
        // An "updating" flag in preferences blocks a new download and leaves the install state set
        // above.
        final boolean isUpdating = SharePreferencesUtil.getBoolean(context, "updating");
        if (isUpdating) {
            canDownload = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_update) {
            // The code here never sets both flags true, so one click performs at most one action.
            if (isDownloadingOK) {
                String uriVersion = SharePreferencesUtil.getString(context, "apkUri");
                CommonApkUpdateUtil.installApk(HetVersionUpdateActivity.this, uriVersion);
            }
            if (canDownload) {
                startDownload();
            }
        }
    }

    private void startDownload() {
        // Clearing the flag before startService stops a second click or retry from starting
        // another download until a failure event sets it again.
        if (canDownload) {
            canDownload = false;
            serviceIntent.putExtra("appVersion", appVersion);
            // Save path "AppVersion" differs from the "clife/version" used by
            // HetVersionUpdateManager.
            serviceIntent.putExtra("savePath", "AppVersion");
            context.startService(serviceIntent);
        }
    }


}
