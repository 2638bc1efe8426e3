/*
 * Binds each MenuBean to a recipe list row showing the cover image, the name, a joined line of
 * ingredient names, and the collect and view counts. HelperBindData casts each item to MenuBean,
 * and getStuffNames builds the ingredient line.
 */
package com.calsalio.hisap.adapter.menu;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.hisap.model.menu.MenuBean;
import com.calsalio.hisap.model.menu.MenuStuffBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class MenuListAdapter extends HelperRecyclerViewAdapter {



    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object item) {
        bindMenuItem(viewHolder, position, (MenuBean)item);
    }

    public MenuListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);

    }

    protected void bindMenuItem(HelperRecyclerViewHolder viewHolder, int position,
                                    MenuBean bean){
        SimpleDraweeView list_icon = viewHolder.getView(R.id.list_icon);
        list_icon.setImageURI(Uri.parse(bean.getCover()));
        viewHolder.setText(R.id.list_title, bean.getName());
        viewHolder.setText(R.id.list_content,  getStuffNames(bean));
        viewHolder.setText(R.id.list_collect_num,  bean.getCollect() + "");
        viewHolder.setText(R.id.list_browse_num,bean.getViews() + "");
    }


    // 用"、"连接所有食材名称，并去掉末尾的分隔符
    private String getStuffNames(MenuBean bean){
        StringBuilder builder = new StringBuilder("");
        String result = "";
        // A null bean, a null list or an empty list leaves the builder empty, so the row shows an
        // empty string.
        if(bean != null && bean.getStuffList() != null && bean.getStuffList().size() > 0){
            for(MenuStuffBean stuff : bean.getStuffList()){
                builder.append(stuff.getStuffName()).append("、");
            }
        }
        result = builder.toString();
        // Every name is followed by "、", so dropping the last character removes only the trailing
        // separator. For example, 鸡蛋 and 番茄 first give 鸡蛋、番茄、 and then 鸡蛋、番茄.
        if(result.contains("、"))
            result = result.substring(0, result.length() - 1);
        return result;
    }
}
