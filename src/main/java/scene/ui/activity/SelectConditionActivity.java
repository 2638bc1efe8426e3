/*
 * Lets the user pick or edit the trigger conditions of a scene, in three sections: device-data
 * conditions grouped per device, environment conditions for the user's location, and one timing
 * condition. After the views and adapters are built in initData, initEvent fetches every condition
 * type in one request. The response is merged with the scene's existing condition instances, which
 * are passed in when editing, to prefill each row. Device rows are edited through
 * DeviceConditionDialog, environment rows through EnvironmentConditionDialog, and the timing row
 * through SceneTimingActivity, whose result arrives in onActivityResult. All chosen instances are
 * handed back to the caller by back(), with the caller's position, when the page is left.
 */
package scene.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.DeviceManager;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.divider.HorizontalDividerItemDecoration;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.ui.sdk.CommonToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scene.adapter.ConditionDeviceAdapter;
import scene.adapter.SelectConditionAdapter;
import scene.api.SceneApi;
import scene.impl.SceneDialogCallBack;
import scene.model.ConditionBean;
import scene.model.ConditionDetailBean;
import scene.model.DeviceTypeConditionsBean;
import scene.model.UserConditionInstancesBean;
import scene.model.UserCustomSceneBean;
import scene.ui.widget.DeviceConditionDialog;
import scene.ui.widget.EnvironmentConditionDialog;

/**
 * 选择条件
 */
public class SelectConditionActivity extends BaseActivity {
    /**
     * Placeholder row shown when the server returns no device conditions; clicking it starts
     * device binding through onClick.
     */
    private LinearLayout mLlNoDevice;
    private SwipeMenuRecyclerView mListDevice;
    private TextView mTvCity;
    private RecyclerView mListEnvironment;
    /**
     * Outer list of the page: it carries the header (device list, city label, environment list)
     * and shows the timing rows as its own items, so all three sections scroll together.
     */
    private XRecyclerView mListTiming;
    private EnvironmentConditionDialog mEnvironmentConditionDialog;
    private DeviceConditionDialog mDeviceConditionDialog;
    /**
     * Opaque slot index from the caller, returned unchanged in the result so the caller knows
     * where to put the conditions.
     */
    private int mPosition;
    private int mUserSceneId;
    /**
     * Scene being edited; when it is null or has no condition instances, nothing is prefilled.
     */
    private UserCustomSceneBean mUserCustomSceneBean;

    /**
     * One group per device id, in the order the device adapter shows them, so a group position
     * indexes straight into this list.
     */
    private List<DeviceTypeConditionsBean> mDeviceTypeConditionsList = new ArrayList<>();
    private List<ConditionBean.ConditionsBean> mEnvironmentList = new ArrayList<>();
    private List<ConditionBean.ConditionsBean> mTimingList = new ArrayList<>();

    /**
     * Per device id, the "conditionName operatorName conditionValueName" text of each of that
     * device's conditions. Each list is kept index-parallel with the group's condition list and is
     * used to reject duplicate device conditions.
     */
    private HashMap<String, List<String>> mConditionValueList = new HashMap<>();
    /**
     * Environment and timing instances keyed by conditionId, so each condition id holds at most
     * one instance here; these are the values back() returns for those two sections.
     */
    private HashMap<Integer, UserConditionInstancesBean> mConditionHashMapList = new HashMap<>();
    /**
     * Earlier instances pushed out of mConditionHashMapList when the edited scene held two
     * instances with the same conditionId; they are still returned by back().
     */
    private ArrayList<UserConditionInstancesBean> mRedundantConditionList = new ArrayList<>();

    private ConditionDeviceAdapter mDeviceAdapter;
    private SelectConditionAdapter mEnvironmentAdapter;
    private SelectConditionAdapter mTimingAdapter;
    /**
     * Current timing selection, handed to SceneTimingActivity and replaced from its result or from
     * the scene's existing timing instance.
     */
    private String timePoint;
    private String repetition;

