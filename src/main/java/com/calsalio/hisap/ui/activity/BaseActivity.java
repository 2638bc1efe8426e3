/*
 * Base screen that wraps each subclass's view in a shared layout with a common title bar, links an
 * optional presenter and model, and offers loading, confirm and control dialogs. onCreate runs in
 * a fixed order: inflate the base layout, take the subclass view from initView and add it into
 * base_content_view, set the content view, create and link presenter and model, find the title
 * bar, then call initData and initEvent. Subclasses can therefore use mTitleView and findViewById
 * inside initData. Lifecycle callbacks forward to the presenter, and resume and pause are reported
 * to the Umeng analytics agent.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.base.util.TUtil;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.ui.widget.TitleView;
import com.calsalio.hisap.ui.widget.refreshview.CHomeLoading;
import com.calsalio.hisap.ui.widget.refreshview.ControlLoading;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 说明：Activity 基类
 */
public abstract class BaseActivity<T extends BasePresenter, E extends BaseModel> extends HetBaseActivity implements View.OnClickListener {
    protected Bundle savedInstanceState;
    protected TitleView mTitleView;
    protected View mView;
    public E mModel;
    public T mPresenter;
    public FrameLayout mBaseContent;
    public CommonDialog mCommonDialog;
    private CHomeLoading mCHomeDialog;
    private ControlLoading mControlDialog;


    protected abstract View initView(LayoutInflater inflater);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        LayoutInflater inflater = LayoutInflater.from(this);
        View baseView = inflater.inflate(R.layout.activity_base, null); // 父布局
        mView = initView(inflater); // 子布局
        // A null view from initView throws IllegalArgumentException before any content view is
        // set.
        if (mView == null)
            throw new IllegalArgumentException(
                    "Activity should implement initView method and cannot return null");
        //设置mBaseContent
        mBaseContent = (FrameLayout) baseView.findViewById(R.id.base_content_view);
        //加入子布局
        mBaseContent.addView(mView);
        setContentView(baseView);
        //初始化model 和 presenter 和 view
        mPresenter = TUtil.getT(BaseActivity.this, 0);
        mModel = TUtil.getTM(BaseActivity.this, 1);
        initPresenter();

        //初始化公共titlebar
        mTitleView = (TitleView) baseView.findViewById(R.id.title);
        BuildManager.applyStatusBarPaddingWithBackground(BaseActivity.this, mTitleView, baseView);
        //初始化数据
        initData();
        //事件处理
        initEvent();
    }

    private void initPresenter() {
        // The model is handed over only when a presenter exists.
        if (mPresenter != null) {
            mPresenter.setActivity(this);
            if (mModel != null) {
                mPresenter.setVM(this, mModel);
            }
        }
    }

    /**
     * 初始化数据，子类去实现
     */
    protected void initData() {

    }

    protected void initEvent() {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The loading dialog is created on first use and can be cancelled by the back key or a touch
     * outside; nothing is shown while the activity is finishing.
     */
    public void showDialog() {
        if (mCHomeDialog == null) {
            mCHomeDialog = new CHomeLoading(this);
            mCHomeDialog.setCanceledOnTouchOutside(true);
            mCHomeDialog.setCancelable(true);
        }

        if (!isFinishing()) {
            mCHomeDialog.show();
        }
    }

    /**
     * 打开dialog
     *
     * @param tip 提示语
     */
    public void showDialog(String tip) {
        showDialog();
    }

    /**
     * 隐藏dialog
     */
    public void hideDialog() {
        // The instance is dropped after dismissing, so the next showDialog builds a new one;
        // calling this when nothing is shown does nothing.
        if (mCHomeDialog != null) {
            mCHomeDialog.dismiss();
            mCHomeDialog = null;
        }
    }

    public void showDialog(String title, String tip, String hintStr, BaseAbstractDialog.CommonDialogCallBack callBack) {
        // One confirm dialog is reused; each call resets its type, title, message, hint, gravity
        // and callback before showing it.
        if (mCommonDialog == null)
            mCommonDialog = new CommonDialog(mContext);
        mCommonDialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        mCommonDialog.setHint(hintStr);
        mCommonDialog.setTitle(title);//标题
        mCommonDialog.setMessage(tip);//中间区域  提醒内容
        mCommonDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);//水平居中
        mCommonDialog.setCallBack(callBack);
        mCommonDialog.show();
    }

    public void dismissDialog() {
        // While the activity is finishing, the dialog is neither dismissed nor cleared.
        if (mCommonDialog != null && !isFinishing()) {
            mCommonDialog.dismiss();
            mCommonDialog = null;
        }

    }


    /**
     * 打开控制dialog
     */
    public void showControlDialog() {
        // The control dialog is kept after dismissal, so later calls reuse it; success and fail
        // only act while it is showing.
        if (mControlDialog == null) {
            mControlDialog = new ControlLoading(this);
            mControlDialog.setCanceledOnTouchOutside(true);
            mControlDialog.setCancelable(true);
        }

        if (!isFinishing()) {
            mControlDialog.show();
        }
    }

    public void succControlDialog() {
        if (mControlDialog != null && mControlDialog.isShowing()) {
            mControlDialog.success();
        }
    }


    public void failControlDialog() {
        if (mControlDialog != null && mControlDialog.isShowing()) {
            mControlDialog.fail();
        }
    }

    /**
     * 隐藏控制dialog
     */
    public void dismissControlDialog() {
        if (mControlDialog != null && mControlDialog.isShowing()) {
            mControlDialog.dismiss();
        }
    }


    public void toActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above
        // it are finished and it comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TUtil.setActivity(this, 1);
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //友盟统计
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();

        //友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null)
            mPresenter.onDestroy();

    }

    /**
     * 请求超时后处理
     */
    protected void timeOutFinish() {
        // Shows the timeout message, then closes this screen.
        CommonToast.showToast(this, getString(R.string.request_timeout));
        this.finish();
    }

    /**
     * 异常处理
     */
    public String handleException(Throwable throwable) {
        // Only an ApiException with a non-empty message supplies its own text; any other
        // throwable, including null, yields the generic network error string.
        String message = getString(R.string.network_error);
        if (throwable instanceof ApiException && !TextUtils.isEmpty(throwable.getMessage())) {
            message = throwable.getMessage();
        }
        return message;
    }


}
