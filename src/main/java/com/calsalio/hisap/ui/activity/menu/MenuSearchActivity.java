/*
 * Runs the menu search screen: while the field is empty a saved-history panel shows, and once text
 * is typed a paged result list shows instead. Every search, whether typed, picked from history or
 * started with the right-hand button, goes through doSearch. doSearch writes the query to the
 * local history table and then asks the presenter for a page of ten. Responses come back through
 * showResult and showMessage with data type 1010. The shared page field is reset to 1 for each new
 * search, raised by load-more, and lowered again when a later page fails.
 */
package com.calsalio.hisap.ui.activity.menu;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.SearchHistoryAdapter;
import com.calsalio.hisap.adapter.menu.MenuListAdapter;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.SearchHistoryBean;
import com.calsalio.hisap.model.menu.MenuBean;
import com.calsalio.hisap.model.menu.MenuListBean;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshFooter;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.CommonToast;

import java.util.List;

/**
 * 搜索食物
 */

public class MenuSearchActivity extends BaseActivity<MenuPersenter, FindMenuModel> implements MenuConstract.View, XRecyclerView.LoadingListener {
    private LinearLayout searchLayout;

    private EditText searchEdit;

    private TextView searchRight;

    private LinearLayout emptyView;

    private XRecyclerView searchList;

    private LinearLayout historyLayout;

    private RecyclerView historyList;

    private TextView clearHistoryText;

    private Drawable searchIcon;

    private Drawable clearIcon;

    /**
     * Last response that carried a non-null list; first-page handling reads its pager to decide
     * whether load-more stays enabled.
     */
    private MenuListBean listBean;
    //搜索界面
    private final int searchMode = 1;

    private SearchHistoryAdapter historyAdapter = null;

    private MenuListAdapter resultAdapter = null;

