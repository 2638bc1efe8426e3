/*
 * Lists device actions, one item_action_item row per DeviceFunctionListBean. HelperBindData casts
 * each item and bindActionItem writes the function's name and its parameter name into two text
 * views.
 */
package scene.adapter;

import android.content.Context;

import com.calsalio.hisap.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import scene.model.DeviceFunctionListBean;

/**
 * <p>描述：动作添加结果的适配器</p>
 */

public class DeviceActionItemAdapter extends HelperRecyclerViewAdapter {

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helper, int position, Object item) {
        // The adapter's items must be DeviceFunctionListBean; any other type throws
        // ClassCastException here.
        DeviceFunctionListBean bean = (DeviceFunctionListBean) item;
        bindActionItem(helper, position, bean);

    }

    public DeviceActionItemAdapter(Context context) {
        super(context, R.layout.item_action_item);
    }

    protected void bindActionItem(HelperRecyclerViewHolder holder, int position, DeviceFunctionListBean item) {
        holder.setText(R.id.tv_action_name, item.getDeviceFunctioinName());
        holder.setText(R.id.tv_action_value, item.getFunctionParamName());
    }


}
