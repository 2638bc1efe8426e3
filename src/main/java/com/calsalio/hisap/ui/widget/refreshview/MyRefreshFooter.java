/*
 * Serves as the load-more footer of an XRecyclerView, wrapping a RefreshView in a bottom-centred
 * container. setState 0 shows the footer and starts the animation. State 1 stops the animation and
 * after 300 ms calls reset, which completes the RefreshView and hides the footer 300 ms later. A
 * timeout from the RefreshView runs resetDisInvalidate through this view's queue; that method
 * hands completion to the recycler when one was given.
 */
package com.calsalio.hisap.ui.widget.refreshview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.XRecyclerView;

public class MyRefreshFooter extends LinearLayout implements BaseLoadingFooter {
    private int mState;
    private RefreshView mRefreshView;
    private LinearLayout mContainer;
    private XRecyclerView mRecyclerView;

    public MyRefreshFooter(Context context) {
        super(context);
        initView();
    }

    public MyRefreshFooter(Context context, XRecyclerView xRecyclerView) {
        super(context);
        initView();
        // Only this constructor stores a recycler, so only footers built with it delegate
        // completion on timeout.
        mRecyclerView = xRecyclerView;
    }

    public MyRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public void initView() {
        //加载动画view
        mRefreshView = new RefreshView(getContext());
        mRefreshView.setLoadingTimeOutListener(() -> {
            // post runs resetDisInvalidate through this view's message queue rather than inside
            // the listener call.
            MyRefreshFooter.this.post(this::resetDisInvalidate);
        });
        mContainer = new LinearLayout(getContext());
        LayoutParams mLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(0, 0, 0, 0);
        this.setLayoutParams(mLayoutParams);
        this.setPadding(0, 0, 0, 0);
        mContainer.addView(mRefreshView);
        mContainer.setGravity(Gravity.BOTTOM|Gravity.CENTER);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        this.measure(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * Hint and progress-style setters are ignored; the footer shows only the animation.
     */
    @Override
    public void setLoadingHint(String hint) {

    }

    @Override
    public void setNoMoreHint(String hint) {

    }

    @Override
    public void setLoadingDoneHint(String hint) {

    }

    @Override
    public void setProgressStyle(int style) {

    }

    @Override
    public boolean isLoadingMore() {
        // mState starts at 0, so this reports loading before any setState call.
        return mState == 0;
    }

    @Override
    public void setState(int state) {
        mState = state;
        switch (state) {
            case 0:
                setVisibility(VISIBLE);
                mRefreshView.startAnim();
                break;
            case 1:
                mRefreshView.stopAnim();
                // The Handler uses the calling thread's looper; with reset's own 300 ms delay the
                // footer hides about 600 ms after state 1.
                Handler mHandler = new Handler();
                mHandler.postDelayed(this::reset, 300);
                break;
            // Other states are stored but change nothing on screen.
            default:
                break;
        }
    }

    @Override
    public View getFooterView() {
        return this;
    }

    public void reset() {
        mRefreshView.refreshComplete();
        new Handler().postDelayed(() -> {
            setVisibility(GONE);
            mRefreshView.reset();
        }, 300);
    }
    public void resetDisInvalidate() {
        // With a recycler, completion is left to its refreshComplete; without one the footer stops
        // the animation and hides itself.
        if (mRecyclerView != null) {
            mRecyclerView.refreshComplete();
        } else {
            mRefreshView.stopAnim();
            new Handler().postDelayed(() -> {
                setVisibility(GONE);
                mRefreshView.reset();
            }, 300);
        }
    }
}
