/*
 * Fills recycler rows for scanned devices with the translated product name (falling back to the
 * raw name), the MAC address and the icon. One row, the one whose adapter position equals
 * selectedPosition, shows a selection mark, and rows whose bean reports isBind() show the
 * already-bound label. setSelectedPosition only stores the value, so rows that are already bound
 * keep their old mark until they are bound again.
 */
package com.calsalio.bind.ui.adpter;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.language.HeTBindLanguageSDK;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

/**
 * 搜索到的列表
 */
public class DeviceScanAdpter extends HelperRecyclerViewAdapter {
    /**
     * Starts at the first row; a value matching no position leaves every row unmarked.
     */
    private int selectedPosition = 0;

    public DeviceScanAdpter(Context context, int layoutId) {
        super(context, layoutId);
    }

    protected void bindProduct(HelperRecyclerViewHolder holder, int position, DeviceProductBean productBean) {
        System.out.println("############ DeviceScanAdpter " + productBean.getProductName());
        String productName = productBean.getProductName();
        String localizeProductName = HeTBindLanguageSDK.getInstance().translateDevName(productName);
        // A null or empty translation falls back to the raw product name.
        if (TextUtils.isEmpty(localizeProductName)) {
            localizeProductName = productName;
        }
        holder.setText(R.id.bind_bindding_text_name, localizeProductName);
        holder.setText(R.id.bind_bindding_text_mode, productBean.getDeviceMacAddr());
        holder.setImageUrl(R.id.bind_bindding_img_icon, productBean.getProductIcon());
        if (selectedPosition == position) {
            holder.setVisible(R.id.bind_bindding_selected, true);
        } else {
            holder.setVisible(R.id.bind_bindding_selected, false);
        }

        // The bound label follows isBind() on each bind, so recycled rows do not keep a previous
        // device's state.
        if (productBean.isBind()) {
            holder.setVisible(R.id.bind_bindding_label, true);
        } else {
            holder.setVisible(R.id.bind_bindding_label, false);
        }
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object itemData) {
        bindProduct(holder, position, (DeviceProductBean) itemData);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void releaseContext() {
        mContext = null;
    }

}
