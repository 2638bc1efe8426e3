/*
 * Configures list views once per manager instance. On the first call, each setup method stores the
 * passed view in a field and gives it a vertical, horizontal or grid layout manager. The
 * pull-to-refresh variants also set progress styles, the arrow icon, and whether refresh and
 * load-more are enabled. The two XRecyclerView methods share one field and the five plain
 * RecyclerView methods share another. Once a view is stored, later calls in that group skip
 * configuration and return the first view.
 */
package com.calsalio.hisap.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calsalio.hisap.R;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

/**
 * <p>描述：适配recyclerview的类</p>
 * 在此适配了XREcyclerView,RecyclerView两种情况，将他们统一初始化，用于准备数据适配<br>
 * 1.将在代码中通用的配置填充，另外填充性的配置可手动填充<br>
 * 2.初始化，受外部的申明类型而不同<br>
 * 3.提供给适配使用<br>
 * <p>
 */

public class RecyclerViewManager {

    /**
     * Set by whichever of setupLinearXRecyclerView or setupGridXRecyclerView runs first. After
     * that, both methods return this view unchanged, even when a different view is passed in.
     */
    private XRecyclerView xRecyclerView;
    /**
     * Used only by setupSwipeMenuRecyclerView, so a swipe list can be configured on the same
     * instance next to the other two kinds.
     */
    private SwipeMenuRecyclerView swipeMenuRecyclerView;
    /**
     * Shared by all five plain RecyclerView setup methods. For example, calling
     * setupGridRecyclerView after setupVerticalRecyclerView returns the vertically configured
     * view, and no grid is applied.
     */
    private RecyclerView recyclerView;

    /**
     * 最基本的LinearLayout,线性布局
     *
     * @param context
     * @param xRecyclerView
     * @param refresh       是否可以刷新
     * @param loadmore      是否可以加载更多
     */
    public XRecyclerView setupLinearXRecyclerView(Context context, XRecyclerView xRecyclerView, boolean refresh, boolean loadmore) {
        // The outer null test avoids taking the lock on later calls. The inner test repeats it
        // because another thread may have assigned the field while this one waited for the lock.
        if (this.xRecyclerView == null) {
            // The lock is RecyclerViewManager.class, so every instance and every setup method
            // contends on the same monitor.
            synchronized (RecyclerViewManager.class) {
                if (this.xRecyclerView == null) {
                    this.xRecyclerView = xRecyclerView;
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    this.xRecyclerView.setLayoutManager(linearLayoutManager);
                    // Progress style 0 is used for both the refresh and load-more indicators, the
                    // same values as the grid and swipe menu setups.
                    this.xRecyclerView.setRefreshProgressStyle(0);
                    this.xRecyclerView.setLoadingMoreProgressStyle(0);
                    this.xRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
                    this.xRecyclerView.setPullRefreshEnabled(refresh);
                    // refresh and loadmore take effect only on the first call. Later calls cannot
                    // change them through this method.
                    this.xRecyclerView.setLoadingMoreEnabled(loadmore);
                }
            }
        }
        return this.xRecyclerView;
    }

    /**
     * GridLayout,网格布局
     *
     * @param context
     * @param xRecyclerView
     * @param spanCount     每行个数
     * @param refresh       是否可以刷新
     * @param loadmore      是否可以加载更多
     */
    public XRecyclerView setupGridXRecyclerView(Context context, XRecyclerView xRecyclerView, int spanCount, boolean refresh, boolean loadmore) {
        if (this.xRecyclerView == null) {
            synchronized (RecyclerViewManager.class) {
                if (this.xRecyclerView == null) {
                    this.xRecyclerView = xRecyclerView;
                    // spanCount is the number of columns in each row. For example, spanCount 3
                    // with 7 items lays out rows of 3, 3 and 1.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
                    // GridLayoutManager extends LinearLayoutManager, so its VERTICAL constant
                    // applies: items fill across the spans and the list scrolls downward.
                    gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    gridLayoutManager.setSmoothScrollbarEnabled(true);
                    this.xRecyclerView.setLayoutManager(gridLayoutManager);
                    // Unlike the linear XRecyclerView setup, the grid has nested scrolling turned
                    // off, so it does not pass scroll events to an enclosing nested-scrolling
                    // parent.
                    this.xRecyclerView.setNestedScrollingEnabled(false);
                    this.xRecyclerView.setRefreshProgressStyle(0);
                    this.xRecyclerView.setLoadingMoreProgressStyle(0);
                    this.xRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
                    this.xRecyclerView.setPullRefreshEnabled(refresh);
                    this.xRecyclerView.setLoadingMoreEnabled(loadmore);
                }
            }
        }
        return this.xRecyclerView;
    }

