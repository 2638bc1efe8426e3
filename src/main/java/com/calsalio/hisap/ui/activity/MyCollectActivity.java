/*
 * Builds a two-tab favorites screen. initView inflates the layout and keeps the tab strip and
 * pager, then initData, after the base class setup, creates one fragment per tab and binds them to
 * the pager through an adapter. The fragment list and the title array are paired by index, so
 * reordering one without the other mislabels a page.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.BaseFragmentPagerAdapter;
import com.calsalio.hisap.ui.fragment.MenuCollectFragment;
import com.calsalio.hisap.ui.fragment.NewsCollectFragment;
import com.calsalio.hisap.ui.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity {

    private TabLayout             tabLayout;
    private NoScrollViewPager       viewPager;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyCollectActivity.class);
        // With CLEAR_TOP, if this screen is already in the task, the activities above it are
        // closed instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_my_collect, null);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_collect);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.viewpager);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.my_collect));

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(MenuCollectFragment.newInstance());
        fragmentList.add(NewsCollectFragment.newInstance());

        String[] titles = new String[] {
                getString(R.string.menu),
                getString(R.string.find_news)
        };
        // Fixed mode spreads both tabs evenly across the strip instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[1]));

        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titles);
        viewPager.setAdapter(adapter);
        // Linking the strip to the pager keeps tab selection and the shown page in step; this call
        // also rebuilds the tabs from the adapter, replacing the two tabs added above.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // instance state is not saved
    }
}
