/*
 * Binds each row of a Wi-Fi device scan list: the base adapter hands each item to HelperBindData,
 * which casts it to DeviceProductBean and fills the name view.
 */
package com.calsalio.newbind.ui.adpter;

import android.content.Context;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class ApDeviceScanAdpter extends HelperRecyclerViewAdapter{


    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindScanItem(holder, position, (DeviceProductBean) item);
    }

    public ApDeviceScanAdpter(Context context, int... layoutIds) {
        super(context, layoutIds);
    }
    protected void bindScanItem(HelperRecyclerViewHolder holder, int position, DeviceProductBean bean) {

        holder.setText(R.id.device_name, bean.getProductName());
        // The type label is fixed for every row rather than read from the bean.
        holder.setText(R.id.device_type, "WiFi");

    }

}
