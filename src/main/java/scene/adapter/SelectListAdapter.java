/*
 * Shows a list of text labels with check boxes. Items are Integer flags, where 1 means checked,
 * matched by position to the labels given at construction. Layout depends on the item count.
 * Exactly two items get 48dp rows with the selected label colored blue and the other dark. Any
 * other count gets 44dp rows with a 35dp bottom margin under the last row.
 */
package scene.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.hisap.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectListAdapter extends HelperRecyclerViewAdapter<Integer> {

    /**
     * Fixed-size list backed by the constructor's array. It is read by position, so it must have
     * at least as many labels as there are items.
     */
    private List<String> labels = new ArrayList<>();

    public SelectListAdapter(Context context, String[] labels) {
        super(context, R.layout.item_select_list);
        this.mContext = context;
        this.labels = Arrays.asList(labels);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Integer itemData) {
        bindItem(viewHolder, position, itemData);
    }

    protected void bindItem(HelperRecyclerViewHolder hrv, final int position, Integer isSelected) {
        TextView tvName = (TextView) hrv.getView(R.id.tv_name);
        tvName.setText(labels.get(position));
        // Two-item lists use taller rows and color the selected label
        int itemHeight = 48;
        // Text color is set only in two-item mode. For other counts the label keeps the color it
        // already has.
        if (getItemCount() == 2){
            if(isSelected == 1){
                tvName.setTextColor(ContextCompat.getColor(mContext, R.color.blue_text_color));
            }else {
                tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_32));
            }
        }else {
            itemHeight = 44;
        }

        // New layout params on each bind reset the margin. A recycled row that was last in the
        // list gets its bottom margin cleared when it is reused elsewhere.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(mContext, itemHeight));
        // Only the 44dp mode adds the margin, and only on the last position. With five items,
        // position 4 gets a 35dp bottom margin and positions 0 to 3 get none.
        layoutParams.setMargins(0,0,0,itemHeight == 44 && position == getItemCount() -1 ? DensityUtils.dip2px(mContext, 35) : 0);
        hrv.getView(R.id.rel_list_container).setLayoutParams(layoutParams);

        CheckBox checkBox = (CheckBox) hrv.getView(R.id.check_select);
        checkBox.setChecked(isSelected == 1 ? true : false);

    }
}
