/*
 * Binds each authorized-user entry to a swipeable row showing the user's name, authorization time
 * and avatar. The delete button is in the swipe menu. A delete tap is forwarded, with the bound
 * entry and its position, to the listener registered through setISwipeMenuClickListener.
 */
package com.calsalio.device.adpter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.device.logic.bean.DeviceAuthUserBean;
import com.calsalio.device.ui.R;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

/**
 *
 * description ：设备管理的适配器
 */
public class DevicePermissionAdapter extends HelpRecyclerViewDragAdapter<DeviceAuthUserBean> {



    public DevicePermissionAdapter(Context context) {
        super(context, R.layout.device_permission_list_item);
    }


    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, final int position, final DeviceAuthUserBean bean) {
        View itemView = viewHolder.itemView;
        // The row layout's root must be a SwipeMenuLayout, or this cast throws ClassCastException.
        final SwipeMenuLayout sml = ((SwipeMenuLayout) itemView);
        sml.setSwipeEnable(true);

        viewHolder.setText(R.id.device_permission_name, bean.getUserName())
                .setText(R.id.device_permission_date, bean.getAuthTime())
                .setOnClickListener(R.id.btDelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener must be registered before any delete tap, since the field
                        // starts null. The position is the one captured when the row was bound.
                        mIDeleteBtnClickListener.onDeleteBtnCilck(bean, position);
                    }
                });



        // The avatar string is parsed as-is into a Uri for the drawee view.
        SimpleDraweeView imageView = (SimpleDraweeView) viewHolder.getView(R.id.device_permission_header);

        imageView.setImageURI(Uri.parse(bean.getAvatar()));
    }

    public interface ISwipeMenuClickListener {
        void onDeleteBtnCilck(DeviceAuthUserBean authUserBean, int position);
    }

    /**
     * Null until setISwipeMenuClickListener is called; only the delete button's handler reads it.
     */
    private ISwipeMenuClickListener mIDeleteBtnClickListener;

    public void setISwipeMenuClickListener(ISwipeMenuClickListener mIDeleteBtnClickListener) {
        this.mIDeleteBtnClickListener = mIDeleteBtnClickListener;
    }


}
