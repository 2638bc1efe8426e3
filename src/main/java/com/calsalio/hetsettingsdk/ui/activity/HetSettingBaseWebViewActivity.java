/*
 * Shows a single web page, such as the FAQ or about page, under the shared top bar. start passes
 * the title, the url and an optional feedback flag. initView finds the container and progress bar,
 * then builds the WebView through a new WebViewManager. CircleWebViewClient replaces the manager's
 * client so that links stay on the app host or the starting page's host and every loaded url
 * carries the isapp=true flag. Back navigation walks page history before closing, and any close
 * reports RESULT_OK.
 */
package com.calsalio.hetsettingsdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.manager.WebViewManager;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedBackActivity;

import java.util.ArrayList;

public class HetSettingBaseWebViewActivity extends HetSettingBaseActivity {

    public static final String URL_FAQ = "http://cms.vendor.example/mobile/app/faq/questions.html";
    public static final String URL_ABOUT = "http://cms.vendor.example/home-online/app/about.html?from=singlemessage&isappinstalled=1";
    private WebView webView;
    private ProgressBar progressBar;
    private FrameLayout webContainer;
    private String title;
    private String url;

    /**
     * @param context
     * @param titleRes 标题资源ID
     * @param url
     */
    public static void start(Context context, int titleRes, String url) {
        // This overload sets no feedback flag, so initWebView reads it as false and adds no
        // feedback button.
        Intent intent = new Intent(context, HetSettingBaseWebViewActivity.class);
        intent.putExtra("title", context.getResources().getString(titleRes));
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void start(Context context, int titleRes, String url, boolean isShowFeedBack) {
        Intent intent = new Intent(context, HetSettingBaseWebViewActivity.class);
        intent.putExtra("title", context.getResources().getString(titleRes));
        intent.putExtra("url", url);
        intent.putExtra("isShowFeedBack", isShowFeedBack);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_setting_activity_webview;
    }

    @Override
    public void initView() {
        super.initView();
        setupTopBar();
        webContainer = (FrameLayout) findViewById(R.id.webview);
        // Both views must be found before initWebView, because getWebView stores this bar for
        // progress updates.
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        initWebView();
    }

    public void initWebView() {
        Intent intent = getIntent();
        // A new manager per activity gives each screen its own WebView, since the manager caches
        // the view per instance.
        WebViewManager webViewManager = new WebViewManager();
        webView = webViewManager.getWebView(context, progressBar);
        if (webView != null)
            webContainer.addView(webView);
        CircleWebViewClient webClient = new CircleWebViewClient(HetSettingBaseWebViewActivity.this);
        webView.requestFocus();
        // Replaces the HetWebViewClient set by the manager. The chrome client, and with it
        // progress and titles, stays in place.
        webView.setWebViewClient(webClient);
        webViewManager.setTitleListener(new WebViewManager.OnReceivedTitleListener() {
            @Override
            public void onTitleReceived(WebView view, String title) {
                // An empty page title falls back to a fixed name, so a page without a title never
                // blanks the top bar.
                if (TextUtils.isEmpty(title)) {
                    HetSettingBaseWebViewActivity.this.title = "Vendor";
                } else {
                    HetSettingBaseWebViewActivity.this.title = title;
                }
                HetSettingBaseWebViewActivity.this.setTitle(HetSettingBaseWebViewActivity.this.title);
            }
        });
        if (intent != null) {
            if (intent.getBooleanExtra("isShowFeedBack", false)) {
                addRightText(getResources().getString(R.string.suggestion_feedback), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getSerializableExtra returns null when the launch intent carried no
                        // deviceList, and neither start overload adds one.
                        ArrayList<DeviceBean> deviceBeans = (ArrayList<DeviceBean>) getIntent().getSerializableExtra("deviceList");
                        FeedBackActivity.start(HetSettingBaseWebViewActivity.this, deviceBeans);
                    }
                });
            }
            // The title from the intent shows until the page reports its own.
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            setTitle(title);
            // A null url is turned into the default address inside addAppFlag.
            webViewManager.loadUrl(webClient.addAppFlag(url));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through page history. Only when no history is left does the screen
        // close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void finish() {
        // Every close goes through finish, so the caller always receives RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * webClient
     */
    public class CircleWebViewClient extends WebViewManager.HetWebViewClient {

        private Context context;

        public CircleWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 只在当前WebView中加载应用全局主机或初始页面主机下的url
            String host = Uri.parse(url).getHost();
            // Passed through addAppFlag so that a null starting url is compared by the default
            // address's host.
            String startHost = Uri.parse(addAppFlag(HetSettingBaseWebViewActivity.this.url)).getHost();
            // Links to other hosts, or with no host, are dropped. Returning true keeps the WebView
            // from loading anything itself.
            if (host != null && (host.equals(AppGlobalHost.getHost()) || host.equals(startHost))) {
                url = addAppFlag(url);
                view.loadUrl(url);
            }
            return true;
        }

        /**
         * 在url后追加 isapp=true 参数，url为空时返回默认地址
         *
         * @param url
         * @return
         */
        public String addAppFlag(String url) {
            if (url == null) {
                url = "http://www.vendor.example/";
            } else {
                if (!url.contains("&isapp=true") && !url.contains("?isapp=true")) {
                    if (url.contains("?")) {
                        url += "&isapp=true";
                    } else {
                        url += "?isapp=true";
                    }
                }
            }
            return url;
        }

    }

}
