/*
 * Pages through a list of picture paths full-screen. Each page is created on demand and taken away
 * when the pager destroys it. Paths starting with "http" load as URIs, and any other path loads as
 * a local file. Tapping a picture calls the registered PhotoViewClickListener.
 */
package com.calsalio.hetsettingsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hetsettingsdk.R;

import java.io.File;
import java.util.List;

/**
 * 预览图片适配器
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> photos;
    /**
     * Public and also settable through setPhotoViewClickListener. A null value makes taps do
     * nothing.
     */
    public PhotoViewClickListener photoViewClickListener;

    public PhotoPagerAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = View.inflate(context, R.layout.item_photo_preview, null);
        SimpleDraweeView photoImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_preview_page);
        String path = photos.get(position);
        Uri uri;
        // The prefix check also covers https. Any other string is treated as a file path.
        if (path.startsWith("http")) {
            uri = Uri.parse(path);
        } else {
            File file = new File(path);
            uri = Uri.fromFile(file);
        }
        photoImage.setImageURI(uri);

        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoViewClickListener != null) {
                    photoViewClickListener.OnPhotoTapListener(v);
                }
            }
        });

        // Pages must be added to the container here, because the pager only tracks the returned
        // view.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so changes to
        // the list always show.
        return POSITION_NONE;
    }

    public interface PhotoViewClickListener {
        void OnPhotoTapListener(View view);
    }

    public void setPhotoViewClickListener(PhotoViewClickListener photoViewClickListener) {
        this.photoViewClickListener = photoViewClickListener;
    }
}
