/*
 * Shows the device-binding help page in a WebView. initView sets the title and calls loadReadme,
 * which configures the WebView and subscribes to a remote parameter call. When that call succeeds
 * with code 0 and a non-empty value, the value is used as a base URL for the help page. In every
 * other case, including errors, the current language name is tried as a URL, and a bundled asset
 * page is the last fallback. The subscription is kept so onDestroy can cancel it.
 */
package com.calsalio.bind.ui.ui;

import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.ParamValueBean;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.language.HeTBindLanguageSDK;
import com.calsalio.log.Logc;

import rx.Subscription;
import rx.functions.Action1;

public class DeviceReadmeActivity extends BaseBindActivity {
    private WebView readmeWebView;
    private WebSettings webSettings;
    /**
     * Kept so onDestroy can cancel a request that is still pending.
     */
    private Subscription readmeSubscription;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_readme;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getResources().getString(R.string.bind_readme));
        loadReadme();
    }

    private void loadReadme() {
        readmeWebView = (WebView) findViewById(R.id.bind_readme);
        webSettings = readmeWebView.getSettings();
        // 设置缺省的编码
        webSettings.setDefaultTextEncodingName("GBK");
        // 设置WebView不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // WebView启用javascript 解析
        webSettings.setJavaScriptEnabled(true);
        // 设置是否支持缩放
        webSettings.setSupportZoom(true);
        // 设置是否使用内置缩放机制
        webSettings.setBuiltInZoomControls(true);
        // 设置WebView是否支持viewport
        webSettings.setUseWideViewPort(true);
        // 设置WebView标签Overview是否以预览的模式加载界面
        webSettings.setLoadWithOverviewMode(true);
        // 设置WebView支持H5 页面缓存
        webSettings.setAppCacheEnabled(true);
        // 设置WebView支持DOM存储
        webSettings.setDomStorageEnabled(true);
        // Unlike the Wi-Fi screen, zoom and built-in zoom controls are enabled here, so the help
        // page can be zoomed.
        readmeSubscription = ApiBind.getInstance().getHtml5ParamResult().subscribe(new Action1<ApiResult<ParamValueBean>>() {
            @Override
            public void call(ApiResult<ParamValueBean> apiResult) {
                onReadmeResult(apiResult);
            }

            public void onReadmeResult(ApiResult<ParamValueBean> apiResult) {
                // A non-zero code, null data, or an empty value falls through to the local
                // fallback below.
                if (apiResult != null && apiResult.getCode() == 0) {
                    ParamValueBean paramValueBean = apiResult.getData();
                    if (paramValueBean != null && !TextUtils.isEmpty(paramValueBean.getValue())) {
                        String url = paramValueBean.getValue();
                        String readme = resolveReadmeUrl(url + "/manages/mobile/bindDevice/bindHelp.html");
                        readmeWebView.loadUrl(readme);
                        return;
                    }
                }

                if (readmeWebView != null) {
                    String host = HeTBindLanguageSDK.getInstance().getCurrentLanguageName();
                    // The language name is used only if URLUtil accepts it as a URL; otherwise the
                    // page bundled in assets is shown.
                    if (!URLUtil.isValidUrl(host)) {
                        host = "file:///android_asset/bindHelp.html";
                    }
                    readmeWebView.loadUrl(host);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onReadmeError(throwable);
            }

            // Errors use the same fallback as an unusable result, so the screen still shows a help
            // page.
            public void onReadmeError(Throwable throwable) {
                if (readmeWebView != null) {
                    String host = HeTBindLanguageSDK.getInstance().getCurrentLanguageName();
                    if (!URLUtil.isValidUrl(host)) {
                        host = "file:///android_asset/bindHelp.html";
                    }
                    readmeWebView.loadUrl(host);
                }
            }
        });
    }

    private String resolveReadmeUrl(String readme) {
        if (!readme.startsWith("http")) {
            readme = "http://" + readme;
        }
        Logc.d("## readme=" + readme);
        return readme;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before the base teardown so that a late result cannot load into the WebView
        // of a destroyed activity.
        if (readmeSubscription != null) {
            readmeSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
