/*
 * Lists devices, one item_missing_device row per SystemSceneDevicesBean, showing each device's
 * icon and device type name. HelperBindData casts each item and bindMissingDevice fills the row's
 * views.
 */
package scene.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import scene.model.SystemSceneDevicesBean;

public class MissingDeviceAdapter extends HelperRecyclerViewAdapter {

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helper, int position, Object item) {
        // The adapter's items must be SystemSceneDevicesBean; another type throws
        // ClassCastException.
        SystemSceneDevicesBean bean = (SystemSceneDevicesBean) item;
        bindMissingDevice(helper, position, bean);

    }

    public MissingDeviceAdapter(Context context) {
        super(context, R.layout.item_missing_device);
    }

    protected void bindMissingDevice(HelperRecyclerViewHolder holder, int position, SystemSceneDevicesBean item) {
        SimpleDraweeView sdv_device_icon = holder.getView(R.id.sdv_device_icon);
        // A null picture URL becomes the string "null" through the concatenation, so Uri.parse
        // never receives null.
        sdv_device_icon.setImageURI(Uri.parse("" + item.getPictureUrl()));
        // The name is set only when it is non-empty; a null or empty name clears the view's text.
        if(!TextUtils.isEmpty(item.getDeviceTypeName())) {
            holder.setText(R.id.tv_device_name, item.getDeviceTypeName());
        } else {
            // Setting empty text explicitly matters because rows are recycled; without it a
            // previous device's name would stay visible.
            holder.setText(R.id.tv_device_name, "");
        }
    }
}
