/*
 * Result screen for the AP search. It lists the found devices in an XRecyclerView with a vertical
 * layout and pull-to-refresh disabled. Callers supply devices through setDeviceList and handle
 * item and re-search clicks through the setters. getDeviceList reads the data back from the
 * adapter.
 */
package com.calsalio.newbind.ui.view.scan;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.adpter.ApDeviceScanAdpter;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApSearchSucessView extends ApBaseView {

    private TextView researchView;
    private XRecyclerView recyclerView;
    private ApDeviceScanAdpter adapter;
    private List<DeviceProductBean> devices = new ArrayList<>();

    public ApSearchSucessView(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ap_search_sucess;
    }

    @Override
    public void initViews(Context c) {
        researchView = (TextView) rootView.findViewById(R.id.ap_re_search);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.ap_scan_listview);
        recyclerView.setPullRefreshEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(c);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Each row uses R.layout.ap_scan_list_item.
        adapter = new ApDeviceScanAdpter(c,R.layout.ap_scan_list_item);
        recyclerView.setAdapter(adapter);
    }

    public void setOnItemClickListener(BaseRecyclerViewAdapter.OnItemClickListener listener){
        adapter.setOnItemClickListener(listener);
    }

    public void setResearchClickListener(View.OnClickListener clickListener) {
        researchView.setOnClickListener(clickListener);
    }

    public void setDeviceList(List<DeviceProductBean> devices){
        // An empty list leaves the adapter's current contents in place. Sorting reorders the
        // caller's list in place, using DeviceProductBean's natural ordering.
        if(!devices.isEmpty()){
            Collections.sort(devices);
            adapter.setListAll(devices);
        }
    }

    public List getDeviceList(){
        // The adapter is created in initViews during construction, so a constructed view returns
        // the adapter's list here.
        if(adapter != null){
            return adapter.getList();
        }else {
            return null;
        }
    }



}
