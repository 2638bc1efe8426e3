/*
 * Shows a scene's device actions as a grouped list, where each group is one device entry whose
 * child rows are its individual function settings. A group gets a delay header only when its delay
 * time is a positive integer, and groups never get footers. The swipeEnabled flag, fixed at
 * construction, switches the list between an editable look (swipe-to-delete, arrows and bottom
 * divider lines) and a read-only one. Header, row and delete taps are passed to a single optional
 * ISceneActionClickListener, together with the positions that were captured when the row was
 * bound.
 */
package scene.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.hisap.R;
import com.calsalio.recyclerview.group.GroupedRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

import scene.model.UserActionsItemsBean;
import scene.model.UserActionsesBean;
import scene.utils.SceneUtils;

/**
 * @描述 场景-场景.动作-设备动作适配器
 * <p>
 * 头部布局
 * 1.延时时间头部：item_action_delayed_header
 * 包括1种item
 * 2.动作item：item_device_action_item包括侧滑数据
 */

public class SceneActionAdapter extends GroupedRecyclerViewAdapter<UserActionsesBean> {
    public SceneActionAdapter(Context context, boolean swipeEnabled) {
        super(context);
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public int getGroupCount() {
        return getGroups().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group or a null action list counts as zero children, so such a group renders no
        // rows.
        return null != getGroup(groupPosition) && null != getGroup(groupPosition).getUserActionsItems() ? getGroup(groupPosition).getUserActionsItems().size() : 0;
    }

    /**
     * The delay string must parse as an integer: "30" gives the group a header, while "0" or a
     * null delay gives none.
     */
    @Override
    public boolean hasHeader(int groupPosition) {
        //判断对应位置group是否有头部布局
        return null != getGroups().get(groupPosition) && null != getGroups().get(groupPosition).getDelayTime() && Integer.valueOf(getGroups().get(groupPosition).getDelayTime()) > 0;//默认为false不展现
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        // 默认false,不设置尾部布局
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        // 设置头部布局
        return R.layout.item_action_delayed_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int childViewType) {
        // 设置item布局
        return R.layout.item_device_action_item;
    }

    /**
     * The header text is the formatted delay followed by the localized "after" suffix; the arrow
     * and bottom line appear only in editable mode.
     */
    @Override
    public void onBindHeaderViewHolder(final HelperRecyclerViewHolder helper, final int groupPosition, final UserActionsesBean groupData) {
        //自定义延时时间
        helper.setText(R.id.tv_delayed_time, SceneUtils.getDelayTimeText(context, groupData.getDelayTime()) + context.getString(R.string.after));
        //控制分割线展现
        helper.getView(R.id.view_top_line).setVisibility(groupPosition == 0 ? View.INVISIBLE : View.VISIBLE);
        //右侧箭头
        helper.setVisible(R.id.iv_arrow_right, swipeEnabled);
        //底部分割线
        helper.setVisible(R.id.view_delayed_bottom_line, swipeEnabled);
        // The listener captures groupPosition as it was at bind time; the data must be rebound for
        // this to change.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onHeaderClick(groupPosition, groupData, v);
            }
        });
    }

    private void onHeaderClick(int groupPosition, UserActionsesBean groupData, View v) {
        if (null != listener) {
            listener.onDelayedClick(groupPosition, groupData);
        }
    }

    @Override
    public void onBindFooterViewHolder(HelperRecyclerViewHolder helper, int groupPosition, UserActionsesBean groupData) {
    }

    /**
     * Set once in the constructor and read on every bind to choose between the editable and
     * read-only look.
     */
    private boolean swipeEnabled;

    @Override
    public void onBindChildViewHolder(final HelperRecyclerViewHolder helper, final int groupPosition, final int childPosition, final UserActionsesBean groupData) {
        // The child layout's root view must be a SwipeMenuLayout, or this cast fails; swiping is
        // turned on or off to match editable mode.
        if (swipeEnabled) {
            ((SwipeMenuLayout) helper.itemView).setSwipeEnable(true);
        } else {
            ((SwipeMenuLayout) helper.itemView).setSwipeEnable(false);
        }
        //控制分割线展现
        helper.setVisible(R.id.view_top_line, hasHeader(groupPosition) || groupPosition != 0 || childPosition != 0);
        // The icon and device name come from the group and the action text from the child, so
        // every row of a group shows the same device.
        final UserActionsItemsBean childBean = groupData.getUserActionsItems().get(childPosition);
        ((SimpleDraweeView) helper.getView(R.id.sdv_device_icon)).setImageURI(Uri.parse("" + groupData.getPictureUrl()));
        helper.setText(R.id.tv_device_name, groupData.getDeviceName());
        helper.setText(R.id.tv_action_content, childBean.getDeviceFunctionName() + context.getString(R.string.set_as_blank) + childBean.getFunctionParamName());
        // Both branches below assign the margin because holders are recycled; setting only one
        // case would leave a previous row's inset on the view.
        View childBottomLineView = helper.getView(R.id.view_action_bottom_line);
        RelativeLayout.LayoutParams childBottomLineViewLayoutParams = (RelativeLayout.LayoutParams) childBottomLineView.getLayoutParams();
        //间隔线设置偏移量
        if (groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1) {
            childBottomLineViewLayoutParams.setMargins(0, 0, 0, 0);
        } else {
            childBottomLineViewLayoutParams.setMargins(DensityUtils.dip2px(context, 56), 0, 0, 0);
        }
        // Reassigning the params makes the view pick up the changed margins.
        childBottomLineView.setLayoutParams(childBottomLineViewLayoutParams);
        //底部分割线
        childBottomLineView.setVisibility(swipeEnabled ? View.VISIBLE : View.GONE);
        helper.setVisible(R.id.iv_arrow_right, swipeEnabled);
        //项目点击事件
        helper.setOnClickListener(R.id.smContentView,
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        // The row content and the delete button each report the positions and
                        // beans captured at bind time.
                        notifyChildItemClick(groupPosition, childPosition, groupData, childBean, view);
                    }
                }
        );
        //删除单个设备动作
        helper.setOnClickListener(R.id.btDelete,
                new View.OnClickListener() {

                    @Override
                    public void onClick( View v ) {
                        notifyChildDeleteClick(groupPosition, childPosition, groupData, childBean, v);
                    }
                }
        );
    }

    /**
     * The listener is optional: with none set, taps are ignored.
     */
    final void notifyChildItemClick(int groupPosition, int childPosition, UserActionsesBean groupData, UserActionsItemsBean childBean, View view) {
        if (null != listener) {
            listener.onActionChildItemClick(groupPosition, childPosition, groupData, childBean);
        }
    }

    final void notifyChildDeleteClick(int groupPosition, int childPosition, UserActionsesBean groupData, UserActionsItemsBean childBean, View view) {
        if (null != listener) {
            listener.onActionChildDeleteClick(groupPosition, childPosition, groupData, childBean);
        }
    }

    private ISceneActionClickListener listener;


    public void setActionClickListener( ISceneActionClickListener listener ) {
        this.listener = listener;
    }

    /**
     * Reports positions inside this grouped list only; an outer adapter must add its own row
     * position if it needs one.
     */
    public interface ISceneActionClickListener {
        void onDelayedClick( int groupPosition, UserActionsesBean groupData );

        void onActionChildItemClick( int groupPosition, int childPosition, UserActionsesBean groupData, UserActionsItemsBean childData );

        void onActionChildDeleteClick( int groupPosition, int childPosition, UserActionsesBean groupData, UserActionsItemsBean childData );
    }

}
