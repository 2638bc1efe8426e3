/*
 * Shows a discovery screen: a news list with pull-to-refresh and load-more, whose header holds an
 * auto-turning ad banner and a menu button. On creation it builds the views, then requests the
 * banner ads and page one of the news. Each successful reply is cached under a path-like key and
 * rendered; a failed reply falls back to the cached copy, or to an error when none exists. Refresh
 * and load-more wait 1500 ms, then reset or advance pageIndex, and responsePageIndex tells the
 * renderer whether a reply replaces the list or is appended to it. Opening a news item remembers
 * its id, and when the detail screen returns, that row's view and collect counts are fetched
 * again.
 */
package com.calsalio.hisap.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.FindNewsAdapter;
import com.calsalio.hisap.api.AdvApi;
import com.calsalio.hisap.api.FindApi;
import com.calsalio.hisap.app.ApplianceApplication;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.AdvContentBean;
import com.calsalio.hisap.model.AdvListBean;
import com.calsalio.hisap.model.FindNewsBean;
import com.calsalio.hisap.model.FindNewsDetailBean;
import com.calsalio.hisap.model.FindNewsListBean;
import com.calsalio.hisap.ui.activity.NetworkImageHolderView;
import com.calsalio.hisap.ui.activity.NewsDetailActivity;
import com.calsalio.hisap.ui.activity.menu.MenuPageActivity;
import com.calsalio.hisap.ui.widget.convenientbanner.ConvenientBanner;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshFooter;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * Receives the list's refresh and load-more callbacks and clicks on news rows.
 */
public class FindFragment extends BaseFragment implements XRecyclerView.LoadingListener,BaseRecyclerViewAdapter.OnItemClickListener<FindNewsBean> {


    private ImageView topButton;
    private XRecyclerView newsList;
    private FindNewsAdapter newsAdapter;
    /**
     * Page number of the next news request: starts at 1, rises on load-more, returns to 1 on
     * refresh, and steps back when a later page fails.
     */
    private int pageIndex = 1;

    /**
     * Ads last shown in the banner, kept so a banner click can map its position back to a news id.
     */
    private List<AdvContentBean> advContents;
    private ConvenientBanner banner;
    /**
     * Id of the news item last opened, read again after the detail screen returns.
     */
    private int selectedNewsId;
    private FindNewsListBean newsListBean;
    /**
     * Page of the request whose reply is being handled, set just before the handler runs so that
     * showData can choose between replacing and appending.
     */
    private int responsePageIndex = 1;

    public FindFragment() {
    }

