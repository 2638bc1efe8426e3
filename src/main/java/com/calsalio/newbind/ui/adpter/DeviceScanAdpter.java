/*
 * Fills rows of a scanned device list from DeviceProductBean items, showing name, MAC address and
 * icon. A selection mark appears on the one row whose position matches selectedPosition, and a
 * label appears on devices that are already bound.
 */
package com.calsalio.newbind.ui.adpter;

import android.content.Context;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class DeviceScanAdpter extends HelperRecyclerViewAdapter{

    /**
     * Starts at 0, so the first row shows the selection mark until setSelectedPosition changes it.
     */
    private int selectedPosition = 0;

    @Override
    public void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        // Items that are not DeviceProductBean throw ClassCastException here.
        bindScanItem(holder, position, (DeviceProductBean) item);
    }

    public DeviceScanAdpter(Context context, int... layoutIds) {
        super(context, layoutIds);
    }
    public void bindScanItem(HelperRecyclerViewHolder holder, int position, DeviceProductBean bean) {

        System.out.println("############ DeviceScanAdpter " + bean.getProductName());
        holder.setText(R.id.bind_bindding_text_name, bean.getProductName());

        holder.setText(R.id.bind_bindding_text_mode, bean.getDeviceMacAddr());

        holder.setImageUrl(R.id.bind_bindding_img_icon, bean.getProductIcon());

        if(selectedPosition == position){
            holder.setVisible(R.id.bind_bindding_selected, true);
        }else {
            holder.setVisible(R.id.bind_bindding_selected, false);

        }
        if(bean.isBind()){
            holder.setVisible(R.id.bind_bindding_label, true);
        }else {
            holder.setVisible(R.id.bind_bindding_label, false);

        }
    }


    /**
     * Only stores the index; rows already on screen keep their old mark until they are bound
     * again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
