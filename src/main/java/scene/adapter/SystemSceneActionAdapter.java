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

/**
 * Each group is an action set and each child is one action item. A group gets a header only when
 * it carries a positive delay.
 */
public class SystemSceneActionAdapter extends GroupedRecyclerViewAdapter<SystemSceneDetailBean.ActionsesBean> {

    public SystemSceneActionAdapter(Context context) {
        super(context);
    }

    @Override
    public int a() {
        return d().size();
    }

    @Override
    public int a(int groupPosition) {
        // A null group or a null item list counts as zero children.
        return j(groupPosition) == null || j(groupPosition).getActionsItems() == null ? 0 : j(groupPosition).getActionsItems().size();
    }

    @Override
    public boolean b(int groupPosition) {
        // A null group or null delay means no header. Otherwise the delay must be a decimal
        // integer string, or Integer.valueOf throws NumberFormatException. "5" gives a header; "0"
        // does not.
        return d().get(groupPosition) == null || d().get(groupPosition).getDelayTime() == null ?  false : Integer.valueOf(d().get(groupPosition).getDelayTime()) > 0;

    }

    @Override
    public boolean c(int groupPosition) {
        return false;
    }

    @Override
    public int d(int groupPosition) {
        return R.layout.item_action_delayed_header;
    }

    @Override
    public int e(int groupPosition) {
        // Returns 0 because c reports no footer for any group.
        return 0;
    }

    @Override
    public int f(int groupPosition) {
        return R.layout.item_device_action_item;
    }

    @Override
    public void b(HelperRecyclerViewHolder hrv, final int groupPosition, SystemSceneDetailBean.ActionsesBean actionsesBean) {
        hrv.c(R.id.tv_delayed_time, SceneUtils.formatDelayTime(e, actionsesBean.getDelayTime()) + e.getString(R.string.after));
        // INVISIBLE rather than GONE keeps the line's space in the first header.
        hrv.b(R.id.view_top_line).setVisibility(groupPosition == 0 ? View.INVISIBLE : View.VISIBLE);
        hrv.c(R.id.iv_arrow_right, false);
        hrv.c(R.id.view_delayed_bottom_line, false);
    }

    @Override
    public void a(HelperRecyclerViewHolder hrv, int groupPosition, SystemSceneDetailBean.ActionsesBean actionsesBean) {

    }

    @Override
    public void a(HelperRecyclerViewHolder hrv, final int groupPosition, final int childPosition, SystemSceneDetailBean.ActionsesBean actionsesBean) {
        ((SwipeMenuLayout)hrv.itemView).setSwipeEnable(false);
        // This flag is false only for the first child of the first group when that group has no
        // delay header.
        hrv.c(R.id.view_top_line, b(groupPosition) || groupPosition != 0 || childPosition != 0);
        SystemSceneDetailBean.ActionsesBean.ActionsItemsBean actionsItemsBean = actionsesBean.getActionsItems().get(childPosition);

        SimpleDraweeView actionDeviceView = (SimpleDraweeView) hrv.b(R.id.sdv_device_icon);
        actionDeviceView.setImageURI(Uri.parse("" + actionsesBean.getPictureUrl()));

        hrv.c(R.id.tv_device_name, actionsesBean.getDeviceTypeName());
        hrv.c(R.id.tv_action_content, actionsItemsBean.getFunctionName() + e.getString(R.string.set_as_blank) + actionsItemsBean.getFunctionParamName());
        // A null type id gives false. Otherwise the flag is true when DeviceManager has no product
        // for that id in string form.
        hrv.c(R.id.tv_lack_device, actionsesBean.getDeviceTypeId() == null ? false : !DeviceManager.getInstance().hasProduct("" + actionsesBean.getDeviceTypeId()));
        hrv.a(R.id.tv_lack_device, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDevice(v);
            }
        });
        hrv.c(R.id.iv_arrow_right, false);

        View actionBottomView = hrv.b(R.id.view_action_bottom_line);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBottomView.getLayoutParams();
        // The last child of the last group gets no left inset. Every other row is inset by 56 dp.
        if(groupPosition == a() - 1 && childPosition == a(groupPosition) - 1){
            layoutParams.setMargins(0,0,0,0);
        }else {
            layoutParams.setMargins(DensityUtils.dip2px(e, 56f), 0, 0, 0);
        }
        actionBottomView.setLayoutParams(layoutParams);
        actionBottomView.setVisibility(View.GONE);
    }

    private void bindDevice(View v) {
        // The cast throws ClassCastException unless the context is a BaseActivity. On success a
        // "device_bind" event carrying 1 is posted; a failure is ignored.
        DeviceManager.startBind((BaseActivity) e, new IBindCallBack() {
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
