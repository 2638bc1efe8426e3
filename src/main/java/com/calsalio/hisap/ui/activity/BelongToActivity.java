/*
 * Lets the user pick a product from their devices and returns the choice to the calling page.
 * initData builds one row for each device from MyDeviceFragment.getAllDevices and marks the rows
 * whose product id matches the "productId" extra. It shows an empty-state view when there are no
 * devices. A tap on a row sends the product id and name back in the result intent and closes the
 * page.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.BelongToDeviceBean;
import com.calsalio.hisap.ui.fragment.MyDeviceFragment;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BelongToActivity extends BaseActivity {

    private MyAdapter adapter;
    /**
     * One entry per device, not per product. Two devices of the same product give two rows.
     */
    private List<BelongToDeviceBean> deviceList = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_belongto, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.belongto));
        LinearLayout noDevice = (LinearLayout) findViewById(R.id.ll_no_device);
        List<DeviceBean> deviceBeenList = MyDeviceFragment.getAllDevices();
        // -1 means nothing is preselected. The explicit -1 check below also means a product id of
        // -1 is never marked checked.
        int productId = getIntent().getIntExtra("productId", -1);
        int size = deviceBeenList.size();

        for (int i = 0; i < size; i++) {
            DeviceBean deviceBean = deviceBeenList.get(i);
            BelongToDeviceBean belongToDeviceBean = new BelongToDeviceBean();
            belongToDeviceBean.setIcon(deviceBean.getProductIcon());
            belongToDeviceBean.setName(deviceBean.getProductName());
            belongToDeviceBean.setProductId(deviceBean.getProductId());
            // Every row with a matching product id is checked. Example: with productId 12 and two
            // devices of product 12, both rows show the arrow.
            if (productId != -1 && productId == belongToDeviceBean.getProductId()) {//被选中状态
                belongToDeviceBean.setChecked(true);
            } else {
                belongToDeviceBean.setChecked(false);
            }
            deviceList.add(belongToDeviceBean);
        }
        XRecyclerView xRecyclerView = (XRecyclerView) findViewById(R.id.device_list);
        // setupLinearXRecyclerView returns the recycler that the rest of this method uses.
        XRecyclerView recyclerView = new RecyclerViewManager().setupLinearXRecyclerView(this, xRecyclerView, true, true);
        adapter = new MyAdapter(this);//配置adapter
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.setListAll(deviceList);

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int position) {
                onDeviceSelected(v, (BelongToDeviceBean) data, position);
            }
        });
        // size is the device count, so the empty view shows only when the device source returned
        // no devices.
        if (size == 0) {//无设备
            noDevice.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {//有设备
            recyclerView.setVisibility(View.VISIBLE);
            noDevice.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the tapped row checked but leaves any earlier checked row as it is. The page finishes
     * right after, so the list is not shown again.
     */
    final void onDeviceSelected(View v, BelongToDeviceBean data, final int position) {
        data.setChecked(true);
        adapter.notifyDataSetChanged();
        //将选中的productId和名称返回给父页面
        Intent it = new Intent();
        it.putExtra("productId", data.getProductId());
        it.putExtra("deviceName", data.getName());
        // The caller has to read the extras rather than test for RESULT_OK.
        setResult(RESULT_CANCELED, it);
        finish();
    }

    /**
     * Binds each BelongToDeviceBean to the item_belongto layout.
     */
    class MyAdapter extends HelperRecyclerViewAdapter<BelongToDeviceBean> {

        public MyAdapter(Context context) {
            super(context, R.layout.item_belongto);
        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, BelongToDeviceBean item) {
            bindItem(viewHolder, position, item);
        }

        protected void bindItem(HelperRecyclerViewHolder helper, final int i, BelongToDeviceBean info) {
            // An empty icon clears the image view.
            SimpleDraweeView iconIv = (SimpleDraweeView) helper.getView(R.id.device_icon);
            if (!TextUtils.isEmpty(info.getIcon())) {
                iconIv.setImageURI(Uri.parse(info.getIcon()));
            } else {
                iconIv.setImageURI((Uri) null);
            }
            helper.setText(R.id.device_name, info.getName());
            // INVISIBLE keeps the arrow's space in the layout, so row contents stay aligned
            // whether or not the row is checked.
            if (info.isChecked()) {//选中状态
                helper.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
            }
        }
    }
}
