/*
 * Backs a four-column grid of local images. Images can be selected when checkable is true.
 * setImages replaces the list and clears the selection. toggleSelection adds or removes one image.
 * setSelectedPaths rebuilds the selection from paths, matching them against the current images.
 * Selected cells show a checked icon and a mask. Each cell is sized from the screen width.
 */
package com.calsalio.hetsettingsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.bean.FeedbackImage;
import com.calsalio.hetsettingsdk.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片适配器
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * When false, bind hides the check icon and the mask, whatever the selection holds.
     */
    private boolean checkable; //是否可以选择图片
    private final int itemSize;
    private final FrameLayout.LayoutParams itemLayoutParams;
    private List<FeedbackImage> images;
    /**
     * Kept in the order images were chosen. Membership is tested with contains, that is, by
     * FeedbackImage equals.
     */
    private List<FeedbackImage> selectedImages;

    public ImageGridAdapter(Context context) {
        selectedImages = new ArrayList<>();
        images = new ArrayList<>();
        checkable = true;
        this.context = context;
        // Each cell is (screen width minus 6dp) divided by 4, using integer division. For example,
        // a 1080px screen where 6dp is 18px gives (1080 - 18) / 4 = 265px.
        final int columnSpace = DensityUtils.dp2px(context, 6f);
        this.itemSize = (context.getResources().getDisplayMetrics().widthPixels - columnSpace) / 4;
        itemLayoutParams = new FrameLayout.LayoutParams(itemSize, itemSize);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Toggles membership and then redraws the grid.
     */
    public void toggleSelection(FeedbackImage image) {
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Unknown paths are dropped. Because setImages clears the selection, call this after the
     * images are loaded.
     */
    public void setSelectedPaths(ArrayList<String> pathList) {
        selectedImages.clear();
        for (String path : pathList) {
            FeedbackImage image = findImage(path);
            if (image != null) {
                selectedImages.add(image);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Paths are compared ignoring case, and the first match wins.
     */
    private FeedbackImage findImage(String path) {
        if (images != null && images.size() > 0) {
            for (FeedbackImage image : images) {
                if (image.path.equalsIgnoreCase(path)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * The selection is always cleared. A non-empty list is stored by reference, while null or
     * empty clears the list currently held.
     */
    public void setImages(List<FeedbackImage> images) {
        selectedImages.clear();
        if (images != null && images.size() > 0) {
            this.images = images;
        } else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // images is never null: the constructor sets it, and setImages never assigns null.
        return this.images.size();
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    public FeedbackImage getImage(int position) {
        return this.images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select_image, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(getImage(position));

        return convertView;
    }

    /**
     * Not static, so bind can read checkable, selectedImages and itemSize from the adapter.
     */
    private class ViewHolder {

        SimpleDraweeView pictureView;
        ImageView checkView;
        View maskView;

        ViewHolder(View view) {
            pictureView = (SimpleDraweeView) view.findViewById(R.id.iv_picture);
            // All cells share one LayoutParams object, which makes every picture itemSize by
            // itemSize.
            pictureView.setLayoutParams(itemLayoutParams);
            checkView = (ImageView) view.findViewById(R.id.iv_check);
            maskView = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        void bind(FeedbackImage image) {
            if (image != null) {
                // A selected image shows the selected icon and the mask. An unselected one shows
                // the unselected icon and no mask.
                if (checkable) {
                    checkView.setVisibility(View.VISIBLE);
                    if (selectedImages.contains(image)) {
                        checkView.setImageResource(R.mipmap.btn_selected);
                        maskView.setVisibility(View.VISIBLE);
                    } else {
                        checkView.setImageResource(R.mipmap.btn_unselected);
                        maskView.setVisibility(View.GONE);
                    }
                } else {
                    checkView.setVisibility(View.GONE);
                    maskView.setVisibility(View.GONE);
                }

                // Decodes at cell size, so full-size images are not loaded for thumbnails.
                FrescoUtils.loadLocalImage(pictureView, image.path, itemSize, itemSize);
            }
        }
    }
}
