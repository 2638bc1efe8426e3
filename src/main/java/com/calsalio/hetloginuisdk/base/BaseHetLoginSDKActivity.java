/*
 * Base activity for the presenter-based login screens: it locks portrait orientation, finds the
 * top bar, debounces clicks and shows loading dialogs and toasts. onCreate calls the abstract
 * initData after the superclass has set up. The four transition animations are static fields, so
 * values set by forwardActivityWithAnim or startActivityForResultWithAnim stay in effect for every
 * later startActivity and finish of any instance, until changed again. Loading goes through a
 * registered custom listener when one exists, and otherwise through a lazily created
 * CommonProgressDialog that onDestroy dismisses.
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

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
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
public abstract class BaseHetLoginSDKActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E> implements View.OnClickListener {

    /**
     * lastClickTime and clickTime hold System.currentTimeMillis values that onClick compares.
     */
    private long lastClickTime;
    private long clickTime;

    /**
     * Applied by the startActivity overrides when the next screen opens, alongside exitAnim.
     */
    private static int enterAnim = R.anim.push_in_right;

    private static int exitAnim = R.anim.push_out_left;

    /**
     * Applied by finish, alongside finishExitAnim.
     */
    private static int finishEnterAnim = R.anim.push_in_left;

    private static int finishExitAnim = R.anim.push_out_right;

    private CommonProgressDialog progressDialog;

    protected CommonTopBar topBar;

    //自定义loadingDialog
    private BaseDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate builds the screen.
        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        // Null when the layout has no R.id.tophead; every top-bar helper below checks for that.
        topBar = (CommonTopBar) findViewById(R.id.tophead);
        ScreenUtils.initStatusBarColorTransparent(this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest extras.
        setIntent(intent);
    }


    @Override
    protected void onLoginoutListener(String activityName) {
        super.onLoginoutListener(activityName);
        // Closes this screen whenever the base class reports a logout.
        finish();
    }


    /**
     * 上一个Activity向左滑出屏幕，当前Activity从右向左进入
     *
     * @param context
     * @param activityName
     */
    public static void forwardActivityWithAnim(Context context, Class<?> activityName, int enterAnimation, int exitAnimation, int finishEnterAnimation, int finishExitAnimation) {
        // A zero argument keeps the current animation; each non-zero one replaces the shared
        // static value for every later transition, not only this one.
        if (enterAnimation != 0) {
            enterAnim = enterAnimation;
        }
        if (exitAnimation != 0) {
            exitAnim = exitAnimation;
        }
        if (finishEnterAnimation != 0) {
            finishEnterAnim = finishEnterAnimation;
        }
        if (finishExitAnimation != 0) {
            finishExitAnim = finishExitAnimation;
        }
        // context must be an Activity, or the cast throws ClassCastException.
        AppTools.startForwardActivity((Activity) context, activityName);
    }

    public static void startActivityForResultWithAnim(Activity activity, Class<?> clz, int requestCode, Bundle bundle, int enterAnimation, int exitAnimation, int finishEnterAnimation, int finishExitAnimation) {
        if (enterAnimation != 0) {
            enterAnim = enterAnimation;
        }
        if (exitAnimation != 0) {
            exitAnim = exitAnimation;
        }
        if (finishEnterAnimation != 0) {
            finishEnterAnim = finishEnterAnimation;
        }
        if (finishExitAnimation != 0) {
            finishExitAnim = finishExitAnimation;
        }
        Intent intent = new Intent(activity, clz);
        intent.putExtras(bundle);
        // CLEAR_TOP removes any activities above an existing instance of the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
        // The pending transition is applied after the start call, using the animations that may
        // just have been updated.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }


    /**
     * 上一个Activity向左滑出屏幕，当前Activity从右向左进入
     *
     * @param context
     * @param activityName
     */
    public static void forwardActivity(Context context, Class<?> activityName) {
        // Uses whatever animations the helper applies, without touching the static fields.
        AppTools.startForwardActivity((Activity) context, activityName);
    }

    /**
     * 初始化数
     */
    public abstract void initData();

    /**
     * 设置点击事件
     *
     * @param viewList
     */
    public void setClickListeners(View... viewList) {
        // Null entries are skipped.
        if (viewList != null && viewList.length > 0) {
            for (View v : viewList) {
                if (v != null) {
                    v.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start path here applies the shared enter and exit animations immediately after
        // starting.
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
        // The transition is overridden after super.finish so the finish animations are the ones
        // applied.
        overridePendingTransition(finishEnterAnim, finishExitAnim);
    }

    @Override
    public void onClick(View view) {
        clickTime = System.currentTimeMillis();
        // Both branches store the new time, so a click within 1000 ms of the previous one also
        // restarts the window: clicks at 0, 800 and 1600 ms all fall within 1000 ms of the one
        // before.
        if ((clickTime - lastClickTime) < 1000L) {
            lastClickTime = clickTime;
            return;
        } else {
            lastClickTime = clickTime;
        }
    }

    protected void resetTopBar() {
        if (topBar != null) {
            topBar.setUpNavigateMode();
        }
    }

    protected void initTopBar() {
        if (topBar != null) {
            topBar.setBackground(ContextCompat.getColor(mContext, R.color.common_login_topbar_background));
            topBar.setTitleColor(ContextCompat.getColor(mContext, R.color.common_login_topbar_text));
            // The back arrow calls finish, so the finish animations run.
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


    public void showLoading(String title) {
        // With a custom loading listener registered, its dialog is kept for hideLoading.
        // Otherwise one CommonProgressDialog is created lazily and reused. mContext must be an
        // Activity on the listener path.
        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            loadingDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getLoadingListener().showLoading((Activity) mContext, title);
        } else {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(mContext);
            }
            progressDialog.showWithMessage(title);
        }
    }

    public void hideLoading() {

        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            // The listener receives whatever dialog showLoading last stored, which is null if none
            // was shown through it.
            CommonCusLoadingManager.getInstance().getLoadingListener().hideLoading(loadingDialog);

        } else {
            // Dismiss is skipped while the activity is finishing.
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and dropped before the window is torn down in super.onDestroy.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    public void showToast(@StringRes final int resId) {
        // Posted with runOnUiThread, so these toast methods may be called from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                CommonToast.showToast(mContext, getString(resId));
            }
        });
    }

    public void showToastMessage(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                CommonToast.showToast(mContext, msg);
            }
        });
    }

    @Override
    public void tips(String tips) {
        showToastMessage(tips);
    }


}
