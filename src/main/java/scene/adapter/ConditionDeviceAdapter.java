/*
 * Shows device types as groups in a grouped RecyclerView: every group has a header, its conditions
 * appear as child rows while it is expanded, and a footer offers adding a condition. Each group's
 * expanded state is stored in its DeviceTypeConditionsBean's expand flag. getChildrenCount and
 * isGroupExpanded read that flag, while expandGroup and collapseGroup write it before notifying
 * the base adapter. The three bind callbacks cast the group object and delegate to bindHeader,
 * bindChild and bindFooter. These attach click handlers that forward to the one optional listener,
 * and clicks do nothing while no listener is set.
 */
package scene.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.group.GroupedRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.List;

import scene.model.DeviceTypeConditionsBean;
import scene.model.UserConditionInstancesBean;

/**
 * 条件设备的适配器
 */

public class ConditionDeviceAdapter extends GroupedRecyclerViewAdapter {
    /**
     * May be null; every handle method checks it before forwarding, so clicks before
     * setConditionDeviceClickListener are dropped.
     */
    private IConditionDeviceClickListener listener;

    // 子项绑定
    @Override
    public void onBindChildViewHolder(HelperRecyclerViewHolder holder, int groupPosition, int childPosition, Object item) {
        bindChild(holder, groupPosition, childPosition, (DeviceTypeConditionsBean) item);
    }

    // 组尾绑定
    @Override
    public void onBindFooterViewHolder(HelperRecyclerViewHolder holder, int groupPosition, Object item) {
        bindFooter(holder, groupPosition, (DeviceTypeConditionsBean) item);
    }

    // 组头绑定
    @Override
    public void onBindHeaderViewHolder(HelperRecyclerViewHolder holder, int groupPosition, Object item) {
        bindHeader(holder, groupPosition, (DeviceTypeConditionsBean) item);
    }

    public ConditionDeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getGroupCount() {
        return getGroups().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A collapsed group reports zero children even when its list has items, which also hides
        // its footer through hasFooter.
        if (isGroupExpanded(groupPosition)) {
            DeviceTypeConditionsBean bean = ((DeviceTypeConditionsBean) getGroup(groupPosition));
            List<UserConditionInstancesBean> conditions = bean.getConditionList();
            return conditions == null ? 0 : conditions.size();
        }
        return 0;
    }

    /**
     * Counts conditions regardless of expansion; bindHeader uses it so a collapsed group that has
     * conditions still shows an arrow rather than the add icon.
     */
    public int getConditionCount(int groupPosition) {
        DeviceTypeConditionsBean bean = ((DeviceTypeConditionsBean) getGroup(groupPosition));
        List<UserConditionInstancesBean> conditions = bean.getConditionList();
        return conditions == null ? 0 : conditions.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        // The footer appears only for an expanded group with at least one condition; an expanded
        // group with a null or empty list shows just its header.
        return getChildrenCount(groupPosition) != 0;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.item_device_condition_action_header;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return R.layout.item_device_condition_action_footer;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.item_device_condition_action_item;
    }

    public void bindHeader(HelperRecyclerViewHolder holder, final int groupPosition, final DeviceTypeConditionsBean item) {
        // The top divider is hidden for the first group only.
        holder.setVisible(R.id.view_top_line, groupPosition != 0);
        SimpleDraweeView sdv_device_icon = holder.getView(R.id.sdv_device_icon);
        // Concatenating with "" turns a null URL into the string "null", so Uri.parse never
        // receives null.
        sdv_device_icon.setImageURI(Uri.parse("" + item.getIcoUrl()));
        holder.setText(R.id.tv_device_name, item.getConditionOptionName());
        ImageView iv_arrow_right = holder.getView(R.id.iv_arrow_right);
        // Logs at error level on every header bind.
        Logc.e("-----------" + getChildrenCount(groupPosition));
        // With no conditions the add icon is shown whatever the expand flag says; otherwise the
        // arrow points up when expanded and down when collapsed.
        if (getConditionCount(groupPosition) == 0) {
            iv_arrow_right.setImageResource(R.mipmap.ic_add_gray);
        } else {
            if (item.isExpand()) {
                iv_arrow_right.setImageResource(R.mipmap.ic_scene_arrow_up);
            } else {
                iv_arrow_right.setImageResource(R.mipmap.ic_scene_arrow_down);
            }
        }
        // Passes the groupPosition captured at bind time; the adapter itself does not expand or
        // collapse on click, that is left to the listener.
        holder.itemView.setOnClickListener(v -> handleHeaderClick(groupPosition, item, v));
    }

