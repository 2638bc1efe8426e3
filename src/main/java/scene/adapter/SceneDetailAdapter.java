/*
 * Renders each custom scene as a card with an AND/OR label and two nested lists, one for
 * conditions and one for grouped actions. Every bind creates new SceneConditionAdapter and
 * SceneActionAdapter instances with swipe turned off, so the nested rows are read-only. It then
 * fills them from the scene's condition and action lists.
 */
package scene.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.hisap.R;
import com.calsalio.recyclerview.divider.HorizontalDividerItemDecoration;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import scene.model.UserCustomSceneBean;

public class SceneDetailAdapter extends HelperRecyclerViewAdapter<UserCustomSceneBean> {

    private Context context;
    /**
     * Loaded once from scene_condition_arr. Entry 1 is shown when the scene's logical expression
     * equals the condition_huo string, and entry 0 otherwise, so the array needs at least two
     * entries.
     */
    private String[] conditionTexts;

    public SceneDetailAdapter(Context context) {
        super(context, R.layout.item_scene_detail);
        this.context = context;
        conditionTexts = context.getResources().getStringArray(R.array.scene_condition_arr);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, UserCustomSceneBean itemData) {
        bindScene(viewHolder, position, itemData);
    }

    protected void bindScene(HelperRecyclerViewHolder hrv, int position, UserCustomSceneBean userCustomSceneBean) {
        String logical = userCustomSceneBean.getLogicalExpression();
        hrv.setText(R.id.tv_scene_condition, context.getString(R.string.condition_huo).equals(logical) ? conditionTexts[1] : conditionTexts[0]);

        RecyclerView conditionView = (RecyclerView) hrv.getView(R.id.list_scene_condition);
        RecyclerView actionView = (RecyclerView) hrv.getView(R.id.list_scene_action);
        // A nested list has no layout manager only on its first bind, so the divider is added once
        // per view and does not pile up on recycled views. This check has to run before the layout
        // managers are assigned below.
        if (conditionView.getLayoutManager() == null) {
            conditionView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                    .color(ContextCompat.getColor(context, R.color.color_e2))
                    .margin(DensityUtils.dip2px(context, 16), 0).size(1).build());
        }
        // Layout managers are replaced on every bind, including for recycled card views.
        conditionView.setLayoutManager(new LinearLayoutManager(context));
        actionView.setLayoutManager(new LinearLayoutManager(context));

        // Passing false turns off swiping, hides the arrow and skips the local-icon fallback in
        // the condition rows.
        SceneConditionAdapter conditionAdapter = new SceneConditionAdapter(context, false);
        conditionView.setAdapter(conditionAdapter);
        conditionAdapter.setListAll(userCustomSceneBean.getUserConditionInstances());

        SceneActionAdapter actionAdapter = new SceneActionAdapter(context, false);
        actionView.setAdapter(actionAdapter);
        actionAdapter.setGroupList(userCustomSceneBean.getUserActionses());
    }
}
