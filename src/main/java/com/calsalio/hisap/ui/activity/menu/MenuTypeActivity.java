/*
 * Runs the menu category screen: a vertical list of top-level types next to a grid of sub-type
 * labels. The presenter's loadMenuTypes is called with 0 for the top level, then with the selected
 * type's id for that type's children. A type-1012 response with parent 0 fills the type list and
 * at once requests the children of the entry at selectedIndex. Other responses refill typeBeans,
 * the list the grid adapter shares. Tapping a label opens MenuTypeListActivity with that label's
 * bean.
 */
package com.calsalio.hisap.ui.activity.menu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.menu.MenuTypeAdapter;
import com.calsalio.hisap.adapter.menu.MenuTypeLabelAdapter;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.menu.MenuTypeBean;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.hisap.ui.widget.list.CustomListView;
import com.calsalio.hisap.ui.widget.list.OnItemClickListener;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.CommonToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 */

public class MenuTypeActivity extends BaseActivity<MenuPersenter,FindMenuModel> implements MenuConstract.View  {

    private RecyclerView typeList;

    private CustomListView typeGrid;

    private MenuTypeAdapter typeAdapter;

    private MenuTypeLabelAdapter labelAdapter;

    /**
     * Position in the top-level list; starting at 0 makes the first type's children load first.
     */
    private int selectedIndex = 0;

    /**
     * Backing list shared with labelAdapter. It is changed in place, and each change is followed
     * by notifyDataSetChanged.
     */
    private List<MenuTypeBean> typeBeans = new ArrayList<>();




    @Override
    protected View initView(LayoutInflater inflater) {
        mView = View.inflate(this, R.layout.activity_menu_type,null);
        initTypeList(mView);
        typeGrid = (CustomListView) mView.findViewById(R.id.type_gridView);
        // Label spacing of 14 dp vertically and 9 dp horizontally, converted to pixels.
        typeGrid.setDividerHeight(DensityUtils.dip2px(this,14));
        typeGrid.setDividerWidth(DensityUtils.dip2px(this,9));
        return mView;
    }

    @Override
    protected void initData() {
        super.initData();
        initTitle();


    }

    private void initTitle(){
        mTitleView.setTitleText(getString(R.string.type));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        showDialog();
        // The adapter must exist before loadTypes(0), because responses notify it.
        labelAdapter = new MenuTypeLabelAdapter(this,typeBeans);
        typeGrid.setAdapter(labelAdapter);
        loadTypes(0);
        typeGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               onLabelItemClick(parent,view,position,id);
            }
        });

    }

    private void onLabelItemClick(AdapterView<?> parent, View view, int position, long id){
        Intent intent = new Intent(this,MenuTypeListActivity.class);
        intent.putExtra("type_bean",typeBeans.get(position));
        startActivity(intent);
    }

    private void initTypeList(View rootView){

        typeList = (RecyclerView) rootView.findViewById(R.id.type_list);
        RecyclerViewManager mRecyclerViewManager = new RecyclerViewManager();
        typeList = mRecyclerViewManager.setupVerticalRecyclerView(this, typeList);
        typeAdapter = new MenuTypeAdapter(this,R.layout.item_menu_type_list);
        typeList.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                onTypeItemClick(view,item,position);
            }
        });

    }

    private void onTypeItemClick(View view, Object item, int position){
       selectedIndex = position;
       // Children are reloaded only when the tapped row differs from the current selection.
       if(typeAdapter.getSelectedIndex() != selectedIndex){
           typeAdapter.setSelectedIndex(selectedIndex);
           loadTypes(((MenuTypeBean)item).getTypeId());
       }
    }

    private void loadTypes(int type){
        // A child request clears the grid at once so the previous type's labels are not shown
        // while loading.
        if(type !=0){
            typeBeans.clear();
            labelAdapter.notifyDataSetChanged();
        }

        mPresenter.loadMenuTypes(this,type);
    }



    @Override
    public void showResult(int iDataType, int parentId, Object mData, int mHandleType) {
        // Any response with a non-zero parent id empties the label grid first.
        if(parentId != 0){
            typeBeans.clear();
            labelAdapter.notifyDataSetChanged();
        }
        if(1012 == iDataType){
            // This local shadows the field; the field is reached through this.typeBeans below.
            List<MenuTypeBean> typeBeans = (List<MenuTypeBean>) mData;
            if(typeBeans != null && typeBeans.size() >0){
                if(parentId ==0 ){
                    typeList.setVisibility(View.VISIBLE);
                    typeAdapter.setListAll(typeBeans);
                    // Chains the second request for the selected type's children, which returns
                    // with a non-zero parent id.
                    loadTypes(typeBeans.get(selectedIndex).getTypeId());
                }else {
                    this.typeBeans.clear();
                    this.typeBeans.addAll(typeBeans);
                    labelAdapter.notifyDataSetChanged();

                }
            }
            // The dialog is hidden and the grid shown even when the response list is empty or
            // null.
            hideDialog();
            typeGrid.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void showMessage(int iDataType, int mWidgetId, String mMessage) {
        // Failures of type 1012 only show a network-error toast; the lists keep their current
        // contents.
        if(1012 == iDataType){
            CommonToast.showToast(this,getString(R.string.network_error));
            hideDialog();

        }
    }

}