    private void handleHeaderClick(int groupPosition, DeviceTypeConditionsBean item, View v) {
        if (listener != null) {
            listener.onHeaderClick(groupPosition, item);
        }
    }

    public void bindFooter(HelperRecyclerViewHolder holder, final int groupPosition, final DeviceTypeConditionsBean item) {
        // Only the ll_add_item view inside the footer is clickable, not the whole footer row.
        holder.setOnClickListener(R.id.ll_add_item, v -> handleAddClick(groupPosition, item, v));
    }

    private void handleAddClick(int groupPosition, DeviceTypeConditionsBean item, View v) {
        if (listener != null) {
            listener.onAddCondition(groupPosition, item);
        }
    }

    public void bindChild(HelperRecyclerViewHolder holder, final int groupPosition, final int childPosition, final DeviceTypeConditionsBean item) {
        // Children exist only when getChildrenCount(int) found a non-null list, so the list here is not null.
        final UserConditionInstancesBean conditionsBean = item.getConditionList().get(childPosition);
        holder.setText(R.id.tv_name, conditionsBean.getConditionName());
        // The operator and value name are joined by a space and the unit is appended directly, so
        // operator ">", value "30" and unit "kg" give "> 30kg"; an empty or null unit adds
        // nothing.
        String value = conditionsBean.getOperatorName() + " " + conditionsBean.getConditionValueName();
        if (!TextUtils.isEmpty(conditionsBean.getUnitCode())) {
            value += conditionsBean.getUnitCode();
        }
        holder.setText(R.id.tv_value, value);
        // Tapping the content view and the delete button report the same row and condition bean
        // through separate listener methods.
        holder.setOnClickListener(R.id.smContentView, v -> handleItemClick(groupPosition, childPosition, item, conditionsBean, v));
        holder.setOnClickListener(R.id.btDelete, v -> handleDeleteClick(groupPosition, childPosition, item, conditionsBean, v));
    }

    final void handleItemClick(int groupPosition, int childPosition, DeviceTypeConditionsBean item, UserConditionInstancesBean bean, View v) {
        if (listener != null) {
            listener.onItemClick(groupPosition, childPosition, item, bean);
        }
    }

    final void handleDeleteClick(int groupPosition, int childPosition, DeviceTypeConditionsBean item, UserConditionInstancesBean bean, View v) {
        if (listener != null) {
            listener.onDeleteBtnCilck(groupPosition, childPosition, item, bean);
        }
    }

    //是否展开
    public boolean isGroupExpanded(int groupPosition) {
        return ((DeviceTypeConditionsBean) getGroup(groupPosition)).isExpand();
    }

    /**
     * The non-animated path refreshes the whole list through notifyDataChanged.
     */
    public void expandGroup(int groupPosition) {
        expandGroup(groupPosition, false);
    }

    /**
     * The expand flag is set before either call, because getChildrenCount(int) reads it to decide the child
     * count.
     */
    public void expandGroup(int groupPosition, boolean animate) {
        ((DeviceTypeConditionsBean) getGroup(groupPosition)).setExpand(true);
        if (animate) {
            // The animated path notifies only this group's children as inserted, so the rest of
            // the list is not rebound.
            notifyChildrenInserted(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    public void collapseGroup(int groupPosition) {
        collapseGroup(groupPosition, false);
    }

    /**
     * The flag is cleared first, so getChildrenCount(int) returns 0 for this group from then on.
     */
    public void collapseGroup(int groupPosition, boolean animate) {
        ((DeviceTypeConditionsBean) getGroup(groupPosition)).setExpand(false);
        if (animate) {
            // Notifies only this group's children as removed.
            notifyChildrenRemoved(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all click forwarding.
     */
    public void setConditionDeviceClickListener(IConditionDeviceClickListener l) {
        listener = l;
    }


    public interface IConditionDeviceClickListener {
        void onHeaderClick(int groupPosition, DeviceTypeConditionsBean item);

        void onItemClick(int groupPosition, int childPosition, DeviceTypeConditionsBean item, UserConditionInstancesBean bean);

        void onAddCondition(int groupPosition, DeviceTypeConditionsBean item);

        void onDeleteBtnCilck(int groupPosition, int childPosition, DeviceTypeConditionsBean item, UserConditionInstancesBean bean);
    }


}