    /**
     * 1-based page of the current query. New searches set it to 1, loadNextPage raises it, and
     * showMessage lowers it after a failed later page, so the next load-more asks for the same
     * page again.
     */
    private int page = 1;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.activity_menu_search, null);
        searchLayout = (LinearLayout) view.findViewById(R.id.ll_menu_search);
        searchEdit = (EditText) view.findViewById(R.id.menu_search_edit);
        searchRight = (TextView) view.findViewById(R.id.search_right);
        emptyView = (LinearLayout) view.findViewById(R.id.no_search_list);
        searchList = (XRecyclerView) view.findViewById(R.id.search_list);
        historyLayout = (LinearLayout) view.findViewById(R.id.search_history_lin);
        // Stays hidden until loadHistory finds at least one saved entry.
        historyLayout.setVisibility(View.GONE);
        historyList = (RecyclerView) view.findViewById(R.id.search_history_list);
        clearHistoryText = (TextView) view.findViewById(R.id.clear_history_tv);
        searchIcon = ContextCompat.getDrawable(this, R.mipmap.search_gray);
        // Bounds are required because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws nothing for a drawable whose bounds are empty.
        searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(), searchIcon.getMinimumHeight());
        clearIcon = ContextCompat.getDrawable(this, R.mipmap.edit_clear);
        clearIcon.setBounds(0, 0, clearIcon.getMinimumWidth(), clearIcon.getMinimumHeight());
        return view;
    }



    @Override
    protected void initData() {
        super.initData();
        hideTitle();
        searchEdit.requestFocus();

    }

    /**
     * 隐藏title
     */
    private void hideTitle() {
        mTitleView.setVisibility(View.GONE);
        BuildManager.applyStatusBarPadding(this,mBaseContent);

    }

    @Override
    protected void initEvent() {
        super.initEvent();

        // The button starts as cancel because the field starts empty. onClick compares this label
        // text to choose between finishing the screen and searching.
        searchRight.setText(getString(R.string.btn_cancel));

        searchEdit.setCompoundDrawables(searchIcon, null, null, null);

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onSearchTouch(v,event);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
               return onSearchAction(v,actionId,keyEvent);
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
               onSearchFocusChange(v,hasFocus);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing turns the button into search, adds the clear icon and swaps the history
                // panel for the results. Emptying the field reverses all of this, reloads history
                // and drops the old results.
                if (s.length() > 0) {
                    searchRight.setText(getString(R.string.search));
                    searchEdit.setCompoundDrawables(searchIcon, null, clearIcon, null);
                    historyLayout.setVisibility(View.GONE);
                    searchList.setVisibility(View.VISIBLE);
                } else {
                    loadHistory();
                    searchRight.setText(getString(R.string.btn_cancel));
                    searchEdit.setCompoundDrawables(searchIcon, null, null, null);
                    // Clears only when the adapter has a list to clear.
                    if(resultAdapter.getList() != null){
                        resultAdapter.clear();
                    }
                    searchList.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchRight.setOnClickListener(this);
        clearHistoryText.setOnClickListener(this);
        // Both adapters must exist before loadHistory runs, because loadHistory uses
        // historyAdapter and may clear resultAdapter.
        initHistoryList();
        initResultList();
        loadHistory();

    }

    private boolean onSearchTouch(View v,MotionEvent event){
        // isCursorVisible exists only from API 16, so older devices skip re-showing the cursor.
        if (Build.VERSION.SDK_INT >= 16) {
            if (searchEdit != null && !searchEdit.isCursorVisible()) {
                searchEdit.setCursorVisible(true);
            }
        }
        // Hit test for the clear icon: the x position must lie inside the right compound-drawable
        // strip. For example, with width 600, total right padding 80 and plain right padding 20, a
        // touch counts only for x between 520 and 580.
        boolean isClearIconTouched = event.getAction() == MotionEvent.ACTION_DOWN &&
                event.getX() > searchEdit.getWidth() - searchEdit.getTotalPaddingRight() &&
                event.getX() < searchEdit.getWidth() - searchEdit.getPaddingRight();
        if (isClearIconTouched) {
            searchEdit.setText("");
        }

        // Returning false lets the EditText still handle the touch itself, for cursor placement
        // and focus.
        return false;
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event){
        // Searches on the IME send action or on an Enter key event; event is null for plain IME
        // actions. Returning false keeps the default editor handling.
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            page = 1;
            doSearch();
        }
        return false;
    }

    private void onSearchFocusChange(View v,boolean hasFocus){
        // The clear icon shows only while the field has focus and holds text; losing focus always
        // removes it.
        if (hasFocus) {
            if (searchEdit.getText().toString().length() > 0) {
                searchEdit.setCompoundDrawables(searchIcon, null, clearIcon, null);
            }
        } else {
            searchEdit.setCompoundDrawables(searchIcon, null, null, null);
        }
    }

    private void initHistoryList() {
        RecyclerViewManager mRecyclerViewManager = new RecyclerViewManager();
        historyList = mRecyclerViewManager.setupNestedVerticalRecyclerView(this, historyList);
        historyAdapter = new SearchHistoryAdapter(this, R.layout.item_menu_search_history);
        historyList.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                onHistoryItemClick(view,item,position);
            }
        });
    }

    /**
     * 历史数据点击事件
     *
     * @param view
     * @param item
     * @param position
     */
    void onHistoryItemClick(View view, Object item, int position) {
        // Setting the text fires the text watcher, which hides history and shows the result list
        // before the search starts.
        String desc = ((SearchHistoryBean) item).getSearchDesc();
        searchEdit.setText(desc);
        searchEdit.clearFocus();
        page = 1;
        doSearch();
    }


    private void initResultList() {
        RecyclerViewManager mRecyclerViewManager = new RecyclerViewManager();
        searchList = mRecyclerViewManager.setupLinearXRecyclerView(this, searchList, false, true);
        searchList.setLoadingListener(this);
        resultAdapter = new MenuListAdapter(this, R.layout.item_find_list);
        searchList.setAdapter(resultAdapter);
        searchList.setLoadingMoreFooter(new MyRefreshFooter(this));
        resultAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                onResultItemClick(view,item,position);
            }
        });
    }

    /**
     * 搜索结果item点击，打开详情
     *
     * @param view
     * @param item
     * @param position
     */
    private void onResultItemClick(View view, Object item, int position) {
        // Opens the detail screen for the tapped menu's id, passing false as the extra flag.
        MenuDetailActivity.start(this, ((MenuBean) item).getMenuId(), false);
    }


    /**
     * 加载历史记录
     */
    private void loadHistory() {
        try {

            // Loads only entries with searchType 1 and a positive time, newest first.
            List<SearchHistoryBean> list = new Select().from(SearchHistoryBean.class)
                    .where("time > ? and searchType = ?", "0", "1")
                    .orderBy("time DESC")    //降序排列，时间值越大，记录越新
                    .execute();
            // With no saved history, any results still shown are cleared as well.
            if (list.size() > 0) {
                historyLayout.setVisibility(View.VISIBLE);
                historyAdapter.setListAll(list);
            } else {
                historyLayout.setVisibility(View.GONE);
                if(resultAdapter.getList() !=null){
                    resultAdapter.clear();
                }
            }
        } catch (Exception e) {
            // A failed query leaves the panel and lists as they were.
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.search_right:
                String text = searchRight.getText().toString();
                // The label decides the action: cancel closes the screen, and any other label
                // starts a search from page 1.
                if (text.equals(getString(R.string.btn_cancel))) {
                    finish();
                } else {
                    page = 1;
                    doSearch();
                }
                break;
            case R.id.clear_history_tv:
                // Deletes only search-type-1 history, the same rows loadHistory reads.
                new Delete().from(SearchHistoryBean.class).where("searchType = ?", "1").execute();
                historyAdapter.clear();
                historyLayout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 搜索数据
     */
    private void doSearch() {
        // The blocking dialog is shown only for the first page; later pages rely on the list's
        // loading footer.
        if(page ==1){
            showDialog();
        }

        // Moving focus to the outer layout makes the focus listener remove the clear icon.
        searchEdit.clearFocus();
        searchLayout.requestFocus();
        String desc = searchEdit.getText().toString();
        //删除已有的重复记录
        new Delete().from(SearchHistoryBean.class).where("searchDesc =? and searchType = ?", desc, "1").execute();
        // The query is re-saved with the current time so it sorts first. Load-more calls also pass
        // through here and refresh the same entry.
        SearchHistoryBean historyBean = new SearchHistoryBean();
        historyBean.setSearchDesc(desc);
        historyBean.setTime(System.currentTimeMillis());
        historyBean.setSearchType(searchMode);
        historyBean.save();
        // Asks for the current page with a page size of 10.
        mPresenter.searchMenus(this, desc, page, 10);
    }
    /**
     * Pull-to-refresh does nothing on this screen.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Waits 1500 ms before requesting the next page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNextPage();
            }
        }, 1500);
    }

    void loadNextPage(){
        page++;
        doSearch();
    }


    @Override
    public void showResult(int iDataType, int mWidgetId, Object mData, int mHandleType) {
        // Only data type 1010 is handled; responses of any other type are ignored.
        if (1010 == iDataType) {
            hideDialog();
            searchList.refreshComplete();
            final MenuListBean bean = (MenuListBean) mData;
            if (bean != null && bean.getList() != null) {
                listBean = bean;
                // The first page replaces the list and sets load-more from its pager. Later pages
                // are appended after 750 ms, using the final local bean captured by the runnable.
                if(page ==1){
                    searchList.setLoadingMoreEnabled(listBean.getPager().isHasNextPage());
                    resultAdapter.setListAll(bean.getList());
                }else {
                   new Handler().postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           searchList.setLoadingMoreEnabled(bean.getPager().isHasNextPage());
                           resultAdapter.addItemsToLast(bean.getList());
                       }
                   },750);
                }
            }
            // For later pages this runs before the delayed append, so it sees only the items
            // already in the adapter.
            updateEmptyState();
        }
    }

    @Override
    public void showMessage(int iDataType, int mWidgetId, String mMessage) {
        if (1010 == iDataType) {
            hideDialog();
            searchList.refreshComplete();
            // Rolls back the page raised by loadNextPage; page 1 never goes below 1.
            if(page >1){
                page -=1;
            }
            CommonToast.showToast(this,getString(R.string.network_error));
            updateEmptyState();
        }
    }

    /**
     * 根据列表数据，更新列表和空View的显示状态
     */
    private void updateEmptyState() {
        // The count comes from the adapter, so an empty first page or a failed first load shows
        // the empty view.
        if (resultAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
        } else {
            searchList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
