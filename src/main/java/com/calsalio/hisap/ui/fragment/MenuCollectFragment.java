/*
 * Shows the signed-in user's favourite recipes in a swipe-menu list with pull-to-refresh and
 * load-more, all fetched through requestFavoriteList using the shared page counter. A successful
 * response is cached under a key built from page and user id and then rendered. A non-zero code or
 * a thrown error falls back to that cached page before an error is shown. Page 1 replaces the
 * adapter contents while later pages are appended after a delay. A swipe delete un-favourites the
 * recipe on the server and removes it locally, reloading from page 1 when the list empties and the
 * last pager reported more pages.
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
import com.calsalio.hisap.adapter.menu.MenuListCollectAdapter;
import com.calsalio.hisap.app.ApplianceApplication;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.PagerBean;
import com.calsalio.hisap.model.menu.MenuBean;
import com.calsalio.hisap.model.menu.MenuListBean;
import com.calsalio.hisap.ui.activity.menu.FindMenuModel;
import com.calsalio.hisap.ui.activity.menu.MenuDetailActivity;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshFooter;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.io.Serializable;

/**
 * 收藏
 *
 */
public class MenuCollectFragment extends BaseFragment implements XRecyclerView.LoadingListener{

    private SwipeMenuRecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private MenuListCollectAdapter adapter;
    /**
     * One-based page shared by every request: onResume and refresh reset it to 1, load-more
     * increments it, and handleError rolls it back after a failed load beyond page 1.
     */
    private int page = 1;
    /**
     * Last response passed to updateList; checkEmptyAndReload reads its pager to decide whether to
     * refetch.
     */
    private MenuListBean listBean;

    public MenuCollectFragment() {
    }

