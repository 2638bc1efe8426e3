/*
 * Shows a system scene's actions grouped by device type. Each group is one ActionsesBean and has
 * an optional delay header plus one child row per action item. A group gets a header only when its
 * delay time parses to a positive integer. Child rows show the device picture, the type name and
 * the text "function + set-as + parameter". They also show a lack-device link when the user has no
 * product of that type. Tapping the link starts device binding, and a successful bind posts a
 * "device_bind" event through RxManage. Rows are read-only: swipe is disabled and arrows are
 * hidden.
 */
package scene.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.DeviceManager;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.recyclerview.group.GroupedRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

import scene.model.SystemSceneDetailBean;
import scene.utils.SceneUtils;

public class SystemSceneActionAdapter extends GroupedRecyclerViewAdapter<SystemSceneDetailBean.ActionsesBean> {

    public SystemSceneActionAdapter(Context context) {
        super(context);
    }

    @Override
    public int getGroupCount() {
        return getGroups().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group or a null item list counts as zero children, so such a group shows at most
        // its header.
        return getGroup(groupPosition) == null || getGroup(groupPosition).getActionsItems() == null ? 0 : getGroup(groupPosition).getActionsItems().size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // The delay time is a string parsed by Integer.valueOf: "30" gives a header, "0" or null
        // gives none. A non-numeric value makes Integer.valueOf throw NumberFormatException.
        return getGroups().get(groupPosition) == null || getGroups().get(groupPosition).getDelayTime() == null ?  false : Integer.valueOf(getGroups().get(groupPosition).getDelayTime()) > 0;

    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.item_action_delayed_header;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        // Returns 0 because hasFooter reports no footer for any group.
        return 0;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.item_device_action_item;
    }

    @Override
    public void onBindHeaderViewHolder(HelperRecyclerViewHolder hrv, final int groupPosition, SystemSceneDetailBean.ActionsesBean actionsesBean) {
        // The delay text from SceneUtils is followed by the "after" string.
        hrv.setText(R.id.tv_delayed_time, SceneUtils.getDelayTimeText(context, actionsesBean.getDelayTime()) + context.getString(R.string.after));
        // The header's top line is hidden only for the first group, so the list does not begin
        // with a separator.
        hrv.getView(R.id.view_top_line).setVisibility(groupPosition == 0 ? View.INVISIBLE : View.VISIBLE);
        hrv.setVisible(R.id.iv_arrow_right, false);
        hrv.setVisible(R.id.view_delayed_bottom_line, false);
    }

    @Override
    public void onBindFooterViewHolder(HelperRecyclerViewHolder hrv, int groupPosition, SystemSceneDetailBean.ActionsesBean actionsesBean) {

    }

    @Override
    public void onBindChildViewHolder(HelperRecyclerViewHolder hrv, final int groupPosition, final int childPosition, SystemSceneDetailBean.ActionsesBean actionsesBean) {
        ((SwipeMenuLayout)hrv.itemView).setSwipeEnable(false);
        // The top line is hidden only for the first row of the whole list when no header sits
        // above it. Group 0 without a header and child 0 gives hidden. Group 0 with a header, or
        // any later row, gives visible.
        hrv.setVisible(R.id.view_top_line, hasHeader(groupPosition) || groupPosition != 0 || childPosition != 0);
        // This line is reached only for positions that getChildrenCount counted, so the item list
        // is non-null here.
        SystemSceneDetailBean.ActionsesBean.ActionsItemsBean actionsItemsBean = actionsesBean.getActionsItems().get(childPosition);

        SimpleDraweeView actionDeviceView = (SimpleDraweeView) hrv.getView(R.id.sdv_device_icon);
        // The picture comes from the group, not the item, so every action row in a group shows the
        // same icon.
        actionDeviceView.setImageURI(Uri.parse("" + actionsesBean.getPictureUrl()));

        hrv.setText(R.id.tv_device_name, actionsesBean.getDeviceTypeName());
        hrv.setText(R.id.tv_action_content, actionsItemsBean.getFunctionName() + context.getString(R.string.set_as_blank) + actionsItemsBean.getFunctionParamName());
        // A null device type id never shows the link. Otherwise the link shows when DeviceManager
        // has no product for that id.
        hrv.setVisible(R.id.tv_lack_device, actionsesBean.getDeviceTypeId() == null ? false : !DeviceManager.getInstance().hasProduct("" + actionsesBean.getDeviceTypeId()));
        hrv.setOnClickListener(R.id.tv_lack_device, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDevice(v);
            }
        });
        hrv.setVisible(R.id.iv_arrow_right, false);

        View actionBottomView = hrv.getView(R.id.view_action_bottom_line);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBottomView.getLayoutParams();
        // Only the last child of the last group gets zero margins. Every other row is indented
        // 56dp from the left.
        if(groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1){
            layoutParams.setMargins(0,0,0,0);
        }else {
            layoutParams.setMargins(DensityUtils.dip2px(context, 56f), 0, 0, 0);
        }
        actionBottomView.setLayoutParams(layoutParams);
        actionBottomView.setVisibility(View.GONE);
    }

    /**
     * Casts the adapter's context to BaseActivity, so the adapter has to be built with such an
     * activity. Failures are ignored. A successful bind posts "device_bind" with the value 1.
     */
    private void bindDevice(View v) {
        DeviceManager.startBind((BaseActivity) context, new IBindCallBack() {
            @Override
            public void onSucess(DeviceBean deviceBean, int i) {
                RxManage.getInstance().post("device_bind", 1);
            }

            @Override
            public void onFaild(Throwable throwable) {

            }
        });
    }
}
