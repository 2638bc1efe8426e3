package com.calsalio.recyclerview;

import android.view.View;

/**
 * Pull-to-refresh header of an XRecyclerView. The list hands it the drag distance (onMove) and
 * the release (releaseAction), and ends a refresh with refreshComplete.
 */
public interface BaseRefreshHeader {

    int STATE_NORMAL = 0;
    int STATE_RELEASE_TO_REFRESH = 1;
    int STATE_REFRESHING = 2;
    int STATE_DONE = 3;

    void setArrowImageView(int resId);

    void setProgressStyle(int style);

    void setState(int state);

    int getState();

    /**
     * Whether the header is out of its normal (hidden) state.
     */
    boolean isRefreshHreader();

    void refreshComplete();

    View getHeaderView();

    int getVisibleHeight();

    void onMove(float delta);

    /**
     * Called when the finger lifts; true when this starts a refresh.
     */
    boolean releaseAction();
}