    /**
     * Opens the page with request code 2; back() answers with result code 2 and the extras
     * "Position" and "UserConditionInstancesList".
     */
    public static void startSelectConditionActivity(Activity activity, int position, int userSceneId, UserCustomSceneBean userCustomSceneBean) {
        Intent intent = new Intent(activity, SelectConditionActivity.class);
        intent.putExtra("Position", position);
        intent.putExtra("userSceneId", userSceneId);
        intent.putExtra("userCustomScene", userCustomSceneBean);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflated without a parent; the page root is returned to BaseActivity.
        View view = inflater.inflate(R.layout.activity_recyclerview, null);
        view.findViewById(R.id.ll_content_container).setBackgroundColor(ContextCompat.getColor(this, R.color.color_f2));
        mListTiming = (XRecyclerView) view.findViewById(R.id.list_recyclerview);
        // Kept hidden until the condition list has loaded, so an empty page
        // is not shown during the request.
        mListTiming.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Missing extras fall back to 0 for both ints.
        mPosition = getIntent().getIntExtra("Position", 0);
        mUserSceneId = getIntent().getIntExtra("userSceneId", 0);
        // Stays null when the caller passed no scene, which the prefill code in
        // getUserConditionList treats as a new scene.
        mUserCustomSceneBean = (UserCustomSceneBean) getIntent().getSerializableExtra("userCustomScene");
        Logc.d("------mUserSceneId-------" + mUserSceneId + "---mUserCustomSceneBean---" + GsonUtil.getInstance().toJson(mUserCustomSceneBean));

        initTitle();

        // The header holds the device list, city label and environment list; it becomes a header
        // of the timing list further down.
        View headerView = View.inflate(this, R.layout.view_select_condition_header, null);
        mLlNoDevice = (LinearLayout) headerView.findViewById(R.id.ll_no_device);
        mListDevice = (SwipeMenuRecyclerView) headerView.findViewById(R.id.list_condition_device);
        mTvCity = (TextView) headerView.findViewById(R.id.tv_location_city);
        mListEnvironment = (RecyclerView) headerView.findViewById(R.id.list_condition_environment);

        // The click reaches onClick below through the ll_no_device id.
        mLlNoDevice.setOnClickListener(this);

        // 设备
        mListDevice = new RecyclerViewManager().setupSwipeMenuRecyclerView(this, mListDevice, false, false);
        //添加分割线
        HorizontalDividerItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(mContext)
                .color(ContextCompat.getColor(mContext, R.color.color_e2))
                .margin(DensityUtils.dip2px(this, 60), 0)
                .skipFirst(1)
                .size(1)
                .build();
        // Divider for device rows, inset by 60dp on the left.
        mListDevice.addItemDecoration(dividerItemDecoration);

        // 环境
        mListEnvironment.setLayoutManager(new LinearLayoutManager(this));
        HorizontalDividerItemDecoration horizontalDividerItemDecoration = new HorizontalDividerItemDecoration.Builder(mContext)
                .color(ContextCompat.getColor(mContext, R.color.color_e2))
                .size(1)
                .build();
        mListEnvironment.addItemDecoration(horizontalDividerItemDecoration);

        // 定时
        mListTiming = new RecyclerViewManager().setupLinearXRecyclerView(this, mListTiming, false, false);
        // The header has to be attached before the adapter below is set, so it shows above the
        // timing rows.
        mListTiming.addHeaderView(headerView);

        //适配器
        mDeviceAdapter = new ConditionDeviceAdapter(this);
        mListDevice.setAdapter(mDeviceAdapter);
        // Group positions in these callbacks index mDeviceTypeConditionsList; a child position of
        // -1 passed on to userConditionDetail means "add new".
        mDeviceAdapter.setConditionDeviceClickListener(new ConditionDeviceAdapter.IConditionDeviceClickListener() {
            @Override
            public void onHeaderClick(int groupPosition, DeviceTypeConditionsBean parent) {
                // A device with no chosen conditions has nothing to expand, so tapping its header
                // opens the dialog straight away to add the first one; otherwise the tap only
                // toggles the group.
                if (mDeviceAdapter.getConditionCount(groupPosition) == 0) {
                    userConditionDetail(groupPosition, -1
                            , parent.getConditionIds(), parent.getConditionOptionName(), null);
                    return;
                }
                if (mDeviceAdapter.isGroupExpanded(groupPosition)) {
                    mDeviceAdapter.collapseGroup(groupPosition);
                } else {
                    mDeviceAdapter.expandGroup(groupPosition);
                }
            }

            @Override
            public void onItemClick(int groupPosition, int childPosition, DeviceTypeConditionsBean parent, UserConditionInstancesBean child) {
                // Editing an existing condition: the child is passed so the dialog starts from its
                // name, operator and value.
                userConditionDetail(groupPosition, childPosition
                        , parent.getConditionIds(), parent.getConditionOptionName(), child);
            }

            @Override
            public void onDeleteBtnCilck(int groupPosition, int childPosition, DeviceTypeConditionsBean parent, UserConditionInstancesBean child) {
                // The removed instance is announced on the RxManage bus under DEL_SCENE_CONDITION
                // before the local lists drop it.
                RxManage.getInstance().post("DEL_SCENE_CONDITION", child);
                // Removes the child by index from the group and its display text by value from the
                // device's text list. remove(Object) drops the first equal string, which keeps
                // both lists parallel because duplicates are rejected on entry.
                mDeviceTypeConditionsList.get(groupPosition).getConditionList().remove(childPosition);
                mConditionValueList.get(parent.getDeviceId()).remove(getConditionValue(child));
                mDeviceAdapter.notifyDataSetChanged();
                Logc.e("------mDeviceTypeConditionsList-------" + GsonUtil.getInstance().toJson(mDeviceTypeConditionsList));
                Logc.e("------mConditionValueList-------" + GsonUtil.getInstance().toJson(mConditionValueList.get(mDeviceTypeConditionsList.get(groupPosition).getDeviceId())));
            }

            @Override
            public void onAddCondition(int groupPosition, DeviceTypeConditionsBean parent) {
                // Same entry point as a header tap on an empty group: childPosition -1 adds a new
                // condition.
                userConditionDetail(groupPosition, -1
                        , parent.getConditionIds(), parent.getConditionOptionName(), null);
            }
        });

        //环境
        mEnvironmentAdapter = new SelectConditionAdapter(this, this.getString(R.string.condition_environment_key));
        mListEnvironment.setAdapter(mEnvironmentAdapter);
        // Each environment row opens the environment dialog for that row's condition.
        mEnvironmentAdapter.setOnItemClickListener((view, model, position) -> {
            userConditionDetail(position, model);
        });

        //定时
        mTimingAdapter = new SelectConditionAdapter(this, this.getString(R.string.condition_timing_key));
        mListTiming.setAdapter(mTimingAdapter);
        // The timing row opens SceneTimingActivity with the current time point and repetition; the
        // new values come back in onActivityResult with result code 4.
        mTimingAdapter.setOnItemClickListener((view, model, position) -> SceneTimingActivity.startSceneTimingActivity(this, timePoint, repetition));

        // 条件选择框
        initDialog();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        mTitleView.setTitleText(getString(R.string.select_condition));
        // back() runs before finish() so the result is set before the page closes.
        mTitleView.setLeftOnClickListener(v -> {
            back();
            finish();
        });
    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvent() {
        super.initEvent();
        // Loads all condition types. The adapters created in initData must already exist, because
        // the response fills them.
        getUserConditionList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_no_device:
                // On a successful bind a "device_bind" event with value 1 is posted on the
                // RxManage bus; the failure callback does nothing.
                DeviceManager.startBind(this, new IBindCallBack() {
                    @Override
                    public void onSucess(DeviceBean deviceBean, int statusCode) {
                        RxManage.getInstance().post("device_bind", 1);
                    }

                    @Override
                    public void onFaild(Throwable throwable) {

                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Null checks make repeat calls harmless. Each use of a dialog replaces its callback with one
     * bound to the clicked row.
     */
    private void initDialog() {
        if (mDeviceConditionDialog == null) {
            mDeviceConditionDialog = new DeviceConditionDialog(mContext);
        }
        if (mEnvironmentConditionDialog == null) {
            mEnvironmentConditionDialog = new EnvironmentConditionDialog(this);
        }
    }

    /**
     * Builds the duplicate-check text, e.g. name "A", operator ">", value "30" gives "A > 30". The
     * device dialog callback builds the same format from parts[1], parts[3] and parts[6], so the
     * two must stay in step.
     */
    private String getConditionValue(UserConditionInstancesBean item) {
        StringBuilder strName = new StringBuilder();
        strName.append(item.getConditionName()).append(" ");
        strName.append(item.getOperatorName()).append(" ");
        strName.append(item.getConditionValueName());
        return strName.toString();
    }

    private void getUserConditionList() {
        // The progress dialog is hidden on both the success and the error path.
        showDialog();
        // One request covers all three type keys as a comma-separated list; each returned
        // ConditionBean is one type with its conditions.
        SceneApi.getInstance().userConditionList("DEVICE_DATA,LOCATION_ATTR,TIMMING").subscribe(result -> {
                    hideDialog();
                    if (result.getCode() == 0) {
                        List<ConditionBean> mConditionList = result.getData();
                        // The groups are handled in ConditionBean's natural order.
                        Collections.sort(mConditionList);

                        //初始化获取的设备、环境、定时条件集合
                        List<UserConditionInstancesBean> conditionInstancesList = new ArrayList<>();
                        List<UserConditionInstancesBean> userConditionInstancesList1 = new ArrayList<>();
                        List<UserConditionInstancesBean> userConditionInstancesList2 = new ArrayList<>();

                        //-------判断是否编辑修改条件用-----
                        if (mUserCustomSceneBean != null && mUserCustomSceneBean.getUserConditionInstances() != null && mUserCustomSceneBean.getUserConditionInstances().size() > 0) {
                            for (int i = 0; i < mUserCustomSceneBean.getUserConditionInstances().size(); i++) {
                                UserConditionInstancesBean userConditionInstancesBean = mUserCustomSceneBean.getUserConditionInstances().get(i);
                                if (this.getString(R.string.condition_device_key).equals(userConditionInstancesBean.getConditionTypeKey())) {
                                    conditionInstancesList.add(userConditionInstancesBean);
                                } else if (this.getString(R.string.condition_environment_key).equals(userConditionInstancesBean.getConditionTypeKey())) {
                                    userConditionInstancesList1.add(userConditionInstancesBean);
                                } else if (this.getString(R.string.condition_timing_key).equals(userConditionInstancesBean.getConditionTypeKey())) {
                                    userConditionInstancesList2.add(userConditionInstancesBean);
                                }
                            }
                        }

                        // Each condition type is handled by matching its key against the same
                        // three string resources used to split the existing instances.
                        for (int i = 0; i < mConditionList.size(); i++) {
                            ConditionBean conditionBean = mConditionList.get(i);
                            if (this.getString(R.string.condition_device_key).equals(conditionBean.getConditionTypeKey())) {
                                if (conditionBean.getConditions() != null && conditionBean.getConditions().size() > 0) {
                                    mLlNoDevice.setVisibility(View.GONE);

                                    // Groups the flat device conditions by deviceId. The result is
                                    // a HashMap, so group order follows hash iteration, not server
                                    // order.
                                    HashMap<String, DeviceTypeConditionsBean> conditionHashMap = new HashMap<>();
                                    for (ConditionBean.ConditionsBean bean : conditionBean.getConditions()) {
                                        // A fresh bean is built for every condition, but it
                                        // inherits the ids collected so far for the same device
                                        // and then replaces the earlier bean. The last condition
                                        // of a device supplies its icon and option name. Example:
                                        // conditions 5 and 8 on device d1 give "5," and then
                                        // "5,8,".
                                        DeviceTypeConditionsBean deviceTypeConditionsBean = new DeviceTypeConditionsBean();
                                        String conditionIds = "";// 暂时以conditionId分割
                                        //把该设备下的conditionId添加到条件集合
                                        if (conditionHashMap.containsKey(bean.getDeviceId())) {
                                            conditionIds = conditionHashMap.get(bean.getDeviceId()).getConditionIds();
                                        }
                                        conditionIds = conditionIds + bean.getConditionId() + ",";
                                        deviceTypeConditionsBean.setConditionIds(conditionIds);
                                        deviceTypeConditionsBean.setDeviceId(bean.getDeviceId());
                                        deviceTypeConditionsBean.setIcoUrl(bean.getIcoUrl());
                                        deviceTypeConditionsBean.setConditionOptionName(bean.getConditionOptionName());
                                        conditionHashMap.put(bean.getDeviceId(), deviceTypeConditionsBean);
                                        Logc.e("---------" + bean.getDeviceId() + "---------------" + GsonUtil.getInstance().toJson(deviceTypeConditionsBean));
                                        // Resets the device's text list to empty; every device id
                                        // returned by the server gets a key here, which the delete
                                        // and dialog code rely on.
                                        mConditionValueList.put(bean.getDeviceId(), new ArrayList<>());
                                    }
                                    for (Map.Entry<String, DeviceTypeConditionsBean> entry : conditionHashMap.entrySet()) {
                                        // Drops the trailing comma, e.g. "5,8," becomes "5,8";
                                        // every group holds at least one id, so the string is
                                        // never empty here.
                                        entry.getValue().setConditionIds(entry.getValue().getConditionIds().substring(0, entry.getValue().getConditionIds().length() - 1));
                                        // Attaches the scene's existing instances for this device,
                                        // appending each one's text to mConditionValueList in the
                                        // same order so the two lists stay index-parallel.
                                        List<UserConditionInstancesBean> conditionInstancesList1 = new ArrayList<>();
                                        if (conditionInstancesList != null && conditionInstancesList.size() > 0) {
                                            for (int k = 0; k < conditionInstancesList.size(); k++) {
                                                UserConditionInstancesBean userConditionInstancesBean = conditionInstancesList.get(k);
                                                List<String> conditionValueList = new ArrayList<>();
                                                if (entry.getValue().getDeviceId().equals(userConditionInstancesBean.getDeviceId())) {
                                                    if (mConditionValueList.containsKey(userConditionInstancesBean.getDeviceId())) {
                                                        conditionValueList = mConditionValueList.get(userConditionInstancesBean.getDeviceId());
                                                    }
                                                    conditionValueList.add(getConditionValue(userConditionInstancesBean));
                                                    mConditionValueList.put(userConditionInstancesBean.getDeviceId(), conditionValueList);
                                                    Logc.e("------------------" + userConditionInstancesBean.getDeviceId() + "-------------" + GsonUtil.getInstance().toJson(conditionValueList));
                                                    conditionInstancesList1.add(userConditionInstancesBean);
                                                }
                                            }
                                        }
                                        entry.getValue().setConditionList(conditionInstancesList1);
                                        // Device groups start expanded.
                                        entry.getValue().setExpand(true);
                                        Logc.e("-------------conditionInstancesList-----" + GsonUtil.getInstance().toJson(conditionInstancesList1));
                                        mDeviceTypeConditionsList.add(entry.getValue());
                                    }
                                    mDeviceAdapter.setGroupList(mDeviceTypeConditionsList);
                                } else {
                                    //没有设备显示
                                    mLlNoDevice.setVisibility(View.VISIBLE);
                                }
                            } else if (this.getString(R.string.condition_environment_key).equals(conditionBean.getConditionTypeKey())) {
                                if (conditionBean.getConditions() != null && conditionBean.getConditions().size() > 0) {
                                    // The city label shows the option name of the first
                                    // environment condition.
                                    mTvCity.setText(conditionBean.getConditions().get(0).getConditionOptionName());
                                    // The server list replaces the field only when it is
                                    // non-empty; otherwise the earlier (initially empty) list is
                                    // kept.
                                    mEnvironmentList = conditionBean.getConditions();
                                }
                                if (mEnvironmentList != null && mEnvironmentList.size() > 0) {
                                    for (int k = 0; k < mEnvironmentList.size(); k++) {
                                        ConditionBean.ConditionsBean conditionsBean = mEnvironmentList.get(k);
                                        int iconResId = getIconResId(this.getString(R.string.condition_environment_key), conditionsBean.getConditionName());
                                        mEnvironmentList.get(k).setIconResId(iconResId);
                                        // Every row gets a non-null placeholder instance. The
                                        // dialog callback later writes the unit and value name
                                        // into it without a null check.
                                        mEnvironmentList.get(k).setUserConditionInstancesBean(new UserConditionInstancesBean());
                                        if (userConditionInstancesList1 != null && userConditionInstancesList1.size() > 0) {
                                            for (int m = 0; m < userConditionInstancesList1.size(); m++) {
                                                UserConditionInstancesBean userConditionInstancesBean = userConditionInstancesList1.get(m);
                                                // When a scene instance has this row's conditionId,
                                                // it replaces the placeholder and is also stored in
                                                // mConditionHashMapList, so the row and the map
                                                // share one object.
                                                if (userConditionInstancesBean.getConditionId() == mEnvironmentList.get(k).getConditionId()) {
                                                    //筛选出重复项
                                                    if (mConditionHashMapList.containsKey(userConditionInstancesBean.getConditionId())) {
                                                        mRedundantConditionList.add(mConditionHashMapList.get(userConditionInstancesBean.getConditionId()));
                                                    }

                                                    mEnvironmentList.get(k).setUserConditionInstancesBean(userConditionInstancesBean);
                                                    mConditionHashMapList.put(userConditionInstancesBean.getConditionId(), userConditionInstancesBean);
                                                }
                                            }
                                        }
                                    }
                                }
                                mEnvironmentAdapter.setListAll(mEnvironmentList);
                                Logc.e("--------mEnvironmentList----------" + GsonUtil.getInstance().toJson(mEnvironmentList));
                            } else if (this.getString(R.string.condition_timing_key).equals(conditionBean.getConditionTypeKey())) {
                                // Only the first timing condition is used as the single timing
                                // row.
                                mTimingList = conditionBean.getConditions();
                                if (mTimingList != null && mTimingList.size() > 0) {
                                    int iconResId = getIconResId(this.getString(R.string.condition_timing_key), mTimingList.get(0).getConditionName());
                                    mTimingList.get(0).setIconResId(iconResId);
                                    mTimingList.get(0).setUserConditionInstancesBean(new UserConditionInstancesBean());
                                }

                                // Every existing timing instance is attached to that one row
                                // whatever its conditionId, so the last instance decides the shown
                                // time, timePoint and repetition; earlier ones with the same id go
                                // to the redundant list.
                                if (userConditionInstancesList2 != null && userConditionInstancesList2.size() > 0) {
                                    for (int k = 0; k < userConditionInstancesList2.size(); k++) {
                                        UserConditionInstancesBean userConditionInstancesBean = userConditionInstancesList2.get(k);
                                        //筛选出重复项
                                        if (mConditionHashMapList.containsKey(userConditionInstancesBean.getConditionId())) {
                                            mRedundantConditionList.add(mConditionHashMapList.get(userConditionInstancesBean.getConditionId()));
                                        }
                                        timePoint = userConditionInstancesBean.getTimePoint();
                                        repetition = userConditionInstancesBean.getRepetition();
                                        mTimingList.get(0).setUserConditionInstancesBean(userConditionInstancesBean);
                                        mConditionHashMapList.put(userConditionInstancesBean.getConditionId(), userConditionInstancesBean);
                                    }
                                }
                                mTimingAdapter.setListAll(mTimingList);
                                Logc.e("--------mTimingList----------" + GsonUtil.getInstance().toJson(mTimingList));
                            }
                        }
                        // The whole page becomes visible only after a successful response; on
                        // failure it stays hidden and only a toast is shown.
                        mListTiming.setVisibility(View.VISIBLE);

                    } else {
                        CommonToast.showToast(mContext, result.getMsg());
                    }
                }
                , throwable -> {
                    hideDialog();
                    throwable.printStackTrace();
                    CommonToast.showToast(mContext, handleException(throwable));

                });
    }

    /**
     * Environment row editing. The dialog is seeded with the row's condition id and any current
     * operator and value names, and the callback captures this row's item and position.
     */
    private void userConditionDetail(int position, ConditionBean.ConditionsBean item) {
        UserConditionInstancesBean userConditionInstancesBean = item.getUserConditionInstancesBean();
        mEnvironmentConditionDialog.initData(this, item.getConditionId(),
                userConditionInstancesBean == null ? null : userConditionInstancesBean.getOperatorName(),
                userConditionInstancesBean == null ? null : userConditionInstancesBean.getConditionValueName());
        mEnvironmentConditionDialog.setSceneDialogCallBack(new SceneDialogCallBack() {
            @Override
            public void onConfirmClick(String[] results) {
                Logc.e("-------var1[0]----" + results[0]);
                // The confirm text must split on spaces into exactly five parts: operator id,
                // query param id, condition value, operator name, value name. Any other count is
                // ignored and nothing is saved.
                String[] parts = results[0].split(" ");
                if (parts.length == 5) {
                    int conditionId = item.getConditionId();
                    // The first confirm creates the instance for this condition id; later confirms
                    // update the same object.
                    if (!mConditionHashMapList.containsKey(conditionId)) {
                        mConditionHashMapList.put(conditionId, new UserConditionInstancesBean());
                    }
                    ConditionDetailBean conditionDetailBean = mEnvironmentConditionDialog.getConditionDetailBean();
                    UserConditionInstancesBean conditionInstancesBean = mConditionHashMapList.get(conditionId);
                    conditionInstancesBean.setIconResId(item.getIconResId());
                    conditionInstancesBean.setConditionTypeId(conditionDetailBean.getConditionTypeId()); //条件对应类型ID
                    conditionInstancesBean.setConditionId(item.getConditionId());
                    conditionInstancesBean.setConditionOptionName(item.getConditionOptionName());
                    conditionInstancesBean.setConditionName(item.getConditionName());
                    // Only when the dialog's condition detail has param style 1 is the unit code
                    // copied, both to the stored instance and to the row's shown instance.
                    if (conditionDetailBean.getParamStyleId() == 1) {
                        conditionInstancesBean.setUnitCode(conditionDetailBean.getUnitCode());
                        mEnvironmentList.get(position).getUserConditionInstancesBean().setUnitCode(conditionDetailBean.getUnitCode());
                    }
                    conditionInstancesBean.setConditionTypeKey(SelectConditionActivity.this.getString(R.string.condition_environment_key));
                    // parts[0] and parts[1] must be integer text, as Integer.valueOf throws
                    // otherwise.
                    conditionInstancesBean.setOperatorId(Integer.valueOf(parts[0]));
                    conditionInstancesBean.setQueryParamId(Integer.valueOf(parts[1]));
                    conditionInstancesBean.setConditionValue(parts[2]);
                    conditionInstancesBean.setOperatorName(parts[3]);
                    conditionInstancesBean.setConditionValueName(parts[4]);
                    mConditionHashMapList.put(conditionId, conditionInstancesBean);
                    // The row shows only the value name. When prefilled, the row instance is the
                    // map instance itself; otherwise it is the separate placeholder set during
                    // loading.
                    mEnvironmentList.get(position).getUserConditionInstancesBean().setConditionValueName(parts[4]);
                    mEnvironmentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Device condition editing for one group; childPosition -1 adds a condition, any other value
     * edits that child.
     */
    private void userConditionDetail(int groupPosition, int childPosition
            , String conditionIds, String conditionOptionName, UserConditionInstancesBean child) {
        mDeviceConditionDialog.initData(this, conditionIds, conditionOptionName, false,
                child == null ? null : child.getConditionName(),
                child == null ? null : child.getOperatorName(),
                child == null ? null : child.getConditionValueName());
        mDeviceConditionDialog.setSceneDialogCallBack(
                results -> {
                    // The confirm text must split into seven parts: condition id, name, operator
                    // id, operator name, query param id, value, value name.
                    String[] parts = results[0].split(" ");
                    if (parts.length == 7) {
                        //更新conditionValueList
                        String conditionValue = parts[1] + " " + parts[3] + " " + parts[6];
                        // Duplicate check against this device's texts. An equal text at another
                        // index is rejected with a toast and the dialog stays open; the same index
                        // means an unchanged edit and is allowed. Example: ["A > 30", "B = on"],
                        // editing child 1 to "A > 30" finds index 0 and is rejected.
                        int position = mConditionValueList.get(mDeviceTypeConditionsList.get(groupPosition).getDeviceId()).indexOf(conditionValue);
                        if (position != -1 && position != childPosition) {
                            CommonToast.showMessage(this, getString(R.string.condition_unable_repeat));
                            return;
                        }
                        // Dismissed only once the check has passed.
                        mDeviceConditionDialog.dismiss();

                        // The text list is updated at the same index the condition list is,
                        // keeping them parallel.
                        if (childPosition != -1) {
                            mConditionValueList.get(mDeviceTypeConditionsList.get(groupPosition).getDeviceId()).set(childPosition, conditionValue);
                        } else {
                            mConditionValueList.get(mDeviceTypeConditionsList.get(groupPosition).getDeviceId()).add(conditionValue);
                        }

                        UserConditionInstancesBean bean;
                        if (childPosition == -1) {
                            bean = new UserConditionInstancesBean();
                        } else {
                            bean = mDeviceTypeConditionsList.get(groupPosition).getConditionList().get(childPosition);
                        }
                        bean.setDeviceId(mDeviceTypeConditionsList.get(groupPosition).getDeviceId());
                        // Device conditions use type id 1; timing uses 3 in onActivityResult, and
                        // environment takes its id from the dialog's detail bean.
                        bean.setConditionTypeId(1);
                        bean.setIcoUrl(mDeviceTypeConditionsList.get(groupPosition).getIcoUrl());
                        bean.setConditionTypeKey(this.getString(R.string.condition_device_key));

                        bean.setConditionId(Integer.parseInt(parts[0]));
                        bean.setConditionName(parts[1]);
                        bean.setOperatorId(Integer.parseInt(parts[2]));
                        bean.setOperatorName(parts[3]);
                        bean.setQueryParamId(Integer.parseInt(parts[4]));
                        bean.setConditionValue(parts[5]);
                        bean.setConditionValueName(parts[6]);

                        // The option name comes from the group, not from the dialog result.
                        bean.setConditionOptionName(conditionOptionName);
                        if (childPosition == -1) {
                            mDeviceTypeConditionsList.get(groupPosition).getConditionList().add(bean);
                        } else {
                            mDeviceTypeConditionsList.get(groupPosition).getConditionList().set(childPosition, bean);
                        }
                        Logc.e("------mDeviceTypeConditionsList-------" + GsonUtil.getInstance().toJson(mDeviceTypeConditionsList));
                        Logc.e("------mConditionValueList-------" + GsonUtil.getInstance().toJson(mConditionValueList.get(mDeviceTypeConditionsList.get(groupPosition).getDeviceId())));
                        // Refreshes the list; new conditions appear at the end of their group.
                        mDeviceAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 界面回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4, returned by SceneTimingActivity, is handled, whatever the request
        // code.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 4) {
            if (data != null) {
                timePoint = data.getStringExtra("timePoint");
                repetition = data.getStringExtra("repetition");
                if (mTimingList != null && mTimingList.size() > 0) {
                    // The timing instance is keyed by the first timing row's condition id, so at
                    // most one timing instance is kept in the map.
                    int conditionId = mTimingList.get(0).getConditionId();
                    if (!mConditionHashMapList.containsKey(conditionId)) {
                        mConditionHashMapList.put(conditionId, new UserConditionInstancesBean());
                    }
                    UserConditionInstancesBean conditionInstancesBean = mConditionHashMapList.get(conditionId);
                    conditionInstancesBean.setIconResId(mTimingList.get(0).getIconResId());
                    conditionInstancesBean.setConditionTypeId(3);
                    conditionInstancesBean.setTimePoint(timePoint);
                    conditionInstancesBean.setRepetition(repetition);
                    // Option name, condition name and operator are fixed strings; the time point
                    // doubles as the value name shown on the row.
                    conditionInstancesBean.setConditionOptionName(getString(R.string.timing_time));
                    conditionInstancesBean.setConditionName(getString(R.string.timing_param));
                    conditionInstancesBean.setOperatorName(getString(R.string.equal));
                    conditionInstancesBean.setConditionValueName(timePoint);
                    conditionInstancesBean.setConditionTypeKey(this.getString(R.string.condition_timing_key));
                    mConditionHashMapList.put(conditionId, conditionInstancesBean);
                    // The row instance is the placeholder or prefilled instance from loading, so
                    // it is never null here.
                    mTimingList.get(0).getUserConditionInstancesBean().setConditionValueName(timePoint);
                    mTimingAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Timing rows always get the timing icon. Other rows are matched by exact condition name; an
     * unmatched name gets the air-quality icon. For non-timing keys conditionName must be
     * non-null, as a String switch on null throws.
     */
    private int getIconResId(String typeKey, String conditionName) {
        int iconResId = R.mipmap.ic_air_quality;
        if (mContext.getString(R.string.condition_timing_key).equals(typeKey)) {
            iconResId = R.mipmap.ic_timing;
        } else {
            switch (conditionName) {
                case "天气":
                    iconResId = R.mipmap.ic_weather;
                    break;
                case "温度":
                    iconResId = R.mipmap.ic_temp;
                    break;
                case "湿度":
                    iconResId = R.mipmap.ic_humidity;
                    break;
                case "PM2.5":
                    iconResId = R.mipmap.ic_pm;
                    break;
            }
        }
        return iconResId;
    }

    @Override
    public void onBackPressed() {
        // back() sets the result before super.onBackPressed() finishes the page.
        back();
        super.onBackPressed();
    }

    /**
     * Collects the result in a fixed order: redundant instances, then device conditions group by
     * group, then environment and timing instances in hash order. Example: one redundant, two
     * device and two map entries give five instances.
     */
    private void back() {
        ArrayList<UserConditionInstancesBean> userConditionInstancesList = new ArrayList<>();
        if (mRedundantConditionList != null && mRedundantConditionList.size() > 0) {
            userConditionInstancesList.addAll(mRedundantConditionList);
        }
        for (int i = 0; i < mDeviceTypeConditionsList.size(); i++) {
            userConditionInstancesList.addAll(mDeviceTypeConditionsList.get(i).getConditionList());
        }
        if (mConditionHashMapList.values() != null && mConditionHashMapList.values().size() > 0) {
            userConditionInstancesList.addAll(mConditionHashMapList.values());
        }
        if (userConditionInstancesList != null) {
            // With nothing chosen setResult is never called, so the caller gets the activity's
            // default cancelled result and no extras.
            if (userConditionInstancesList.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("Position", mPosition);
                intent.putExtra("UserConditionInstancesList", userConditionInstancesList);
                setResult(2, intent);
            }
        }
    }
}
