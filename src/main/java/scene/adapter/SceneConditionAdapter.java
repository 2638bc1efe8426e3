/*
 * Binds a user's scene conditions into rows that can be swiped. Each row gets an icon, a title and
 * a content line built from the condition name, operator, value and unit. Taps on the content area
 * or on the delete button go to one listener. The swipeEnabled flag is fixed at construction and
 * decides three things: whether the swipe menu opens, whether the right arrow shows, and whether a
 * local drawable may stand in for a missing remote icon. Clicks do nothing until
 * setSwipeMenuClickListener has been called.
 */
package scene.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.menu.MenuListCollectAdapter;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

import scene.model.UserConditionInstancesBean;

public class SceneConditionAdapter extends HelperRecyclerViewAdapter<UserConditionInstancesBean> {

    /**
     * Set only through setSwipeMenuClickListener. While it is null, both click handlers return
     * without doing anything.
     */
    private MenuListCollectAdapter.ISwipeMenuClickListener swipeMenuClickListener;
    private boolean swipeEnabled;

    public SceneConditionAdapter(Context context, boolean swipeEnabled) {
        super(context, R.layout.item_scene_condition);
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, UserConditionInstancesBean itemData) {
        bindCondition(viewHolder, position, itemData);
    }

    protected void bindCondition(HelperRecyclerViewHolder hrv, final int position, final UserConditionInstancesBean conditionInstancesBean) {
        Logc.e("-------------"+ GsonUtil.getInstance().toJson(conditionInstancesBean));
        // The state is set on every bind, in both directions, so a recycled row never keeps an
        // older setting. The item view must be a SwipeMenuLayout, or the cast throws.
        if(swipeEnabled)
            ((SwipeMenuLayout)hrv.itemView).setSwipeEnable(true);
        else
            ((SwipeMenuLayout)hrv.itemView).setSwipeEnable(false);

        SimpleDraweeView view = (SimpleDraweeView) hrv.getView(R.id.sdv_condition_icon);
        if (swipeEnabled && TextUtils.isEmpty(conditionInstancesBean.getIcoUrl()) && conditionInstancesBean.getIconResId() != -1) {
            // Without a remote icon, load the local drawable through Fresco's res:// scheme
            Uri uri2 = new Uri.Builder().scheme("res")
                    .path(String.valueOf(conditionInstancesBean.getIconResId()))
                    .build();
            view.setImageURI(uri2);
        } else {
            view.setImageURI(Uri.parse("" + conditionInstancesBean.getIcoUrl()));
        }
        hrv.setText(R.id.tv_condition_title, conditionInstancesBean.getConditionOptionName());
        // With no value name, only the condition name is shown. Otherwise the parts are joined
        // with spaces and the unit is added without a space: "Temperature", ">", "26", "°C" gives
        // "Temperature > 26°C".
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
        hrv.setVisible(R.id.iv_arrow_right, swipeEnabled);

        // Both listeners are registered again on each bind, so they capture this bind's position
        // and bean rather than those of an earlier item shown in the same view.
        hrv.setOnClickListener(R.id.smContentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClick(conditionInstancesBean, position, v);
            }
        });

        hrv.setOnClickListener(R.id.btDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick(conditionInstancesBean, position, v);
            }
        });
    }

    /**
     * Content clicks pass the tapped view on to the listener. Delete clicks pass only the data and
     * the position.
     */
    final void onContentClick(UserConditionInstancesBean data, int position, View v) {
        if (swipeMenuClickListener != null) {
            swipeMenuClickListener.onContentClick(v, data, position);
        }
    }

    private void onDeleteClick(UserConditionInstancesBean data, int position, View v) {
        if (swipeMenuClickListener != null) {
            swipeMenuClickListener.onDeleteClick(data, position);
        }
    }

    public void setSwipeMenuClickListener(MenuListCollectAdapter.ISwipeMenuClickListener swipeMenuClickListener) {
        this.swipeMenuClickListener = swipeMenuClickListener;
    }
}
