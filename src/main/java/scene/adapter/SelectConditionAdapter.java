/*
 * Lists the conditions a user can pick, each with an icon, a name and its current value text. The
 * conditionType given at construction is checked on every bind: when it equals the timing key,
 * each row's name becomes the timing string instead of the condition's own name. The value text is
 * the attached user instance's value name plus its unit, with default_value used as the fallback.
 */
package scene.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.calsalio.hisap.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import scene.model.ConditionBean;

public class SelectConditionAdapter extends HelperRecyclerViewAdapter<ConditionBean.ConditionsBean> {

    /**
     * Compared against the condition_timing_key string for each row. Any other value keeps each
     * condition's own name.
     */
    private String conditionType = "";

    public SelectConditionAdapter(Context context, String conditionType) {
        super(context, R.layout.item_select_condition);
        this.conditionType = conditionType;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, ConditionBean.ConditionsBean itemData) {
        bindCondition(viewHolder, position, itemData);
    }

    protected void bindCondition(HelperRecyclerViewHolder hrv, final int position, ConditionBean.ConditionsBean conditionBean) {
        // The name depends only on the adapter-wide conditionType, not on the item, so in timing
        // mode every row shows the same label.
        String conditionName = mContext.getString(R.string.condition_timing_key).equals(conditionType)
                ? mContext.getString(R.string.timing) : conditionBean.getConditionName();
        hrv.setImageResource(R.id.iv_icon, conditionBean.getIconResId());
        hrv.setText(R.id.tv_name, conditionName);
        TextView tvValue = (TextView) hrv.getView(R.id.tv_value);
        // Begins as the default text and is replaced only when the bean has an instance whose
        // value name is not null.
        String conditionValueName = mContext.getString(R.string.default_value);
        if (conditionBean != null && conditionBean.getUserConditionInstancesBean()!= null && conditionBean.getUserConditionInstancesBean().getConditionValueName() != null){
            conditionValueName = conditionBean.getUserConditionInstancesBean().getConditionValueName();
            if(!TextUtils.isEmpty(conditionBean.getUserConditionInstancesBean().getUnitCode())){
                conditionValueName = conditionValueName + conditionBean.getUserConditionInstancesBean().getUnitCode();
            }
        }
        // A value name of "" passes the null check above. If the unit is also empty, the text
        // stays empty and the default is shown. A value name of "" with unit "%" shows "%".
        if (TextUtils.isEmpty(conditionValueName)){
            tvValue.setText(mContext.getString(R.string.default_value));
        }else {
            tvValue.setText(conditionValueName);
        }
    }
}
