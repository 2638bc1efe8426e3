/*
 * Contract for the load-more footer: the list sets one of three states, reads isLoadingMore, and
 * supplies hint text for each state.
 */
package com.calsalio.recyclerview;

import android.view.View;

/**
 * Load-more footer of an XRecyclerView.
 */
public interface BaseLoadingFooter {

    int STATE_LOADING = 0;
    int STATE_COMPLETE = 1;
    int STATE_NOMORE = 2;

    void setLoadingHint(String hint);

    void setNoMoreHint(String hint);

    void setLoadingDoneHint(String hint);

    void setProgressStyle(int style);

    boolean isLoadingMore();

    void setState(int state);

    View getFooterView();
}
