/*
 * Binds each MenuStuffBean to an ingredient row showing its name and dosage, and hides the divider
 * on the last row only. HelperBindData casts each item to MenuStuffBean, and the last row is found
 * by comparing against the size of the base adapter's getList().
 */
package com.calsalio.hisap.adapter.menu;

import android.content.Context;
import android.view.View;

import com.calsalio.hisap.R;
import com.calsalio.hisap.model.menu.MenuStuffBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

/**
 * <p>描述：食材类型列表adapter<br>
 */
public class MenuStuffAdapter extends HelperRecyclerViewAdapter {
    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object item) {
        bindStuffItem(viewHolder, position, (MenuStuffBean) item);
    }

    public MenuStuffAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    protected void bindStuffItem(HelperRecyclerViewHolder viewHolder, int position,
                                 MenuStuffBean bean) {
        viewHolder.setText(R.id.material_name, bean.getStuffName());
        viewHolder.setText(R.id.material_content, bean.getStuffDosage());
        //最后一个Item  没有线
        if (position == getList().size() - 1) {
            viewHolder.getView(R.id.line).setVisibility(View.GONE);
        } else {
            // This branch is needed because holders are recycled; without it, a holder once used
            // for the last row would keep its divider hidden.
            viewHolder.getView(R.id.line).setVisibility(View.VISIBLE);
        }
    }
}
