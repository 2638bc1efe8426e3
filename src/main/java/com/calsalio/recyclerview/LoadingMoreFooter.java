/*
 * Horizontal row that XRecyclerView places after the adapter's items. setState records the state
 * and, for each state, shows or hides the spinner, swaps the hint text and shows or hides the
 * whole row. The three hints start from string resources and can be replaced at any time. A
 * replaced hint only reaches the screen on the next setState call.
 */
package com.calsalio.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The list's own load-more footer: a spinner and a hint while loading, the no-more hint at the
 * end, hidden otherwise.
 */
public class LoadingMoreFooter extends LinearLayout implements BaseLoadingFooter {

    private final ProgressBar mProgressBar;
    private final TextView mTextView;
    private String loadingHint;
    private String noMoreHint;
    private String loadingDoneHint;
    /**
     * Starts as complete, so isLoadingMore returns false until setState(STATE_LOADING) is called.
     */
    private int mState = STATE_COMPLETE;

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp converted to px and truncated; at density 2.75 this gives 33 px above and below.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The spinner is a 24 dp square, e.g. 48 px at density 2.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(size, size));
        mTextView = new TextView(context);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        loadingHint = context.getString(R.string.recyclerview_loading);
        noMoreHint = context.getString(R.string.recyclerview_no_more);
        loadingDoneHint = context.getString(R.string.recyclerview_loading_done);
    }

    @Override
    public void setLoadingHint(String hint) {
        // Only stored here; the text on screen changes at the next setState.
        loadingHint = hint;
    }

    @Override
    public void setNoMoreHint(String hint) {
        noMoreHint = hint;
    }

    @Override
    public void setLoadingDoneHint(String hint) {
        loadingDoneHint = hint;
    }

    /**
     * One spinner serves every style.
     */
    @Override
    public void setProgressStyle(int style) {
    }

    @Override
    public boolean isLoadingMore() {
        return mState == STATE_LOADING;
    }

    @Override
    public void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_LOADING:
                mProgressBar.setVisibility(VISIBLE);
                mTextView.setText(loadingHint);
                setVisibility(VISIBLE);
                break;
            case STATE_NOMORE:
                mProgressBar.setVisibility(GONE);
                mTextView.setText(noMoreHint);
                setVisibility(VISIBLE);
                break;
            // Any state other than loading or no-more, such as STATE_COMPLETE, hides the whole
            // row. The done hint is set here but is not seen while the row is gone.
            default:
                mProgressBar.setVisibility(GONE);
                mTextView.setText(loadingDoneHint);
                setVisibility(GONE);
                break;
        }
    }

    @Override
    public View getFooterView() {
        return this;
    }
}
