/*
 * Settings screen that opens account safety, about, FAQ and feedback pages, shares the app through
 * third-party platforms, and logs out. start packs the share data, the feedback switch and the
 * device list into the launch bundle. onCreate copies the share data into fields, which the share
 * dialog and delegate use once a platform is picked. Logout is confirmed by a dialog, and its
 * outcome arrives through RxManage events that close the dialog and either finish the screen or
 * show a tip. Share results come back through the ICommonShareListener callbacks, which close the
 * share panel so the next share builds a new one.
 */
package com.calsalio.hetsettingsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginuisdk.ui.activity.HetAccountSafeActivity;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.bean.ShareAppBean;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedBackActivity;
import com.calsalio.log.Logc;
import com.calsalio.share.dialog.CommonShareDialog;
import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.manager.CommonShareOperate;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.share.manager.HetThirdDelegate;
import com.calsalio.share.model.CommonShareWebpage;
import com.calsalio.share.utils.CommonShareProxy;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.ItemView;
import com.calsalio.version.lib.ui.activity.HetAboutActivity;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 设置
 */

public class HetSettingActivity extends HetSettingBaseActivity implements View.OnClickListener, ICommonShareListener {
    ItemView accountSafeItem;
    ItemView aboutAppItem;
    ItemView commonProblemItem;
    ItemView suggestionFeedbackItem;
    ItemView recommendFriendsItem;
    Button logoutButton;

    private HetThirdDelegate thirdDelegate;
    private CommonShareDialog shareDialog;
    private CommonShareProxy shareProxy;
    private String shareTitle;
    private String shareDescription;
    private String shareTargetUrl;
    private String shareImgUrl;
    private String shareWebpageUrl;

