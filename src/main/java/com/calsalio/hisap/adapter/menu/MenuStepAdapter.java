/*
 * Binds each MenuStepBean to a step row showing the step image URI, a 1-based step number followed
 * by "、", and the step description. HelperBindData casts each item to MenuStepBean.
 */
package com.calsalio.hisap.adapter.menu;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.hisap.model.menu.MenuStepBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

/**
 * <p>描述：菜谱步骤列表adapter<br>
 */
public class MenuStepAdapter extends HelperRecyclerViewAdapter {
    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object item) {
        bindStepItem(viewHolder, position, (MenuStepBean)item);

    }

    public MenuStepAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    protected void bindStepItem(HelperRecyclerViewHolder viewHolder, int position,
                                MenuStepBean bean){
        SimpleDraweeView menu_step_icon = viewHolder.getView(R.id.menu_step_icon); //步骤image
        menu_step_icon.setImageURI(Uri.parse(bean.getStepCover()));
        // The number comes from the holder's position plus one rather than from the position
        // argument, so row 0 reads 1、 and row 4 reads 5、.
        viewHolder.setText(R.id.menu_step_postion, (viewHolder.getPosition() + 1) + "、");
        viewHolder.setText(R.id.menu_step_content, bean.getStepIntro());

    }


}
