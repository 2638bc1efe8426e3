/*
 * Base fragment that creates a presenter and model, wires them together, and forwards lifecycle
 * events. onCreate captures the host activity, obtains both objects from TUtil, gives a
 * BaseRetrofit model the activity, and binds presenter to view and model. onCreateView inflates
 * getLayoutId, then calls initViews and initData in that order. The presenter is started in
 * onStart and destroyed in onDestroyView, so it follows the view's lifetime rather than the
 * fragment's.
 */
package com.calsalio.hetloginuisdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.util.TUtil;
import com.calsalio.ui.sdk.CommonToast;

/**
 * 所有带Presenter的Fragment的基类,注意：继承自该类的子类，其中泛型T 必须是BasePresenter及其子类，
 * 泛型E必须是BaseModel 及其子类
 *
 * @param <T>
 * @param <E>
 */
public abstract class PresenterBaseFragment<T extends BasePresenter, E extends BaseModel> extends Fragment implements View.OnClickListener {

    public T presenter;//presenter
    public E model;//model
    /**
     * Null until onCreate; showToast and showToastMessage rely on it.
     */
    public Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // presenter comes from TUtil.getT with index 0 and model from TUtil.getTM with index 1;
        // either may be null, and bindPresenter checks both.
        presenter = TUtil.getT(this, 0);
        model = TUtil.getTM(this, 1);
        if (model instanceof BaseRetrofit) {
            ((BaseRetrofit) model).setContext(activity);
        }
        bindPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager adds the view.
        View view = getLayoutInflater(savedInstanceState).inflate(getLayoutId(), container, false);
        initViews(view);
        // initData runs after initViews, so it can use views already bound.
        initData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // The presenter is destroyed with the view.
            presenter.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setClickListeners(View... viewList) {
        if (viewList != null && viewList.length > 0) {
            // Every entry must be non-null, or setOnClickListener throws.
            for (View v : viewList) {
                v.setOnClickListener(this);
            }
        }
    }

    /**
     * 绑定视图
     *
     * @param view
     */
    protected abstract void initViews(View view);

    /**
     * 初始化 变量
     */
    protected abstract void initData();

    /**
     * 获取资源文件布局id
     *
     * @return
     */
    protected abstract int getLayoutId();


    public void showToast(@StringRes int id) {
        // Needs activity set, so calling it before onCreate throws NullPointerException.
        showToastMessage(activity.getResources().getString(id));
    }

    public void showToastMessage(String msg) {
        CommonToast.showToast(activity, msg);
    }

    /**
     * 初始化（绑定相关数据）
     */
    private void bindPresenter() {
        if (presenter != null) {
            presenter.setActivity((FragmentActivity) activity);
            if (model != null) {
                // setVM runs only when both presenter and model exist; a presenter without a model
                // gets only the activity.
                presenter.setVM(this, model);
            }
        }
    }
}
