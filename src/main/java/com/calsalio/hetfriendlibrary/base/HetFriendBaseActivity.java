/*
 * Serves as the shared base for this library's screens: it locks them to portrait, reloads data on
 * every resume, finds the top bar and offers null-safe helpers for it, and shows toasts. It also
 * plays custom transition animations on every start and finish. The four animation resources are
 * static, so the static open helpers change them for all later transitions of every subclass, not
 * just the screen being opened. Clicks on views registered through setClickListeners arrive at
 * onClick.
 */
package com.calsalio.hetfriendlibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.CommonTopBar;

public abstract class HetFriendBaseActivity <T extends BasePresenter, E extends BaseModel> extends BaseActivity<T,E> implements View.OnClickListener{

    // Activity默认启动动画
    private static int enterAnimRes = R.anim.push_in_right;
    /**
     * Static like enterAnimRes, so a value set by an open helper stays in effect until another
     * open helper replaces it.
     */
    private static int exitAnimRes = R.anim.push_out_left;
    private static int backEnterAnimRes = R.anim.push_in_left;
    private static int backExitAnimRes = R.anim.push_out_right;

    /**
     * Holds the time of the click being handled; lastClickTime keeps the previous one for
     * comparison in onClick.
     */
    private long clickTime;
    private long lastClickTime;

    /**
     * Called from every onResume, including the first one after onCreate, so implementations must
     * tolerate being run many times.
     */
    public abstract void loadData();

    /**
     * Public and never assigned here; subclasses create it themselves.
     */
    public CommonProgressDialog progressDialog;

    protected CommonTopBar topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests the portrait lock before the base class runs its own creation steps.
        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void initView() {
        // findViewById gives null when the layout has no view with R.id.tophead, and every top-bar
        // helper below checks for that.
        topBar = (CommonTopBar) findViewById(R.id.tophead);
        ScreenUtils.initStatusBarColorTransparent(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest launch intent
        // instead of the one that created the activity.
        setIntent(intent);
    }

    @Override
    protected void onLoginoutListener(String userId) {
        super.onLoginoutListener(userId);
        // Closes this screen through the shared ActivityManager once the base class has handled
        // the logout for this user id.
        ActivityManager.getInstance().finishActivity(this);
    }

    /**
     * A zero argument keeps the current animation, so passing (R.anim.a, 0, 0, 0) changes only the
     * enter animation, and the change lasts for every later transition.
     */
    public static void openActivityWithAnim(Context context ,Class<?> cls,int actEnterAnim,int actExitAnim,int backEnterAnim,int backExitAnim ){
        if(actEnterAnim != 0) {
            enterAnimRes = actEnterAnim;
        }
        if(actExitAnim != 0) {
            exitAnimRes = actExitAnim;
        }
        if(backEnterAnim != 0) {
            backEnterAnimRes = backEnterAnim;
        }
        if(backExitAnim != 0) {
            backExitAnimRes = backExitAnim;
        }
        // The cast requires context to be an Activity, otherwise a ClassCastException is thrown.
        AppTools.startForwardActivity((Activity) context , cls);
    }

    /**
     * Updates the static animations the same way as openActivityWithAnim, then launches for a
     * result on the given activity rather than through AppTools.
     */
    public static void openActivityForResultWithAnim(Activity activity, Class<?> cls, int requestCode, Bundle bundle,int actEnterAnim,int actExitAnim,int backEnterAnim,int backExitAnim)
    {
        if(actEnterAnim != 0) {
            enterAnimRes = actEnterAnim;
        }
        if(actExitAnim != 0) {
            exitAnimRes = actExitAnim;
        }
        if(backEnterAnim != 0) {
            backEnterAnimRes = backEnterAnim;
        }
        if(backExitAnim != 0) {
            backExitAnimRes = backExitAnim;
        }

        Intent intent = new Intent(activity, cls);

        intent.putExtras(bundle);
        // If the target is already in the task, the activities above it are cleared and it is
        // brought to the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
        // Plays the animations that were just updated, because they are read after the zero checks
        // above.
        activity.overridePendingTransition(enterAnimRes, exitAnimRes);
    }

    public static void openActivity(Context context ,Class<?> cls){
        // Changes no animation fields, and, as in openActivityWithAnim, context must be an
        // Activity.
        AppTools.startForwardActivity((Activity) context , cls);
    }

    /**
     * 设置点击事件(简化代码)
     *
     * @param views
     */
    public void setClickListeners(View... views)
    {
        // A null array, an empty array or null elements are skipped, so optional views can be
        // passed directly.
        if (views != null && views.length > 0)
        {
            for (View view : views)
            {
                if (view != null)
                {
                    view.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start from this activity plays the current forward pair, whichever start overload
        // is used.
        overridePendingTransition(enterAnimRes, exitAnimRes);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(enterAnimRes, exitAnimRes);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(enterAnimRes, exitAnimRes);
    }

    @Override
    public void finish() {
        super.finish();
        // Closing plays the back pair, which is kept separate from the forward pair so that
        // leaving can slide the other way.
        overridePendingTransition(backEnterAnimRes, backExitAnimRes);
    }

    /**
     * Records the time of each click in clickTime and then copies it into lastClickTime, and
     * starts no other action, whatever the time gap.
     */
    @Override
    public void onClick(View view) {
                clickTime = System.currentTimeMillis();
                if ((clickTime - lastClickTime) < 1000){
                    lastClickTime = clickTime;
                }else{
                    lastClickTime = clickTime;
                }
    }

    /**
     * 重置顶部导航栏信息
     */
    protected void resetTopBar() {
        if (topBar != null) {
            topBar.setUpNavigateMode();
        }
    }

    /**
     * 设置顶部导航标题
     */
    protected void setTopBarTitle(String title) {
        if (topBar != null) {
            topBar.setTitle(title);
        }
    }

    /**
     * 去掉小红点
     */
    protected void hideTopBarRedDot() {
        if (topBar != null) {
            topBar.setLeftRedDot(false);
        }
    }

    /**
     * 设置顶部导航栏文字信息
     */
    protected void setTopBarRightText(String text, View.OnClickListener listener) {
        if (topBar != null) {
            topBar.setRightText(text, listener);
        }
    }

    /**
     * 设置顶部导航栏图标信息
     */
    protected void setTopBarRightIcon(int resId, View.OnClickListener listener) {
        if (topBar != null) {
            topBar.setRightImage(resId, listener);
        }
    }

    /**
     * Routes the base class's tips callback to the same toast as showToast.
     */
    @Override
    public void tips(String message) {
        showToast(message);
    }

    /**
     * 提示
     */
    public void showToastRes(@StringRes int msgRes)
    {
        // Resolves the string resource first, then shows it through the same toast path as
        // showToast, using the base class's mContext.
        CommonToast.showToast(mContext, getString(msgRes));
    }

    /**
     * 提示
     */
    public void showToast(String msg)
    {
        CommonToast.showToast(mContext, msg);
    }
}
