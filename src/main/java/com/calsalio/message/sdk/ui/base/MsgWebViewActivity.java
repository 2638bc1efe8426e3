package com.calsalio.message.sdk.ui.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.manager.WebViewManager;

public class MsgWebViewActivity extends BaseHetMessageActivity {
    private String pageTitle; //网页的标题
    private String pageUrl; //网址
    /**
     * When true, titles reported by the page never replace the title passed at launch.
     */
    private boolean titleFlag = false; //默认的title来源

    private WebView webView;
    private ProgressBar progressBar; //顶部进度条
    private LinearLayout rootLayout;


    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, MsgWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void launchWithTitleFlag(Context context, String title, String url, boolean titleFlag) {
        Intent intent = new Intent(context, MsgWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("title_flag", titleFlag);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_webview;
    }

    @Override
    public void initView() {
        super.initView();
        rootLayout = findViewById(R.id.ll_root);
        progressBar = findViewById(R.id.webview_progress);
        resetTopBar();
        setUpWebView();
    }

    /**
     * 设置WebView
     */
    public void setUpWebView() {
        Intent intent = getIntent();
        if (intent != null) {
            pageTitle = intent.getStringExtra("title");
            pageUrl = intent.getStringExtra("url");
            // Without a "title_flag" extra, page titles may replace the launch title.
            titleFlag = intent.getBooleanExtra("title_flag", false);
        }
        WebViewManager webViewManager = new WebViewManager();
        webView = webViewManager.getWebView(mContext,progressBar);
        if (webView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(webView, params);
        }

        // The same client rewrites every followed link through appendIsAppParam.
        CircleWebViewClient webViewClient = new CircleWebViewClient(this);
        webView.requestFocus();
        webView.setWebViewClient(webViewClient);

        webViewManager.setTitleListener(new WebViewManager.OnReceivedTitleListener() {
            @Override
            public void onTitleReceived(WebView view,String title) {
                // Empty titles and the "about:blank" placeholder are ignored, and nothing changes
                // while titleFlag is set.
                if(!TextUtils.isEmpty(title) && 
                        !"about:blank".equals(title) && 
                        !titleFlag){
                    pageTitle = title;
                    setTopBarTitle(pageTitle);
                }
            }
        });

        // The launch title shows first, and a page title may replace it later.
        if (!TextUtils.isEmpty(pageTitle)) {
            setTopBarTitle(pageTitle);
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            // A missing or empty url loads nothing.
            webViewManager.loadUrl(webViewClient.appendIsAppParam(pageUrl));
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every close, including back, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The content is blanked, history cleared and the view detached before destroy. The field
        // is then nulled.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
    public class CircleWebViewClient extends WebViewManager.HetWebViewClient {
        private Context context;
        public CircleWebViewClient(Context context) {
            this.context = context;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(appendIsAppParam(url));
            return true;
        }
        /**
         * Adds "&isapp=true" only to URLs that already contain "?" and have no isapp=true marker.
         * For example, "a?b=1" becomes "a?b=1&isapp=true" and "a" stays "a". Null becomes "".
         */
        public String appendIsAppParam(String url) {
            if (url == null) {
                url = "";
            }else {
                if (!(url.contains("&isapp=true") || url.contains("?isapp=true"))) {
                    if(url.contains("?")){
                        url += "&isapp=true";
                    }
                }
            }
            return url;
        }
    }
}
