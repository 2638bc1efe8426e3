/*
 * Builds one configured WebView per manager instance and links its page-load progress to a
 * ProgressBar and its page titles to an optional listener. getWebView creates the view lazily,
 * installs HetWebViewClient for navigation and the inner WebChromeClient for progress and titles,
 * and stores the bar that the chrome client later drives. loadUrl and goBackOrExit act on that
 * view, so getWebView must run first. The title listener is read at each callback, so it can be
 * set before or after the view is built.
 */
package com.calsalio.hetsettingsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calsalio.basic.constact.AppGlobalHost;

public class WebViewManager {

    private WebView webView;
    private ProgressBar progressBar;
    private OnReceivedTitleListener titleListener;

    /**
     * Only the first call builds the view. Later calls return the same WebView and ignore the
     * context and bar passed in. The lock is on the class but the field belongs to the instance,
     * so separate managers each get their own view.
     */
    public WebView getWebView(Context context, ProgressBar progressBar) {
        if (webView == null) {
            synchronized (WebViewManager.class) {
                if (webView == null) {
                    webView = new WebView(context);
                    webView.setWebViewClient(new HetWebViewClient());
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    // 优先使用本地缓存，没有缓存时从网络加载
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    // 启用 DOM 存储
                    webSettings.setDomStorageEnabled(true);
                    // 启用数据库
                    webSettings.setDatabaseEnabled(true);
                    // 设置应用缓存路径
                    String dir = context.getFilesDir().getAbsolutePath() + "/vendor_webview_cache";
                    webSettings.setAppCachePath(dir);
                    // 开启应用程序缓存
                    webSettings.setAppCacheEnabled(true);
                    // The bar is stored only inside this creation block, so it stays tied to the
                    // first view built.
                    this.progressBar = progressBar;
                }
            }
        }
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Walks back through page history first. Only when there is none does it finish the activity
     * and apply the given transition animations.
     */
    public void goBackOrExit(Activity activity, int enterAnim, int exitAnim) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static class HetWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // 只有url的主机地址与应用全局主机相同时才在当前WebView中加载
            String host = uri.getHost();
            // A matching host loads the link in this same view. Returning true on both paths means
            // the WebView never follows a link by itself.
            if (AppGlobalHost.getHost().equals(host)) {
                view.loadUrl(url);
                return true;
            }
            // 其他主机的url不加载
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
     * Non-static so it can reach the manager's progress bar and title listener.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. Any lower value shows a hidden bar again and sets its
            // progress; for example, 40 makes a hidden bar visible at 40.
            if (newProgress == 100) {
                // 加载完毕
                progressBar.setVisibility(View.GONE);
            } else {
                // 网页加载中
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                progressBar.postInvalidate();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (titleListener != null) {
                titleListener.onTitleReceived(view, title);
            }
            super.onReceivedTitle(view, title);
        }
    }

    public interface OnReceivedTitleListener {
        void onTitleReceived(WebView view, String title);
    }

    public void setTitleListener(OnReceivedTitleListener titleListener) {
        this.titleListener = titleListener;
    }
}
