/*
 * Renders a list of selectable skin parts, each with an icon, a name and a status marker,
 * highlighting at most one row. The caller sets the highlighted position through setSelectedIndex,
 * which rebinds every row. bindPart then gives the matching row a selected icon, red text and a
 * visible status view, and gives every other row an unselected icon, grey text and a hidden
 * status.
 */
package com.calsalio.audioskin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.mode.SkinPartSelectModel;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.List;

public class SkinPartSelectAdapter extends HelperRecyclerViewAdapter {

    /**
     * -1 means nothing is highlighted, because no adapter position equals it.
     */
    private int selectedIndex = -1;

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindPart(holder, position, (SkinPartSelectModel) item);
    }

    public SkinPartSelectAdapter(Context context, List<SkinPartSelectModel> data) {
        super(data, context, R.layout.item_single_skin_test_part_select);
    }

    /**
     * A null model leaves the recycled row's previous content untouched.
     */
    protected void bindPart(HelperRecyclerViewHolder holder, int position, SkinPartSelectModel model) {
        if (model == null) {
            return;
        }
        ImageView icon = (ImageView) holder.getView(R.id.item_single_skin_test_part_select_icon);
        TextView name = (TextView) holder.getView(R.id.item_single_skin_test_part_select_name);
        View status = holder.getView(R.id.item_single_skin_test_part_select_status);
        icon.setBackgroundResource(model.getPartIconId());
        name.setText(model.getPartName());
        if (position == selectedIndex) {
            icon.setSelected(true);
            name.setTextColor(mContext.getResources().getColor(R.color.color_f45f55));
            status.setVisibility(View.VISIBLE);
        } else {
            icon.setSelected(false);
            name.setTextColor(mContext.getResources().getColor(R.color.textcolor_99));
            // INVISIBLE rather than GONE keeps the status view's space, so rows keep their size
            // whether or not they are selected.
            status.setVisibility(View.INVISIBLE);
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }
}
