/*
 * Renders each system scene as a card with an AND/OR label and two nested lists. Conditions go
 * into the inner SystemDetailConditionAdapter, and grouped actions go into a
 * SystemSceneActionAdapter. Both are created anew on each bind. Condition rows show the device
 * picture, the type name and a content line. They also show a lack-device link that starts device
 * binding and posts "device_bind" on success.
 */
package scene.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.DeviceManager;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.recyclerview.divider.HorizontalDividerItemDecoration;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import scene.model.SystemSceneDetailBean;

public class SystemSceneDetailAdapter extends HelperRecyclerViewAdapter<SystemSceneDetailBean> {

    private Context context;
    /**
     * Entry 1 is used when the scene's logical expression equals the condition_huo string, and
     * entry 0 otherwise, so at least two entries are needed.
     */
    private String[] conditionTexts;

    public SystemSceneDetailAdapter(Context context) {
        super(context, R.layout.item_scene_detail);
        this.context = context;
        conditionTexts = context.getResources().getStringArray(R.array.scene_condition_arr);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, SystemSceneDetailBean itemData) {
        bindScene(viewHolder, position, itemData);
    }

    protected void bindScene(HelperRecyclerViewHolder hrv, int position, SystemSceneDetailBean systemSceneDetailBean) {
        String logical = systemSceneDetailBean.getLogicalExpression();
        hrv.setText(R.id.tv_scene_condition, context.getString(R.string.condition_huo).equals(logical) ? conditionTexts[1] : conditionTexts[0]);

        RecyclerView conditionView = (RecyclerView) hrv.getView(R.id.list_scene_condition);
        RecyclerView actionView = (RecyclerView) hrv.getView(R.id.list_scene_action);
        // Layout managers are replaced on every bind.
        conditionView.setLayoutManager(new LinearLayoutManager(context));
        actionView.setLayoutManager(new LinearLayoutManager(context));
        // The layout managers are assigned just above, so their presence cannot mark a first bind.
        // A Boolean tag keyed by the list's id records that the divider was added, so a recycled
        // card gets exactly one divider.
        if (conditionView.getTag(R.id.list_scene_condition) == null) {
            conditionView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                    .color(ContextCompat.getColor(context, R.color.color_e2))
                    .margin(DensityUtils.dip2px(context, 16), 0).size(1).build());
            conditionView.setTag(R.id.list_scene_condition, Boolean.TRUE);
        }

        // Fresh nested adapters on each bind mean a recycled card never shows the previous scene's
        // rows.
        SystemDetailConditionAdapter conditionAdapter = new SystemDetailConditionAdapter(context);
        conditionView.setAdapter(conditionAdapter);
        conditionAdapter.setListAll(systemSceneDetailBean.getConditionInstances());

        SystemSceneActionAdapter actionAdapter = new SystemSceneActionAdapter(context);
        actionView.setAdapter(actionAdapter);
        actionAdapter.setGroupList(systemSceneDetailBean.getActionses());
    }


    /**
     * Inner class, so each instance refers to the outer adapter. It binds read-only condition rows
     * for one system scene.
     */
    public class SystemDetailConditionAdapter extends HelperRecyclerViewAdapter<SystemSceneDetailBean.ConditionInstancesBean> {

        public SystemDetailConditionAdapter(Context context) {
            super(context, R.layout.item_scene_condition_content);
        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, SystemSceneDetailBean.ConditionInstancesBean itemData) {
            bindCondition(viewHolder, position, itemData);
        }

        protected void bindCondition(HelperRecyclerViewHolder hrv, final int position, SystemSceneDetailBean.ConditionInstancesBean conditionInstancesBean) {
            SimpleDraweeView view = (SimpleDraweeView) hrv.getView(R.id.sdv_condition_icon);
            // Concatenating with "" turns a null picture URL into the text "null" before parsing.
            view.setImageURI(Uri.parse("" + conditionInstancesBean.getPictureUrl()));
            hrv.setText(R.id.tv_condition_title, conditionInstancesBean.getDeviceTypeName());
            // Without a value name, only the condition name shows. Otherwise "name operator value"
            // is followed directly by the unit: "Humidity", "<", "40", "%" gives "Humidity < 40%".
            if (TextUtils.isEmpty(conditionInstancesBean.getConditionValueName())
                    || conditionInstancesBean.getConditionValueName() == null){
                hrv.setText(R.id.tv_condition_content, conditionInstancesBean.getConditionName());
            }else {
                String content = conditionInstancesBean.getConditionName() + " " + conditionInstancesBean.getOperatorName() +
                        " " + conditionInstancesBean.getConditionValueName();
                if(!TextUtils.isEmpty(conditionInstancesBean.getUnitCode())){
                    content = content + conditionInstancesBean.getUnitCode();
                }
                hrv.setText(R.id.tv_condition_content, content);
            }
            // The link shows only for a non-null device type id that DeviceManager reports no
            // product for.
            hrv.setVisible(R.id.tv_lack_device, conditionInstancesBean.getDeviceTypeId() == null ? false : !DeviceManager.getInstance().hasProduct("" + conditionInstancesBean.getDeviceTypeId()));
            hrv.setOnClickListener(R.id.tv_lack_device, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindDevice(v);
                }
            });
            hrv.setVisible(R.id.iv_arrow_right, false);

        }


        /**
         * Casts mContext to BaseActivity, ignores failures, and on success posts "device_bind"
         * with the value 1, the same as the action adapter does.
         */
        final void bindDevice(View v) {
            DeviceManager.startBind((BaseActivity) mContext, new IBindCallBack() {
                @Override
                public void onSucess(DeviceBean deviceBean, int i) {
                    RxManage.getInstance().post("device_bind", 1);
                }

                @Override
                public void onFaild(Throwable throwable) {

                }
            });
        }

    }

}
