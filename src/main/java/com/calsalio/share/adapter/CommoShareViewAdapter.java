/*
 * Pages a flat list of share items for a paging view: each page position becomes a four-column
 * GridView holding up to eight items, taken from the list as a sub-list. The inner adapter binds
 * each cell's icon, title and click listener straight from its model, so the caller decides what a
 * click does.
 */
package com.calsalio.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.share.R;
import com.calsalio.share.model.CommonShareItemModel;

import java.util.List;

/**
 * 分享弹框的分页适配器：每页一个四列的GridView，最多8项
 */
public class CommoShareViewAdapter extends BaseAdapter {

    /**
     * Eight items in four columns gives two rows per page.
     */
    private static final int PAGE_SIZE = 8;
    private static final int COLUMNS = 4;

    private Context mContext;
    private List<CommonShareItemModel> mItems;

    public CommoShareViewAdapter(Context context, List<CommonShareItemModel> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // Rounds up: 0 items give 0 pages, 8 give 1, and 9 give 2.
        return (mItems.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public List<CommonShareItemModel> getItem(int position) {
        // For example, with 9 items page 0 covers indices 0..7 and page 1 covers only index 8; the
        // upper bound is capped at the list size.
        return mItems.subList(position * PAGE_SIZE, Math.min(mItems.size(), (position + 1) * PAGE_SIZE));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled GridView is reused, but it still gets a fresh page adapter each time.
        GridView grid = convertView instanceof GridView ? (GridView) convertView : new GridView(mContext);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new PageAdapter(getItem(position)));
        return grid;
    }

    private class PageAdapter extends BaseAdapter {

        private final List<CommonShareItemModel> page;

        PageAdapter(List<CommonShareItemModel> page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            return page.size();
        }

        @Override
        public CommonShareItemModel getItem(int position) {
            return page.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are rebound; new ones are inflated without attaching, so the grid
            // adds them itself.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(R.layout.common_share_item, parent, false);
            CommonShareItemModel item = getItem(position);
            ((ImageView) view.findViewById(R.id.share_item_icon)).setImageDrawable(item.getmShareDrawable());
            ((TextView) view.findViewById(R.id.share_item_title)).setText(item.getmShareTitle());
            // The whole cell is clickable, using the listener the model carries.
            view.setOnClickListener(item.getOnClick());
            return view;
        }
    }
}
