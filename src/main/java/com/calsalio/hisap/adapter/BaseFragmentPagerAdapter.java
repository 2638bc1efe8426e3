/*
 * Serves a ViewPager fragments and tab titles from the caller's list and array, both looked up by
 * the same position. The page count comes from the fragment list alone, so the titles array needs
 * at least as many entries as there are fragments.
 */
package com.calsalio.hisap.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 有翻页内容的Fragment
 */

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The list is kept as passed in, not copied, so later changes made by the caller affect the
     * pager.
     */
    private List<Fragment> fragments;
    private String[] titles;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
