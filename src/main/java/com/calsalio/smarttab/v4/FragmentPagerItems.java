/*
 * Holds the pager's pages as a list that also carries the Context used to build fragments. Creator
 * appends pages in call order, each with the class name and a fresh Bundle. create returns that
 * same list. FragmentPagerItem.instantiate later turns one entry into a fragment by class name.
 */
package com.calsalio.smarttab.v4;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * The pages of a FragmentPagerItemAdapter: a title and a fragment class (with its arguments)
 * each, made with {@code with(context).add(title, Fragment.class)...create()}.
 */
public class FragmentPagerItems extends ArrayList<FragmentPagerItems.FragmentPagerItem> {

    private final Context context;

    public FragmentPagerItems(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static Creator with(Context context) {
        return new Creator(context);
    }

    public static class FragmentPagerItem {
        private final CharSequence title;
        /**
         * Stored as a name because Fragment.instantiate loads the class reflectively, which needs
         * a public no-argument constructor.
         */
        private final String className;
        private final Bundle args;

        FragmentPagerItem(CharSequence title, String className, Bundle args) {
            this.title = title;
            this.className = className;
            this.args = args;
        }

        public CharSequence getTitle() {
            return title;
        }

        /**
         * A new fragment of this page's class with its arguments.
         */
        public Fragment instantiate(Context context) {
            return Fragment.instantiate(context, className, args);
        }
    }

    public static class Creator {
        private final FragmentPagerItems items;

        public Creator(Context context) {
            items = new FragmentPagerItems(context);
        }

        public Creator add(CharSequence title, Class<? extends Fragment> clazz) {
            // Every page gets its own empty Bundle, so pages never share arguments. Adding the
            // same class twice gives two separate pages.
            items.add(new FragmentPagerItem(title, clazz.getName(), new Bundle()));
            return this;
        }

        /**
         * Returns the live list, not a copy, so later add calls on this Creator still change it.
         */
        public FragmentPagerItems create() {
            return items;
        }
    }
}
