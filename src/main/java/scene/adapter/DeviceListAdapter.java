/*
 * Lists scene devices, one item_device_list row per SceneDeviceBean, showing the device icon, its
 * name and a one-line summary of its actions. Each bind also logs the item as JSON.
 */
package scene.adapter;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.hisap.R;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import scene.model.SceneDeviceBean;

public class DeviceListAdapter extends HelperRecyclerViewAdapter {

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helper, final int position, Object item) {
        SceneDeviceBean bean = (SceneDeviceBean) item;
        bindDevice(helper, position, bean);
    }

    public DeviceListAdapter(Context context) {
        super(context, R.layout.item_device_list);
    }

    protected void bindDevice(HelperRecyclerViewHolder holder, int pos, SceneDeviceBean item) {
        SimpleDraweeView sdv_device_icon = holder.getView(R.id.sdv_device_icon);
        // Concatenating with "" sends the string "null" to Uri.parse when the URL is null.
        sdv_device_icon.setImageURI(Uri.parse("" + item.getPictureUrl()));
        holder.setText(R.id.tv_device_name, item.getDeviceName());
        // Serializes the whole bean on every bind and logs it at error level.
        Logc.e(pos + "----------" +GsonUtil.getInstance().toJson(item));
        String value = "";
        // A null or empty action list leaves the summary blank; otherwise the first action's
        // parameter name is shown, and "..." is added when there are more, so three actions with a
        // first parameter "On" give "On...".
        if (item.getUserActionsItems() != null && item.getUserActionsItems().size() > 0) {
            value = item.getUserActionsItems().get(0).getFunctionParamName();
            if(item.getUserActionsItems().size()>1){
                value += "...";
            }
        }
        holder.setText(R.id.tv_action_value, value);

    }


}
