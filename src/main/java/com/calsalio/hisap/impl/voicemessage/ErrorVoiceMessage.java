/*
 * Renders a device error message. The text is built as HTML, with the device name in a highlight
 * color and, in some cases, the MAC address. The row also has a device-detail link and a hotline
 * button. The detail link opens H5IndexActivity for the matching device from MyDeviceFragment's
 * list, or for a DeviceBean built from the error fields. The hotline button opens the phone
 * dialer.
 */
package com.calsalio.hisap.impl.voicemessage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.VoiceRobotAdapter;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.hisap.model.VoiceRobotErrorBean;
import com.calsalio.hisap.ui.activity.H5IndexActivity;
import com.calsalio.hisap.ui.fragment.MyDeviceFragment;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.List;

public class ErrorVoiceMessage extends BaseVoiceMessage {

    public ErrorVoiceMessage(HelperRecyclerViewHolder viewHolder, VoiceRobotBean bean, Context context) {
        super(viewHolder, bean, context);
    }

    @Override
    public void bind(int position, List<VoiceRobotBean> voiceRobotBeanList, String avatarUrl, VoiceRobotAdapter.OnItemClickListener listener) {
        super.bind(position, voiceRobotBeanList, avatarUrl, listener);
        // 设置内容
        TextView textView = viewHolder.getView(R.id.tv_item_voice_text);

        // Requires a non-null error bean. The text is the first description string, then the
        // colored device name, then the second description string.
        String errorHtml = context.getString(R.string.voice_device_error_desc1) + "<font color='" + context.getResources().getColor(R.color.tab_text_color_press) + "'>" + bean.getErrorBean().getDeviceName() + "</font>" + context.getString(R.string.voice_device_error_desc2);
        // The MAC address is appended in small text only when isRepeatName returns false.
        if (!bean.getErrorBean().isRepeatName()) {
            errorHtml += "<font color='" + context.getResources().getColor(R.color.color_96) + "'> <small>(Mac: " + bean.getErrorBean().getMacAddress() + ")</small></font>";
        }

        textView.setText(Html.fromHtml(errorHtml));

        viewHolder.setOnClickListener(R.id.tv_item_voice_device_detail, view -> showDeviceDetail(view));

        String serverMobile = bean.getErrorBean().getHotline();
        // The hotline button is hidden when the hotline is null or empty; its click listener is
        // still attached.
        viewHolder.setVisible(R.id.tv_item_voice_server, !TextUtils.isEmpty(serverMobile));
        viewHolder.setOnClickListener(R.id.tv_item_voice_server, view -> callHotline(serverMobile, view));
    }

    private void showDeviceDetail(View view) {
        VoiceRobotErrorBean errorBean = bean.getErrorBean();
        if (errorBean != null) {
            // The first device whose id matches the error's device id, ignoring case, is used;
            // null entries are skipped.
            List<DeviceBean> list = MyDeviceFragment.getAllDevices();
            DeviceBean db = null;
            for (DeviceBean deviceBean : list) {
                if (deviceBean != null && deviceBean.getDeviceId().equalsIgnoreCase(errorBean.getDeviceId())) {
                    db = deviceBean;
                    break;
                }
            }

            // When no known device matches, a DeviceBean is filled from the error fields so the
            // detail page can still open.
            if (db == null) {
                db = new DeviceBean();
                db.setDeviceId(errorBean.getDeviceId());
                db.setDeviceName(errorBean.getDeviceName());
                db.setDeviceSubtypeId(errorBean.getDeviceSubTypeId());
                db.setDeviceTypeId(errorBean.getDeviceTypeId());
                db.setMacAddress(errorBean.getMacAddress());
                db.setProductId(errorBean.getProductId());
                db.setUserKey(errorBean.getUserKey());
            }
            H5IndexActivity.start(context, db);
        } else {
            Logc.d("current errorBean is " + errorBean);
        }
    }

    private void callHotline(String hotline, View view) {
        dialPhone(context, hotline);
    }

    @Override
    public View getMainContentView() {
        // Requires a non-null holder.
        return viewHolder.getView(R.id.rl_item_voice_content);
    }

    private void dialPhone(@NonNull final Context context, @NonNull final String hotline) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent dialIntent = new Intent();
        dialIntent.setAction(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + hotline));
        context.startActivity(dialIntent);
    }


}
