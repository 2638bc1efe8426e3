/*
 * Binds each MenuTypeBean to a type tab. The row whose position equals selectedIndex gets a white
 * background and the menu color, and every other row is transparent with the tab color. Callers
 * move the highlight with setSelectedIndex, which redraws the whole list.
 */
package com.calsalio.hisap.adapter.menu;

import android.content.Context;
import android.widget.TextView;

import com.calsalio.hisap.R;
import com.calsalio.hisap.model.menu.MenuTypeBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

/**
 * <p>描述：菜谱类型列表adapter<br>
 */
public class MenuTypeAdapter extends HelperRecyclerViewAdapter {

    /**
     * Starts at 0, so the first type is highlighted before any selection is made.
     */
    private int selectedIndex = 0;

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object item) {
        bindTypeItem(viewHolder, position, (MenuTypeBean) item);
    }

    public MenuTypeAdapter(Context context, int layoutResId) {
        super(context, layoutResId);

    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraws every row, because both the old and the new selected rows must change their
        // colors.
        notifyDataSetChanged();
    }

    protected void bindTypeItem(HelperRecyclerViewHolder viewHolder, int position, MenuTypeBean bean) {
        TextView textView = viewHolder.getView(R.id.type_tv);
        if (position == selectedIndex) {
            textView.setBackgroundResource(R.color.white);
            textView.setTextColor(mContext.getResources().getColor(R.color.menu_default_color));
        } else {
            // Both branches set the background and the text color, so a recycled view never keeps
            // a previous highlight.
            textView.setBackgroundResource(R.color.transparent);
            textView.setTextColor(mContext.getResources().getColor(R.color.tab_default_color));
        }

        textView.setText(bean.getTypeName());

    }
}
