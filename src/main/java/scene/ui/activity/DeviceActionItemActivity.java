/*
 * Lets the user edit the actions and the delay of one device in a scene, then hands the edited
 * device back to the caller. The caller passes the device's position, the delays already used in
 * the scene and the device bean. initData indexes the device's existing actions by function id in
 * mActionsItemList, and sets a default delay when the bean has none. deviceFunctionList loads the
 * device's functions into the list; a tap on a function opens DeviceActionDialog, and the chosen
 * parameter replaces that function's entry in the map. On back, through the title or the system
 * key, back() writes the map's values into the bean and returns it with its position under result
 * code 1.
 */
package scene.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.divider.HorizontalDividerItemDecoration;
import com.calsalio.ui.sdk.CommonToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import scene.adapter.DeviceActionItemAdapter;
import scene.api.SceneApi;
import scene.model.DeviceFunctionListBean;
import scene.model.SceneDeviceBean;
import scene.model.UserActionsItemsBean;
import scene.ui.widget.DelayedTimeDialog;
import scene.ui.widget.DeviceActionDialog;
import scene.utils.SceneUtils;

/**
 * 场景  功能参数列表
 */
public class DeviceActionItemActivity extends BaseActivity {

    private LinearLayout mLlDelayedContainer;
    private TextView mTvDelayedValue;//时延描述
    private XRecyclerView mListActionItem;

    /**
     * Delays already taken in the scene. A new delay equal to any of them is rejected, and the
     * largest one seeds the default delay.
     */
    private ArrayList<Integer> mDelayedTimeStr = new ArrayList<>();//时延时间集合

    /**
     * Functions kept from the server reply. Its order is the adapter's order, so an item-click
     * position indexes straight into it.
     */
    private List<DeviceFunctionListBean> mUsefulFunctionList = new ArrayList<>();//可用功能集合

    private DeviceActionItemAdapter mActionItemAdapter;
    /**
     * Holds one action per function id, so choosing again for a function replaces the earlier
     * choice. Its values become the bean's action list in back().
     */
    private HashMap<Integer, UserActionsItemsBean> mActionsItemList = new HashMap<>();// key为可用功能id

    private SceneDeviceBean mSceneDeviceBean;
    /**
     * Stays -1 when the delay list is null or empty, which initData reads as "no delay yet".
     */
    private Integer mMaxTime = -1;//时延最大时间
    private DelayedTimeDialog mDelayedTimeDialog;
    private DeviceActionDialog mDeviceActionDialog;
    /**
     * The device's index in the caller's list, sent back unchanged so the caller knows which entry
     * to replace.
     */
    private int mPosition;

