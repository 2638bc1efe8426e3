/*
 * Binds each MenuBean to a swipe-menu row of collected recipes, filling the same fields as the
 * recipe list. It also wires two click targets, the delete button and the content view. Both
 * handlers forward the bean and its bind-time position to the listener given to
 * setSwipeMenuClickListener. That listener must be set before any row is clicked, because the
 * dispatch methods call it without a null check.
 */
package com.calsalio.hisap.adapter.menu;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.hisap.model.menu.MenuBean;
import com.calsalio.hisap.model.menu.MenuStuffBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

/**
 * <p>描述：菜谱收藏类型列表adapter<br>
 */
public class MenuListCollectAdapter extends HelperRecyclerViewAdapter {


    /**
     * The listener is declared with the raw type, so the bean reaches it as the interface's
     * generic T with no compile-time type.
     */
    private ISwipeMenuClickListener swipeMenuClickListener;

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object item) {
        bindCollectMenuItem(viewHolder, position, (MenuBean)item);
    }

    public MenuListCollectAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    protected void bindCollectMenuItem(final HelperRecyclerViewHolder viewHolder, final int position,
                                       final MenuBean bean){
        SimpleDraweeView list_icon = viewHolder.getView(R.id.list_icon);
        list_icon.setImageURI(Uri.parse(bean.getCover()));
        viewHolder.setText(R.id.list_title, bean.getName());
        viewHolder.setText(R.id.list_content,  getStuffNames(bean));
        viewHolder.setText(R.id.list_collect_num,  bean.getCollect() + "");
        viewHolder.setText(R.id.list_browse_num, bean.getViews() + "");

        //item中删除按钮处理
        viewHolder.setOnClickListener(R.id.btDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The bean and position are captured when the row is bound, so the listener
               // receives the values from this row's last bind.
               dispatchDeleteClick(bean, position, v);
            }
        });
        viewHolder.setOnClickListener(R.id.smContentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dispatchContentClick(bean, position, v);
            }
        });
    }


    // 用"、"连接所有食材名称，并去掉末尾的分隔符
    private String getStuffNames(MenuBean bean){
        StringBuilder builder = new StringBuilder("");
        String result = "";
        if(bean != null && bean.getStuffList() != null && bean.getStuffList().size() > 0){
            for(MenuStuffBean stuff : bean.getStuffList()){
                builder.append(stuff.getStuffName()).append("、");
            }
        }
        result = builder.toString();
        // Drops the trailing "、" left by the loop. With the single ingredient 鸡蛋 the builder holds
        // 鸡蛋、 and the result is 鸡蛋.
        if(result.contains("、"))
            result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * The clicked view is not passed on here; onDeleteClick receives only the bean and position,
     * while onContentClick also gets the view.
     */
    final void dispatchDeleteClick(MenuBean bean,int position,View view){
       swipeMenuClickListener.onDeleteClick(bean,position);
    }

    private void dispatchContentClick(MenuBean bean, int position, View view) {
       swipeMenuClickListener.onContentClick(view,bean,position);
    }

    public void setSwipeMenuClickListener(ISwipeMenuClickListener listener){
        this.swipeMenuClickListener = listener;
    }

    /**
     * T is not bound anywhere in this class; the adapter only ever passes MenuBean as t.
     */
    public interface ISwipeMenuClickListener<T>{
        void onDeleteClick(T t, int pos);
        void onContentClick(View view,T t,int pos);
    }
}
