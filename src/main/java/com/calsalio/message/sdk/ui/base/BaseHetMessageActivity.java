package com.calsalio.message.sdk.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.message.sdk.R;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonTopBar;

/**
 * Base for message screens. They are portrait only, have a transparent status bar and get top bar
 * helpers that work without a bar.
 */
public abstract class BaseHetMessageActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E> {
    public CommonProgressDialog progressDialog;
    private CommonTopBar topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed before super.onCreate runs.
        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // topBar is null when the layout has no common_top_bar, so every helper below checks it
        // before use.
        topBar = findViewById(R.id.common_top_bar);
        ScreenUtils.initStatusBarColorTransparent(this);
    }

    @Override
    protected void onLoginoutListener(String userId) {
        // Any logout closes this screen.
        super.onLoginoutListener(userId);
        ActivityManager.getInstance().finishActivity(this);
    }

    protected void resetTopBar(){
        if (topBar!=null){
            topBar.setUpNavigateMode();
        }
    }
    protected void setTopBarTitle(String title){
        if (topBar!=null){
            topBar.setTitle(title);
        }
    }

    protected void hideTopBarLeftRedDot(){
        if (topBar!=null){
            topBar.setLeftRedDot(false);
        }
    }

    protected void setTopBarTextButton(String text, View.OnClickListener listener){
        if(topBar!=null)
            topBar.setRightText(text,listener);
    }

    protected void setTopBarIconButton(int resId, View.OnClickListener listener){
        if(topBar!=null)
            topBar.setRightImage(resId,listener);
    }
}