    /**
     * @param context
     * @param recyclerView
     */
    public RecyclerView setupHorizontalRecyclerView(Context context, RecyclerView recyclerView) {
        // Same double-checked pattern as above, but on the recyclerView field shared with the
        // vertical, nested and grid methods.
        if (this.recyclerView == null) {
            synchronized (RecyclerViewManager.class) {
                if (this.recyclerView == null) {
                    this.recyclerView = recyclerView;
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    // Only this method gives the shared field a horizontal layout; a later
                    // vertical or grid call returns this view unchanged.
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    this.recyclerView.setLayoutManager(linearLayoutManager);
                }
            }
        }
        return this.recyclerView;
    }

    /**
     * @param context
     * @param recyclerView
     */
    public RecyclerView setupVerticalRecyclerView(Context context, RecyclerView recyclerView) {
        if (this.recyclerView == null) {
            synchronized (RecyclerViewManager.class) {
                if (this.recyclerView == null) {
                    this.recyclerView = recyclerView;
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    this.recyclerView.setLayoutManager(linearLayoutManager);
                }
            }
        }
        return this.recyclerView;
    }

    /**
     * Differs from setupVerticalRecyclerView only in enabling the smooth scrollbar and disabling
     * nested scrolling. Both are set before the layout manager is attached.
     */
    public RecyclerView setupNestedVerticalRecyclerView(Context context, RecyclerView recyclerView) {
        if (this.recyclerView == null) {
            synchronized (RecyclerViewManager.class) {
                if (this.recyclerView == null) {
                    this.recyclerView = recyclerView;
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    linearLayoutManager.setSmoothScrollbarEnabled(true);
                    this.recyclerView.setNestedScrollingEnabled(false);
                    this.recyclerView.setLayoutManager(linearLayoutManager);
                }
            }
        }
        return this.recyclerView;
    }

    /**
     * Plain RecyclerView counterpart of setupGridXRecyclerView, without the refresh, load-more and
     * arrow settings.
     */
    public RecyclerView setupGridRecyclerView(Context context, RecyclerView recyclerView, int spanCount) {
        if (this.recyclerView == null) {
            synchronized (RecyclerViewManager.class) {
                if (this.recyclerView == null) {
                    this.recyclerView = recyclerView;
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
                    gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    gridLayoutManager.setSmoothScrollbarEnabled(true);
                    this.recyclerView.setNestedScrollingEnabled(false);
                    this.recyclerView.setLayoutManager(gridLayoutManager);
                }
            }
        }
        return this.recyclerView;
    }

    /**
     * 加入滑动菜单的列表
     *
     * @param context
     * @param swipeMenuRecyclerView
     * @param refresh               是否可以刷新
     * @param loadmore              是否可以加载更多
     */
    public SwipeMenuRecyclerView setupSwipeMenuRecyclerView(Context context, SwipeMenuRecyclerView swipeMenuRecyclerView, boolean refresh, boolean loadmore) {
        // Has its own field and null check, so it is unaffected by earlier XRecyclerView or
        // RecyclerView setups on the same instance.
        if (this.swipeMenuRecyclerView == null) {
            synchronized (RecyclerViewManager.class) {
                if (this.swipeMenuRecyclerView == null) {
                    this.swipeMenuRecyclerView = swipeMenuRecyclerView;

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    this.swipeMenuRecyclerView.setLayoutManager(linearLayoutManager);
                    this.swipeMenuRecyclerView.setRefreshProgressStyle(0);
                    this.swipeMenuRecyclerView.setLoadingMoreProgressStyle(0);
                    this.swipeMenuRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
                    this.swipeMenuRecyclerView.setPullRefreshEnabled(refresh);
                    // As with the XRecyclerView methods, both flags are fixed by the first call.
                    this.swipeMenuRecyclerView.setLoadingMoreEnabled(loadmore);
                }
            }
        }
        return this.swipeMenuRecyclerView;
    }
}
