/*
 * BaseAdapter that shows each MenuTypeBean as one text label taken from the type name; a null list
 * counts as empty.
 */
package com.calsalio.hisap.adapter.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsalio.hisap.R;
import com.calsalio.hisap.model.menu.MenuTypeBean;

import java.util.List;

/**
 * 菜谱分类标签（共用调用方的列表，改动后 notifyDataSetChanged）
 */
public class MenuTypeLabelAdapter extends BaseAdapter {
    private final Context context;
    private final List<MenuTypeBean> types;

    public MenuTypeLabelAdapter(Context context, List<MenuTypeBean> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the type's own id, so an item id follows the data rather than the row position.
        return types.get(position).getTypeId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is supplied; a reused row just gets its label set
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_type_label, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_menu_type_label)).setText(types.get(position).getTypeName());
        return convertView;
    }
}
