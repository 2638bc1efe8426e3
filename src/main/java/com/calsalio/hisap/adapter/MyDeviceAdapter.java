/*
 * Shows device groups in a grouped list, where each DeviceListBean group gets a header row and one
 * child row per device, and no group has a footer. The header text depends on the group's type.
 * setAnimatedGroup arms a one-time slide-in for the first child of one group, and bindChild uses
 * it up on the next matching bind. Row taps and operate-icon taps go to the
 * OnMyDeviceClickListener. The icon tap for a type 2 group can be refused with a toast instead.
 */
package com.calsalio.hisap.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.model.DeviceListBean;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.group.GroupedRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.List;

public class MyDeviceAdapter extends GroupedRecyclerViewAdapter {


    public MyDeviceAdapter(Context ctx) {
        super(ctx);
    }

    public MyDeviceAdapter(Context ctx, List groups) {
        super(ctx, groups);
    }

    /**
     * Set by setAnimatedGroup and cleared by bindChild the first time it binds child 0 of
     * animatedGroup, so the slide-in plays once per call and not on every rebind.
     */
    private boolean animateFirstItem = false;
    /**
     * -1 matches no group position, so nothing animates until setAnimatedGroup names a group.
     */
    private int animatedGroup = -1;

    /**
     * notifyDataSetChanged rebinds every row so bindChild sees the new values; passing false
     * cancels a pending slide-in that has not played yet.
     */
    public void setAnimatedGroup(boolean flag, int group) {
        this.animateFirstItem = flag;
        this.animatedGroup = group;
        notifyDataSetChanged();
    }


    @Override
    public int getGroupCount() {
        return getGroups().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group is cast to DeviceListBean here and in the three onBind methods, so the
        // groups list must hold only that type.
        return ((DeviceListBean) getGroup(groupPosition)).getDeviceList().size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_my_device_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_my_device_child;
    }

    @Override
    public void onBindHeaderViewHolder(HelperRecyclerViewHolder holder, int groupPosition, Object group) {
        bindHeader(holder, groupPosition, (DeviceListBean) group);
    }

    @Override
    public void onBindFooterViewHolder(HelperRecyclerViewHolder holder, int groupPosition, Object group) {
        bindFooter(holder, groupPosition, (DeviceListBean) group);
    }

    @Override
    public void onBindChildViewHolder(HelperRecyclerViewHolder holder, int groupPosition, int childPosition, Object group) {
        bindChild(holder, groupPosition, childPosition, (DeviceListBean) group);
    }

    public void bindHeader(HelperRecyclerViewHolder holder, int groupPosition, DeviceListBean groupData) {
        TextView tvHeaderTitle = holder.getView(R.id.tv_header_title);
        TextView tvHeaderDesc = holder.getView(R.id.tv_header_desc);
        // Type 1 shows a title and a description, and every other type hides the description.
        // Setting the visibility both ways matters because a recycled header may still have the
        // description visible.
        if (groupData.getType() == 1) {
            tvHeaderTitle.setText(context.getString(R.string.common_device));
            tvHeaderDesc.setText(context.getString(R.string.common_device_desc));
            tvHeaderDesc.setVisibility(View.VISIBLE);
        } else {
            tvHeaderTitle.setText(context.getString(R.string.device_list));
            tvHeaderDesc.setVisibility(View.GONE);
        }
    }

    public void bindFooter(HelperRecyclerViewHolder holder, int groupPosition, DeviceListBean groupData) {
    }


    public void bindChild(HelperRecyclerViewHolder holder, int groupPosition, int childPosition, DeviceListBean groupData) {
        final DeviceBean deviceBean = groupData.getDeviceList().get(childPosition);
        final RelativeLayout container = holder.getView(R.id.rel_device_container);
        // Only child 0 of animatedGroup animates, and only while animateFirstItem is still true.
        if (animateFirstItem && animatedGroup == groupPosition && childPosition == 0) {
            Logc.d("------------------" + deviceBean.getDeviceName());
            // The flag is cleared before the animation starts, so a later rebind of the same row
            // does not replay the slide.
            animateFirstItem = false;
            // The container is hidden until onAnimationEnd makes it visible again.
            container.setVisibility(View.INVISIBLE);
            // The start offset is the negative width of the root view and the end offset is 0. For
            // example, on a 1080 px wide root the row moves from x = -1080 to 0 over 300 ms.
            TranslateAnimation anim = new TranslateAnimation(-holder.itemView.getRootView().getWidth(), 0f, 0f, 0f);
            anim.setDuration(300);
            container.startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    container.setVisibility(View.VISIBLE);
                }
            });
        }
        SimpleDraweeView sdvDeviceIcon = holder.getView(R.id.sdv_device_icon);
        // Concatenating with "" turns a null icon into the string "null", so Uri.parse never
        // receives null.
        sdvDeviceIcon.setImageURI(Uri.parse("" + deviceBean.getProductIcon()));
        holder.setText(R.id.tv_device_name, deviceBean.getDeviceName());
        // In group 0 the operate icon is hidden when the group holds exactly one device: a count
        // of 1 hides it and a count of 2 shows it. Rows in every other group show it.
        if (groupPosition == 0) {
            if (getChildrenCount(groupPosition) == 1) {
                holder.setVisible(R.id.iv_group_operate, false);
            } else {
                holder.setVisible(R.id.iv_group_operate, true);
            }
        } else {
            holder.setVisible(R.id.iv_group_operate, true);
        }
        // Type 1 groups show the remove icon and every other type the add icon.
        holder.setImageResource(R.id.iv_group_operate, groupData.getType() == 1 ?
                R.mipmap.ic_group_remove : R.mipmap.ic_group_add);
        // Listeners are set again on each bind so a recycled row reports the bean it currently
        // displays.
        holder.itemView.setOnClickListener(view -> onRowClick(deviceBean, view));
        holder.setOnClickListener(R.id.iv_group_operate, view -> onOperateClick(groupData, container, deviceBean, view));
    }

    private void onRowClick(DeviceBean deviceBean, View v) {
        if (clickListener != null) {
            clickListener.onDeviceClick(deviceBean);
        }
    }

    private void onOperateClick(DeviceListBean groupData, RelativeLayout container, DeviceBean deviceBean, View v) {
        // A type 2 tap is refused with a toast while group 0 holds exactly seven children, and
        // getGroupCount() > 0 guards the getChildrenCount(0) lookup. In every other case the
        // listener receives the row container, the group type and the device.
        if (groupData.getType() == 2 && this.getGroupCount() > 0 && getChildrenCount(0) == 7) {
            ToastUtil.showToast(context, context.getString(R.string.common_device_add_tips));
        } else {
            if (clickListener != null) {
                clickListener.onDeviceOperate(container, groupData.getType(), deviceBean);
            }
        }
    }

    /**
     * This is null until setOnDeviceClickListener is called, and both click handlers then do
     * nothing.
     */
    private OnMyDeviceClickListener clickListener;

    public void setOnDeviceClickListener(OnMyDeviceClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * onDeviceClick fires for a tap on the whole row. onDeviceOperate fires for a tap on the
     * operate icon, and its v is the row container, not the tapped icon.
     */
    public interface OnMyDeviceClickListener {
        void onDeviceClick(DeviceBean bean);

        void onDeviceOperate(View v, int groupType, DeviceBean deviceBean);
    }
}
