/*
 * Lists scene rules, one row per UserCustomSceneBean. Each row shows an AND/OR label, a nested
 * condition list and a nested action list. A full bind builds a fresh SceneConditionAdapter and an
 * editable SceneActionAdapter for the row's two inner SwipeMenuRecyclerViews, fills them, and
 * swaps in "no condition" or "no action" text when either one is empty. Every nested callback is
 * forwarded to the single IConditionActionClickListener with the outer row position added, so one
 * listener can tell which scene a tap belongs to. A bind that carries a payload refreshes only the
 * label, which avoids rebuilding the inner lists.
 */
package scene.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.menu.MenuListCollectAdapter;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.recyclerview.divider.HorizontalDividerItemDecoration;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import scene.model.UserActionsItemsBean;
import scene.model.UserActionsesBean;
import scene.model.UserConditionInstancesBean;
import scene.model.UserCustomSceneBean;

public class SceneConditionActionAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<UserCustomSceneBean> conditionList = new ArrayList<>();
    /**
     * Read from resources once; index 1 is used for the expression that matches condition_huo, and
     * index 0 for everything else, so the array needs at least two entries.
     */
    private String[] conditionTexts;

    public SceneConditionActionAdapter(Context context) {
        this.context = context;
        conditionTexts = context.getResources().getStringArray(R.array.scene_condition_arr);
    }

    /**
     * Stores the caller's list itself rather than a copy and redraws every row; a null list shows
     * zero rows.
     */
    public void setConditionList(List<UserCustomSceneBean> customSceneBeanList) {
        this.conditionList = customSceneBeanList;
        notifyDataSetChanged();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.item_condition_action, parent, false));
    }

    /**
     * Binds everything in one row. Null entries in the list are skipped and keep whatever the
     * recycled holder last showed.
     */
    public void bindConditionItem(ViewHolder viewHolder, final int position) {
        final UserCustomSceneBean sceneBean = conditionList.get(position);
        if (sceneBean == null) return;
        // A null or any other logical expression falls back to conditionTexts[0], since equals
        // with null is false.
        viewHolder.conditionText.setText(context.getString(R.string.condition_huo).equals(sceneBean.getLogicalExpression()) ? conditionTexts[1] : conditionTexts[0]);
        //设置点击事件
        viewHolder.conditionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConditionLabelClick(position, sceneBean, v);
            }
        });
        viewHolder.addConditionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddConditionButtonClick(position, sceneBean, v);
            }
        });

        viewHolder.addActionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionLabelClick(position, sceneBean, v);
            }
        });
        //条件
        viewHolder.conditionListView = new RecyclerViewManager().setupSwipeMenuRecyclerView(context, viewHolder.conditionListView, false, false);
        // Holders are recycled, so the divider added by the previous bind is removed first;
        // without this, decorations would pile up and dividers would be drawn several times.
        if (viewHolder.conditionDivider != null) {
            viewHolder.conditionListView.removeItemDecoration(viewHolder.conditionDivider);
        }
        // Builds a 1-pixel divider with 16dp margins that skips the first item.
        viewHolder.conditionDivider = new HorizontalDividerItemDecoration.Builder(context)
                .color(ContextCompat.getColor(context, R.color.color_e2))
                .margin(DensityUtils.dip2px(context, 16), 0)
                .skipFirst(1)
                .size(1)
                .build();
        viewHolder.conditionListView.addItemDecoration(viewHolder.conditionDivider);
        viewHolder.conditionListView.setSwipeDirection(1);
        //========动作===========
        viewHolder.actionListView = new RecyclerViewManager().setupSwipeMenuRecyclerView(context, viewHolder.actionListView, false, false);

        //获取条件data
        SceneConditionAdapter conditionAdapter = new SceneConditionAdapter(context, true);
        // The condition callbacks add the outer row position; the delete callback passes only the
        // instance, while the content callback also passes the scene.
        conditionAdapter.setSwipeMenuClickListener(new MenuListCollectAdapter.ISwipeMenuClickListener<UserConditionInstancesBean>() {
            @Override
            public void onDeleteClick(UserConditionInstancesBean instancesBean, int childPosition) {
                if (listener != null) {
                    listener.onConditionDeleteClick(position, childPosition, instancesBean);
                }
            }

            @Override
            public void onContentClick(View v, UserConditionInstancesBean instancesBean, int childPosition) {
                if (listener != null) {
                    listener.onConditionItemClick(position, childPosition, sceneBean, instancesBean);
                }
            }
        });
        viewHolder.conditionListView.setAdapter(conditionAdapter);
        //动作data
        SceneActionAdapter actionAdapter = new SceneActionAdapter(context, true);
        viewHolder.actionListView.setAdapter(actionAdapter);
        // Each action callback is forwarded with the outer row position in front of the inner
        // group and child positions.
        actionAdapter.setActionClickListener(new SceneActionAdapter.ISceneActionClickListener() {
            @Override
            public void onDelayedClick(int groupPosition, UserActionsesBean userActionsesBean) {
                if (listener != null) {
                    listener.onDelayedClick(position, groupPosition, sceneBean, userActionsesBean);
                }
            }

            @Override
            public void onActionChildItemClick(int groupPosition, int childPosition, UserActionsesBean groupData, UserActionsItemsBean childData) {
                if (listener != null) {
                    listener.onActionChildItemClick(position, groupPosition, childPosition, groupData, childData);
                }
            }

            @Override
            public void onActionChildDeleteClick(int groupPosition, int childPosition, UserActionsesBean groupData, UserActionsItemsBean childData) {
                if (listener != null) {
                    listener.onActionChildDeleteCilck(position, groupPosition, childPosition, groupData, childData);
                }
            }
        });
        // The data is set before the visibility checks below, because they read the adapters' item
        // counts.
        conditionAdapter.setListAll(sceneBean.getUserConditionInstances());
        actionAdapter.setGroupList(sceneBean.getUserActionses());
        // Each empty inner list is hidden and replaced by its placeholder text; a scene with
        // conditions but no actions shows the condition list plus the "no action" text.
        viewHolder.noConditionText.setVisibility(conditionAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        viewHolder.conditionListView.setVisibility(conditionAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        viewHolder.noActionText.setVisibility(actionAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        viewHolder.actionListView.setVisibility(actionAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    final void onConditionLabelClick(int position, UserCustomSceneBean sceneBean, View v) {
        if (null != listener) {
            listener.onConditionClick(position, sceneBean);
        }
    }

    final void onAddConditionButtonClick(int position, UserCustomSceneBean sceneBean, View v) {
        if (null != listener) {
            listener.onAddConditionClick(position, sceneBean);
        }
    }

    private void onActionLabelClick(int position, UserCustomSceneBean sceneBean, View v) {
        if (null != listener) {
            listener.onAcionCilck(position, sceneBean);
        }
    }

    /**
     * An empty payload list means a full rebind. Any payload, such as one passed to
     * notifyItemChanged(pos, payload) after the AND/OR choice changes, updates only the label and
     * leaves the inner lists and listeners as they are.
     */
    public void bindItemWithPayloads(ViewHolder viewHolder, int position, List<Object> list) {
        if (list.isEmpty()) {
            bindConditionItem(viewHolder, position);
        } else {
            UserCustomSceneBean customSceneBean = conditionList.get(position);
            if (customSceneBean != null) {
                viewHolder.conditionText.setText(context.getString(R.string.condition_huo).equals(customSceneBean.getLogicalExpression()) ? conditionTexts[1] : conditionTexts[0]);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only this adapter's ViewHolder.
        bindConditionItem((ViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemWithPayloads((ViewHolder) holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return conditionList == null ? 0 : conditionList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout conditionContainer;
        TextView conditionText;
        ImageView addConditionIcon;
        TextView noConditionText;
        SwipeMenuRecyclerView conditionListView;
        /**
         * Keeps the decoration added by the last bind, so the next bind on this recycled holder
         * can remove it.
         */
        RecyclerView.ItemDecoration conditionDivider;
        LinearLayout actionContainer;
        ImageView addActionIcon;
        TextView noActionText;
        SwipeMenuRecyclerView actionListView;

        public ViewHolder(View itemView) {
            super(itemView);
            conditionContainer = (RelativeLayout) itemView.findViewById(R.id.ll_scene_if);
            conditionText = (TextView) itemView.findViewById(R.id.tv_scene_condition);
            addConditionIcon = (ImageView) itemView.findViewById(R.id.iv_add_condition);
            noConditionText = (TextView) itemView.findViewById(R.id.tv_no_condition);
            conditionListView = (SwipeMenuRecyclerView) itemView.findViewById(R.id.list_scene_condition);
            actionContainer = (LinearLayout) itemView.findViewById(R.id.ll_scene_then);
            addActionIcon = (ImageView) itemView.findViewById(R.id.iv_add_action);
            noActionText = (TextView) itemView.findViewById(R.id.tv_no_action);
            actionListView = (SwipeMenuRecyclerView) itemView.findViewById(R.id.list_scene_action);
        }
    }


    /**
     * Optional; with none set, every tap in the row and in its inner lists is ignored.
     */
    private IConditionActionClickListener listener;

    public void setActionClickListener(IConditionActionClickListener listener) {
        this.listener = listener;
    }

    /**
     * In every method, position is the outer scene row, while groupPosition and childPosition come
     * from the inner lists.
     */
    public interface IConditionActionClickListener {
        void onAcionCilck(int position, UserCustomSceneBean sceneBean);

        void onAddConditionClick(int position, UserCustomSceneBean sceneBean);

        void onConditionClick(int position, UserCustomSceneBean sceneBean);

        void onConditionItemClick(int position, int childPosition, UserCustomSceneBean sceneBean, UserConditionInstancesBean instancesBean);

        void onConditionDeleteClick(int position, int childPosition, UserConditionInstancesBean instancesBean);

        void onDelayedClick(int position, int groupPosition, UserCustomSceneBean userCustomSceneBean, UserActionsesBean userActionsesBean);

        void onActionChildItemClick(int position, int groupPosition, int childPosition, UserActionsesBean groupData, UserActionsItemsBean childData);

        void onActionChildDeleteCilck(int position, int groupPosition, int childPosition, UserActionsesBean groupData, UserActionsItemsBean childData);
    }
}
