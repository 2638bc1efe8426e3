/*
 * Sets the layout, then asks TUtil for the presenter and model from the generic arguments and
 * wires them before initView. onStart and onDestroy are forwarded to the presenter.
 */
package com.calsalio.basic.base;

import android.os.Bundle;

import com.calsalio.basic.base.util.TUtil;

/**
 * MVP界面基类：布局为getLayoutId()，presenter(T)和model(E)由TUtil按泛型参数创建并绑定，然后initView
 */
public abstract class BaseActivity<T extends BasePresenter, E extends BaseModel> extends HetBaseActivity {
    public T mPresenter;
    public E mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, so initView and the presenter can find views.
        setContentView(getLayoutId());
        mPresenter = TUtil.getT(this, 0);
        mModel = TUtil.getTM(this, 1);
        if (mPresenter != null) {
            mPresenter.setActivity(this);
            // The view and model are bound only when both exist; without a model, mView stays
            // null.
            if (mModel != null) {
                mPresenter.setVM(this, mModel);
            }
        }
        initView();
    }

    public abstract int getLayoutId();

    public void initView() {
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
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