    /**
     * Uses request code 1. The extra keys must match the ones initData reads.
     */
    public static void startDeviceActionItemActivity(Activity activity, int position, ArrayList<Integer> delayedList, SceneDeviceBean sceneDeviceBean) {
        Intent intent = new Intent(activity, DeviceActionItemActivity.class);
        intent.putExtra("Position", position);
        intent.putExtra("DelayedTimeStr", delayedList);
        intent.putExtra("SceneDeviceBean", sceneDeviceBean);
        activity.startActivityForResult(intent, 1);
    }


    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_recyclerview, null);
        view.findViewById(R.id.ll_content_container).setBackgroundColor(ContextCompat.getColor(this, R.color.color_f2));
        mListActionItem = (XRecyclerView) view.findViewById(R.id.list_recyclerview);
        // Kept hidden until deviceFunctionList has at least one item to show.
        mListActionItem.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        mPosition = getIntent().getIntExtra("Position", 0);
        mDelayedTimeStr = (ArrayList<Integer>) getIntent().getSerializableExtra("DelayedTimeStr");
        mSceneDeviceBean = (SceneDeviceBean) getIntent().getSerializableExtra("SceneDeviceBean");
        //遍历出最大值
        if (mDelayedTimeStr != null && mDelayedTimeStr.size() > 0) {
            // Takes the maximum, e.g. [5, 20, 10] gives mMaxTime 20.
            for (int i = 0; i < mDelayedTimeStr.size(); i++) {
                Integer integer = mDelayedTimeStr.get(i);
                mMaxTime = integer > mMaxTime ? integer : mMaxTime;
            }
        }
        // Existing actions are indexed by function id. If two share an id, the later one wins.
        for (UserActionsItemsBean bean : mSceneDeviceBean.getUserActionsItems()) {
            mActionsItemList.put(bean.getDeviceFunctionId(), bean);
        }
        initTitle();
        // Both dialogs are created here, before either click handler can use them.
        initDelayedTimeDialog();
        View view = View.inflate(this, R.layout.view_action_item_header, null);
        mLlDelayedContainer = (LinearLayout) view.findViewById(R.id.ll_delayed_container);
        mTvDelayedValue = (TextView) view.findViewById(R.id.tv_delayed_value);
        mLlDelayedContainer.setOnClickListener(this);

        // A default is set only when the bean has no delay. With delays [10, 20] the new delay is
        // 25; with none it is 0.
        if (mSceneDeviceBean.getDelayTime() == null) {
            int time = 0;
            if (mMaxTime != -1) {
                time = mMaxTime + 5;//如果系统中已经有过延时，新添加延时时间，默认延时时间为系统中最大延时时间+5
            }
            mSceneDeviceBean.setDelayTime(time);
        }
        mTvDelayedValue.setText(SceneUtils.getDelayTimeText(mContext, mSceneDeviceBean.getDelayTime()));

        mListActionItem = new RecyclerViewManager().setupLinearXRecyclerView(this, mListActionItem, false, false);
        mListActionItem.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(mContext)
                        .color(ContextCompat.getColor(mContext, R.color.color_e2))
                        .skipFirst(2)
                        .size(1)
                        .build());
        mListActionItem.addHeaderView(view);
        mActionItemAdapter = new DeviceActionItemAdapter(mContext);
        mListActionItem.setAdapter(mActionItemAdapter);
        // position is the adapter position, used below to update the matching entry of
        // mUsefulFunctionList.
        mActionItemAdapter.setOnItemClickListener((itemView, o, position) -> {
            {
                DeviceFunctionListBean bean = (DeviceFunctionListBean) o;
                if (mDeviceActionDialog != null) {
                    mDeviceActionDialog.initData(this, mSceneDeviceBean.getDeviceId(), mSceneDeviceBean.getDeviceName(), false, bean.getDeviceFunctioinName(), bean.getFunctionParamName());
                    mDeviceActionDialog.setSceneDialogCallBack(values -> {
                        // The dialog result is one string of four space-separated fields: action
                        // param id, value, param name, param id. The first and last must parse as
                        // integers. Any other field count is ignored and the dialog stays open;
                        // e.g. "12 1 Open 4" stores value "1", name "Open" and param id 4.
                        String[] temp = values[0].split(" ");
                        if (temp.length == 4) {
                            int actionParamId = Integer.parseInt(temp[0]);
                            String actionParamValue = temp[1];
                            String functionParamName = temp[2];
                            int functionParamId = Integer.parseInt(temp[3]);
                            mDeviceActionDialog.dismiss();
                            UserActionsItemsBean itemsBean = new UserActionsItemsBean();
                            itemsBean.setConfigDataField(bean.getConfigDataField());
                            itemsBean.setDeviceFunctionId(bean.getDeviceFunctionId());
                            itemsBean.setActionParamValue(actionParamValue);
                            itemsBean.setFunctionParamName(functionParamName);
                            itemsBean.setFunctionParamId(functionParamId);
                            itemsBean.setDeviceFunctionName(bean.getDeviceFunctioinName());
                            mActionsItemList.put(bean.getDeviceFunctionId(), itemsBean);
                            // Copies the chosen name onto the listed function so the row shows the
                            // new choice after notifyDataSetChanged.
                            mUsefulFunctionList.get(position).setFunctionParamName(functionParamName);
                            Logc.e("-------222-------" + GsonUtil.getInstance().toJson(mUsefulFunctionList));
                            mActionItemAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

        });


    }

    /**
     * 设置title
     */
    private void initTitle() {
        mTitleView.setTitleText(mSceneDeviceBean.getDeviceName());
        // back() runs before finish() so the result is set before the screen closes.
        mTitleView.setLeftOnClickListener(v -> {
            back();
            finish();
        });
    }


    @Override
    protected void initEvent() {
        super.initEvent();
        deviceFunctionList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_delayed_container:
                if (mDelayedTimeDialog != null) {
                    // The dialog opens on the current delay.
                    mDelayedTimeDialog.setSelection(mSceneDeviceBean.getDelayTime());
                    mDelayedTimeDialog.setSceneDialogCallBack(values -> {
                        Integer integer = Integer.valueOf(values[0]);
                        // A delay already used in the scene shows a toast and keeps the dialog
                        // open. Only a new value is applied and shown.
                        if (mDelayedTimeStr.indexOf(integer) != -1) {
                            CommonToast.showToast(DeviceActionItemActivity.this, getString(R.string.delayed_unable_repeat));
                        } else {

                            mDelayedTimeDialog.dismiss();
                            //更新UI
                            mSceneDeviceBean.setDelayTime(integer);
                            mTvDelayedValue.setText(SceneUtils.getDelayTimeText(mContext, integer));
                        }
                    });
                }
                break;

        }
    }

    /**
     * 根据设备id查询可用功能
     */
    public void deviceFunctionList() {
        // The loading dialog is hidden on both the success and the error path.
        showDialog();
        SceneApi.getInstance().deviceFunctionList(mSceneDeviceBean.getDeviceId())
                .subscribe(result -> {
                    hideDialog();
                    // Code 0 is treated as success. Any other code shows the server's message and
                    // leaves the list hidden.
                    if (result.getCode() == 0) {
                        List<DeviceFunctionListBean> list = result.getData();
                        for (int i = 0; i < list.size(); i++) {
                            DeviceFunctionListBean bean = list.get(i);
                            if (bean != null) {
                                // Keeps only functions with a name and at least one parameter. For
                                // a function that already has an action, the chosen parameter name
                                // is carried over so the row shows it.
                                if (!TextUtils.isEmpty(bean.getDeviceFunctioinName())
                                        && bean.getFunctionParams() != null && bean.getFunctionParams().size() > 0) {
                                    if (mActionsItemList.containsKey(bean.getDeviceFunctionId())) {
                                        bean.setFunctionParamName(mActionsItemList.get(bean.getDeviceFunctionId()).getFunctionParamName());
                                    }
                                    mUsefulFunctionList.add(bean);
                                }
                            }
                        }
                        mActionItemAdapter.setListAll(mUsefulFunctionList);
                        // If nothing passed the filter, the list stays hidden.
                        if (mActionItemAdapter.getItemCount() > 0) {
                            mListActionItem.setVisibility(View.VISIBLE);
                        }
                    } else {
                        CommonToast.showToast(mContext, result.getMsg());
                    }

                }, e -> {
                    hideDialog();
                    e.printStackTrace();
                    CommonToast.showToast(mContext, handleException(e));
                });
    }

    /**
     * Creates each dialog only once, so repeated calls reuse the same instances.
     */
    private void initDelayedTimeDialog() {
        if (mDelayedTimeDialog == null) {
            mDelayedTimeDialog = new DelayedTimeDialog(mContext);
        }
        if (mDeviceActionDialog == null) {
            mDeviceActionDialog = new DeviceActionDialog(mContext);
        }
    }

    @Override
    public void onBackPressed() {
        // back() must run before super so the result is set before the activity finishes.
        back();
        super.onBackPressed();
    }

    private void back() {
        // A result is set only when at least one action exists. Otherwise the caller receives no
        // data.
        if (mActionsItemList.values() != null && mActionsItemList.values().size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("Position", mPosition);
            // Chosen actions replace the bean's own list before the bean is returned.
            mSceneDeviceBean.getUserActionsItems().clear();
            mSceneDeviceBean.getUserActionsItems().addAll(mActionsItemList.values());
            intent.putExtra("SceneDeviceBean", mSceneDeviceBean);
            setResult(1, intent);
        }
    }
}
