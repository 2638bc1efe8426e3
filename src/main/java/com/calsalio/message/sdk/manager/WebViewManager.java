/*
 * Builds and drives one WebView per manager to show message content, either a remote http(s) URL
 * or raw HTML text. getWebView has to be called first, because loadUrl and goBackOrFinish use the
 * view and settings it creates. The two inner clients share the manager's progress bar, its title
 * listener and the loadingHtmlData flag. loadUrl sets that flag so titles are reported only for
 * pages loaded from an address.
 */
package com.calsalio.message.sdk.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calsalio.basic.constact.AppGlobalHost;

public class WebViewManager {

    private WebView webView;
    private ProgressBar progressBar;
    private WebSettings webSettings;
    private boolean loadingHtmlData = false;
    private OnReceivedTitleListener titleListener;


    /**
     * Creates the view only on the first call. Later calls return the same view and ignore their
     * progressBar argument, because the bar is stored only when the view is created.
     */
    @TargetApi(21)
    public WebView getWebView(Context context, ProgressBar progressBar) {
        if(webView == null) {
            synchronized(WebViewManager.class) {
                if(webView == null) {
                    webView = new WebView(context);
                    webView.setWebViewClient(new HetWebViewClient());
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

                    // WebSettings
                    webSettings = webView.getSettings();
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setAllowFileAccess(false);
                    webSettings.setAppCacheEnabled(true);
                    webSettings.setJavaScriptEnabled(true);
                    // Cached resources are used even when they are stale, and the network is used
                    // only when nothing is cached.
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webSettings.setDatabaseEnabled(true);
                    webSettings.setLoadsImagesAutomatically(true);
                    webSettings.setDefaultTextEncodingName("utf-8");

                    // Cache
                    String cacheDirPath = context.getFilesDir().getAbsolutePath() + "/c_life_webview_cache";
                    //设置应用缓存路径
                    webSettings.setAppCachePath(cacheDirPath);

                    // Mixed-content mode exists only from API 21 on. In compatibility mode an
                    // https page may load some http content.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //实现混合内容模式
                    }
                    this.progressBar = progressBar;
                }

            }
        }
        return webView;
    }

    public void loadUrl(String url) {
        if(!TextUtils.isEmpty(url)) {
            if(url.startsWith("http://") || url.startsWith("https://")) {
                loadingHtmlData = false;
                webSettings.setJavaScriptEnabled(true);
                webSettings.setUseWideViewPort(true); //将图片调整到适合webivew的大小
                webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
                webView.loadUrl(url);
            } else {
                loadingHtmlData = true;
                webSettings.setJavaScriptEnabled(false);
                webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
            }

        }
    }

    public void goBackOrFinish(Activity activity, int in, int out) {
        // Goes back through the page history first, and finishes the activity with the given enter
        // and exit animations only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack(); // 后退
        } else {
            activity.finish();
            activity.overridePendingTransition(in, out);
        }
    }

    public void setTitleListener(OnReceivedTitleListener listener) {
        titleListener = listener;
    }

    public static class HetWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The method always returns true, so the WebView never follows a link by itself. A
            // link is loaded here only when its host equals the host from AppGlobalHost, and links
            // to other hosts, or links with no host, are ignored.
            if (AppGlobalHost.getHost().equals(Uri.parse(url).getHost())) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Non-static so it can reach the manager's progress bar, its title listener and the HTML flag.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. A lower value such as 40 shows the bar again if it was
            // hidden and sets its progress to 40.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                progressBar.postInvalidate();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles are passed on only for pages loaded from an http(s) address, and not for
            // markup given to loadDataWithBaseURL.
            if (titleListener != null && !loadingHtmlData) {
                titleListener.onTitleReceived(view, title);
            }
            super.onReceivedTitle(view, title);
        }
    }

    public interface OnReceivedTitleListener {
        /**
         * 设置当前url对应的网页的标题
         *
         * @param view
         * @param title
         */
        void onTitleReceived(WebView view, String title);
    }
}
