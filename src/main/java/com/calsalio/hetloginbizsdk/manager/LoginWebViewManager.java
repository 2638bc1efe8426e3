/*
 * Wraps one WebView used by login screens. initWebView builds it once, with JavaScript, DOM
 * storage and cache-first loading enabled. The inner chrome client drives a ProgressBar and
 * forwards page titles to an optional listener. The view client only follows links on the app's
 * configured host. goBack moves back through history and finishes the Activity when there is none.
 */
package com.calsalio.hetloginbizsdk.manager;

import android.annotation.SuppressLint;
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

@SuppressLint("SetJavaScriptEnabled")
public class LoginWebViewManager {

    private WebView webView;
    private OnReceivedTitleListener titleListener;
    private ProgressBar progressBar;

    public LoginWebViewManager() {

    }

    /**
     * Only the first call builds the view. Later calls return the same view and ignore their
     * context and progress bar. The lock is on the class, so it is shared by all instances.
     */
    public WebView initWebView(Context context, ProgressBar progress) {
        if (webView == null) {
            synchronized (LoginWebViewManager.class) {
                if (webView == null) {
                    webView = new WebView(context);
                    HetWebViewClient webViewClient = new HetWebViewClient();
                    WebChromeClient webChromeClient = new WebChromeClient();
                    webView.setWebViewClient(webViewClient);
                    webView.setWebChromeClient(webChromeClient);
                    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    // A cached copy is used whenever one exists, even a stale one, and the network
                    // is used only on a miss.
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setDatabaseEnabled(true);
                    webSettings.setAppCachePath(context.getFilesDir().getAbsolutePath());
                    webSettings.setAppCacheEnabled(true);
                    // onProgressChanged uses this bar without a null check, so initWebView needs a
                    // non-null bar.
                    progressBar = progress;
                }
            }
        }

        return webView;
    }

    /**
     * initWebView must have been called first, or webView is null.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void goBack(Activity activity, int inAnimation, int outAnimation) {
        // Steps back through page history first and closes the Activity with the given transition
        // animations only when there is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
            activity.overridePendingTransition(inAnimation, outAnimation);
        }
    }

    public void setTitleListener(OnReceivedTitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again if hidden and updates the
            // value, so the next page load brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                }
                progressBar.setProgress(newProgress);//设置进度值
                progressBar.postInvalidate();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title listener is optional and may be set or replaced at any time.
            if (titleListener != null) {
                titleListener.onTitleReceived(view, title);
            }
            super.onReceivedTitle(view, title);
        }
    }

    public static class HetWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (AppGlobalHost.getHost().equals(uri.getHost())) {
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

    public interface OnReceivedTitleListener {
        void onTitleReceived(WebView view, String title);
    }
}
