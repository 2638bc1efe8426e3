/*
 * Wraps the caller's adapter in WrapAdapter, which adds the refresh header, header views,
 * load-more footer and footer views around the adapter's rows. A DataObserver passes the inner
 * adapter's change events on to the wrapper, with positions shifted by the header count. Touch
 * moves made while row 0 is laid out drag the refresh header by a third of the finger's travel,
 * and on release the header decides whether onRefresh is called. When scrolling stops at the end
 * of a list taller than the screen, the footer switches to loading and onLoadMore is called.
 * isLoadingData then blocks further calls until loadMoreComplete, setNoMore or refreshComplete
 * clears it.
 */
package com.calsalio.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with pull-to-refresh and load-more. The list it shows is: the refresh header at
 * position 0, then the header views, then the adapter's items, then the load-more footer (while
 * loading more is enabled) and the footer views.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * Finger travel is divided by this before it reaches the header: a 30 px move drags the header
     * 10 px.
     */
    private static final float DRAG_RATE = 3;
    /** how far setRefreshing(true) opens the header: the height of the list's own header */
    private static final int REFRESHING_HEIGHT_DP = 48;
    /**
     * Header views take 10002 plus their index and footer views take 20000 plus theirs.
     * onCreateViewHolder matches these values before it passes a type on to the inner adapter.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_LOADING_FOOTER = 10001;
    private static final int TYPE_HEADER_FIRST = 10002;
    private static final int TYPE_FOOTER_FIRST = 20000;

    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();
    private BaseRefreshHeader mRefreshHeader;
    private BaseLoadingFooter mLoadingFooter;
    private WrapAdapter mWrapAdapter;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from the moment onLoadMore is called until loadMoreComplete, setNoMore or
     * refreshComplete runs; while it is true no further onLoadMore is sent.
     */
    private boolean isLoadingData;
    private boolean isNoMore;
    /**
     * -1 marks that no touch position is held; onTouchEvent then takes the current raw Y.
     */
    private float mLastY = -1;
    private LoadingListener mLoadingListener;
    /**
     * Registered on the inner adapter, not on the wrapper, so the wrapper hears of item changes
     * only through this observer.
     */
    private final AdapterDataObserver mDataObserver = new DataObserver();

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // No adapter is set yet, so the resetViews inside setLoadingMoreFooter does nothing during
        // construction.
        mRefreshHeader = new ArrowRefreshHeader(context);
        setLoadingMoreFooter(new LoadingMoreFooter(context));
    }

    public void setRefreshHeader(BaseRefreshHeader refreshHeader) {
        mRefreshHeader = refreshHeader;
        // The row-0 holder still wraps the old header view; rebuilding the rows makes the list use
        // the new one.
        resetViews();
    }

    public void setLoadingMoreFooter(BaseLoadingFooter loadingFooter) {
        mLoadingFooter = loadingFooter;
        // shown only while loading or when there is no more
        mLoadingFooter.getFooterView().setVisibility(GONE);
        resetViews();
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            // If load-more is turned off while loading, the footer goes back to complete, and the
            // wrapper then counts no footer row.
            mLoadingFooter.setState(BaseLoadingFooter.STATE_COMPLETE);
        }
        notifyWrapper();
    }

    public void setRefreshProgressStyle(int style) {
        mRefreshHeader.setProgressStyle(style);
    }

    public void setLoadingMoreProgressStyle(int style) {
        mLoadingFooter.setProgressStyle(style);
    }

    public void setArrowImageView(int resId) {
        mRefreshHeader.setArrowImageView(resId);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        // Header views follow the refresh header in the order they were added; each new one shifts
        // every adapter row down by one.
        notifyWrapper();
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        notifyWrapper();
    }

    public void removeFooterView(View view) {
        // Rows are rebuilt rather than notified because a footer view's type is its index, and
        // every later index shifts after a removal.
        if (mFooterViews.remove(view)) {
            resetViews();
        }
    }

    /**
     * true shows the header refreshing (the caller runs the request itself); false ends it.
     */
    public void setRefreshing(boolean refreshing) {
        // With refreshing true but pull refresh off, neither branch runs and the call is ignored.
        if (refreshing && pullRefreshEnabled) {
            // Repeated calls while the header is already refreshing leave it as it is.
            if (mRefreshHeader.getState() != BaseRefreshHeader.STATE_REFRESHING) {
                mRefreshHeader.setState(BaseRefreshHeader.STATE_REFRESHING);
                // Opens the header by 48 dp in px, e.g. 96 px at density 2, as if it had been
                // pulled that far.
                mRefreshHeader.onMove(REFRESHING_HEIGHT_DP * getResources().getDisplayMetrics().density);
            }
        } else if (!refreshing) {
            refreshComplete();
        }
    }

    public void refreshComplete() {
        mRefreshHeader.refreshComplete();
        // A refresh reloads from the start, so the no-more flag and the footer are reset and
        // load-more can fire again.
        setNoMore(false);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        mLoadingFooter.setState(BaseLoadingFooter.STATE_COMPLETE);
    }

    /**
     * With no more to load, the footer says so and scrolling to the end asks for nothing.
     */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        mLoadingFooter.setState(noMore ? BaseLoadingFooter.STATE_NOMORE : BaseLoadingFooter.STATE_COMPLETE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer was registered on the previous inner adapter; unregistering it stops that
        // adapter's changes from reaching the new wrapper.
        if (mWrapAdapter != null) {
            mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
        }
        if (adapter == null) {
            // Null clears both the wrapper and the list; an adapter set later is wrapped afresh.
            mWrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        // mWrapAdapter is assigned before super.setAdapter because the wrapper's
        // onAttachedToRecyclerView callback reads it in applySpanSizeLookup.
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        adapter.registerAdapterDataObserver(mDataObserver);
    }

    /**
     * Drops every made row, so a replaced header or footer view is not shown from an old holder.
     */
    private void resetViews() {
        if (mWrapAdapter != null) {
            // Calls RecyclerView's own setAdapter, so the inner adapter's observer is not
            // registered a second time.
            super.setAdapter(mWrapAdapter);
        }
    }

    private void notifyWrapper() {
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The lookup is applied here and again when the wrapper is attached, so it is set
        // whichever of layout manager and adapter comes first.
        applySpanSizeLookup();
    }

    /**
     * In a grid the header and footer rows take the whole width.
     */
    private void applySpanSizeLookup() {
        if (mWrapAdapter != null && getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) getLayoutManager();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with a span count of 3, header and footer rows take all 3 spans and
                    // each adapter item takes 1.
                    return mWrapAdapter.isContent(position) ? 1 : gridManager.getSpanCount();
                }
            });
        }
    }

    /**
     * The number of rows before the adapter's first item (refresh header and header views).
     */
    private int getHeadersCount() {
        // The leading 1 is the refresh header row, which is counted even when pull refresh is off.
        return 1 + mHeaderViews.size();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Acts only when scrolling settles; any one of these guards ends the check, so at most one
        // load-more request is pending at a time.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData
                || !loadingMoreEnabled || isNoMore || mWrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // Example: with 20 wrapper rows and 8 children on screen, the request goes out only when
        // position 19, the last row, is visible.
        int lastVisible = lastVisiblePosition(layoutManager);
        // only a list longer than the screen, scrolled to its end, and not refreshing
        if (layoutManager.getChildCount() > 0
                && lastVisible >= mWrapAdapter.getItemCount() - 1
                && mWrapAdapter.getItemCount() > layoutManager.getChildCount()
                && mRefreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
            // The flag is set before onLoadMore, so a listener that calls loadMoreComplete at once
            // leaves it cleared.
            isLoadingData = true;
            mLoadingFooter.setState(BaseLoadingFooter.STATE_LOADING);
            mLoadingListener.onLoadMore();
        }
    }

    private static int lastVisiblePosition(LayoutManager layoutManager) {
        // Also covers GridLayoutManager, which is a LinearLayoutManager subclass.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // One position per span; the largest marks the lowest laid-out row, and an empty array
            // leaves -1.
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = -1;
            for (int p : last) {
                max = Math.max(max, p);
            }
            return max;
        }
        // Other layout managers give -1, which never passes the end-of-list check.
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no down event was seen, the first event seen sets the start, so its delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw Y is measured on the screen, so the header growing and moving the list does
                // not feed back into the delta; the delta is positive when the finger moves down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (pullRefreshEnabled && isOnTop()) {
                    // A 30 px downward drag grows the header by 10 px; an upward drag passes a
                    // negative value.
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    // while the header is pulled out the list itself does not scroll
                    if (mRefreshHeader.getVisibleHeight() > 0
                            && mRefreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
                        // Returning without calling super.onTouchEvent keeps RecyclerView from
                        // scrolling on this move.
                        return false;
                    }
                }
                break;
            default:
                // Up, cancel and every other action end the gesture, so the next move starts from
                // a fresh position.
                mLastY = -1;
                // releaseAction runs before the listener check, so the header settles on release
                // even when no listener is set.
                if (pullRefreshEnabled && isOnTop() && mRefreshHeader.releaseAction()
                        && mLoadingListener != null) {
                    mLoadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        // Row 0's view has a parent only while it is laid out in this list, which is while the top
        // of the list is showing.
        return mRefreshHeader.getHeaderView().getParent() != null;
    }

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    /**
     * Hands the adapter's changes on to the wrapper, shifted past the header rows.
     */
    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            // Becomes a full change of the wrapper, which also recounts the header and footer
            // rows.
            notifyWrapper();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Example: with two header views the shift is 3, so inner item 0 is wrapper row 3.
            mWrapAdapter.notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int offset = getHeadersCount();
            // Each moved item is reported by itself, because the wrapper's move notice covers a
            // single item.
            for (int i = 0; i < itemCount; i++) {
                mWrapAdapter.notifyItemMoved(fromPosition + offset + i, toPosition + offset + i);
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        /**
         * The caller's adapter; its items are shown at their own positions plus getHeadersCount().
         */
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        private int loadingFooterCount() {
            // The footer row exists only while load-more is enabled; setLoadingMoreEnabled
            // notifies the wrapper so this count is read again.
            return loadingMoreEnabled ? 1 : 0;
        }

        private boolean isContent(int position) {
            return position >= getHeadersCount() && position < getHeadersCount() + adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            // Example: 2 header views, 5 items, load-more on and 1 footer view give 1 + 2 + 5 + 1
            // + 1 = 10 rows.
            return getHeadersCount() + adapter.getItemCount() + loadingFooterCount() + mFooterViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < getHeadersCount()) {
                return TYPE_HEADER_FIRST + position - 1;
            }
            if (isContent(position)) {
                return adapter.getItemViewType(position - getHeadersCount());
            }
            // In that example, position 8 gives rest 0, the load-more footer. Position 9 gives
            // rest 1, lowered to 0, so type 20000, the first footer view.
            int rest = position - getHeadersCount() - adapter.getItemCount();
            if (loadingMoreEnabled) {
                if (rest == 0) {
                    return TYPE_LOADING_FOOTER;
                }
                rest--;
            }
            return TYPE_FOOTER_FIRST + rest;
        }

        @Override
        public long getItemId(int position) {
            if (isContent(position)) {
                return adapter.getItemId(position - getHeadersCount());
            }
            // Rows added by the list have NO_ID.
            return NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // Rows added by the list wrap their stored views directly; nothing is inflated for
                // them.
                return new SimpleViewHolder(mRefreshHeader.getHeaderView());
            }
            if (viewType == TYPE_LOADING_FOOTER) {
                return new SimpleViewHolder(mLoadingFooter.getFooterView());
            }
            // The index bound lets an inner type of 20000 or more pass to the inner adapter when
            // no footer view has that index.
            if (viewType >= TYPE_FOOTER_FIRST && viewType - TYPE_FOOTER_FIRST < mFooterViews.size()) {
                return new SimpleViewHolder(mFooterViews.get(viewType - TYPE_FOOTER_FIRST));
            }
            if (viewType >= TYPE_HEADER_FIRST && viewType - TYPE_HEADER_FIRST < mHeaderViews.size()) {
                return new SimpleViewHolder(mHeaderViews.get(viewType - TYPE_HEADER_FIRST));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rows added by the list are not bound here; only adapter items are passed on, at
            // their shifted positions.
            if (isContent(position)) {
                adapter.onBindViewHolder(holder, position - getHeadersCount());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isContent(position)) {
                adapter.onBindViewHolder(holder, position - getHeadersCount(), payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The grid span lookup is set once the wrapper is attached, and then the inner adapter
            // is told as well.
            applySpanSizeLookup();
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // in a staggered grid the header and footer rows take the whole width
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Rows added by the list are made full span, so they cross every column of a staggered
            // grid.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams
                    && !isContent(holder.getLayoutPosition())) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }
}