    public static FindFragment newInstance() {
        return new FindFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.fragment_find,null);
        BuildManager.applyStatusBarPadding(getActivity(),contentView.findViewById(R.id.find_title));
        initViews(contentView);
        // Ads and news are requested independently, so either reply may arrive first.
        loadAdvs();
        loadNewsList();
        return contentView;
    }

    private void initViews(View contentView) {
        newsList = (XRecyclerView) contentView.findViewById(R.id.find_list);
        // The manager returns the configured list, and that return value replaces the reference
        // found in the layout.
        newsList = new RecyclerViewManager()
                .setupLinearXRecyclerView(getActivity(),newsList,true,true);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_find,null);
        // The banner header is added as a list header, so it scrolls with the news rows.
        newsList.addHeaderView(headerView);
        initBanner(headerView);
        newsList.setLoadingListener(this);
        newsList.setRefreshHeader(new MyRefreshHeader(activity));
        newsList.setLoadingMoreFooter(new MyRefreshFooter(activity, newsList));
        topButton = (ImageView) contentView.findViewById(R.id.top);
        topButton.setOnClickListener(v -> scrollToTop(v));
        newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The back-to-top button appears once the first visible position reaches 2; at
                // position 0 or 1 it is hidden.
                if (getFirstVisiblePosition() >= 2){
                    topButton.setVisibility(View.VISIBLE);
                } else {
                    topButton.setVisibility(View.GONE);
                }
            }
        });
        newsAdapter = new FindNewsAdapter(getActivity(),R.layout.item_find_list);
        newsList.setAdapter(newsAdapter);
        newsAdapter.setOnItemClickListener(this);
        // The loading dialog stays until the first showData or handleError call hides it.
        showDialog();
    }

    /**
     *  滑到首页
     */
    final void scrollToTop (View v){
        newsList.smoothScrollToPosition(1);
    }

    public int getFirstVisiblePosition() {
        // Assumes the LinearLayoutManager set up through RecyclerViewManager; any other layout
        // manager would make this cast throw ClassCastException.
        return ((LinearLayoutManager) newsList.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private void initBanner(View headerView) {
        banner = (ConvenientBanner) headerView.findViewById(R.id.find_banner);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        banner.setOnItemClickListener((position) -> onBannerItemClick(position));
        headerView.findViewById(R.id.btn_menu).setOnClickListener(v -> openMenu(v));
    }

    private void onBannerItemClick(int position) {
        // Ignores clicks made before any ads loaded, or positions past the current list; for
        // example, position 3 with two ads does nothing.
        if (null != advContents && advContents.size() > position) {
            AdvContentBean advContentBean = advContents.get(position);
            // An ad without linked content opens nothing.
            if (advContentBean.getContent() != null) {
                NewsDetailActivity.startWithFrom(getActivity(),
                        String.valueOf(advContentBean.getContent().getNewsId()), AppConstant.FROM_ADV);
            }
        }
    }

    final void openMenu(View v){
        Intent intent = new Intent(getActivity(), MenuPageActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Waits 1500 ms, then reloads page one; the Handler posts to the looper of the thread that
        // created it.
        new Handler().postDelayed(() -> resetAndLoad(), 1500);
    }

    final void resetAndLoad() {
        pageIndex = 1;
        loadNewsList();
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> loadNextPage(), 1500);
    }

    final void loadNextPage (){
        // Increments first, so loadNewsList builds its cache key and request for the new page;
        // handleError steps the value back if that page fails.
        pageIndex++;
        loadNewsList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is null until initBanner has run.
        if (banner != null) {
            banner.startTurning();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
       if (banner != null) {
            banner.stopTurning();
        }
    }


    @Override
    public void onItemClick(View itemView, FindNewsBean item, int position) {
        openNewsDetail(itemView, item ,position);
    }


    public void openNewsDetail (View itemView, FindNewsBean item ,int position) {
        selectedNewsId = item.getNewsId();
        Intent intent = new Intent(activity, NewsDetailActivity.class);
        intent.putExtra("newsId", String.valueOf(item.getNewsId()));
        // Request code 1 is matched in onActivityResult to refresh this item's counts.
        startActivityForResult(intent, 1);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Counts are fetched again for any resultCode, a cancelled detail screen included.
        if (requestCode == 1) {
            fetchNewsDetail();
        }
    }

    private void fetchNewsDetail() {
        FindApi.getInstance().isDoEvent(String.valueOf(selectedNewsId))
                .subscribe((result) -> handleNewsDetail(result), (e) -> printError(e));
    }

    private void handleNewsDetail(ApiResult result) {
         // A nonzero code is ignored, so the row keeps its old counts.
         if (result.getCode() == 0) {
            FindNewsDetailBean newsDetailBean = (FindNewsDetailBean) result.getData();
            List<FindNewsBean> list = newsAdapter.getList();
            for (int i = 0, N = list.size(); i < N; i++) {
                FindNewsBean bean = list.get(i);
                // Only the first row with the selected id is updated; if no row matches, the
                // adapter still redraws.
                if (bean.getNewsId() == selectedNewsId) {
                    bean.setViewsCount(newsDetailBean.getViewsCount());
                    bean.setCollectCount(newsDetailBean.getCollectCount());
                    break;
                }
            }
            newsAdapter.notifyDataSetChanged();
        }
    }

    private static void printError(Throwable e) {
        e.printStackTrace();
    }


    private void loadAdvs() {
        String ids = "113,114,115,116";
        // The key joins the API path and the id list, so a request for the same ids reads back the
        // same cached entry.
        String cacheKey = AdvApi.advListPath + "?ids=" + ids;
        AdvApi.getInstance().getAdvListByIds(ids)
                .subscribe((result) -> handleAdvResult(cacheKey, result), (e) -> onAdvError(cacheKey, e));
    }

    private void handleAdvResult(String cacheKey, ApiResult result) {
        if (result.getCode() != 0) {
            Logc.e("getFavoriteList e =" + result.getMsg());
            handleCachedOrError(true, cacheKey, result.getMsg(), null);
        } else {
            // Stores the fresh data so that a later failed request can still show it.
            ApplianceApplication.putCache(cacheKey, (Serializable) result.getData(), -1);
            showData(true, result.getData());
        }
    }

    final void onAdvError(String cacheKey, Throwable e) {
        Logc.e("getFavoriteList e =" + e.getMessage());
        handleCachedOrError(true, cacheKey, null, e);
    }

    private void loadNewsList() {
        // The page number is part of the key, so each page is cached separately; page 3, for
        // example, uses pageIndex=3.
        String cacheKey = "/v1/app/cms/news/getNewsList?pageIndex=" + pageIndex + "&pageRows=20";
        // Captures the page at call time, because pageIndex may change through another refresh or
        // load-more before the reply arrives.
        final int requestPage = pageIndex;
        FindApi.getInstance().getNewsList(-1, pageIndex, 10)
                .subscribe((result) -> { responsePageIndex = requestPage; handleNewsListResult(cacheKey, result); },
                        (e) -> { responsePageIndex = requestPage; onNewsListError(cacheKey, e); });
    }

    private void handleNewsListResult(String cacheKey, ApiResult result) {
        if (result.getCode() != 0) {
            Logc.e("getFavoriteList e =" + result.getMsg());
            handleCachedOrError(false, cacheKey, result.getMsg(), null);
        } else {
            ApplianceApplication.putCache(cacheKey, (Serializable) result.getData(), -1);
            showData(false, result.getData());
        }
    }

    private void onNewsListError(String cacheKey, Throwable e) {
        handleCachedOrError(false, cacheKey, null, e);
    }

    private void handleCachedOrError(boolean advs, String cacheKey, String msg, Throwable e) {
        // Failure path shared by ads and news: a cached copy is shown as if it were fresh, and
        // without one the error path runs.
        Serializable cache = ApplianceApplication.getCache(cacheKey);
        if (cache != null) {
            Logc.d("Cache:Data=" + GsonUtil.getInstance().toJson(cache));
            showData(advs, cache);
        } else {
            handleError(advs, msg, e);
        }
    }

    private void showData(boolean advs, Object data) {
        // Both ad and news replies close the loading dialog, whichever arrives first.
        hideDialog();
        if (advs) {
            AdvListBean listBean = (AdvListBean) data;
            // A null bean or null ad list leaves the banner as it was.
            if (listBean != null && listBean.getAdvList() != null) {
                advContents = listBean.getAdvList();
                banner.setPages(() -> new NetworkImageHolderView(), listBean.getAdvList())
                        .setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_focus});
                banner.startTurning();
            }
        } else {
            // Ends the refresh or load-more animation before the data check, so an empty reply
            // still clears it.
            newsList.refreshComplete();
            newsListBean = (FindNewsListBean) data;
            if (newsListBean != null && newsListBean.getList() != null) {
                // Page one replaces every row, so a refresh drops pages appended earlier, and the
                // pager decides whether load-more stays on.
                if (responsePageIndex == 1) {
                    newsAdapter.setListAll(newsListBean.getList());
                    newsList.setLoadingMoreEnabled(newsListBean.getPager().isHasNextPage());
                } else {
                    // The response is captured now, so the append 750 ms later uses this page.
                    final FindNewsListBean pageBean = newsListBean;
                    new Handler().postDelayed(() -> {
                        newsAdapter.addItemsToLast(pageBean.getList());
                        // Load-more is switched on or off only after the append, based on this
                        // page's pager.
                        newsList.setLoadingMoreEnabled(pageBean.getPager().isHasNextPage());
                    }, 750);
                }
            }
        }
    }


    private void handleError(boolean advs, String msg, Throwable e) {
        hideDialog();
        // An ad failure only hides the dialog; the banner keeps whatever it showed before.
        if (!advs) {
            newsList.refreshComplete();
            // Undoes the increment from loadNextPage so that the next load-more asks for the same
            // page again; when pageIndex is 1 it stays at 1.
            if (pageIndex > 1) pageIndex--;
            showError(msg, e);
        }
    }

}
