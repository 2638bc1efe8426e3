/*
 * Shows one FAQ entry. initData reads "faqId", starts the help request through CommonProblemApi
 * and shows a loading dialog. A result fills the title text and renders the HTML content in a
 * WebView. An error only hides the dialog.
 */
package com.calsalio.hisap.ui.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.CommonProblemApi;
import com.calsalio.hisap.model.CommonProblemDetailBean;
import com.calsalio.hisap.utils.HtmlFormat;
import com.calsalio.ui.sdk.CommonToast;

import rx.functions.Action1;

/**
 * 常见问题详情
 */
public class CommonProblemDetailActivity extends BaseActivity {
    private TextView titleText;
    private WebView contentView;
    /**
     * Set to 0 when the "faqId" extra is absent, and the request is still made with that value.
     */
    private int faqId;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_common_problem_detail, null);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.common_problem));
        titleText = (TextView) findViewById(R.id.tv_title);

        // JavaScript and zoom controls are enabled for the rendered FAQ HTML.
        contentView = (WebView) findViewById(R.id.webView);
        WebSettings settings = contentView.getSettings();
        settings.setDisplayZoomControls(true);//显示缩放控件
        settings.setDefaultTextEncodingName("UTF-8");//设置网页加载的编码
        settings.setJavaScriptEnabled(true);//设置支持js功能

        faqId = getIntent().getIntExtra("faqId", 0);
        // The request is started before the dialog is shown. Both the result path and the error
        // path call hideDialog.
        loadDetail();
        showDialog(getString(R.string.data_getting));
    }

    private void loadDetail() {
        // Raw Action1 callbacks receive Object, so the result is cast to ApiResult and the error
        // to Throwable.
        CommonProblemApi
                .getInstance()
                .getHelp(faqId)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        showDetail((ApiResult) o);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoadError((Throwable) o);
                    }
                });
    }

    private void showDetail(ApiResult apiResult) {
        hideDialog();
        // If the data is null, the page stays blank, with the dialog already hidden.
        CommonProblemDetailBean bean = (CommonProblemDetailBean) apiResult.getData();
        if (null != bean) {
            String title = bean.getTitle();
            String content = bean.getContent();
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }
            if (!TextUtils.isEmpty(content)) {
                try {
                    // The content is wrapped by HtmlFormat.format and loaded with a null base URL.
                    // Any exception from formatting or loading shows a toast instead.
                    contentView.loadDataWithBaseURL(null, HtmlFormat.format(content), "text/html", "utf-8", null);
                } catch (Exception e) {
                    CommonToast.showMessage(this, "加载错误");
                }
            }
        }
    }

    /**
     * Errors only hide the dialog. No message is shown, and the title and content stay empty.
     */
    private void onLoadError(Throwable err) {
        hideDialog();
    }
}
