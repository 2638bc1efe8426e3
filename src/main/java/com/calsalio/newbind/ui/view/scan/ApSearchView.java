/*
 * Searching-state screen whose image shows the ap_anim frame animation, started as soon as the
 * view is built.
 */
package com.calsalio.newbind.ui.view.scan;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.calsalio.newbind.ui.R;

/**
 * 类描述：搜索过程状态视图，图片自带动画
 */

public class ApSearchView extends ApBaseView {

    private ImageView loadView;
    private AnimationDrawable animation;

    @Override
    public int getLayoutId() {
        return R.layout.ap_search;
    }

    public ApSearchView(Activity activity) {
        super(activity);
    }

    @Override
    public void initViews(Context c) {
        loadView = (ImageView) rootView.findViewById(R.id.ap_load);
        loadView.setImageResource(R.drawable.ap_anim);
        // The cast requires ap_anim to resolve to an AnimationDrawable; otherwise it throws
        // ClassCastException.
        animation = (AnimationDrawable) loadView.getDrawable();
        animation.start();
    }



}
