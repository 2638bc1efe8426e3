/*
 * Builds a grid with GridLayoutManager and an inner adapter on the given XRecyclerView. Callers
 * register sections with addSection, and each section starts expanded. They then call
 * notifyDataSetChanged, which flattens headers and the brands of expanded sections into rows, the
 * only list the adapter reads. addSection and clearSections alone change nothing on screen.
 * sections, sectionItems and expanded are parallel lists sharing one index.
 */
package com.calsalio.bind.ui.widget.xrecyclerview.adpter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.ui.R;
import com.calsalio.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组可展开的网格列表：每个设备类型是一个占满整行的分组头，其下的品牌按 gridSpanCount 列排开；
 * 点分组头展开/收起并回调 onItemClick，点品牌回调 onBrandItemClick
 */
public class SectionedExpandableLayoutHelper {
    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private final Context context;
    private final ItemClickListener itemClickListener;
    private final GridLayoutManager layoutManager;
    private final SectionAdapter adapter = new SectionAdapter();

    /** 分组按加入顺序 */
    private final List<DeviceTypeIdBean> sections = new ArrayList<>();
    /**
     * Index i holds the brands of section i, and expanded holds its flag; addSection and
     * clearSections keep the three lists the same length.
     */
    private final List<List<DeviceBrandBean>> sectionItems = new ArrayList<>();
    private final List<Boolean> expanded = new ArrayList<>();
    /** 当前显示的行：DeviceTypeIdBean 为分组头，DeviceBrandBean 为品牌 */
    private final List<Object> rows = new ArrayList<>();

    public SectionedExpandableLayoutHelper(Context context, XRecyclerView recyclerView,
                                           ItemClickListener itemClickListener, int gridSpanCount) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        layoutManager = new GridLayoutManager(context, gridSpanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // XRecyclerView gives every adapter row one span; section headers take the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The span lookup sees positions of XRecyclerView's wrapped adapter. With rows
                // [type, brand, brand] and span count 3: position 0 gets 3, position 1 (type) gets
                // 3, positions 2 and 3 get 1. Positions past rows also take the full width.
                int row = position - 1; // the refresh header comes first
                if (row >= 0 && row < rows.size() && rows.get(row) instanceof DeviceBrandBean) {
                    return 1;
                }
                return layoutManager.getSpanCount();
            }
        });
    }

    public void addSection(DeviceTypeIdBean section, List<DeviceBrandBean> items) {
        sections.add(section);
        // A null list becomes empty, so the section still shows as a header. A given list is
        // stored as is, and later changes to it show up at the next rebuild.
        sectionItems.add(items == null ? new ArrayList<DeviceBrandBean>() : items);
        expanded.add(true);
    }

    /**
     * The rows list and adapter are left as they are, so the old list stays on screen until
     * notifyDataSetChanged.
     */
    public void clearSections() {
        sections.clear();
        sectionItems.clear();
        expanded.clear();
    }

    public void notifyDataSetChanged() {
        rows.clear();
        // Example: section A with brands a1 and a2 expanded, and section B with one brand
        // collapsed, gives rows [A, a1, a2, B].
        for (int i = 0; i < sections.size(); i++) {
            rows.add(sections.get(i));
            if (expanded.get(i)) {
                rows.addAll(sectionItems.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void toggleSection(DeviceTypeIdBean section) {
        int index = sections.indexOf(section);
        // A section that is no longer registered has index -1 and is ignored.
        if (index >= 0) {
            expanded.set(index, !expanded.get(index));
            notifyDataSetChanged();
        }
    }

    private class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // This position is the inner adapter's own, with no header offset, so it indexes rows
            // directly.
            return rows.get(position) instanceof DeviceTypeIdBean ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == VIEW_TYPE_SECTION ? R.layout.bind_ui_section_header : R.layout.bind_ui_section_item;
            View view = LayoutInflater.from(context).inflate(layout, parent, false);
            // ViewHolder is abstract, hence the empty subclass; views are found by id on every
            // bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Object row = rows.get(position);
            if (row instanceof DeviceTypeIdBean) {
                final DeviceTypeIdBean section = (DeviceTypeIdBean) row;
                TextView title = (TextView) holder.itemView.findViewById(R.id.bind_ui_section_title);
                title.setText(section.getDeviceTypeName());
                holder.itemView.findViewById(R.id.bind_ui_section_arrow)
                        .setSelected(expanded.get(sections.indexOf(section)));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling comes first, so the listener runs after the rows have already
                        // been rebuilt.
                        toggleSection(section);
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(section);
                        }
                    }
                });
            } else {
                // Every row that is not a section header is a brand.
                final DeviceBrandBean brand = (DeviceBrandBean) row;
                TextView name = (TextView) holder.itemView.findViewById(R.id.bind_ui_section_item_name);
                name.setText(brand.getBrandName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onBrandItemClick(brand);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
