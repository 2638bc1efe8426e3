/*
 * Shows a bundled local HTML page for a virtual scene in an X5WebView built in code, under a
 * transparent title bar that the page can drive through the JavaScript bridge. initData shows a
 * loading dialog, sets up the title bar and web view, registers the bridge as bindJavaScript and
 * loads START_URL, and onPageFinished hides the dialog. Links to http or https pages are never
 * loaded in the web view; they open MovieActivity when the network is up. Back steps through web
 * history before closing, and onDestroy destroys the web view.
 */
package com.calsalio.hisap.ui.activity;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.h5.sdk.callback.IAppJavaScriptsInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.manager.AppJavaScriptsBridge;
import com.calsalio.h5.sdk.manager.X5WebView;
import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.model.healthpan.H5TitleModel;
import com.calsalio.hisap.ui.widget.TitleView;
import com.calsalio.ui.sdk.CommonToast;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 用于展示h5.
 */
public class H5LocalActivity extends BaseActivity implements IAppJavaScriptsInterface {
    private static String START_URL = "file:///android_asset/household/virtualScene1/page/index.html";

    private X5WebView webView;
    private TitleView titleView;

    @Override
    protected View initView(LayoutInflater layoutInflater) {
        return View.inflate(this, R.layout.activity_h5_virtual_index, null);
    }

    @Override
    protected void initData() {
        super.initData();
        // The loading dialog stays up until onPageFinished calls hideDialog.
        showDialog();

        setupTitleBar();

        FrameLayout h5FrameLayout = (FrameLayout) findViewById(R.id.activity_virtual_h5_webview);

        // Built with the application context rather than the activity and added to the frame in
        // code. onDestroy destroys it.
        webView = new X5WebView(getApplicationContext(), null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        h5FrameLayout.addView(webView, params);

        AppJavaScriptsBridge bridge = new AppJavaScriptsBridge(this, this, webView);
        // The page reaches this activity's IAppJavaScriptsInterface methods through the object
        // named bindJavaScript.
        webView.addJavascriptInterface(bridge, "bindJavaScript");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = true;
                if (TextUtils.isEmpty(url)) {
                    // An empty URL is left to the default handling.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    flag = true;
                }

                //http/https链接交给原生处理
                if (url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:")) {
                    if (!NetworkUtil.isNetworkAvailable(H5LocalActivity.this)) {
                        CommonToast.showToast(H5LocalActivity.this, getString(R.string.network_error));
                    } else {
                        toActivity(MovieActivity.class);
                    }
                } else {
                    // Other schemes, such as file: asset links, use the default WebViewClient
                    // decision.
                    flag = super.shouldOverrideUrlLoading(view, url);
                }
                return flag;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                hideDialog();
            }

        });

        webView.loadUrl(START_URL);

    }

    private void setupTitleBar() {
        // The base class title view is hidden in favour of the layout's own TitleView, which gets
        // a transparent background and status bar padding.
        mTitleView.setVisibility(View.GONE);

        titleView = (TitleView) mView.findViewById(R.id.titleView);
        titleView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
        BuildManager.applyStatusBarPadding(this, titleView);
    }

    final void onBackClick(View v) {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void send(String s, IMethodCallBack iMethodCallBack) {

    }

    @Override
    public String getModeJson() {
        return null;
    }

    @Override
    public void onWebViewCreate() {

    }

    @Override
    public void setTitle(String title) {
        // This method never shows a device name. A setNavTitle of 0 clears the text, and plain
        // titles without setNavTitle are ignored.
        if (TextUtils.isEmpty(title)) {
            titleView.setTitleText("");
        } else if (title.contains("setNavTitle")) {//JSBridge原生化
            H5TitleModel model = GsonUtil.getInstance().toObject(title, H5TitleModel.class);
            if (model != null) {
                String t = (model.getSetNavTitle() == 0 ? "" : model.getTitle());
                titleView.setTitleText(t);
                titleView.setRightVisible(model.getSetNavRightBtnHiden() == 0 ? View.VISIBLE : View.INVISIBLE);//0显示右侧按钮，1，隐藏
                titleView.setLeftVisible(model.getSetBackBtnHide() == 0 ? View.VISIBLE : View.INVISIBLE);//0显示左侧按钮，1，隐藏
            }
        }
    }

    @Override
    public void onLoadH5Failed(int method, String errorMsg) {

    }

    @Override
    public void h5SendDataToNative(int method, String callbackName, String json, IH5CallBack call) {
    }

    @Override
    public void h5GetDataFromNative(int method, String callbackName, IH5CallBack call) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A step back in history returns at once. Any other first press closes the activity and is
        // consumed, and repeats from a held key go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();//返回上一页面
                    return true;
                } else {
                    finish();
                }
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Nulling the field after destroy makes later back handling call finish instead of
            // touching the view.
            webView.destroy();
            webView = null;
        }
    }
}
