/*
 * Holds one banner page. createView builds a single image view stretched to fill the page, and
 * UpdateUI loads the page's ad cover into it, so createView must run before UpdateUI.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.hisap.model.AdvContentBean;
import com.calsalio.hisap.ui.widget.convenientbanner.holder.Holder;

public class NetworkImageHolderView implements Holder{
    private SimpleDraweeView imageView;

    @Override
    public void UpdateUI(Context context, int position, Object data){
        // The banner's pages are the ads themselves (FindFragment), so the cover URL is loaded.
        loadImage(context,position,((AdvContentBean)data).getAdvCover());
    }


    @Override
    public View createView(Context context) {
        imageView=new SimpleDraweeView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    public void loadImage(Context context, int position, String data) {
        // The placeholder resource is set before the URI is assigned. A null cover URL makes
        // Uri.parse throw, so every ad needs a cover.
        imageView.setImageResource(R.mipmap.news_placeholder_img288);
        imageView.setImageURI(Uri.parse(data));

    }
}
