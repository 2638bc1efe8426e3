/*
 * Base activity for the login screens that do not use a presenter. onCreate runs a fixed order:
 * portrait lock, setContentView with getLayoutId, storing context, ButterKnife binding, then
 * initView and initData, so both hooks see a bound layout. Transition animations are static fields
 * of this class, separate from those of BaseHetLoginSDKActivity, and forwardActivityWithAnim
 * overwrites all four for every later transition. Loading goes through a registered custom
 * listener when present, and otherwise through a reused CommonProgressDialog.
 */
package com.calsalio.hetloginuisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.ButterKnife;

import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

/**
 * 基类
 */
public abstract class GeneralBaseActivity extends HetBaseActivity implements View.OnClickListener {


    /**
     * Set to this activity in onCreate; null before that, and used by the toast, loading and
     * top-bar helpers.
     */
    public Context context;
    private long lastClickTime;
    private long clickTime;

    private static int enterAnim = R.anim.push_in_right;

    private static int exitAnim = R.anim.push_out_left;

    private static int finishEnterAnim = R.anim.push_in_left;

    private static int finishExitAnim = R.anim.push_out_right;

    public CommonProgressDialog progressDialog;

    protected CommonTopBar topBar;

    //自定义loadingDialog
    private BaseDialog loadingDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here orientation is requested after super.onCreate.
        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutId());
        context = this;
        // Binding must follow setContentView, since it looks up views in the inflated layout.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    public void initView() {
        topBar = (CommonTopBar) findViewById(R.id.tophead);
        ScreenUtils.initStatusBarColorTransparent(this);
    }

    /**
     * 返回布局资源id
     *
     * @return
     */
    public abstract int getLayoutId();

    /**
     * Empty by default; runs last in onCreate, after initView.
     */
    public void initData() {

    }

    @Override
    protected void onLoginoutListener(String activityName) {
        super.onLoginoutListener(activityName);
        finish();
    }


    /**
     * 上一个Activity向左滑出屏幕，当前Activity从右向左进入
     *
     * @param context
     * @param activityName
     */
    public static void forwardActivityWithAnim(Context context, Class<?> activityName, int enterAnimation, int exitAnimation, int finishEnterAnimation, int finishExitAnimation) {
        // All four values are replaced, including zeros; with overridePendingTransition a zero
        // means no animation for that side.
        enterAnim = enterAnimation;
        exitAnim = exitAnimation;
        finishEnterAnim = finishEnterAnimation;
        finishExitAnim = finishExitAnimation;
        AppTools.startForwardActivity((Activity) context, activityName);
    }

    /**
     * 上一个Activity向左滑出屏幕，当前Activity从右向左进入
     *
     * @param context
     * @param activityName
     */
    public static void forwardActivity(Context context, Class<?> activityName) {
        AppTools.startForwardActivity((Activity) context, activityName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the views bound in onCreate, after super.onDestroy.
        ButterKnife.unbind(this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onClick(View view) {
        clickTime = System.currentTimeMillis();
        // Window is 500 ms; both branches record the new time, so each click inside the window
        // restarts it.
        if ((clickTime - lastClickTime) < 500) {
            lastClickTime = clickTime;
            return;
        } else {
            lastClickTime = clickTime;
        }
    }

    /**
     * 设置点击事件
     *
     * @param viewList
     */
    public void setClickListeners(View... viewList) {
        // Every entry must be non-null; a null view throws NullPointerException.
        if (viewList != null && viewList.length > 0) {
            for (View v : viewList) {
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the shared finish animations are applied.
        overridePendingTransition(finishEnterAnim, finishExitAnim);
    }

    protected void resetTopBar() {
        if (topBar != null) {
            topBar.setUpNavigateMode();
        }
    }

    protected void initTopBar() {
        if (topBar != null) {
            topBar.setBackground(ContextCompat.getColor(context, R.color.common_login_topbar_background));
            topBar.setTitleColor(ContextCompat.getColor(context, R.color.common_login_topbar_text));
            // The back arrow finishes the screen through the overridden finish.
            topBar.setLeftImage(R.drawable.login_topbar_back,new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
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

    /**
     * 添加文字按钮
     *
     * @param menu
     */
    protected void addTopBarTextButton(String menu, @Nullable View.OnClickListener onClickListener) {
        if (topBar != null) {
            topBar.setRightText(menu, onClickListener);
        }
    }

    /**
     * 添加图片按钮
     *
     * @param imgRes
     */
    protected void addTopBarIconButton(int imgRes, @Nullable View.OnClickListener onClickListener) {
        if (topBar != null) {
            topBar.setRightImage(imgRes, onClickListener);
        }
    }

    public void showToastMessage(final String msg) {
        // Posted with runOnUiThread, so it can be called from a background thread.
        runOnUiThread(new Runnable() {
            public void run() {
                CommonToast.showToast(context, msg);
            }
        });
    }

    @Override
    public void tips(String tips) {
        showToastMessage(tips);
    }

    public void showToast(@StringRes int stringId) {
        // Same as showToastResource.
        showToastResource(stringId);
    }

    public void showToastResource(@StringRes final int stringId) {
        runOnUiThread(new Runnable() {
            public void run() {
                CommonToast.showToast(context, getString(stringId));
            }
        });
    }


    /**
     * Created on the first showLoading without a listener and reused afterwards.
     */
    private CommonProgressDialog defaultProgressDialog;

    public void showLoading(String title) {
        // With a custom loading listener registered, its dialog is kept for hideLoading.
        // Otherwise defaultProgressDialog is created lazily and reused. context must be an
        // Activity on the listener path.
        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            loadingDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getLoadingListener().showLoading((Activity) context, title);
        } else {
            if (defaultProgressDialog == null) {
                defaultProgressDialog = new CommonProgressDialog(context);
            }
            defaultProgressDialog.showWithMessage(title);
        }
    }

    public void hideLoading() {

        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            // Hands over the dialog the listener returned from the last showLoading, or null if
            // none.
            CommonCusLoadingManager.getInstance().getLoadingListener().hideLoading(loadingDialog);

        } else {
            // Skipped while the activity is finishing.
            if (defaultProgressDialog != null && !isFinishing()) {
                defaultProgressDialog.dismiss();
            }
        }

    }

}
