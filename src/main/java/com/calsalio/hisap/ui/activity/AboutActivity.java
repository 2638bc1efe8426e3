/*
 * Shows the app's about screen and walks the user through an in-app update. On start it asks
 * HetVersionUpdateManager for the latest version; a result restyles the version button and sets
 * two flags, installReady and retryDownload. Download progress, failure and success arrive as
 * events on the "het_event_update_download" RxManage channel, update the same flags and label, and
 * may open a dialog. A tap on the version button then installs the saved APK or starts
 * HetUpdateService, depending on which flag is set.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.utils.VersionUtils;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.event.HetApkUpdateEvent;
import com.calsalio.version.lib.manager.HetVersionUpdateManager;
import com.calsalio.version.lib.ui.service.HetUpdateService;

import java.text.DecimalFormat;

import rx.functions.Action1;

public class AboutActivity extends BaseActivity {


    private Button softIntroButton;
    private Button versionButton;
    private View dotView;
    private TextView versionInfoText;
    /**
     * In every path shown, at most one of installReady and retryDownload is true, so a button tap
     * either installs or downloads, never both.
     */
    private boolean installReady = false;
    private AppVersionBean appVersionBean;
    private boolean retryDownload = false;
    private Intent updateServiceIntent;



    @Override
    protected View initView(LayoutInflater inflater) {
        mView = View.inflate(this, R.layout.activity_about, null);
        softIntroButton = (Button) mView.findViewById(R.id.btn_soft_intro);
        versionButton = (Button) mView.findViewById(R.id.btn_soft_version);
        dotView = mView.findViewById(R.id.view_dot);
        versionInfoText = (TextView) mView.findViewById(R.id.tv_version_info);
        return mView;
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.setting_about));
        versionButton.setText("V" + VersionUtils.getVersionName(this));

        // The callback stores the bean and touches the views only while the activity is not
        // finishing; an error leaves the button showing the installed version name.
        HetVersionUpdateManager.getInstance().requestVersion(this, new HetVersionUpdateManager.OnAppVersionListenr() {
            @Override
            public void onSuccess(AppVersionBean appVersion) {
                appVersionBean = appVersion;
                if (!isFinishing()) {
                    showNewVersion();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        updateServiceIntent = new Intent(mContext, HetUpdateService.class);

        // Events from the update service arrive here until onDestroy unregisters the same key, so
        // the handler does not touch views after the screen is gone.
        RxManage.getInstance().register("het_event_update_download", new Action1<Object>() {
            @Override
            public void call(Object obj) {
                onDownloadEvent(obj);
            }
        });
    }

    private void onDownloadEvent(Object object) {
        // The cast assumes every object posted on this channel is a HetApkUpdateEvent.
        HetApkUpdateEvent event = (HetApkUpdateEvent) object;
        long progress = event.progress;
        long total = event.total;
        HetApkUpdateEvent.ApkUpdateEventType type = event.type;
        // A failure clears installReady and arms retryDownload, so confirming the dialog or
        // tapping the version button starts a new download.
        if (type == HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_FAIL) {
            installReady = false;
            retryDownload = true;
            showDialog(getString(R.string.common_version_download_fail), getString(R.string.common_version_dialog_redownload)
                    , getString(R.string.common_version_dialog_restart_download), new BaseAbstractDialog.CommonDialogCallBack() {
                        @Override
                        public void onCancelClick() {
                            dismissDialog();
                        }

                        @Override
                        public void onConfirmClick(String... str) {
                            restartDownload();

                        }
                    });
        }
        if (type == HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_SUCCESS) {
            versionButton.setText(getResources().getString(R.string.common_version_prompt_click_install));
            installReady = true;
            retryDownload = false;
            showDialog(getString(R.string.common_version_download_success), getString(R.string.common_version_prompt_install_now)
                    , getString(R.string.common_version_dialog_install), new BaseAbstractDialog.CommonDialogCallBack() {
                        @Override
                        public void onCancelClick() {
                            dismissDialog();
                        }

                        @Override
                        public void onConfirmClick(String... str) {
                            // The APK path is read from shared preferences under "apkUri" and
                            // turned into a file URI.
                            String uri = SharePreferencesUtil.getString(mContext, String.valueOf("apkUri"));
                            installApk(Uri.parse("file:///" + uri));
                        }
                    });

        }
        if (type == HetApkUpdateEvent.ApkUpdateEventType.DOWNLOADING) {
            // Progress is shown as a ratio with two decimals: progress 512 of total 2048 gives
            // 0.25, formatted as "25.00%".
            DecimalFormat decimalFormat = new DecimalFormat("0.00%");
            String progressFormatStr = getResources().getString(R.string.common_version_prompt_downloading);
            versionButton.setText(String.format(progressFormatStr, decimalFormat.format((double) progress / total)));
            // Both flags are cleared while downloading, so taps on the version button do nothing
            // until the download fails or succeeds.
            installReady = false;
            retryDownload = false;

        }
    }


    /**
     * 显示新版本信息
     */
    private void showNewVersion() {

        dotView.setVisibility(View.VISIBLE);
        versionButton.setText(R.string.about_update);
        versionButton.setTextColor(Color.WHITE);
        versionButton.setBackgroundResource(R.drawable.btn_red);
        versionInfoText.setText(getString(R.string.about_have_new_version1) + appVersionBean.getExternalVersion() + getString(R.string.about_have_new_version2));
        versionButton.setClickable(true);

        // If the stored "appVersion" equals the server's main version, the button offers install;
        // otherwise it arms a download. Integer.valueOf throws NumberFormatException if the main
        // version is not numeric.
        if (SharePreferencesUtil.getInt(mContext, "appVersion") == Integer.valueOf(appVersionBean.getMainVersion())) {
            installReady = true;
            retryDownload = false;
            versionButton.setText(getString(R.string.common_version_prompt_click_install));
        } else {
            versionButton.setText(getString(R.string.common_version_prompt_click_update));
            installReady = false;
            retryDownload = true;
        }

    }

    private void installApk(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    /**
     * 开始下载App
     */
    private void restartDownload() {
        // Clearing the flag before starting the service means repeated taps start only one
        // download. The flag is set again only by a failure event or a fresh version check.
        if (this.retryDownload) {
            this.retryDownload = false;
            updateServiceIntent.putExtra("appVersion", appVersionBean);
            updateServiceIntent.putExtra("savePath", "AppVersion");
            mContext.startService(updateServiceIntent);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        softIntroButton.setOnClickListener(this);
        versionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_soft_intro:
                toActivity(SoftIntroduceActivity.class);
                break;

            case R.id.btn_soft_version:
                // Each flag is checked on its own, but the flags are kept mutually exclusive, so
                // only one branch runs per tap.
                if (installReady) {
                    String uri = SharePreferencesUtil.getString(mContext, String.valueOf("apkUri"));
                    installApk(Uri.parse("file:///" + uri));
                }
                if (retryDownload) {
                    restartDownload();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxManage.getInstance().unregister("het_event_update_download");
    }
}
