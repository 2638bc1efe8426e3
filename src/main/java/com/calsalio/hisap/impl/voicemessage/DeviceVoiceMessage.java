/*
 * Renders a voice robot message that lists devices. After the base binding, it sets the message
 * text and fills a container with one inflated row per device entry. Each device name, when
 * clicked, reports that device to the adapter listener.
 */
package com.calsalio.hisap.impl.voicemessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.VoiceRobotAdapter;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.hisap.model.VoiceRobotDeviceInfoBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.List;

public class DeviceVoiceMessage extends BaseVoiceMessage {

    public DeviceVoiceMessage(HelperRecyclerViewHolder viewHolder, VoiceRobotBean bean, Context context) {
        super(viewHolder, bean, context);
    }

    @Override
    public void bind(int position, List<VoiceRobotBean> voiceRobotBeanList, String avatarUrl, VoiceRobotAdapter.OnItemClickListener listener) {
        super.bind(position, voiceRobotBeanList, avatarUrl, listener);
        // Assumes the bean's content and its device list are non-null.
        viewHolder.setText(R.id.tv_item_voice_robot_text, bean.getContent().getText());
        LinearLayout deviceContainer = viewHolder.getView(R.id.ll_item_voice_robot_devices);
        // The holder is recycled, so old device rows must be cleared first, or they would pile up
        // on each bind.
        deviceContainer.removeAllViews();
        for (VoiceRobotDeviceInfoBean deviceInfoBean : bean.getContent().getDeviceInfo()) {
            // Inflated with attachToRoot false, so the container's layout params apply; the row is
            // added explicitly below.
            View deviceItem = LayoutInflater.from(context).inflate(R.layout.item_voice_robot_device, deviceContainer, false);
            // name
            TextView deviceNameView = (TextView) deviceItem.findViewById(R.id.tv_item_voice_robot_device_name);
            deviceNameView.setText(deviceInfoBean.getDeviceName());
            // The lambda captures this iteration's deviceInfoBean, so each name reports its own
            // device.
            deviceNameView.setOnClickListener(view -> onDeviceClick(listener, deviceInfoBean, view));

            deviceContainer.addView(deviceItem);
        }
    }

    /**
     * Does nothing when there is no listener.
     */
    final void onDeviceClick(VoiceRobotAdapter.OnItemClickListener listener, VoiceRobotDeviceInfoBean deviceInfoBean, View view) {
        if (listener != null) {
            listener.onDeviceInfoClick(this, deviceInfoBean);
        }
    }

    @Override
    public View getMainContentView() {
        // Returns null when no holder is set, which the base class's listener binding checks for.
        return viewHolder == null ? null : viewHolder.getView(R.id.rl_item_voice_robot_content);
    }

}
