/*
 * Renders a message the user asked by voice, with the avatar, the recognised text and a status
 * icon driven by the ask status. The icon is an error icon that opens a retry dialog, a spinning
 * loading icon, or no icon at all. Confirming the retry dialog hands this message back to the
 * adapter listener through onMessageAction. The dialog is built on first use and kept in a field,
 * so one instance serves every later retry on the same message object.
 */
package com.calsalio.hisap.impl.voicemessage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calsalio.basic.utils.StringUtils;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.VoiceRobotAdapter;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.hisap.utils.AnimHelper;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.List;

public class UserVoiceMessage extends BaseVoiceMessage {

    private CommonDialog dialog;


    public UserVoiceMessage(HelperRecyclerViewHolder viewHolder, VoiceRobotBean bean, Context context) {
        super(viewHolder, bean, context);
    }

    @Override
    public void bind(int position, List<VoiceRobotBean> list,String avatarUrl, final VoiceRobotAdapter.OnItemClickListener listener) {
        super.bind(position,list,avatarUrl,listener);

        loadHead(avatarUrl);

        viewHolder.setText(R.id.tv_item_voice_robot_text, bean.getContent().getText());

        ImageView ivInfo =viewHolder.getView(R.id.iv_item_voice_robot_info);
        // The holder may be recycled from a row whose icon was spinning, so any running animation
        // is stopped before the new status is applied. Each branch also sets or clears the click
        // listener for the same reason.
        ivInfo.clearAnimation();
        switch (bean.getAskStatus()) {
            case VoiceRobotBean.ASK_STATUS_ERROR:// tap to retry
                ivInfo.setVisibility(View.VISIBLE);
                ivInfo.setBackgroundResource(R.mipmap.ic_voice_error);
                ivInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyItemClick(listener,v);
                    }
                });
                break;
            case VoiceRobotBean.ASK_STATUS_PROGRESS:
                ivInfo.setVisibility(View.VISIBLE);
                ivInfo.setBackgroundResource(R.mipmap.ic_voice_loading);
                // Turns the loading icon one full rotation, from 0 to 360 degrees, with 500 as the
                // duration argument.
                AnimHelper.rotate(ivInfo,0f,360f,500);
                ivInfo.setOnClickListener(null);
                break;
            default:
                ivInfo.setVisibility(View.GONE);
                ivInfo.setOnClickListener(null);
                break;
        }
    }


    private void notifyItemClick(VoiceRobotAdapter.OnItemClickListener listener, View view) {
        showRetryDialog(listener);
    }

    protected void loadHead(String url){
        // A null or empty avatar URL skips loading and leaves the head image view as it already
        // is.
        if (!StringUtils.isNull(url)) {
            viewHolder.setImageUrl(R.id.iv_item_voice_robot_head, url);
        }
    }

    @Override
    public View getMainContentView() {
        if (viewHolder != null){
            return viewHolder.getView(R.id.tv_item_voice_robot_text);
        }
        return null;
    }

    @Override
    public boolean isSelfMessage() {
        return true;
    }
    /**
     * 显示重试对话框
     */
    private void showRetryDialog( final VoiceRobotAdapter.OnItemClickListener listener) {
        if (dialog == null) {
            initDialog();
        }
        // The callback is replaced on every show, so the confirm action uses the listener from the
        // latest bind and not one captured when the dialog was first built.
        dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onConfirmClick(String... tag) {
                listener.onMessageAction(UserVoiceMessage.this);
            }

            @Override
            public void onCancelClick() {

            }
        });
        dialog.show();
    }

    private void initDialog() {
        dialog = new CommonDialog(context);
        dialog.setDialogType(CommonDialog.DialogType.OnlyMes);
        dialog.setMessage(context.getString(R.string.voice_retry));
        dialog.setHint(context.getString(R.string.voice_retry_confirm));
        dialog.setMessageGravity(1);
    }

}
