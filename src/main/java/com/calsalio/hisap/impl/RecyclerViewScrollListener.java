/*
 * Turns RecyclerView scroll callbacks into two simpler hooks for subclasses. One hook gets a
 * bottom-reached flag on scroll events, and the other gets each scroll state change paired with
 * the state before it. Both hooks are empty by default, so a subclass overrides only what it
 * needs. State between calls is kept in two fields, which are updated after the hook fires.
 */
package com.calsalio.hisap.impl;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener{

    /**
     * Adapter position of the last attached child seen on the previous scroll; -1 means none yet,
     * so the first scroll can never report bottom.
     */
    private int lastItemPosition = -1;

    private int lastScrollState = 0;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // With no adapter or no items, the hook still fires, with isBottom false.
        if (adapter == null || adapter.getItemCount() == 0) {
            onReachBottom(recyclerView,dx,dy,false);
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            onReachBottom(recyclerView,dx,dy,false);
            return;
        }
        // With one child or none, no position is recorded and the hook is not called.
        if (layoutManager.getChildCount() > 1) {
            // Example with 10 items: isBottom is true only when the previous last position was 8
            // and the current one is 9. A later scroll that stays at 9 gives false, because the
            // previous value is then 9.
            int lastItemPosition = layoutManager.getPosition(layoutManager.getChildAt(layoutManager.getChildCount() - 1));
            // bottom is reached when the last visible item moves from the second-to-last to the last position
            boolean isBottom = this.lastItemPosition == layoutManager.getItemCount() - 2 && lastItemPosition == layoutManager.getItemCount() - 1;
            onReachBottom(recyclerView,dx,dy,isBottom);
            // Stored after the callback, so the next scroll compares against this one.
            this.lastItemPosition = lastItemPosition;
        }
    }

    public void onReachBottom(RecyclerView recyclerView,int dx, int dy,boolean isBottom){

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // lastScrollState starts at 0, which is RecyclerView.SCROLL_STATE_IDLE.
        onScrollMoved(recyclerView,newState,lastScrollState);
        // Updated after the callback, so previousState always holds the state before newState.
        lastScrollState = newState;
    }

    public void onScrollMoved( RecyclerView recyclerView,int newState,int previousState){

    };


}
