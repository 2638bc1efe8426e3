/*
 * Feeds a folder picker with one extra row in front: "all images", at position 0. Folder positions
 * are shifted by one. The "all images" row shows the total picture count and uses the first
 * folder's cover. Each other row shows a folder's name, picture count and cover. selectedIndex
 * uses the same shifted positions and controls which row shows the selection indicator.
 */
package com.calsalio.hetsettingsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.bean.FeedbackImageFolder;
import com.calsalio.hetsettingsdk.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹列表适配器
 */
public class ImageFolderAdapter extends BaseAdapter {

    private Context context;
    private List<FeedbackImageFolder> folders;
    /**
     * 0 means "all images". A value n means folders.get(n - 1).
     */
    private int selectedIndex;
    private final int coverSize;

    public ImageFolderAdapter(Context context) {
        folders = new ArrayList<>();
        selectedIndex = 0;
        this.context = context;
        this.coverSize = context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
    }

    /**
     * A non-empty list is stored by reference. A null or empty one clears the list currently held,
     * which may be one passed in earlier.
     */
    public void setFolders(List<FeedbackImageFolder> data) {
        if (data != null && data.size() > 0) {
            folders = data;
        } else {
            folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Plus one for the "all images" row, so an empty folder list still shows one row.
        return folders.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    /**
     * Converts an adapter position to a folder. For example, position 3 returns folders.get(2),
     * and position 0 returns null.
     */
    public FeedbackImageFolder getFolder(int position) {
        if (position == 0) {
            return null;
        }
        return folders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_picture_folder, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null) {
            if (position == 0) {
                //全部图片
                holder.nameText.setText(context.getResources().getString(R.string.all_image));
                // The unit here is a literal string, while folder rows use a string resource.
                holder.sizeText.setText(getTotalPictureCount() + "张");
                //显示第一张图作为封面
                if (folders.size() > 0) {
                    FeedbackImageFolder folder = folders.get(0);
                    FrescoUtils.loadLocalImage(holder.cover, folder.cover.path, coverSize, coverSize);
                } else {
                    // Clearing the image keeps a recycled view from showing an old cover.
                    holder.cover.setImageURI((Uri) null);
                }
            } else {
                //其他文件夹
                FeedbackImageFolder folder = getFolder(position);
                holder.nameText.setText(folder.name);
                holder.sizeText.setText(folder.images.size() + context.getString(R.string.common_picture_unit));
                FrescoUtils.loadLocalImage(holder.cover, folder.cover.path, coverSize, coverSize);
            }

            if (selectedIndex == position) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so text stays aligned whether or not a row is
                // selected.
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Adds up the image counts of all folders. This equals the number of images only if no image
     * appears in two folders.
     */
    private int getTotalPictureCount() {
        int count = 0;
        if (folders != null && folders.size() > 0) {
            for (FeedbackImageFolder folder : folders) {
                count += folder.images.size();
            }
        }
        return count;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Redraws only when the index actually changes.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {

        SimpleDraweeView cover;
        TextView nameText;
        TextView sizeText;
        ImageView indicator;

        /**
         * The holder stores itself as the view's tag, so getView can get it back from a recycled
         * view.
         */
        ViewHolder(View view) {
            this.cover = (SimpleDraweeView) view.findViewById(R.id.iv_folder_cover);
            this.nameText = (TextView) view.findViewById(R.id.tv_folder_name);
            this.sizeText = (TextView) view.findViewById(R.id.tv_folder_size);
            this.indicator = (ImageView) view.findViewById(R.id.iv_select_indicator);
            view.setTag(this);
        }
    }
}
