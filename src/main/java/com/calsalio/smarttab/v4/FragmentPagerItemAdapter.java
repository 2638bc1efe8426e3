/*
 * Adapts a FragmentPagerItems list to a FragmentPagerAdapter. The page count and titles are read
 * straight from the list. Each page's fragment is built from its stored class name and arguments,
 * using the list's context.
 */
package com.calsalio.smarttab.v4;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over FragmentPagerItems: one fragment of each page's class, titled by the page.
 */
public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pages;

    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new instance on every call; this adapter caches no fragment itself.
        return pages.get(position).instantiate(pages.getContext());
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }
}
