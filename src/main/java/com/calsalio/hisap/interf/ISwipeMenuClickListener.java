/*
 * Callbacks for swipe-menu clicks, passing the item and its list position.
 */
package com.calsalio.hisap.interf;

import android.view.View;

public interface ISwipeMenuClickListener<T> {


    void onMenuItemClick(View view, T t, final int position);

    public void onMenuClick(final T t, final int position);
}
