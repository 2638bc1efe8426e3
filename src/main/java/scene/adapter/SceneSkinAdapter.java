/*
 * Shows scene skin previews, each with a check icon. Each item is an Integer flag where 1 means
 * selected, and the image comes from a parallel array of drawable ids looked up by adapter
 * position.
 */
package scene.adapter;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class SceneSkinAdapter extends HelperRecyclerViewAdapter<Integer> {

    /**
     * Indexed by adapter position, so it needs at least as many entries as there are items. An
     * entry of -1 means no image is loaded for that position.
     */
    private int[] skinResIds;

    public SceneSkinAdapter(Context context, int[] skinResIds) {
        super(context, R.layout.item_scene_skin);
        this.skinResIds = skinResIds;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Integer itemData) {
        bindSkin(viewHolder, position, itemData);
    }

    protected void bindSkin(HelperRecyclerViewHolder hrv, final int position, Integer isSelected) {
        // For a -1 id, no URI is set and the view keeps its current content.
        if(skinResIds[position] != -1){
            SimpleDraweeView view = (SimpleDraweeView) hrv.getView(R.id.sdv_scene_skin);
            // Local drawable loaded through Fresco's res:// scheme
            Uri uri2 = new Uri.Builder().scheme("res")
                    .path(String.valueOf(skinResIds[position]))
                    .build();
            view.setImageURI(uri2);
        }
        // Any flag other than 1 shows the unselected icon.
        hrv.setImageResource(R.id.iv_skin_check, isSelected == 1 ? R.mipmap.ic_skin_selected : R.mipmap.ic_skin_normal);
    }
}
