/*
 * Binds each MenuBean in the list to a hot-menu grid cell, putting the cover URI into an image
 * view and the name and view count into text views. HelperBindData is the per-row hook, and it
 * casts every item to MenuBean, so the list must hold only MenuBean objects.
 */
package com.calsalio.hisap.adapter.menu;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.hisap.model.menu.MenuBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class HotMenuAdapter extends HelperRecyclerViewAdapter {



    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object item) {
        bindHotMenuItem(viewHolder, position, (MenuBean)item);
    }

    public HotMenuAdapter(Context context, int layoutResId) {
        super(context, layoutResId);

    }

    protected void bindHotMenuItem(HelperRecyclerViewHolder viewHolder, int position,
                                    MenuBean bean){
        SimpleDraweeView menu_grid_icon = viewHolder.getView(R.id.menu_grid_icon);
        menu_grid_icon.setImageURI(Uri.parse(bean.getCover()));
        viewHolder.setText(R.id.menu_grid_name, bean.getName());
        // Appending "" turns the numeric count into a String for setText.
        viewHolder.setText(R.id.menu_grid_num, bean.getViews() + "");
    }

}
