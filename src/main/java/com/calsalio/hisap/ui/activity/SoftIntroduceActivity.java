/*
 * Shows the app name as the title above a static introduction text read from resources.
 */
package com.calsalio.hisap.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calsalio.hisap.R;

/**
 * 软件介绍界面
 *
 */
public class SoftIntroduceActivity extends BaseActivity {

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(SoftIntroduceActivity.this, R.layout.activity_soft_introduce, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.app_name));
        TextView tv = (TextView) findViewById(R.id.tv_detail);
        // Eight leading spaces indent the first line like the start of a paragraph.
        String content = "        " + getString(R.string.soft_introduce_detail);
        tv.setText(content);

    }
}