    public static MenuCollectFragment newInstance() {
        return new MenuCollectFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_collect_list, null);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        recyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.collect_list);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.nocollect_rel);
        TextView suggestTv = (TextView) view.findViewById(R.id.tv_nocollect);
        suggestTv.setText(getString(R.string.no_collect));

        // The view returned by the manager replaces the field, so all later setup applies to that
        // returned instance.
        recyclerView = new RecyclerViewManager().setupSwipeMenuRecyclerView(activity, recyclerView, true, true);
        recyclerView.setRefreshHeader(new MyRefreshHeader(getContext()));
        recyclerView.setLoadingMoreFooter(new MyRefreshFooter(getContext()));
        recyclerView.setLoadingListener(this);
        recyclerView.setSwipeDirection(1);

        adapter = new MenuListCollectAdapter(getActivity(), R.layout.item_collect);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreFooter(new MyRefreshFooter(getActivity()));
        View headView = View.inflate(activity, R.layout.item_divider, null);
        // A divider view sits above the items as a header row.
        recyclerView.addHeaderView(headView);

        adapter.setSwipeMenuClickListener(new MenuListCollectAdapter.ISwipeMenuClickListener<MenuBean>() {
            @Override
            public void onDeleteClick(MenuBean item, int position) {
                cancelCollect(item);
            }

            @Override
            public void onContentClick(View view, MenuBean menuBean, int position) {//菜谱详情
                MenuDetailActivity.start(getActivity(), menuBean.getMenuId(), false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, so favourites changed on another screen are
        // reflected.
        page = 1;
        requestFavoriteList();
    }

    @Override
    public void onRefresh() {
        // The reload starts 1.5 s after the pull gesture.
        new Handler().postDelayed(() -> reloadFirstPage(), 1500);

    }

    final void reloadFirstPage() {
        page = 1;
        requestFavoriteList();
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> loadNextPage(), 1500);
    }

    final void loadNextPage() {
        // Incremented before the request; if the request fails and no cache exists, handleError
        // decrements it again.
        page++;
        requestFavoriteList();
    }

    /**
     * 获取我的收藏列表
     */
    private void requestFavoriteList() {

        HetUserInfoBean userInfo = HetUserManager.getInstance().getUserInfo();
        // Without a signed-in user nothing is requested.
        if(userInfo != null) {
            // One key per page and user, e.g. page 2 gives pageIndex=2 in the key, so each page is
            // cached and restored separately.
            String cacheKey = "/v1/app/customization/cookbook/user/getFavoriteList?pageIndex=" + page + "&pageRows=20&userId=" + userInfo.getUserId();
            // Requests the current page with 10 rows; success and failure each go through their
            // own handler with the same cache key.
            new FindMenuModel().getFavoriteList(page, 10).subscribe(
                    result -> handleFavoriteResult(cacheKey, result),
                    error -> handleFavoriteError(cacheKey, error)
            );
        }
    }

    private void handleFavoriteResult(String cacheKey, ApiResult result) {
        // A non-zero code counts as failure even though the call succeeded, and goes through the
        // cache fallback.
        if (result.getCode() != 0) {
            Logc.e("getFavoriteList e =" + result.getMsg());
            fallbackToCache(cacheKey, 1022, -1, result.getCode(), result.getMsg(), null);
            return;
        }
        ApplianceApplication.putCache(cacheKey, (Serializable) result.getData(), -1);
        updateList(1022, result.getData());
    }

    final void handleFavoriteError(String cacheKey, Throwable error) {
        Logc.e("getFavoriteList e =" + error.getMessage());
        fallbackToCache(cacheKey, 1022, -1, -1, null, error);
    }
    /**
     * 有缓存，错误时显示
     *
     * @param key cache key
     * @param which 标志
     * @param pageIndex 页码
     * @param resultCode 错误码
     * @param message 错误信息
     * @param throwable 异常
     */
    private void fallbackToCache(String key, int which, int pageIndex, int resultCode, String message, Throwable throwable) {

        // Example: a network error on page 2 with page 2 cached earlier renders that cached page
        // as if it were fresh, and page stays at 2.
        Serializable cache = ApplianceApplication.getCache(key);
        if (cache != null) {
            Logc.d("Cache:Data=" + GsonUtil.getInstance().toJson(cache));
            updateList(which, cache);
        } else {
            handleError(which, message, throwable);
        }
    }

    private void updateList(int which, Object data) {

        // Stops the refresh and load-more indicators first, so they end even when the data below
        // is unusable.
        recyclerView.refreshComplete();
        if (1022 == which) {
            listBean = (MenuListBean) data;
            // Missing list or pager leaves the adapter untouched, but the empty view is still
            // re-evaluated.
            if (listBean != null && listBean.getList() != null && listBean.getPager() != null) {

                // The first page replaces the whole list; later pages are appended 750 ms later,
                // from the response held when the append was posted.
                if (page == 1) {
                    // Load-more stays enabled only while the pager reports a next page.
                    recyclerView.setLoadingMoreEnabled(listBean.getPager().isHasNextPage());
                    adapter.setListAll(listBean.getList());
                } else {
                    final MenuListBean pageBean = listBean;
                    new Handler().postDelayed(() -> appendItems(pageBean), 750);
                }
            }
            updateEmptyView();
        }
    }

    /**
     * Works on the captured response, so a newer listBean arriving during the delay does not
     * change what gets appended.
     */
    final void appendItems(MenuListBean pageBean) {
        recyclerView.setLoadingMoreEnabled(pageBean.getPager().isHasNextPage());
        adapter.addItemsToLast(pageBean.getList());
    }

    private void handleError(int which, String errorMsg, Throwable error) {

        if (1022 == which) {
            recyclerView.refreshComplete();
            // Rollback example: loading page 3 fails with nothing cached, page returns to 2, so
            // the next load-more asks for page 3 again; page 1 is never lowered.
            if (page > 1) {
                page--;
            }
            showError(errorMsg, error);
            updateEmptyView();

        }
    }

    /**
     * 更新“没有内容”布局的显示状态
     */
    private void updateEmptyView() {
        // Toggles between the list and the empty layout based on the adapter's item count.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void cancelCollect(@NonNull final MenuBean bean) {
        // Offline, the swipe does nothing and the item stays.
        if(!NetworkUtil.isNetworkAvailable(getContext())) return;

        // A thrown error only shows a message; the item is kept in the list.
        new FindMenuModel().userOperateMenu(4, bean.getMenuId()).subscribe(
                res -> onCancelCollectResult(bean, res),
                error -> showError(null, error)
        );
    }

    private void onCancelCollectResult(@NonNull final MenuBean bean, ApiResult response) {
        // The item is removed locally only after the server returns code 0.
        if (response.getCode() == 0) {
            adapter.remove(bean);
            checkEmptyAndReload();
        }
    }

    private void checkEmptyAndReload() {
        if (adapter == null) return;

        // Only reacts when the last shown item was removed. It reloads from the first page, and
        // only if the last pager said more pages exist.
        if (adapter.getList().size() == 0 && listBean != null) {
            // This pager comes from the most recent response, which may be a later page than the
            // first.
            PagerBean pager = listBean.getPager();
            if (pager != null && pager.isHasNextPage()) {
                page = 1;
                requestFavoriteList();
            } else {
                updateEmptyView();
            }
        }
    }

}
