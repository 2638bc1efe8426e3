/*
 * Fills recycler rows from DeviceProductBean items, with HelperBindData as the per-row entry point
 * that forwards to bindProduct. Each row shows the product name, translated through
 * HeTBindLanguageSDK with the raw name as fallback, and the icon loaded by URL. A product whose
 * getMergeComm() is not 1 also shows its product code and, via bindBrand, a brand label. Brand
 * label colours come from a map kept for the adapter's lifetime, so a brand keeps the colour it
 * first got, while new brands take four colours in turn.
 */
package com.calsalio.bind.ui.adpter;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.language.HeTBindLanguageSDK;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备列表适配器
 */
public class DevicePopupAdapter extends HelperRecyclerViewAdapter {
    /**
     * Read at bind time, so changing it affects only rows bound afterwards; when false, the brand
     * label is hidden even for non-merged products.
     */
    private boolean showBrand = true;
    /**
     * Brand name to colour resource id. Entries are only ever added, so a brand keeps its first
     * colour.
     */
    private Map<String, Integer> labelColors = new HashMap<>();
    /**
     * Number of distinct non-empty brands seen so far; its value modulo 4 picks the colour for the
     * next new brand.
     */
    private int colorIndex = 0;

    public DevicePopupAdapter(Context context, int layoutId) {
        super(context, layoutId);
        labelColors.clear();
    }

    public void setShowBrand(boolean showBrand) {
        this.showBrand = showBrand;
    }

    protected void bindProduct(HelperRecyclerViewHolder holder, int position, DeviceProductBean productBean) {
        // A merged product (mergeComm == 1) hides both the brand label and the product code; any
        // other value shows them, with the label still subject to showBrand.
        if (productBean.getMergeComm() == 1) {
            holder.setVisible(R.id.bind_brand_text_label, false);
            holder.setVisible(R.id.bind_brand_text_mode, false);
        } else {
            holder.setVisible(R.id.bind_brand_text_label, true);
            holder.setVisible(R.id.bind_brand_text_mode, true);
            holder.setText(R.id.bind_brand_text_mode, productBean.getProductCode());
            bindBrand(holder, productBean);
        }

        String productName = productBean.getProductName();
        String localizeProductName = HeTBindLanguageSDK.getInstance().translateDevName(productName);
        // A null or empty translation falls back to the untranslated product name.
        if (TextUtils.isEmpty(localizeProductName)) {
            localizeProductName = productName;
        }
        holder.setText(R.id.bind_brand_text_name, localizeProductName);
        holder.setImageUrl(R.id.bind_brand_img_icon, productBean.getProductIcon());
    }

    private void bindBrand(HelperRecyclerViewHolder holder, DeviceProductBean productBean) {
        if (showBrand) {
            int brandColor = getBrandColor(productBean.getBrandName());
            // The colour is set before the empty-name check, so a brand without a name still gets
            // a colour even though its label is then hidden.
            holder.setTextColor(R.id.bind_brand_text_label, mContext.getResources().getColor(brandColor));
            if (!TextUtils.isEmpty(productBean.getBrandName())) {
                holder.setText(R.id.bind_brand_text_label, productBean.getBrandName());
            } else {
                holder.setVisible(R.id.bind_brand_text_label, false);
            }
        } else {
            holder.setVisible(R.id.bind_brand_text_label, false);
        }
    }

    // Each new brand gets the next of four label colours in turn
    private int getBrandColor(String key) {
        // Null or empty brand names all share label_1 and do not use up a slot in the four-colour
        // cycle.
        if (TextUtils.isEmpty(key)) {
            return R.color.bind_text_label_1;
        }
        // Example: brands A, B, A, C, D, E give label_2, label_3, label_2, label_4, label_5,
        // label_2, because a repeated A does not advance colorIndex and E wraps around with 4 % 4
        // == 0.
        if (!labelColors.keySet().contains(key)) {
            if (colorIndex % 4 == 0) {
                labelColors.put(key, R.color.bind_text_label_2);
            } else if (colorIndex % 4 == 1) {
                labelColors.put(key, R.color.bind_text_label_3);
            } else if (colorIndex % 4 == 2) {
                labelColors.put(key, R.color.bind_text_label_4);
            } else if (colorIndex % 4 == 3) {
                labelColors.put(key, R.color.bind_text_label_5);
            }
            colorIndex++;
        }
        return labelColors.get(key);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object itemData) {
        // Items must be DeviceProductBean; any other type fails this cast with ClassCastException.
        DeviceProductBean productBean = (DeviceProductBean) itemData;
        bindProduct(holder, position, productBean);
    }
}
