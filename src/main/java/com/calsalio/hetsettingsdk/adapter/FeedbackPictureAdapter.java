/*
 * Backs a grid of feedback picture paths, in either edit mode or preview-only mode. The special
 * path "add_picture" stands for the add button and is drawn from a bundled resource. In edit mode,
 * each real picture shows a delete icon. Confirming the delete dialog removes that entry and
 * appends "add_picture" again when the list is below FeedbackAddActivity.MAX_PICTURE_COUNT and has
 * none. Clicks on any cell, the add button included, go to the PictureClickListener with the path
 * and position, so the caller can tell them apart by path.
 */
package com.calsalio.hetsettingsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedbackAddActivity;
import com.calsalio.hetsettingsdk.utils.FrescoUtils;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.List;

/**
 * 添加反馈图片和图片预览
 */
public class FeedbackPictureAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held by reference, not copied. Deleting a picture changes the caller's list
     * itself.
     */
    private List<String> pictures;  //图片地址
    /**
     * The same value is used for both width and height, so local pictures are decoded as squares
     * of this size.
     */
    private final int pictureWidth; //图片宽度
    private PictureClickListener pictureClickListener;

    /**
     * When true, pictures load straight from their URI with no delete icon. This suits remote URLs
     * shown in replies.
     */
    private boolean previewOnly = false;

    /**
     * This constructor leaves pictures null until setPictures is called. Until then, getCount
     * returns 0 and getItem returns null.
     */
    public FeedbackPictureAdapter(Context context) {
        this.context = context;
        this.pictureWidth = context.getResources().getDimensionPixelOffset(R.dimen.feedback_picture_width);
    }

    public FeedbackPictureAdapter(Context context, List<String> pictureData, boolean previewOnly) {
        this.context = context;
        this.pictureWidth = context.getResources().getDimensionPixelOffset(R.dimen.feedback_picture_width);
        this.pictures = pictureData;
        this.previewOnly = previewOnly;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pictures != null ? pictures.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return pictures != null ? pictures.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_feedback_picture, null);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.pictureView = (SimpleDraweeView) convertView.findViewById(R.id.feedback_picture);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getView is only called for positions below getCount, so pictures is non-null here.
        final String path = pictures.get(position);

        if ("add_picture".equals(path)) {
            //添加图片按钮
            holder.deleteView.setVisibility(View.GONE);
            // Builds a res URI whose path is the mipmap resource id, so the drawee view loads the
            // add icon from the app's resources.
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.mipmap.ic_add_feedback_picture))
                    .build();
            holder.pictureView.setImageURI(uri);
        } else {
            if (previewOnly) {
                //只预览，不可删除
                holder.deleteView.setVisibility(View.GONE);
                // Preview paths go to Uri.parse unchanged, so they must already be full URIs.
                holder.pictureView.setImageURI(Uri.parse(path));

            } else {
                //可删除的图片

                holder.deleteView.setVisibility(View.VISIBLE);

                // Editable pictures are local file paths, resized to pictureWidth by pictureWidth.
                FrescoUtils.loadLocalImage(holder.pictureView, path, pictureWidth, pictureWidth);

            }
        }

        // The delete click captures this bind's position. After a removal, notifyDataSetChanged
        // rebinds every cell, so the captured positions are refreshed.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePicture(position);
            }
        });

        holder.pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pictureClickListener != null) {
                    pictureClickListener.onPictureClick(v, path, position);
                }
            }
        });
        return convertView;
    }

    /**
     * The picture is removed only after the confirm button is pressed. Cancel leaves the list
     * unchanged.
     */
    private void deletePicture(final int position) {
        final CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setDialogType(CommonDialog.DialogType.OnlyMes);
        commonDialog.setRightButtonText(context.getString(R.string.common_setting_cancel));
        commonDialog.setHint(context.getString(R.string.common_setting_sure));
        commonDialog.setMessage(context.getString(R.string.common_confirm_to_delete));
        commonDialog.setMessageGravity(1);
        commonDialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onConfirmClick(String... params) {
                // Removal is by index. For example, if a full list with no "add_picture" entry
                // drops one picture, it falls below the maximum and "add_picture" is appended at
                // the end.
                pictures.remove(position);
                if (pictures.size() < FeedbackAddActivity.MAX_PICTURE_COUNT && !pictures.contains("add_picture")) {
                    pictures.add("add_picture");
                }
                notifyDataSetChanged();
            }

            @Override
            public void onCancelClick() {
            }
        });
        commonDialog.show();
    }

    /**
     * 记录图片item
     */
    private static class ViewHolder {
        ImageView deleteView;
        SimpleDraweeView pictureView;
    }

    public interface PictureClickListener {
        void onPictureClick(View view, String path, int position);
    }

    public void setPictureClickListener(PictureClickListener pictureClickListener) {
        this.pictureClickListener = pictureClickListener;
    }
}
