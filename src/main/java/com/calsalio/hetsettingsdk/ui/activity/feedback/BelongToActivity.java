/*
 * Lets the user pick which device a piece of feedback belongs to, and returns that choice to the
 * caller as an activity result. start packs the device list and a preselected product id into the
 * launch bundle, and initView reads them back. initView then turns each DeviceBean into a
 * BelongToDeviceBean, marking it checked only when its product id matches, and hands the list to
 * MyAdapter. Tapping a row sends productId and deviceName back with RESULT_OK and closes the
 * screen. The adapter shows an arrow only on checked rows.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.bean.BelongToDeviceBean;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc desc 问题反馈所属设备
 */
public class BelongToActivity extends HetSettingBaseActivity {
    private MyAdapter adapter;
    /**
     * Backing list for the adapter, filled once in initView from the launch extras.
     */
    private List<BelongToDeviceBean> belongToDevices = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.het_setting_activity_belongto;
    }

    /**
     * Opens the picker for a result with request code FeedbackAddActivity.REQUEST_BELONG_DEVICE.
     * productId marks the preselected entry; -1 means none.
     */
    public static void start(Activity context, ArrayList<DeviceBean> devices, int productId) {

        Bundle bundle = new Bundle();
        // The keys "deviceList" and "productId" must match the ones initView reads back.
        bundle.putSerializable("deviceList", devices);
        bundle.putInt("productId", productId);

        AppTools.startForResultActivity(context, BelongToActivity.class, FeedbackAddActivity.REQUEST_BELONG_DEVICE, bundle, false);

    }


    @Override
    public void initView() {

        super.initView();

        setTitle(getString(R.string.common_setting_suggestion_shuyu));
        setupTopBar();

        LinearLayout llNoDevice = findViewById(R.id.ll_no_device);


        // The loop below calls size() on this value directly, so the screen must be opened through
        // start or with a "deviceList" extra.
        ArrayList<DeviceBean> devices = (ArrayList<DeviceBean>) getIntent().getSerializableExtra("deviceList");
        // -1 is both the default when the extra is absent and the value start uses for "nothing
        // preselected".
        int productId = getIntent().getIntExtra("productId", -1);

        for (int i = 0, len = devices.size(); i < len; i++) {
            DeviceBean deviceBean = devices.get(i);
            BelongToDeviceBean belongToDeviceBean = new BelongToDeviceBean();
            belongToDeviceBean.setIcon(deviceBean.getProductIcon());
            belongToDeviceBean.setName(deviceBean.getProductName());
            belongToDeviceBean.setProductId(deviceBean.getProductId());
            // Example: with productId 5, only entries whose product id is 5 are checked, so
            // several devices of the same product would all show the arrow; with -1 none are
            // checked.
            if (productId != -1 && productId == belongToDeviceBean.getProductId()) {
                belongToDeviceBean.setChecked(true);
            } else {
                belongToDeviceBean.setChecked(false);
            }
            belongToDevices.add(belongToDeviceBean);
        }


        XRecyclerView deviceList = findViewById(R.id.device_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceList.setLayoutManager(layoutManager);
        adapter = new MyAdapter(this);
        deviceList.setPullRefreshEnabled(false);
        deviceList.setAdapter(adapter);
        adapter.setListAll(belongToDevices);
        // Only the tapped item is marked checked and the others keep their flags, which is
        // harmless because the screen finishes straight away.
        adapter.setOnItemClickListener((view, item, pos) -> {
            item.setChecked(true);
            adapter.notifyDataSetChanged();
            Intent intent = new Intent();
            // The caller reads "productId" and "deviceName" from this intent in its result
            // handler.
            intent.putExtra("productId", item.getProductId());
            intent.putExtra("deviceName", item.getName());
            setResult(RESULT_OK, intent);
            finish();
        });

        // An empty device list swaps the recycler for the "no device" layout.
        if (devices.size() == 0) {
            llNoDevice.setVisibility(View.VISIBLE);
            deviceList.setVisibility(View.GONE);
        } else {
            deviceList.setVisibility(View.VISIBLE);
            llNoDevice.setVisibility(View.GONE);
        }


    }

    /**
     * Binds each BelongToDeviceBean to the item_belongto row: icon, name and a check arrow.
     */
    class MyAdapter extends HelperRecyclerViewAdapter<BelongToDeviceBean> {

        public MyAdapter(Context context) {
            super(context, R.layout.item_belongto);
        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder holder, int position, BelongToDeviceBean data) {

            SimpleDraweeView deviceIcon = (SimpleDraweeView) holder.getView(R.id.device_icon);

            // TextUtils.isEmpty covers both null and "", so a missing icon falls back to the
            // placeholder image instead of parsing an empty URI.
            if (TextUtils.isEmpty(data.getIcon())) {
                deviceIcon.setImageResource(R.mipmap.common_icon_empty_img);
            } else {
                deviceIcon.setImageURI(Uri.parse(data.getIcon()));
            }

            holder.setText(R.id.device_name, data.getName());


            if (data.isChecked()) {
                holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space, so names line up whether or
                // not a row is checked.
                holder.getView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
            }

        }
    }

}
