/*
 * Hosts the history screen as three tabbed pages, the day, week and month water/oil fragments,
 * titled from the first three entries of the cb_table_times array. A SmartTabLayout is bound to a
 * SlidingViewPager with paging disabled, leaving page switching to the tab strip.
 */
package com.calsalio.audioskin.activity;

import android.os.Bundle;
import android.view.View;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.fragment.WaterOilDayFragment;
import com.calsalio.audioskin.fragment.WaterOilMonthFragment;
import com.calsalio.audioskin.fragment.WaterOilWeekFragment;
import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.smarttab.SmartTabLayout;
import com.calsalio.smarttab.v4.FragmentPagerItemAdapter;
import com.calsalio.smarttab.v4.FragmentPagerItems;
import com.calsalio.smarttab.viewpager.SlidingViewPager;
import com.calsalio.ui.sdk.CommonTopBar;

public class WaterOilRecordActivity extends HetBaseActivity {

    private CommonTopBar topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_record);
        initView();
    }

    protected void initView(){
        topBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        topBar.setTitle(getString(R.string.history_record));
        topBar.setUpNavigateMode();

        // The array needs at least three entries, or the indexing below throws.
        String[] titles = getResources().getStringArray(R.array.cb_table_times);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findView(R.id.viewpagertab);
        SlidingViewPager viewPager = (SlidingViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        // A limit of 3 covers both other pages, so once created all three fragments are kept when
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(titles[0], WaterOilDayFragment.class)
                        .add(titles[1], WaterOilWeekFragment.class)
                        .add(titles[2], WaterOilMonthFragment.class)
                        .create());
        viewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(viewPager);
    }
}
