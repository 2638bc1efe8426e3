/*
 * Base activity for device screens that sets up an optional top bar and shows or hides a loading
 * indicator. initView looks up the top bar, makes its left control close the activity and makes
 * the status bar transparent. The title and right-side helpers do nothing when the layout has no
 * top bar. Loading uses a custom listener from CommonCusLoadingManager when one is registered;
 * otherwise it uses a lazily created CommonProgressDialog that is reused. Show and hide each check
 * for the listener when they are called, so it should not change between a show and the matching
 * hide.
 */
package com.calsalio.device.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.device.ui.R;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

public abstract class BaseDeviceActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E> {

    protected CommonTopBar tophead;
    private CommonProgressDialog mCommonProgressDialog;
    private BaseDialog mCustomDialog;

    @Override
    public void initView() {
        // Null when the layout has no view with this id; every top-bar helper below checks for
        // that.
        tophead = (CommonTopBar) findViewById(R.id.tophead);

        if(tophead!=null){
            tophead.setLeftClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
        }

        ScreenUtils.initStatusBarColorTransparent(this);
    }



    protected void setTopTitle(String title) {
        if (tophead != null)
            tophead.setTitle(title);
    }
    /**
     * Only calls setLeftRedDot(false) on the top bar; nothing else about the left side changes.
     */
    protected void setLeftInVisible(){
        if(tophead!=null) tophead.setLeftRedDot(false);
    }

    protected void setRightText(String title, View.OnClickListener onClickListener) {
        if (tophead != null)
            tophead.setRightText(title, onClickListener);
    }

    protected void setRightIcon(int resId, View.OnClickListener onClickListener) {
        if (tophead != null)
            tophead.setRightImage(resId, onClickListener);
    }

    /**
     * 隐藏软键盘
     */
    public void hideInputMethod() {
        // Uses the focused view's window token; when no view has focus, nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the default progress dialog is dismissed here. A dialog returned by the custom
        // loading listener is not.
        if (mCommonProgressDialog != null) {
            mCommonProgressDialog.dismiss();
        }
        super.onDestroy();

    }



    /**
     * 显示加载中
     *
     * @param title
     */
    public void showLoadingDialog(String title) {

        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            // The cast requires mContext to be an Activity. The returned dialog is stored so
            // hideLoadingDialog can hand it back to hideLoading.
            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getLoadingListener().showLoading((Activity) mContext, title);
        } else {
            // Created on first use and reused by later calls.
            if (mCommonProgressDialog == null) {
                mCommonProgressDialog = new CommonProgressDialog(mContext);
            }
            mCommonProgressDialog.showWithMessage(title);
        }
    }


    /**
     * 隐藏加载中
     */
    public void hideLoadingDialog() {

        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            CommonCusLoadingManager.getInstance().getLoadingListener().hideLoading(mCustomDialog);
        } else {
            // Skipped while the activity is finishing; onDestroy dismisses it in that case.
            if (mCommonProgressDialog != null && !isFinishing()) {
                mCommonProgressDialog.dismiss();
            }
        }

    }





}
