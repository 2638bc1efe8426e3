/*
 * Builds a recipe home page as one XRecyclerView: its header holds a banner, a two-column hot-menu
 * grid, a paged family-menu carousel with labels and a collect shortcut, and its rows list the
 * user's collected menus. initView finds the list and initEvent builds the header and adapters,
 * then sends three presenter requests. Answers come back through showResult, routed by taskId and
 * requestTag, and failures through showMessage. onResume reloads the collected menus when logged
 * in and clears them otherwise. Click handlers look up bannerMenus and familyMenus by position,
 * and each response replaces those lists.
 */
package com.calsalio.hisap.ui.activity.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.menu.FamilyLabelAdapter;
import com.calsalio.hisap.adapter.menu.HotMenuAdapter;
import com.calsalio.hisap.adapter.menu.MenuListAdapter;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.menu.MenuBean;
import com.calsalio.hisap.model.menu.MenuListBean;
import com.calsalio.hisap.model.menu.MenuTypeBean;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.hisap.ui.activity.MyCollectActivity;
import com.calsalio.hisap.ui.widget.BannerLayout;
import com.calsalio.hisap.ui.widget.SpacingDecoration;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.ui.sdk.CommonToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜谱主页面
 */
public class MenuPageActivity extends BaseActivity<MenuPersenter, FindMenuModel> implements ViewPager.OnPageChangeListener, MenuConstract.View {