    /**
     * The list is copied into an ArrayList so it can go into the bundle as a Serializable. A null
     * list becomes an empty one, so the feedback page gets a list when launched this way.
     */
    public static void start(Activity activity, ShareAppBean shareAppBean, boolean isShowFeedBack, List<DeviceBean> deviceList) {
        ArrayList<DeviceBean> deviceBeans = new ArrayList<>();
        if (deviceList != null) {
            deviceBeans.addAll(deviceList);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareAppBean", shareAppBean);
        bundle.putBoolean("isShowFeedBack", isShowFeedBack);
        bundle.putSerializable("deviceList", deviceBeans);
        AppTools.startForwardActivity(activity, HetSettingActivity.class, bundle, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_setting_activity_setting;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and reads the same extras as initView, so the activity expects
        // an extras bundle such as the one start builds.
        initShare(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.common_setting_title));
        setupTopBar();
        accountSafeItem = (ItemView) findViewById(R.id.iv_account_safe);
        aboutAppItem = (ItemView) findViewById(R.id.iv_about_app);
        commonProblemItem = (ItemView) findViewById(R.id.iv_common_problem);
        suggestionFeedbackItem = (ItemView) findViewById(R.id.iv_suggestion_feedback);
        recommendFriendsItem = (ItemView) findViewById(R.id.iv_recommend_to_friends);
        logoutButton = (Button) findViewById(R.id.btn_logout);

        accountSafeItem.setOnClickListener(this);
        aboutAppItem.setOnClickListener(this);
        commonProblemItem.setOnClickListener(this);
        suggestionFeedbackItem.setOnClickListener(this);
        recommendFriendsItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // Account safety and logout apply only to a signed-in user, so both are hidden otherwise.
        if (!LoginApi.isLoggedIn()) {
            accountSafeItem.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
        }
        // Needs an extras bundle. A missing flag reads as false and hides the feedback item.
        if (getIntent().getExtras().getBoolean("isShowFeedBack")) {
            suggestionFeedbackItem.setVisibility(View.VISIBLE);
        } else {
            suggestionFeedbackItem.setVisibility(View.GONE);
        }

        // The logout confirm dialog stays open until one of these events arrives. Success finishes
        // the screen; failure keeps the screen and shows a network tip.
        RxManage.getInstance().on("logout_success", new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissConfirmDialog();
                finish();
            }
        });
        RxManage.getInstance().on("logout_fail", new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissConfirmDialog();
                tips(getString(R.string.logout_fail_pls_check_network_status));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareProxy != null)
            shareProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thirdDelegate != null)
            thirdDelegate.releaseResource();
    }

    @Override
    public void onClick(View v) {
        // The base method only updates its click timestamps, and the id checks below run after it.
        super.onClick(v);
        if (v.getId() == R.id.iv_account_safe) {
            HetAccountSafeActivity.start(this);
        }
        if (v.getId() == R.id.iv_about_app) {
            HetAboutActivity.start(this);
        }
        if (v.getId() == R.id.iv_common_problem) {
            HetSettingBaseWebViewActivity.start(this, R.string.common_problem, HetSettingBaseWebViewActivity.URL_FAQ);

        }
        if (v.getId() == R.id.iv_suggestion_feedback) {
            // The cast relies on start having stored the list as an ArrayList.
            FeedBackActivity.start(this, (ArrayList<DeviceBean>) getIntent().getSerializableExtra("deviceList"));
        }
        if (v.getId() == R.id.iv_recommend_to_friends) {
            share();
        }
        if (v.getId() == R.id.btn_logout) {
            // Confirming only starts the logout. The dialog is dismissed later by the
            // logout_success or logout_fail handler registered in initView.
            showConfirmDialog(getString(R.string.common_setting_logout), getString(R.string.common_setting_logout_tips), getString(R.string.common_setting_sure), new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onCancelClick() {
                    dismissConfirmDialog();
                }

                @Override
                public void onConfirmClick(String... strings) {
                    LoginApi.logout(HetSettingActivity.this);
                }
            });
        }
    }

    /**
     * 初始化分享数据
     *
     * @param savedInstanceState
     */
    private void initShare(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        ShareAppBean shareAppBean = (ShareAppBean) bundle.getSerializable("shareAppBean");
        // Without a ShareAppBean the share fields stay null, and onStartShare passes those nulls
        // to the shared webpage.
        if (shareAppBean != null) {
            shareTitle = shareAppBean.getShareAppTitle();
            shareDescription = shareAppBean.getShareAppDescription();
            shareImgUrl = shareAppBean.getShareImgUrl();
            shareTargetUrl = shareAppBean.getShareTargetUrl();
            shareWebpageUrl = shareAppBean.getShareWebpageUrl();
        }
        //项目使用的第三方分享
        thirdDelegate = HetThirdDelegate.getInstance();
        // The delegate is a shared instance, so this activity installs its own share operation on
        // it and releases its resources in onDestroy.
        thirdDelegate.setShareOperate(new CommonShareOperate(this));
        shareDialog = new CommonShareDialog(this, this);

        // onActivityResult forwards every result it receives to this proxy.
        shareProxy = new CommonShareProxy(this);
    }

    /**
     * 弹出分享面板
     */
    public void share() {
        if (shareDialog == null)
            shareDialog = new CommonShareDialog(this, this);
        // Set on every show, because dismissShareDialog drops the dialog and a newly built one has
        // no delegate yet.
        shareDialog.setShareManager(thirdDelegate);
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    /**
     * 隐藏分享面板
     */
    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            // Nulling the field makes the next share() build a fresh dialog.
            shareDialog = null;
        }
    }

    @Override
    public void onStartShare(CommonSharePlatform sharePlatForm) {
        // Built for each platform pick from the fields filled in initShare. The activity is the UI
        // listener, so the outcome comes back through onShareSuccess, onShareFialure or
        // onShareCancel below.
        final CommonShareWebpage shareWebpage = new CommonShareWebpage(sharePlatForm);
        shareWebpage.setUiListener(this);
        shareWebpage.setTitle(shareTitle);
        shareWebpage.setDescription(shareDescription);
        shareWebpage.setAppName(getString(R.string.app_name));
        shareWebpage.setTargetUrl(shareTargetUrl);
        shareWebpage.setWebpageUrl(shareWebpageUrl);
        shareWebpage.setSharePlatform(sharePlatForm);
        shareWebpage.setImgUrl(shareImgUrl);
        thirdDelegate.shareWebpage(shareWebpage);
    }

    @Override
    public void onShareSuccess(CommonSharePlatform platForm, final String response) {
        // runOnUiThread puts the dialog and tip work on the main thread, whichever thread delivers
        // the result. Success, failure and cancel all close the panel and show the platform's
        // response text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logc.e("qq:", "onShareSuccess");
                dismissShareDialog();
                tips(response);
            }
        });
    }

    @Override
    public void onShareFialure(CommonSharePlatform platForm, final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissShareDialog();
                tips(response);
            }
        });
    }

    @Override
    public void onShareCancel(CommonSharePlatform platForm, final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logc.e("qq:", "onShareCancel");
                dismissShareDialog();
                tips(response);
            }
        });
    }


}
