/*
 * Shows one web page full-screen. start packs a title and a URL into the intent, initView makes a
 * bare WebView the whole content, and initData loads the URL and configures the view. Link
 * navigation stays inside this WebView. Both the title-bar back arrow and the system back key step
 * back through the page history before closing the screen. The title bar shows the passed title,
 * or else each page title as it arrives, on one ellipsized line.
 */
package com.calsalio.hisap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 单个网页
 */
public class SingleWebActivity extends BaseActivity {
    private static final String EXTRA_URL = "key_url";
    private static final String EXTRA_TITLE = "key_title";
    private WebView webView;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, SingleWebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        webView = new WebView(this);
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        super.initData();

        String title = getIntent().getExtras().getString(EXTRA_TITLE);
        String url = getIntent().getExtras().getString(EXTRA_URL);

        mTitleView.setLeftOnClickListener(v -> onBackClicked(v));
        // With an empty or missing URL nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every clicked link in this view
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
        // 设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, some insecure subresources on secure pages may load, as
            // compatibility mode allows.
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 优先使用传过来的名称
        if (TextUtils.isEmpty(title)) {
            // 接收网页title
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String paramString) {
                    super.onReceivedTitle(view, paramString);
                    // Called again for each page navigated to, so the title follows the current
                    // page.
                    mTitleView.setTitleText(paramString);
                }
            });
        } else {
            mTitleView.setTitleText(title);
        }

        // 设置单行显示
        mTitleView.getTitleTextView().setLines(1);
        mTitleView.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
    }

    private void onBackClicked(View v) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 按back键如果有上一页则返回上一页，否则关闭
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
