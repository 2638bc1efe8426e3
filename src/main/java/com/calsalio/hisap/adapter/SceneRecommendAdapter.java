/*
 * Shows one recommended system scene as a card with a picture, a name and a summary. A preview
 * link appears only when the scene has an animation URL. Tapping the link opens a new
 * ScenePreviewDialog that plays that animation.
 */
package com.calsalio.hisap.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import scene.model.SystemSceneBean;
import scene.ui.widget.ScenePreviewDialog;

public class SceneRecommendAdapter extends HelperRecyclerViewAdapter {


    public SceneRecommendAdapter(Context context) {
        super(context, R.layout.item_device_scene_recommend);
    }

    // Only a single recommended scene is shown
    @Override
    public int getItemCount() {
        // With the count capped at one, only position 0, the first element of mList, is ever
        // bound. A null or empty list shows nothing.
        return mList != null && mList.size() > 0 ? 1 : 0;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindData(holder, position, (SystemSceneBean) item);
    }

    protected void bindData(HelperRecyclerViewHolder holder, int position, SystemSceneBean sysScene) {
        SimpleDraweeView sdvSceneSkin = holder.getView(R.id.sdv_scene_skin);
        // Concatenating with "" turns a null picture URL into the string "null" before it is
        // parsed.
        sdvSceneSkin.setImageURI(Uri.parse("" + sysScene.getPictureUrl()));
        holder.setText(R.id.tv_scene_name, sysScene.getSceneName());
        holder.setText(R.id.tv_scene_content, sysScene.getSummary());
        // The preview link is shown and given a listener only when the animation URL is non-empty.
        // Otherwise the link is hidden.
        if (!TextUtils.isEmpty(sysScene.getAnimationUrl())) {
            holder.setVisible(R.id.tv_scene_preview, true);
            holder.setOnClickListener(R.id.tv_scene_preview, v -> playPreview(sysScene, v));
        } else {
            holder.setVisible(R.id.tv_scene_preview, false);
        }

    }

    /**
     * Each tap builds a new dialog and passes it the scene name, the picture URL and the animation
     * URL.
     */
    final void playPreview(SystemSceneBean sysScene, View v) {
        new ScenePreviewDialog(mContext).setNameAndPlay(
                sysScene.getSceneName(),
                sysScene.getPictureUrl(),
                sysScene.getAnimationUrl());
    }


}
