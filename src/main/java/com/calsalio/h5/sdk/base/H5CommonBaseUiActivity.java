/*
 * Builds, entirely in code, the full-screen page the H5 activities render into: a RelativeLayout
 * with a Tencent X5 WebView that fills it and a custom title bar laid over its top. onCreate drops
 * the window title and, from KitKat on, makes the status bar translucent before calling
 * super.onCreate. It then builds the views, stores itself as mContext and locks the screen to
 * portrait. Subclasses fill the title in initTitle, which runs at the end of view setup. The back
 * key steps back through web history first, and onDestroy detaches and destroys the web view.
 */
package com.calsalio.h5.sdk.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.widget.HetH5CustomTitle;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.WebView;

public abstract class H5CommonBaseUiActivity extends HetBaseActivity {
    private final String logTag = HetH5SdkBaseManager.TAG + H5CommonBaseUiActivity.class.getSimpleName();
    private RelativeLayout rootLayout;
    protected WebView webView;
    public FrameLayout contentLayout;
    private int statusBarHeight, titleBarHeight;
    public HetH5CustomTitle customTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate, since requestWindowFeature
        // must come before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);

        initViews();

        mContext = this;

        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected abstract void initTitle();

    private void initViews() {
        // The title height is 50dp converted to pixels; from KitKat on, the status bar height is
        // added and also used as top padding. For example, density 3 with a 72px status bar gives
        // 150 + 72 = 222px, and the title content starts 72px down.
        titleBarHeight = (int) (50 * getResources().getDisplayMetrics().density);
        statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            titleBarHeight += statusBarHeight;
        }
        rootLayout = new RelativeLayout(this);

        webView = new WebView(getApplicationContext());

        webView.setFocusable(true);
        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added before the title, so the title, added later, is drawn over the top of the web
        // view.
        rootLayout.addView(webView, webviewParams);

        IX5WebViewExtension tbsCore = webView.getX5WebViewExtension();
        if (tbsCore != null) {
            tbsCore.setScrollBarFadingEnabled(false);
        }


        customTitle = new HetH5CustomTitle(H5CommonBaseUiActivity.this);
        LinearLayout.LayoutParams commontTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
        customTitle.setLayoutParams(commontTitleParams);
        customTitle.setClipToPadding(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            customTitle.setPadding(0, statusBarHeight, 0, 0);
        } else {
            customTitle.setPadding(0, 0, 0, 0);
        }
        rootLayout.addView(customTitle);

        setContentView(rootLayout);
        // Runs last, after customTitle exists and the content view is set, so subclasses can
        // configure customTitle safely.
        initTitle();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The key press is consumed only when the web view has history; otherwise the base
                // class handles it.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    retval = true;
                } else {
                    retval = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                retval = super.onKeyDown(keyCode, event);
                break;
        }
        return retval;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The views are detached from the root first; then the web view drops the "bindJavaScript"
        // interface and is destroyed. Setting webView to null makes the null checks in onKeyDown
        // and onBackClick skip it afterwards.
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        if (webView != null) {
            webView.removeJavascriptInterface("bindJavaScript");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

    }
}
