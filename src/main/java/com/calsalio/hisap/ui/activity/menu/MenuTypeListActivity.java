/*
 * Shows a paged list of menus for one menu type, which arrives in the launching intent under
 * "type_bean" and also supplies the screen title. Pages of ten are requested from the presenter
 * starting at page 1. Results come back through showResult: the first page replaces the list, and
 * later pages are appended after a short delay. Failures come back through showMessage, which
 * rolls the page counter back. After each response the empty layout is swapped in whenever the
 * adapter holds no items.
 */
package com.calsalio.hisap.ui.activity.menu;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.menu.MenuListAdapter;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.menu.MenuBean;
import com.calsalio.hisap.model.menu.MenuListBean;
import com.calsalio.hisap.model.menu.MenuTypeBean;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshFooter;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.ui.sdk.CommonToast;

public class MenuTypeListActivity extends BaseActivity<MenuPersenter, FindMenuModel> implements MenuConstract.View, XRecyclerView.LoadingListener {
    private XRecyclerView recyclerView;
    private LinearLayout emptyView;
    private MenuListAdapter adapter;
    private MenuTypeBean menuTypeBean;
    private int currentPage = 1;

    @Override
    protected View initView(LayoutInflater inflater) {
        mView = View.inflate(this, R.layout.activity_menu_mycollect, null);
        // The title falls back to a string resource when this is null, but loadData calls
        // getTypeId on it, so the intent must carry it before setupViews runs.
        menuTypeBean = (MenuTypeBean) getIntent().getSerializableExtra("type_bean");
        return mView;
    }


    @Override
    protected void initData() {
        super.initData();
        updateTitle();
        setupViews(mView);
    }

    private void updateTitle() {
        mTitleView.setTitleText(null != menuTypeBean ? menuTypeBean.getTypeName() : getString(R.string.type));
    }

    private void setupViews(View v) {
        emptyView = (LinearLayout) v.findViewById(R.id.ll_nocollect);
        recyclerView = (XRecyclerView) v.findViewById(R.id.collect_list);
        // The view returned by the manager replaces the one found in the layout, and all later
        // calls use it.
        recyclerView = new RecyclerViewManager().setupLinearXRecyclerView(this, recyclerView, false,
                true);
        recyclerView.setLoadingListener(this);
        recyclerView.setLoadingMoreFooter(new MyRefreshFooter(this));
        adapter = new MenuListAdapter(this, R.layout.item_find_list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((view, o, i) -> onMenuItemClick(view, o, i));
        // First request, made with currentPage still at 1.
        loadData();
    }

    private void onMenuItemClick(View v, Object o, int i) {
        MenuBean menu = (MenuBean) o;
        MenuDetailActivity.start(this, menu.getMenuId(), false);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The Handler is bound to the calling thread's looper, so the next-page request runs 1500
        // ms later on that same thread.
        new Handler().postDelayed(() -> loadNextPage(), 1500);
    }

    /**
     * The page is advanced before the request; if it fails, showMessage steps it back so the same
     * page is asked for again (page 2 fails, counter returns to 1, next load-more asks for 2).
     */
    final void loadNextPage() {
        currentPage++;
        loadData();
    }

    private void loadData() {
        mPresenter.loadMenuList(this, menuTypeBean.getTypeId(), currentPage, 10);
    }

    @Override
    public void showResult(int event, int retCode, Object obj, int id) {
        // 1004: event of the menu list request
        if (1004 == event) {
            recyclerView.refreshComplete();
            MenuListBean result = (MenuListBean) obj;
            if (null != result && null != result.getList() && null != result.getPager()) {
                // The first page replaces the whole list, and load-more stays enabled only while
                // the pager reports another page.
                if (currentPage == 1) {
                    recyclerView.setLoadingMoreEnabled(result.getPager().isHasNextPage());
                    adapter.setListAll(result.getList());
                } else {
                    // Later pages are appended 750 ms after the response, so the updateEmptyView
                    // call below sees only the items already shown.
                    new Handler().postDelayed(() -> appendItems(result), 750);
                }
            }
            // Runs even when the result, its list or its pager is null.
            updateEmptyView();
        }
    }

    private void appendItems(MenuListBean result) {
        recyclerView.setLoadingMoreEnabled(result.getPager().isHasNextPage());
        adapter.addItemsToLast(result.getList());
    }

    @Override
    public void showMessage(int event, int retCode, String msg) {
        if (1004 == event) {
            recyclerView.refreshComplete();

            // Never lets the counter drop below 1.
            if (currentPage > 1) {
                --currentPage;
            }
            CommonToast.showToast(this, getString(R.string.network_error));
        }
        // Sits outside the event check, so it runs for every event.
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
