/*
 * Lists devices with checkboxes so the user can pick which ones to share. The selected device ids
 * live in the adapter rather than in the rows, so recycled rows show the right state. Each bind
 * sets the checkbox from that list, and user toggles add or remove the row's id.
 * getSelectedDeviceIds reads the result and clearSelection empties it.
 */
package com.calsalio.hetfriendlibrary.ui.adpter;

import android.content.Context;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请设备分享的设备列表adapter
 *
 */
public class ShareDeviceInviteAdapter extends HelperRecyclerViewAdapter {

    /**
     * Holds the ids of checked devices across binds and row recycling, and keeps them until
     * clearSelection is called.
     */
    private List<String>        selectedDeviceIds = new ArrayList<String>();
    private Context             context;

    public ShareDeviceInviteAdapter(Context context) {
        super(context, R.layout.het_friend_item_add_share_device);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helper, int position, Object item) {
        bindDeviceItem(helper, position, (AuthDeviceBean) item);
    }

    /**
     * Only empties the list, so rows already on screen keep their checked look until they are
     * bound again.
     */
    public void clearSelection() {
        if (selectedDeviceIds.size() > 0) {
            selectedDeviceIds.clear();
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller change the
     * selection too.
     */
    public List<String> getSelectedDeviceIds() {
        return selectedDeviceIds;
    }

    protected void bindDeviceItem(final HelperRecyclerViewHolder helper, final int position, final AuthDeviceBean device) {
        helper.setText(R.id.tv_title, device.getDeviceName());
        SimpleDraweeView sv_add_device_item = helper.getView(R.id.sv_add_device_item);
        sv_add_device_item.setImageURI(Uri.parse(device.getDeviceIcon()));
        CheckBox checkbox_device = helper.getView(R.id.checkbox_device);
        // The listener is detached first so that setting the checked state for this device cannot
        // fire the previous device's listener on a recycled row.
        checkbox_device.setOnCheckedChangeListener(null);
        // The checked state comes from the shared id list, not from the view, so a reused row
        // shows this device's own state.
        checkbox_device.setChecked(selectedDeviceIds.contains(device.getDeviceId()));
        checkbox_device.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedDeviceIds.add(device.getDeviceId());
                } else {
                    // remove(Object) takes out only the first matching id.
                    if (selectedDeviceIds.contains(device.getDeviceId())) {
                        selectedDeviceIds.remove(device.getDeviceId());
                    }
                }
            }
        });
    }
}
