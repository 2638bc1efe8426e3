/*
 * Shows the user agreement in a WebView that LoginWebViewManager creates and this class adds to a
 * container from the layout. initView must run before initData, so the container and progress bar
 * exist when the page loads. The URL and the top-bar title come from shared preferences when they
 * are set. Otherwise a bundled asset page is chosen by device language, with the app and company
 * names passed as Base64 query values. Back steps through web history before closing, and closing
 * always reports RESULT_OK.
 */
package com.calsalio.hetloginuisdk.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.manager.LoginWebViewManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.language.HeTLanguageSDK;

import java.util.Locale;

/**
 * 用户协议界面
 */
public class UserWebViewActivity extends GeneralBaseActivity {
    private FrameLayout webViewContainer;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Last page title received; a fixed fallback name is used when the page reports none.
     */
    private String title;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserWebViewActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        super.initView();
        initTopBar();

        webViewContainer = (FrameLayout) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
    }

    @Override
    public void initData() {
        super.initData();
        loadAgreementPage();
    }


    public void loadAgreementPage() {
        String url;
        LoginWebViewManager manager = new LoginWebViewManager();

        // A null WebView means nothing is attached, but the title listener and the load still go
        // through the manager.
        webView = manager.initWebView(context, progressBar);
        if (webView != null) {
            webViewContainer.addView(webView);

            CircleWebViewClient client = new CircleWebViewClient(this);
            webView.requestFocus();
            webView.setWebViewClient(client);
        }
        manager.setTitleListener(new LoginWebViewManager.OnReceivedTitleListener() {
            @Override
            public void onTitleReceived(WebView view, String aTitle) {
                if (TextUtils.isEmpty(aTitle)) {
                    UserWebViewActivity.this.title = "Acme Home";
                } else {
                    UserWebViewActivity.this.title = aTitle;
                }
                setTopBarTitle(title);
            }
        });

        // A stored title is shown at once and replaced when the page reports its own.
        String agreementTitle = SharePreferencesUtil.getString(context, "USER_AGREEMENT_TITLE");
        if (!TextUtils.isEmpty(agreementTitle)) {
            setTopBarTitle(agreementTitle);
        }


        // A stored agreement URL wins; a local asset URL is built only when none is stored.
        url = SharePreferencesUtil.getString(context, "USER_AGREEMENT_URL");
        if (TextUtils.isEmpty(url)) {
            String language = Locale.getDefault().getLanguage();

            // For example, "en" keeps the English file and "de" switches to HETAgreement.html?. A
            // non-empty path from translate overrides both.
            String filePath = "file:///android_asset/HETAgreement_en.html?";
            if (!language.equals("en")) {
                filePath = "file:///android_asset/HETAgreement.html?";
            }

            String pth = HeTLanguageSDK.getInstance().translate(language);
            if (!TextUtils.isEmpty(pth)) {
                filePath = pth;
            }

            String company = SharePreferencesUtil.getString(context, "USER_AGREEMENT_COMPANY");
            String cmpname = TextUtils.isEmpty(company) ? getString(R.string.het_common_company) : company;

            String appName = SharePreferencesUtil.getString(context, "USER_AGREEMENT_NAME");
            String titleurl = TextUtils.isEmpty(appName) ? getString(R.string.app_name) : appName;
            // The app and company names are each Base64-encoded and appended after the '?' in
            // filePath as titleurl=<app>&cmpnameUrl=<company>. Preference values take precedence
            // over the string resources.
            String editStr = "titleurl=" + Base64.encodeToString(titleurl.getBytes(), Base64.DEFAULT)
                    + "&cmpnameUrl=" + Base64.encodeToString(cmpname.getBytes(), Base64.DEFAULT);

            url = filePath + editStr;
        }

        manager.loadUrl(url);
    }

    /**
     * Keeps navigation inside this WebView: each link is reloaded in the same view through
     * processUrl. processUrl returns the URL unchanged and can be overridden to rewrite it.
     */
    public class CircleWebViewClient extends LoginWebViewManager.HetWebViewClient {
        private Context context;

        public CircleWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String newUrl = processUrl(url);
            view.loadUrl(newUrl);
            // Returning true tells the WebView the load was already handled here.
            return true;
        }

        public String processUrl(String url) {
            return url;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while the WebView has history, and closes the screen only
        // from the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every exit, including back from the first page, reports RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }
}
