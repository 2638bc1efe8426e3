/*
 * Base class for fragments that inflate one layout once and then run a fixed setup sequence on it.
 * onAttach caches the context, resources and inflater. onCreateView inflates getLayoutResId() only
 * the first time and hands back the same rootView on later creations. onViewCreated then calls
 * initViews, initData, afterInit and initListeners in that order. onDestroy clears RxBus entries
 * for the concrete subclass, and the navigate methods start activities through AppTools.
 */
package com.calsalio.audioskin.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.utils.AppTools;

public abstract class BaseFragment extends Fragment {

    public LayoutInflater layoutInflater;
    public Context context;
    public Resources resources;
    private View rootView;

    /**
     * 设置监听
     */
    protected abstract void initListeners();

    /**
     * 初始化控件
     */
    protected abstract void initViews(View rootView);

    protected abstract int getLayoutResId();

    protected abstract void initData();

    protected void afterInit() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        resources = context.getResources();
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is kept after onDestroyView, so re-creating the view reuses the tree inflated
        // the first time.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        }

        // A reused rootView can still be attached to its previous parent, and Android throws
        // IllegalStateException when a view that has a parent is added again, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context is set again here because onDestroyView nulls it and onAttach does not run again
        // when only the view is re-created.
        context = getActivity();
        initViews(view);

        initData();
        afterInit();
        initListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().clear(getClass());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only context is cleared; resources and layoutInflater stay set. context is null from
        // here until the view is created again.
        context = null;
    }

    /**
     * Walks the tree depth-first, removing each background drawable's callback so the drawable
     * stops referring to its view, then empties each ViewGroup after its children are done.
     * AdapterView is skipped, with its children, because its removeAllViews throws
     * UnsupportedOperationException.
     */
    protected void recycleView(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleView(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    protected <VT extends View> VT findChildView(View v, @IdRes int id) {
        return (VT) v.findViewById(id);
    }

    /**
     * Searches rootView, which is set only in onCreateView. The unchecked cast means a wrong VT
     * fails with ClassCastException at the caller.
     */
    protected <VT extends View> VT findView(@IdRes int id) {
        return (VT) rootView.findViewById(id);
    }

    public void navigateTo(Class<?> cls) {
        navigateToWithFlag(cls, false);
    }

    public void navigateToWithFlag(Class<?> cls, boolean noAnim) {
        AppTools.startForwardActivity(getActivity(), cls, noAnim);
    }

    public void navigateToWithBundle(Class<?> cls, Bundle bundle) {
        AppTools.startForwardActivity(getActivity(), cls, bundle, false);
    }

    public void navigateForResult(Class<?> cls, Bundle bundle, int requestCode) {
        AppTools.startForResultActivity(getActivity(), cls, requestCode, bundle, false);
    }
}