    /**
     * Found in initView and later reassigned to whatever setupLinearXRecyclerView returns; the
     * header view is added to it before that call.
     */
    private XRecyclerView listView;
    private BannerLayout banner;
    private TextView hotMenuChangeView;
    private RecyclerView hotGridView;
    private HotMenuAdapter hotMenuAdapter;
    private ViewPager familyMenuPager;
    private LinearLayout familyLabelLayout;
    private TextView myCollectView;
    private TextView noCollectView;
    private MenuListAdapter menuListAdapter;
    /**
     * Replaced by the requestTag 1 answer; openMenuDetail indexes it by banner position.
     */
    private List<MenuBean> bannerMenus = new ArrayList<>();
    /**
     * Replaced by the requestTag 2 answer; index i matches page i of familyMenuPager and the tag
     * of that page's label, if it has one.
     */
    private List<MenuBean> familyMenus = new ArrayList<>();
    /**
     * One drawee per family menu, in the same order, used as the pager pages; it is appended to
     * and never cleared here.
     */
    private List<SimpleDraweeView> familyImages = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater) {
        // mView comes from BaseActivity; the layout is inflated with no parent and returned to the
        // caller.
        mView = View.inflate(this, R.layout.activity_recyclerview, null);
        listView = (XRecyclerView) mView.findViewById(R.id.list_recyclerview);
        return mView;
    }

    @Override
    protected void initData() {
        super.initData();
        initTitle();
    }

    private void initTitle() {
        mTitleView.setTitleText(getString(R.string.menu));
        mTitleView.setSearchOnClickListener(this::openSearch, R.mipmap.ic_title_search);
        mTitleView.setRightOnClickListener(this::openMenuType, R.mipmap.ic_type_screening);
    }

    final void openSearch(View v) {
        //跳转菜谱搜索页面
        startActivity(new Intent(this, MenuSearchActivity.class));
    }

    private void openMenuType(View v) {
        startActivity(new Intent(this, MenuTypeActivity.class));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Every header widget is looked up here, so showResult, onResume and onClick, which use
        // banner, noCollectView and the others, depend on these lookups having run.
        View headerView = View.inflate(this, R.layout.view_menu_page_header, null);
        banner = (BannerLayout) headerView.findViewById(R.id.menu_banner);
        hotMenuChangeView = (TextView) headerView.findViewById(R.id.hot_menu_change_tv);
        hotGridView = (RecyclerView) headerView.findViewById(R.id.hot_gridView);
        familyMenuPager = (ViewPager) headerView.findViewById(R.id.family_menu_viewpager);
        familyLabelLayout = (LinearLayout) headerView.findViewById(R.id.family_label_lin);
        myCollectView = (TextView) headerView.findViewById(R.id.my_collect_tv);
        noCollectView = (TextView) headerView.findViewById(R.id.no_collect_tv);
        listView.addHeaderView(headerView);

        banner.setOnBannerItemClickListener(this::openMenuDetail);
        initHotMenu();
        RecyclerViewManager recyclerViewManager = new RecyclerViewManager();
        listView = recyclerViewManager.setupLinearXRecyclerView(this, listView, false, false);
        menuListAdapter = new MenuListAdapter(this, R.layout.item_find_list);
        listView.setAdapter(menuListAdapter);
        // The activity itself is the click listener, and onClick tells these two views apart by
        // id.
        hotMenuChangeView.setOnClickListener(this);
        menuListAdapter.setOnItemClickListener(this::onMenuListItemClick);
        myCollectView.setOnClickListener(this);
        // Each showResult or showMessage call hides the dialog, so the first of the three answers
        // to arrive hides it, even while the others are pending.
        showDialog();
        // 1: banner, 2: family menus
        loadMenus(1);
        // Both label requests come back under taskId 1014, and showResult separates them by
        // requestTag 1 or 2.
        loadMenus(2);
        loadHotMenus();
    }


    /**
     * pos lines up with bannerMenus because the banner URLs are built from that list in the same
     * order.
     */
    private void openMenuDetail(int pos) {
        MenuDetailActivity.start(this, bannerMenus.get(pos).getMenuId(), false);
    }

    /**
     * item is cast to MenuBean, so the list adapter's items must be MenuBean.
     */
    final void onMenuListItemClick(View view, Object item, int pos) {
        MenuDetailActivity.start(this, ((MenuBean) item).getMenuId(), false);
    }

    private void initHotMenu() {
        RecyclerViewManager recyclerViewManager = new RecyclerViewManager();
        // Two columns, with 10 dp of spacing converted to pixels by DensityUtils for the screen
        // density.
        hotGridView = recyclerViewManager.setupGridRecyclerView(this, hotGridView, 2);
        int marginPx = DensityUtils.dip2px(this, 10.0F);
        SpacingDecoration divider = new SpacingDecoration(marginPx, 0, true);
        hotGridView.addItemDecoration(divider);
        hotMenuAdapter = new HotMenuAdapter(this, R.layout.item_menu_page_grid);
        hotGridView.setAdapter(hotMenuAdapter);
        hotMenuAdapter.setOnItemClickListener(this::onHotMenuItemClick);
    }

    private void onHotMenuItemClick(View view, Object bean, int pos) {
        MenuDetailActivity.start(this, ((MenuBean) bean).getMenuId(), false);
    }

    //初始化家常菜
    private void initFamilyMenus() {
        // Makes one page per family menu but a label only for menus with a non-empty type list;
        // each label carries its page index as a tag. For example, with three menus where menu 1
        // has no types, the labels are tagged 0 and 2.
        for (int i = 0; i < familyMenus.size(); i++) {
            SimpleDraweeView mSimpleDraweeView = new SimpleDraweeView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mSimpleDraweeView.setLayoutParams(params);
            Resources res = mContext.getResources();
            //设置占位图和失败图
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(res)
                    .setPlaceholderImage(res.getDrawable(R.mipmap.find_banner_placeholder_img))
                    .setFailureImage(res.getDrawable(R.mipmap.find_banner_placeholder_img))
                    .build();
            mSimpleDraweeView.setHierarchy(hierarchy);
            mSimpleDraweeView.setImageURI(Uri.parse(familyMenus.get(i).getCover()));
            familyImages.add(mSimpleDraweeView);
            /**添加标签*/
            if (familyMenus.get(i).getTypeList() != null && familyMenus.get(i).getTypeList().size() > 0) {
                // The lambda needs an effectively final copy of the loop index.
                final int finalI = i;
                // Only pages whose menu has types get a click listener.
                mSimpleDraweeView.setOnClickListener(v -> openMenuTypeList(finalI, v));
                TextView mLabel = (TextView) LayoutInflater.from(this).inflate(R.layout.label_item_view, null);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        DensityUtils.dip2px(this, 21.0F));
                mLabel.setLayoutParams(layoutParams);
                mLabel.setBackgroundResource(R.color.transparent);
                // Only the first type is used, both for the label text and in openMenuTypeList.
                mLabel.setText(familyMenus.get(i).getTypeList().get(0).getTypeName());
                mLabel.setTag(i);
                mLabel.setOnClickListener(this::switchFamilyPage);
                //默认状态下第一个被选中
                if (i == 0) {
                    // If menu 0 has no type list it gets no label, so no label starts highlighted
                    // until onPageSelected runs.
                    mLabel.setBackgroundResource(R.drawable.label_item_bg);
                }
                familyLabelLayout.addView(mLabel);
            }
        }
        // Registering the activity as page listener is what drives label highlighting in
        // onPageSelected.
        FamilyLabelAdapter adapter = new FamilyLabelAdapter(familyImages);
        familyMenuPager.setAdapter(adapter);
        familyMenuPager.addOnPageChangeListener(this);
    }

    /**
     * index must point to a menu with a non-empty type list, which holds because only such pages
     * get this listener; the first type is sent under the "type_bean" key.
     */
    final void openMenuTypeList(int index, View v) {
        //进入菜谱列表
        MenuTypeBean bean = new MenuTypeBean(familyMenus.get(index).getTypeList().get(0).getTypeId(),
                familyMenus.get(index).getTypeList().get(0).getTypeName());
        Intent mIntent = new Intent(this, MenuTypeListActivity.class);
        mIntent.putExtra("type_bean", bean);
        startActivity(mIntent);
    }

    private void switchFamilyPage(View v) {
        // The tag was set to the page index in initFamilyMenus.
        familyMenuPager.setCurrentItem((int) v.getTag());
    }

    //获取菜谱列表
    private void loadMenus(int type) {
        mPresenter.loadLabelMenus(this, type);
    }

    //加载热门菜谱
    private void loadHotMenus() {
        // Pressing hot_menu_change_tv repeats this same request, and a non-empty answer replaces
        // the grid items.
        mPresenter.loadTopMenus(this, 4, 50);
    }

    private void loadCollectedMenus() {
        // The answer arrives as taskId 1022 with a MenuListBean.
        mPresenter.loadFavorites(this, 1, 3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the page, so the collected list is refreshed after coming back
        // from login or the collection page.
        if (TokenManager.getInstance().isLogin()) {
            loadCollectedMenus();
        } else {
            // When logged out, the list is cleared and the empty-state text is shown.
            noCollectView.setText(getString(R.string.collect_list_nologin_tips));
            menuListAdapter.setListAll(new ArrayList<>());
            // Clearing first makes the count 0, so the not-logged-in tip becomes visible.
            updateCollectEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hot_menu_change_tv:
                loadHotMenus();
                break;
            case R.id.my_collect_tv:
                // After a successful login, the next onResume loads the favorites.
                if (!TokenManager.getInstance().isLogin()) {
                    HetLoginActivity.start(this, null, null, 0);
                } else {
                //跳转收藏列表
                    MyCollectActivity.launch(this);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Labels are highlighted by their page-index tag; menus without a type list get a page
        // but no label.
        for (int j = 0; j < familyLabelLayout.getChildCount(); j++) {
            View label = familyLabelLayout.getChildAt(j);
            // Selecting page 2, for example, highlights the label tagged 2 and clears the others;
            // a page with no label clears every label.
            label.setBackgroundResource((int) label.getTag() == i ? R.drawable.label_item_bg : R.color.transparent);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void showResult(int taskId, int requestTag, Object obj, int objId) {
        hideDialog();
        // 1014: label menus, 1008: hot menus, 1022: collected menus
        if (1014 == taskId) {
            if (requestTag == 1) {
                bannerMenus = (List<MenuBean>) obj;
                // Only a non-empty list updates the banner, with URLs in list order, so banner
                // position i maps to bannerMenus index i.
                if (bannerMenus != null && bannerMenus.size() > 0) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < bannerMenus.size(); i++) {
                        urls.add(bannerMenus.get(i).getCover());
                    }
                    banner.setViewUrls(urls);
                }
            } else if (requestTag == 2) {
                familyMenus = (List<MenuBean>) obj;
                // This is the only place initFamilyMenus is called.
                if (familyMenus != null && familyMenus.size() > 0) {
                    initFamilyMenus();
                }
            }
        }
        if (1008 == taskId) {
            List<MenuBean> hotMenus = (List<MenuBean>) obj;
            // A null or empty answer keeps the grid's previous items.
            if (hotMenus != null && hotMenus.size() > 0) {
                hotMenuAdapter.setListAll(hotMenus);
            }
        }
        if (1022 == taskId) {
            MenuListBean result = (MenuListBean) obj;
            // A null result or list leaves the adapter as it was, but the empty view is still
            // refreshed; an empty list swaps in the no-collect text, which updateCollectEmptyView
            // then shows.
            if (result != null && result.getList() != null) {
                menuListAdapter.setListAll(result.getList());
                if (result.getList().size() == 0) {
                    noCollectView.setText(getString(R.string.no_collect));
                }
            }
            updateCollectEmptyView();
        }
    }

    @Override
    public void showMessage(int taskId, int resultCode, String msg) {
        hideDialog();
        // Only a failed favorites request shows a toast, and the empty view then follows whatever
        // the adapter still holds; other failures only hide the dialog.
        if (1022 == taskId) {
            CommonToast.showToast(this, getString(R.string.network_error));
            updateCollectEmptyView();
        }
    }

    private void updateCollectEmptyView() {
        // Visibility depends only on the adapter count; callers set the text beforehand, either
        // the not-logged-in tip or the no-collect message.
        if (menuListAdapter.getItemCount() == 0) {
            noCollectView.setVisibility(View.VISIBLE);
        } else {
            noCollectView.setVisibility(View.GONE);
        }
    }


}
