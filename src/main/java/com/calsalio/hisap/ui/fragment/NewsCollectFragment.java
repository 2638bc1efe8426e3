/*
 * Shows the signed-in user's collected news as a paged, swipeable list. Each resume and each
 * pull-to-refresh goes back to page one and requests it, while load-more raises the page number
 * and requests the next page. A successful response is cached under a key built from the page and
 * user id, then bound to the list. A failed request falls back to the cached page for that key, or
 * else shows an error and steps the page number back. The page number and the last bound response
 * are shared state: removing an item deletes it from the server's collection and, once the list is
 * empty, either reloads page one or shows the empty view.
 */
package com.calsalio.hisap.ui.fragment;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.FindNewsCollectAdapter;
import com.calsalio.hisap.api.FindApi;
import com.calsalio.hisap.app.ApplianceApplication;
import com.calsalio.hisap.interf.ISwipeMenuClickListener;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.FindNewsBean;
import com.calsalio.hisap.model.FindNewsListBean;
import com.calsalio.hisap.model.PagerBean;
import com.calsalio.hisap.ui.activity.NewsDetailActivity;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshFooter;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.io.Serializable;

import rx.functions.Action1;

public class NewsCollectFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    private SwipeMenuRecyclerView recyclerView;
    private RelativeLayout noCollectLayout;

    private FindNewsCollectAdapter adapter;
    /**
     * Page number sent with each request. It starts at 1, and the value 1 tells bindNewsList to
     * replace the rows rather than append them.
     */
    private int pageIndex = 1;

    public static NewsCollectFragment newInstance() {
        return new NewsCollectFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.fragment_collect_list, null);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        recyclerView = (SwipeMenuRecyclerView) root.findViewById(R.id.collect_list);
        noCollectLayout = (RelativeLayout) root.findViewById(R.id.nocollect_rel);
        ((TextView) root.findViewById(R.id.tv_nocollect)).setText(getString(R.string.no_news_collect));

        // The manager hands back the view to use, so the field is reassigned from its result
        // before any further setup.
        recyclerView = new RecyclerViewManager().setupSwipeMenuRecyclerView(activity, recyclerView, true, true);

        recyclerView.setRefreshHeader(new MyRefreshHeader(getContext()));

        recyclerView.setLoadingMoreFooter(new MyRefreshFooter(getContext()));

        recyclerView.setLoadingListener(this);
        recyclerView.setSwipeDirection(1);

        adapter = new FindNewsCollectAdapter(getActivity(), R.layout.item_collect);
        recyclerView.setAdapter(adapter);

        View headview = View.inflate(activity, R.layout.item_divider, null);
        recyclerView.addHeaderView(headview);

        // The menu action removes the news from the collection; tapping the row opens its detail
        // screen, passing the news id as a string.
        adapter.setListener(new ISwipeMenuClickListener<FindNewsBean>() {
            @Override
            public void onMenuClick(FindNewsBean bean, int position) {
                removeCollect(bean);
            }

            @Override
            public void onMenuItemClick(View v, FindNewsBean bean, int position) {
                //资讯详情
                NewsDetailActivity.start(getActivity(), String.valueOf(bean.getNewsId()));
            }
        });
    }


    /**
     * 数据请求
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resetting to 1 before each request means coming back to this screen always shows page
        // one alone, replacing any pages appended earlier.
        pageIndex = 1;
        requestCollectList();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // The request starts 1500 ms later, on a Handler bound to the thread that called
        // onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadFirstPage();
            }
        }, 1500);
    }

    final void reloadFirstPage() {
        pageIndex = 1;
        requestCollectList();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNextPage();
            }
        }, 1500);
    }

    final void loadNextPage() {
        // Raised before the request. handleLoadFailure lowers it again when the page can't be
        // shown, so the next load-more asks for the same page.
        pageIndex++;
        requestCollectList();
    }


    /**
     * 获取个人收藏列表
     */
    private void requestCollectList() {
        final HetUserInfoBean infoBean = HetUserManager.getInstance().getUserInfo();
        // Without user info nothing is requested and the list stays as it is.
        if (infoBean == null) return;
        // The key names one page for one user; page 2 for user 7 gives
        // "...pageIndex=2&pageRows=20&userId=7".
        final String cacheKey = "/v1/app/cms/news/getCollectNewsList?pageIndex=" + pageIndex + "&pageRows=20&userId=" + infoBean.getUserId();
        FindApi.getInstance().getCollectNewsList(pageIndex, 10).subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult newsListBeanApiResult) {
                // A non-zero code counts as failure, and the server's message is passed on as the
                // error text.
                if (newsListBeanApiResult.getCode() != 0) {
                    Logc.e("getFavoriteList e =" + newsListBeanApiResult.getMsg());
                    showCachedOrError(cacheKey, newsListBeanApiResult.getMsg(), null);
                    return;
                }
                // Only successful data is cached, and this happens before binding, so a later
                // failure for the same page and user can fall back to it.
                ApplianceApplication.putCache(cacheKey, (Serializable) newsListBeanApiResult.getData(), -1);
                bindNewsList(newsListBeanApiResult.getData());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Logc.e("getFavoriteList e =" + e.getMessage());
                showCachedOrError(cacheKey, null, e);
            }
        });
    }

    private void showCachedOrError(String cacheKey, String error, Throwable e) {
        // Cached data takes the same binding path as live data, so it follows pageIndex too: a
        // cached page 3 is appended, not shown alone.
        Serializable cache = ApplianceApplication.getCache(cacheKey);
        if (cache != null) {
            Logc.d("Cache:Data=" + GsonUtil.getInstance().toJson(cache));
            bindNewsList(cache);
            return;
        }
        handleLoadFailure(error, e);
    }

    private FindNewsListBean newsList;

    private void bindNewsList(Object object) {
        recyclerView.refreshComplete();
        // The response is kept in a field for checkEmptyAndReload. The cast fails if the data is
        // not a FindNewsListBean.
        newsList = (FindNewsListBean) object;
        if (newsList != null && newsList.getList() != null && newsList.getPager() != null) {
            // Page one replaces the whole list at once. Later pages are appended after 750 ms; the
            // local final copy makes the delayed task use this response even if newsList is
            // replaced in the meantime.
            if (pageIndex == 1) {
                recyclerView.setLoadingMoreEnabled(newsList.getPager().isHasNextPage());
                adapter.setListAll(newsList.getList());
            } else {
                final FindNewsListBean page = newsList;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setLoadingMoreEnabled(page.getPager().isHasNextPage());
                        adapter.addItemsToLast(page.getList());
                    }
                }, 750);
            }
        }
        // The empty view follows the adapter's count, not the response, so an empty or incomplete
        // response on page one leaves the earlier rows visible.
        updateEmptyView();
    }

    /**
     * 无数据处理
     */
    private void handleLoadFailure(String error, Throwable e) {
        recyclerView.refreshComplete();
        // Page 1 stays at 1; a failed later page is undone so it is retried instead of skipped.
        if (pageIndex > 1) {
            pageIndex--;
        }
        showError(error, e);
        updateEmptyView();
    }

    /**
     * After each call exactly one of the list and the empty layout is visible.
     */
    private void updateEmptyView() {
        //总数为0，显示empty view
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            noCollectLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noCollectLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 删除个人收藏资讯
     */
    private void removeCollect(@NonNull final FindNewsBean bean) {
        // With no network the action does nothing and shows no message.
        if (!NetworkUtil.isNetworkAvailable(getContext())) return;
        // The row stays in the adapter until the server confirms the removal with code 0 in
        // onRemoveResult.
        FindApi.getInstance().operateNews(-1, String.valueOf(bean.getNewsId())).subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult objectApiResult) {
                onRemoveResult(bean, objectApiResult);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                showError(null, e);
            }
        });
    }

    private void onRemoveResult(@NonNull FindNewsBean bean, ApiResult objectApiResult) {
        // A non-zero code leaves the row in place and shows no message.
        if (objectApiResult.getCode() == 0) {
            adapter.remove(bean);
            checkEmptyAndReload();
        }
    }

    /**
     * This acts only when the last item is gone. If the server reports more pages, the list is
     * requested again from the first page. Otherwise the empty view is shown.
     */
    private void checkEmptyAndReload() {
        // newsList is the last bound response, so its pager tells whether more collected items
        // exist beyond the loaded pages. If nothing has been bound yet, nothing happens.
        if (adapter != null && adapter.getList().size() == 0 && newsList != null) {
            PagerBean pager = newsList.getPager();
            if (pager == null || !pager.isHasNextPage()) {
                updateEmptyView();
            } else {
                reloadFirstPage();
            }
        }
    }

}
