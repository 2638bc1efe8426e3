/*
 * Static software-introduction screen: the base class inflates the layout from getLayoutId, and
 * initViews only sets the top bar title, up navigation and a transparent status bar.
 */
package com.calsalio.version.lib.ui.activity;

import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.version.lib.R;

public class HetSoftIntroduceActivity extends HetVersionBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.het_version_activity_soft_introduce;
    }

    @Override
    public void initViews() {
        CommonTopBar topbar = (CommonTopBar) this.findViewById(R.id.common_top_bar);
        topbar.setTitle(R.string.common_version_soft_introduce);
        topbar.setUpNavigateMode();
        ScreenUtils.initStatusBarColorTransparent(this);
    }
}
