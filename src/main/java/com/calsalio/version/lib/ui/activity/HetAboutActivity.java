/*
 * About screen: on every resume it shows a loading indicator and asks HetVersionUpdateManager for
 * the server version. A newer version makes the update row clickable with a red dot and keeps the
 * bean. Any error, including "no newer version", shows the beta-version text and disables the row.
 * Tapping the enabled row opens HetVersionUpdateActivity with the bean in a Bundle under
 * "AppVersionBean". The introduce row opens HetSoftIntroduceActivity.
 */
package com.calsalio.version.lib.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.ItemView;
import com.calsalio.version.lib.R;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.manager.HetVersionUpdateManager;

/**
 * 关于app界面
 */
public class HetAboutActivity extends HetVersionBaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, HetAboutActivity.class);
        context.startActivity(intent);
    }

    private ItemView updateItem;
    private ItemView introduceItem;
    private AppVersionBean appVersion;
    /**
     * Set only by a success, which also stores the bean, so the update screen opens only once a
     * bean is held.
     */
    private boolean isShowedNewVersion = false;

    @Override
    public int getLayoutId() {
        return R.layout.het_version_activity_about;
    }

    @Override
    public void initViews() {
        CommonTopBar topbar = (CommonTopBar) this.findViewById(R.id.common_top_bar);
        topbar.setTitle(context.getString(R.string.common_version_about) + context.getString(R.string.app_name));
        topbar.setUpNavigateMode();
        ScreenUtils.initStatusBarColorTransparent(this);
        updateItem = (ItemView) findViewById(R.id.iv_update_version);
        introduceItem = (ItemView) findViewById(R.id.iv_introduce);
        updateItem.setOnClickListener(this);
        introduceItem.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the update screen queries the server again.
        showLoading4("");
        HetVersionUpdateManager.getInstance().requestVersion(this, new HetVersionUpdateManager.OnAppVersionListenr() {
            @Override
            public void onSuccess(AppVersionBean result) {
                hideLoading4();
                appVersion = result;
                isShowedNewVersion = true;
                updateItem.setItem_showRightImage(true);
                updateItem.setItem_showRightText(false);
                updateItem.setClickable(true);
                //显示小红点
                showUpdateBadge();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideLoading4();
                // An error also clears a flag left by an earlier success, so a stale bean is no
                // longer offered.
                isShowedNewVersion = false;
                updateItem.setItem_showRightText(true);
                updateItem.setRightText(getString(R.string.common_version_about_beta_version));
                updateItem.setItem_showRightImage(false);
                updateItem.setClickable(false);
            }
        });
    }

    /**
     * 显示新版本小红点
     */
    private void showUpdateBadge() {
        ImageView updateImage = (ImageView) updateItem.findViewById(R.id.item_view_right_image);
        ViewGroup.LayoutParams params = updateImage.getLayoutParams();
        // The cast requires the right image's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
        // Sizes are in pixels, giving a 35 by 35 pixel dot.
        layoutParams.width = 35;
        layoutParams.height = 35;
        updateImage.setLayoutParams(layoutParams);
        updateItem.setRightDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_red, null));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_introduce) {
            jumpToTarget(HetSoftIntroduceActivity.class);
        } else if (v.getId() == R.id.iv_update_version) {
            if (isShowedNewVersion) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("AppVersionBean", appVersion);
                jumpToTarget(HetVersionUpdateActivity.class, bundle);
            }
        }
    }
}
