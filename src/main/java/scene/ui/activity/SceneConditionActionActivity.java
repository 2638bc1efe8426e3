/*
 * Lets the user create or edit a scene made of sub-scenes, each holding a logical relation, a list
 * of conditions and a list of device actions. Every edit arrives through an adapter callback, a
 * detail dialog or a child activity's result, changes mUserCustomSceneList in place and raises a
 * change flag. Tapping the title's right text runs sceneSave, which starts save(): a chain of
 * server calls, one step per raised flag, where each step's success re-enters save with that step
 * cleared. The chain ends by posting SAVE_SCENE_SUCCESS and, for a new scene, starting it.
 * mCanClick blocks repeated taps while the device list loads or a save runs.
 */
package scene.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.app.ApplianceApplication;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.divider.HorizontalDividerItemDecoration;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import scene.adapter.SceneConditionActionAdapter;
import scene.adapter.SelectListAdapter;
import scene.api.SceneApi;
import scene.model.AddOrUpdateActionBean;
import scene.model.AddOrUpdateBatchBean;
import scene.model.ConditionRelationBean;
import scene.model.SceneDeviceBean;
import scene.model.SceneIDBean;
import scene.model.UserActionsItemsBean;
import scene.model.UserActionsesBean;
import scene.model.UserConditionInstancesBean;
import scene.model.UserCustomSceneBean;
import scene.model.UserSceneBean;
import scene.ui.widget.CommonSceneDialog;
import scene.ui.widget.DelayedTimeDialog;
import scene.ui.widget.DeviceActionDialog;
import scene.ui.widget.DeviceConditionDialog;
import scene.ui.widget.EnvironmentConditionDialog;
import scene.utils.SceneUtils;

/**
 * Opened through startConditionActionActivity; whether a UserSceneBean extra is present decides
 * between new-scene and edit mode.
 */
public class SceneConditionActionActivity extends BaseActivity {

    /**
     * Decides the title and delete-button visibility, makes the first name step send id -1, and
     * makes the end of the save chain call startScene instead of just finishing.
     */
    private boolean isNewScene = true;                          // 是否是新场景
    /**
     * Stays 0 for a new scene until savaNameAndSkin stores the id the server returns; every later
     * save step and payload builder reads it, so the name step has to run first for a new scene.
     */
    int mUserSceneId;                                           // 场景id
    CommonSceneDialog mConditionDialog;                         // 多个条件同时返回时-条件是满足后继或条件时弹框
    SceneConditionActionAdapter mConditionActionAdapter;        // 多个条件同时返回时适配器
    /**
     * Shared model: the adapter is handed this reference through setConditionList, and the
     * position arguments in every callback and result index into it. getUserSubScene replaces the
     * reference, so it passes the new list to the adapter again.
     */
    List<UserCustomSceneBean> mUserCustomSceneList = new ArrayList<>();           // 场景自定义分组(主要用于多个条件多个动作)

    private DeviceConditionDialog mDeviceConditionDialog;
    private EnvironmentConditionDialog mEnvironmentConditionDialog;
    DelayedTimeDialog mDelayedTimeDialog;

    private LinearLayout mLlSceneName;
    private TextView mTvName;                                 // 场景名称
    private Button mBtnDelete;
    private RecyclerView mListConditionAction;

    private String mSceneName;
    private DeviceActionDialog mSelectActionDialog;

    private UserSceneBean mUserSceneBean;
    private List<String> mFunctionTypeList = new ArrayList<>();
    SelectListAdapter mConditionSelectAdapter;

    /**
     * Loaded from resources in initData. Entry 0 is treated as the "and" relation (condition_qie)
     * and any other entry as "or" (condition_huo).
     */
    String[] conditionArr;                                          // 选中条件或
    /**
     * Kept one-hot with the same length as conditionArr. For a two-entry array, an "and" sub-scene
     * gives [1, 0] and any other expression gives [0, 1].
     */
    List<Integer> conditionList = new ArrayList<>();            // 选中条件或，默认选中条件且


    /**
     * Holds keys this activity wrote to the application cache; inDeviceList only reuses cached
     * devices if the key is listed here, and removeCacheData deletes every listed key on destroy.
     */
    private List<String> mCacheKeyList = new ArrayList<>();
    private int mCurIndex = 0;
    private int whileIndex = 0;

    /**
     * Set to false when adding an action or starting a save. Every path that ends those operations
     * (toSelectAction, the inDeviceList error handler, saveException, the end of the chain,
     * startScene) sets it back, otherwise both buttons stay dead.
     */
    boolean mCanClick = true; //防止连点


    /**
     * Indexed by mSkinPosition in savaNameAndSkin; a skin position outside 0 to 4 would throw
     * ArrayIndexOutOfBoundsException there.
     */
    private int[] mIconArr = new int[]{
            R.mipmap.scene_bg_00
            , R.mipmap.scene_bg_01
            , R.mipmap.scene_bg_02
            , R.mipmap.scene_bg_03
            , R.mipmap.scene_bg_04};

    /**
     * Updated from the scene-name activity's result (result code 1) and sent back to that activity
     * so it opens on the current skin.
     */
    private int mSkinPosition = 0;

    /**
     * Passing a null bean stores a null extra, which initData reads back as null and treats as a
     * new scene.
     */
    public static void startConditionActionActivity(Context context, UserSceneBean userSceneBean) {
        Intent intent = new Intent(context, SceneConditionActionActivity.class);
        intent.putExtra("userSceneBean", userSceneBean);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {

        View root = inflater.inflate(R.layout.activity_condition_action, null);
        mLlSceneName = (LinearLayout) root.findViewById(R.id.ll_scene_name);
        mTvName = (TextView) root.findViewById(R.id.tv_scene_name);
        mListConditionAction = (RecyclerView) root.findViewById(R.id.list_condition_action);
        mBtnDelete = (Button) root.findViewById(R.id.btn_delete_scene);
        return root;
    }

    /**
     * Settles the mode and the scene name, and loads conditionArr before initConditionDialog,
     * which builds its adapter from that array. It also registers the condition-delete event and
     * creates the detail dialogs that the adapter callbacks later use.
     */
    @Override
    protected void initData() {
        super.initData();

        // An edit copies the server id; a new scene gets an empty bean so later code can read and
        // update it without null checks.
        mUserSceneBean = (UserSceneBean) getIntent().getSerializableExtra("userSceneBean");

        if (mUserSceneBean != null) {

            isNewScene = false;
            mUserSceneId = mUserSceneBean.getUserSceneId();


        } else {
            isNewScene = true;
            mUserSceneBean = new UserSceneBean();

        }

        mSceneName = mUserSceneBean.getSceneName();

        // Has to come before initConditionDialog, which sizes its list and the one-hot selection
        // from this array.
        conditionArr = getResources().getStringArray(R.array.scene_condition_arr);

        initTitle();

        initRxManager();


        initConditionDialog();

        initConditionDetailDialog();

    }

    /**
     * 设置title
     */
    private void initTitle() {
        // Only an existing scene can be deleted, so the delete button is hidden in new-scene mode.
        if (isNewScene) {
            mTitleView.setTitleText(getString(R.string.new_scene));
            mBtnDelete.setVisibility(View.GONE);
        } else {
            mTitleView.setTitleText(getString(R.string.edit_scene));
            mBtnDelete.setVisibility(View.VISIBLE);
        }
        // The save flow has no other entry point: the title's right text is what starts sceneSave.
        mTitleView.setRightText(getString(R.string.btn_complete), (View v) -> {
            sceneSave();
        });
    }

    /**
     * Wires the scene-name row, the delete button and the adapter callbacks, then fills the list:
     * a new scene gets a default sub-scene locally, while an existing one is loaded from the
     * server.
     */
    @Override
    protected void initEvent() {
        super.initEvent();

        mTvName.setText(mSceneName);

        mLlSceneName.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);

        mListConditionAction.setLayoutManager(new LinearLayoutManager(this));

        mConditionActionAdapter = new SceneConditionActionAdapter(this);
        mListConditionAction.setAdapter(mConditionActionAdapter);

        mConditionActionAdapter.setActionClickListener(new SceneConditionActionAdapter.IConditionActionClickListener() {
            // Records the sub-scene index in mSceneIndex for the relation dialog's item listener,
            // then rebuilds the one-hot selection from the current expression. An expression equal
            // to condition_qie selects entry 0; any other string selects entry 1.
            @Override
            public void onConditionClick(int index, UserCustomSceneBean userCustomSceneBean) {
                if (mConditionDialog != null) {
                    mSceneIndex = index;
                    int num = 0;
                    if (getString(R.string.condition_qie).equals(userCustomSceneBean.getLogicalExpression())) {
                        num = 0;
                    } else {
                        num = 1;
                    }
                    conditionList.clear();
                    for (int i = 0; i < conditionArr.length; i++) {
                        conditionList.add(i == num ? 1 : 0);
                    }
                    mConditionSelectAdapter.setListAll(conditionList);

                    mConditionDialog.show();
                }
            }

            // conditionPosition is the sub-scene index and position the condition's index inside
            // it. The condition type key picks the editor: device and environment conditions open
            // a dialog in place, timing opens SceneTimingActivity, and any other type reopens
            // SelectConditionActivity for the whole sub-scene.
            @Override
            public void onConditionItemClick(int conditionPosition, int position,
                                             UserCustomSceneBean userCustomSceneBean, UserConditionInstancesBean conditionInstancesBean) {
                mCurUserSceneBean = userCustomSceneBean;
                if (getString(R.string.condition_device_key).equals(conditionInstancesBean.getConditionTypeKey())) {

                    // Collects the "name operator value" text of every other device condition in
                    // the same sub-scene, skipping the one being edited. Example: editing C at
                    // index 2 in [A device, B environment, C device] leaves only A's text, which
                    // the dialog callback uses to reject duplicates.
                    List<String> deviceConditionList = new ArrayList<>();
                    for (int i = 0; i < userCustomSceneBean.getUserConditionInstances().size(); i++) {
                        UserConditionInstancesBean bean = userCustomSceneBean.getUserConditionInstances().get(i);
                        if (getString(R.string.condition_device_key).equals(bean.getConditionTypeKey())) {
                            if (i != position) {
                                deviceConditionList.add(bean.getConditionName() + " " + bean.getOperatorName() + " " + bean.getConditionValueName());
                            }
                        }
                    }
                    userConditionDetail(conditionPosition, position, String.valueOf(conditionInstancesBean.getConditionId()), conditionInstancesBean.getConditionOptionName(),
                            deviceConditionList, conditionInstancesBean);
                } else if (getString(R.string.condition_environment_key).equals(conditionInstancesBean.getConditionTypeKey())) {
                    //环境条件的具体值
                    userConditionDetail(conditionPosition, position, conditionInstancesBean.getConditionId().intValue(), conditionInstancesBean);
                } else {
                    if (getString(R.string.condition_timing_key).equals(conditionInstancesBean.getConditionTypeKey())) {
                        // The edited time comes back through onActivityResult with result code 4,
                        // carrying these two positions.
                        SceneTimingActivity.startSceneTimingActivity(SceneConditionActionActivity.this,
                                conditionPosition, position, conditionInstancesBean.getTimePoint(), conditionInstancesBean.getRepetition());
                    } else {
                        // This activity returns result code 2, which replaces the sub-scene's
                        // whole condition list.
                        SelectConditionActivity.startSelectConditionActivity(SceneConditionActionActivity.this,
                                conditionPosition, mUserSceneId, userCustomSceneBean);
                    }
                }

            }

            @Override
            public void onConditionDeleteClick(int conditionPosition, int position, UserConditionInstancesBean conditionInstancesBean) {
                deleteCondition(conditionPosition, position, conditionInstancesBean);
            }

            @Override
            public void onAddConditionClick(int index, UserCustomSceneBean userCustomSceneBean) {
                Logc.e("-------onAddConditionClick------" + GsonUtil.getInstance().toJson(userCustomSceneBean));
                // The selection returns through onActivityResult with result code 2 for this
                // index.
                SelectConditionActivity.startSelectConditionActivity(SceneConditionActionActivity.this,
                        index, mUserSceneId, userCustomSceneBean);
            }

            @Override
            public void onAcionCilck(int index, UserCustomSceneBean userCustomSceneBean) {
                // Clears the guard before loading devices; toSelectAction or the load's error
                // handler sets it back.
                if (mCanClick) {
                    mCanClick = false;
                    inDeviceList(index, userCustomSceneBean);
                }

            }

            // Collects the delay times of the other actions on the same device in this sub-scene.
            // Example: if device D has actions at delays 0 and 5 and the one at 5 is edited, the
            // list is [0]. Choosing 0 then shows a toast and keeps the dialog open, choosing 10
            // stores it, and choosing 5 again just closes the dialog without raising modifyAction.
            @Override
            public void onDelayedClick(int conditionPosition, int position, UserCustomSceneBean userCustomSceneBean, UserActionsesBean userActionsesBean) {
                Logc.e("------>>>" + position + "------>>>" + GsonUtil.getInstance().toJson(userActionsesBean));
                if (mDelayedTimeDialog != null) {
                    List<Integer> deviceDelayList = new ArrayList<>();
                    if (userCustomSceneBean != null && userCustomSceneBean.getUserActionses() != null) {
                        for (int i = 0; i < userCustomSceneBean.getUserActionses().size(); i++) {
                            UserActionsesBean bean = userCustomSceneBean.getUserActionses().get(i);
                            if (bean.getDeviceId().equals(userActionsesBean.getDeviceId())) {
                                if (i != position) {
                                    deviceDelayList.add(bean.getDelayTime());
                                }
                            }
                        }
                    }
                    mDelayedTimeDialog.setSelection(userActionsesBean.getDelayTime());
                    // The callback is replaced on every click so that it captures this click's
                    // positions and duplicate list.
                    mDelayedTimeDialog.setSceneDialogCallBack((String... values) -> {
                        Integer delayTime = Integer.valueOf(values[0]);
                        Logc.e("-------------" + delayTime);
                        if (deviceDelayList.contains(delayTime)) {
                            CommonToast.showMessage(SceneConditionActionActivity.this, getString(R.string.delayed_unable_repeat));
                        } else {
                            mDelayedTimeDialog.dismiss();
                            if (!delayTime.equals(userActionsesBean.getDelayTime())) {
                                // Writes through mUserCustomSceneList rather than the passed bean,
                                // so the change lands in the list that save serialises.
                                mUserCustomSceneList.get(conditionPosition).getUserActionses().get(position).setDelayTime(delayTime);
                                mConditionActionAdapter.notifyDataSetChanged();
                                modifyAction = true;
                            }
                        }
                    });
                }
            }

            @Override
            public void onActionChildItemClick(int conditionPosition, int position, int childPosition, UserActionsesBean userActionsesBean, UserActionsItemsBean userActionsItemsBean) {
                deviceFunctionList(conditionPosition, position, childPosition, userActionsesBean, userActionsItemsBean);
            }

            @Override
            public void onActionChildDeleteCilck(int conditionPosition, int position, int childPosition, UserActionsesBean userActionsesBean, UserActionsItemsBean userActionsItemsBean) {
                deleteAction(conditionPosition, position, childPosition, userActionsesBean, userActionsItemsBean);
            }
        });


        // A new scene starts with one empty sub-scene with index 0 and the "and" relation.
        // modifyRelation is raised so that the first save also sends this relation.
        if (isNewScene) {
            if (mUserCustomSceneList == null || mUserCustomSceneList.size() == 0) {
                modifyRelation = true;
                UserCustomSceneBean userCustomSceneBean = new UserCustomSceneBean(0, getString(R.string.condition_qie), new ArrayList(), new ArrayList());
                mUserCustomSceneList.add(userCustomSceneBean);
            }
            mConditionActionAdapter.setConditionList(mUserCustomSceneList);
        } else {
            getUserSubScene();
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.ll_scene_name:
                // SceneNameActivity returns result code 1 with the new name and skin position.
                SceneNameActivity.startSceneNameActivity(this, mSceneName, mSkinPosition);
                break;

            case R.id.btn_delete_scene: //删除场景
                //提示框
                showDialog(getString(R.string.prompting), getString(R.string.scene_delete_tip),
                        null, new BaseAbstractDialog.CommonDialogCallBack() {
                            @Override
                            public void onCancelClick() {
                                dismissDialog();
                            }

                            @Override
                            public void onConfirmClick(String... values) {
                                // Deletion runs only after the user confirms in the prompt dialog.
                                deleteScence();
                                dismissDialog();
                            }
                        });
                break;

            default:
                break;
        }
    }

    /**
     * A zero response code is ignored; only a nonzero code or an error shows a toast.
     */
    private void defaultSceneName() {
        SceneApi.getInstance().defaultSceneName()
                .subscribe(
                        (ApiResult r) -> {
                            if (r.getCode() == 0) {

                            } else {
                                CommonToast.showToast(mContext, r.getMsg());
                            }
                        }
                        , e -> {
                            e.printStackTrace();
                            CommonToast.showToast(mContext, handleException(e));
                        }
                );
    }


    /**
     * 获取自定义场景列表
     */
    private void getUserSubScene() {
        // On success the list reference is replaced by the server data. A null or empty result is
        // replaced by one default "and" sub-scene with modifyRelation raised, as for a new scene.
        // On failure the adapter is never given a list.
        showDialog();
        SceneApi.getInstance().getUserSubScene(mUserSceneId)
                .subscribe(
                        (ApiResult<List<UserCustomSceneBean>> r) -> {
                            hideDialog();
                            if (r.getCode() == 0) {
                                mUserCustomSceneList = r.getData();
                                if (mUserCustomSceneList == null || mUserCustomSceneList.size() == 0) {
                                    if (mUserCustomSceneList == null) {
                                        mUserCustomSceneList = new ArrayList<>();
                                    }
                                    modifyRelation = true;
                                    UserCustomSceneBean userCustomSceneBean = new UserCustomSceneBean(0, getString(R.string.condition_qie), new ArrayList(), new ArrayList());
                                    mUserCustomSceneList.add(userCustomSceneBean);
                                }
                                mConditionActionAdapter.setConditionList(mUserCustomSceneList);
                            } else {
                                CommonToast.showToast(mContext, r.getMsg());
                            }
                        }
                        , e -> {
                            hideDialog();
                            e.printStackTrace();
                            CommonToast.showToast(mContext, handleException(e));
                        }
                );
    }

    /**
     * 删除场景
     */
    private void deleteScence() {
        // On success, posts DEL_SCENE_SUCCESS through RxManage so that registered listeners can
        // react, then closes this screen.
        showDialog(getResources().getString(R.string.scence_deleting));

        SceneApi.getInstance().delete(mUserSceneId)
                .subscribe(
                        (ApiResult r) -> {
                            hideDialog();
                            if (r.getCode() == 0) {
                                RxManage.getInstance().post("DEL_SCENE_SUCCESS", null);
                                finish();
                            } else {
                                CommonToast.showToast(mContext, r.getMsg());
                            }
                        }
                        , e -> {
                            e.printStackTrace();
                            hideDialog();
                            CommonToast.showToast(mContext, handleException(e));
                        }
                );
    }

    /**
     * Written by onConditionClick and read by the relation dialog's item listener, so it always
     * refers to the sub-scene whose relation was tapped last.
     */
    int mSceneIndex;
    UserCustomSceneBean mCurUserSceneBean;    //当前点击的父UserCustomSceneBean

    /**
     * Prefills the device dialog with the condition's current texts. The reply is split on single
     * spaces and is applied only if it has exactly seven parts; parts 1, 3 and 6 form the same
     * "name operator value" text as deviceConditionList, and parts 2 to 6 are stored. Parts 2 and
     * 4 must be integers, or parseInt throws.
     */
    final void userConditionDetail(int position, int childPosition, String conditionId, String conditionOptionName, List<String> deviceConditionList, UserConditionInstancesBean userConditionInstancesBean) {
        mDeviceConditionDialog.initData(SceneConditionActionActivity.this, conditionId, conditionOptionName, true,
                userConditionInstancesBean == null ? null : userConditionInstancesBean.getConditionName(),
                userConditionInstancesBean == null ? null : userConditionInstancesBean.getOperatorName(),
                userConditionInstancesBean == null ? null : userConditionInstancesBean.getConditionValueName());
        mDeviceConditionDialog.setSceneDialogCallBack((String... values) -> {
            String[] arrStr = values[0].split(" ");
            if (arrStr.length == 7) {

                String str = arrStr[1] + " " + arrStr[3] + " " + arrStr[6];              //判断是否与其他设备重复时
                // A match means another device condition in this sub-scene already has the same
                // text; the dialog stays open so the user can pick again.
                if (deviceConditionList.indexOf(str) != -1) {
                    CommonToast.showMessage(SceneConditionActionActivity.this, getString(R.string.condition_unable_repeat));
                } else {
                    mDeviceConditionDialog.dismiss();
                    UserConditionInstancesBean userConditionInstancesBean1 = mUserCustomSceneList.get(position).getUserConditionInstances().get(childPosition);
                    userConditionInstancesBean1.setOperatorId(Integer.parseInt(arrStr[2]));
                    userConditionInstancesBean1.setOperatorName(arrStr[3]);
                    userConditionInstancesBean1.setQueryParamId(Integer.parseInt(arrStr[4]));
                    userConditionInstancesBean1.setConditionValue(arrStr[5]);
                    userConditionInstancesBean1.setConditionValueName(arrStr[6]);
                    // Writes back the same instance it just changed, so the list entry is
                    // unchanged in identity.
                    mUserCustomSceneList.get(position).getUserConditionInstances().set(childPosition, userConditionInstancesBean1);
                    Logc.e("------mUserSceneDetailList-------" + GsonUtil.getInstance().toJson(mUserCustomSceneList));
                    mConditionActionAdapter.notifyDataSetChanged();
                    modifyCondition = true;
                }
            }
        });
    }

    /**
     * 设置环境条件的是什么
     */
    final void userConditionDetail(int position, int childPosition, int conditionId, UserConditionInstancesBean userConditionInstancesBean) {
        // The reply must split into exactly five parts: operator id, query parameter id, value,
        // operator name and value name, in that order. Any other count is ignored. Unlike the
        // device dialog, no duplicate check is made.
        mEnvironmentConditionDialog.initData(SceneConditionActionActivity.this, conditionId,
                userConditionInstancesBean.getOperatorName(), userConditionInstancesBean.getConditionValueName());
        mEnvironmentConditionDialog.setSceneDialogCallBack((String... values) -> {
            String[] arrStr = values[0].split(" ");
            if (arrStr.length == 5) {
                mUserCustomSceneList.get(position).getUserConditionInstances().get(childPosition).setOperatorId(Integer.valueOf(arrStr[0]));
                mUserCustomSceneList.get(position).getUserConditionInstances().get(childPosition).setQueryParamId(Integer.valueOf(arrStr[1]));
                mUserCustomSceneList.get(position).getUserConditionInstances().get(childPosition).setConditionValue(arrStr[2]);
                mUserCustomSceneList.get(position).getUserConditionInstances().get(childPosition).setOperatorName(arrStr[3]);
                mUserCustomSceneList.get(position).getUserConditionInstances().get(childPosition).setConditionValueName(arrStr[4]);
                Logc.e("-------mUserSceneDetailList-----" + GsonUtil.getInstance().toJson(mUserCustomSceneList));
                mConditionActionAdapter.notifyDataSetChanged();
                modifyCondition = true;
            }

        });
    }


    /**
     * Server ids of removed conditions, sent by deleteConditionBatch. Only conditions that already
     * have an instance id are queued, because unsaved ones exist only in the local list.
     */
    private List<Integer> deleteConditionId = new ArrayList<>();

    /**
     * 删除条件
     */
    final void deleteCondition(int position, int childPosition, UserConditionInstancesBean userConditionInstancesBean) {
        // An unsaved condition (null id) is simply dropped from the list without raising
        // deleteCondition.
        if (userConditionInstancesBean.getUserConditionInstanceId() != null) {
            deleteConditionId.add(userConditionInstancesBean.getUserConditionInstanceId());
            deleteCondition = true;
        }


        // Removes by index inside the sub-scene, so childPosition must match the adapter's current
        // order.
        mUserCustomSceneList.get(position).getUserConditionInstances().remove(childPosition);
        mConditionActionAdapter.notifyDataSetChanged();

    }

    /**
     * 选择设备执行
     */
    final void inDeviceList(int position, UserCustomSceneBean userCustomSceneBean) {
        // Reuses the cached device list only when this activity wrote it (its key is in
        // mCacheKeyList) and the cache still holds data. Otherwise it loads the list from the
        // server.
        Serializable data = ApplianceApplication.getCache("/v1/app/expert/userScene/actions/inDeviceList/v1.1");
        if (mCacheKeyList.contains("/v1/app/expert/userScene/actions/inDeviceList/v1.1") && data != null) {
            Logc.d("Cache:Data=" + GsonUtil.getInstance().toJson(data));
            toSelectAction(position, (ArrayList<SceneDeviceBean>) data, userCustomSceneBean);
        } else {
            showDialog();
            SceneApi.getInstance().inDeviceList()
                    .subscribe(
                            (ApiResult<ArrayList<SceneDeviceBean>> r) -> {
                                hideDialog();
                                if (r.getCode() == 0) {

                                    ArrayList<SceneDeviceBean> deviceBeansList = r.getData();

                                    for (int i = 0; i < deviceBeansList.size(); i++) {
                                        // Each device gets a fresh empty action-item list before
                                        // it is cached and passed on.
                                        deviceBeansList.get(i).setUserActionsItems(new ArrayList<UserActionsItemsBean>());
                                    }
                                    // Recording the key through saveCacheData lets later taps
                                    // reuse this list and lets onDestroy remove it.
                                    saveCacheData("/v1/app/expert/userScene/actions/inDeviceList/v1.1", deviceBeansList, -1);
                                    toSelectAction(position, deviceBeansList, userCustomSceneBean);
                                } else {
                                    // A nonzero code is passed on as null, which toSelectAction
                                    // reports as "no devices".
                                    toSelectAction(position, null, userCustomSceneBean);
                                }
                            }
                            , e -> {
                                hideDialog();
                                e.printStackTrace();
                                CommonToast.showToast(mContext, handleException(e));
                                mCanClick = true;
                            }
                    );
        }
    }

    /**
     * A null or empty list shows a toast; otherwise DeviceActionActivity opens for this sub-scene
     * and returns result code 3. The click guard is reset on both paths.
     */
    private void toSelectAction(int position, ArrayList<SceneDeviceBean> deviceBeansList, UserCustomSceneBean userCustomSceneBean) {
        if (deviceBeansList == null || (deviceBeansList != null && deviceBeansList.size() == 0)) {
            CommonToast.showToast(mContext, getString(R.string.execute_device_empty_tips));
        } else {
            DeviceActionActivity.startDeviceActionActivity(SceneConditionActionActivity.this, position, deviceBeansList, userCustomSceneBean);
        }
        mCanClick = true;
    }

    /**
     * Prefills the action dialog with the device and the item's current function and parameter
     * names. The reply must split into exactly four parts, with the first and fourth parsed as
     * integers. Parts 1 to 3 are written to item index of action group childPosition in sub-scene
     * position.
     */
    final void deviceFunctionList(int position, int childPosition, int index, UserActionsesBean userActionsesBean, UserActionsItemsBean userActionsItemsBean) {
        mSelectActionDialog.initData(SceneConditionActionActivity.this, userActionsesBean.getDeviceId(),
                userActionsesBean.getDeviceName(), true, userActionsItemsBean.getDeviceFunctionName(), userActionsItemsBean.getFunctionParamName());
        mSelectActionDialog.setSceneDialogCallBack((String... values) -> {

            String[] arrStr = values[0].split(" ");
            if (arrStr.length == 4) {
                int deviceFunctionId = Integer.parseInt(arrStr[0]);
                String actionParamValue = arrStr[1];
                String functionParamName = arrStr[2];
                int functionParamId = Integer.parseInt(arrStr[3]);
                mSelectActionDialog.dismiss();
                mUserCustomSceneList.get(position).getUserActionses().get(childPosition).getUserActionsItems().get(index).setActionParamValue(actionParamValue);
                mUserCustomSceneList.get(position).getUserActionses().get(childPosition).getUserActionsItems().get(index).setFunctionParamName(functionParamName);
                mUserCustomSceneList.get(position).getUserActionses().get(childPosition).getUserActionsItems().get(index).setFunctionParamId(functionParamId);
                Logc.e("--------------" + GsonUtil.getInstance().toJson(mUserCustomSceneList));

                mConditionActionAdapter.notifyDataSetChanged();
                modifyAction = true;
            }

        });
    }

    /**
     * 删除动作
     */
    final void deleteAction(int conditionPosition, int position, int childPosition, UserActionsesBean userActionsesBean, UserActionsItemsBean userActionsItemsBean) {

        // Removes the item by object from both the passed group and the model's group, so both
        // views of it lose the item.
        userActionsesBean.getUserActionsItems().remove(userActionsItemsBean);
        mUserCustomSceneList.get(conditionPosition).getUserActionses().get(position).getUserActionsItems().remove(userActionsItemsBean);

        //如果设备从展开状态删除到没有了再点保存则直接删除。
        if (userActionsesBean.getUserActionsId() != null && userActionsesBean.getUserActionsItems() != null && userActionsesBean.getUserActionsItems().size() == 0) {
            mUserCustomSceneList.get(conditionPosition).getUserActionses().remove(userActionsesBean);

            List<Integer> deleteAction = new ArrayList<>();
            if (deleteActionId.containsKey(conditionPosition)) {
                deleteAction = deleteActionId.get(conditionPosition);
            }
            deleteAction.add(userActionsesBean.getUserActionsId());
            deleteActionId.put(conditionPosition, deleteAction);
            this.deleteAction = true;
        } else {
            modifyAction = true;
        }

        mConditionActionAdapter.notifyDataSetChanged();
    }


    /**
     * Change flags for the save chain. save clears flags only in the arguments it passes on; of
     * these fields only modifyName is cleared, once the name step succeeds, so a save after a
     * failed step does not create the scene again but repeats every other step still flagged.
     */
    private boolean modifyName = false;
    private boolean modifyRelation = false;
    private boolean modifyCondition = false;
    private boolean deleteCondition = false;
    boolean modifyAction = false;
    private boolean deleteAction = false;
    /**
     * Keyed by sub-scene index, with lists of action-group ids. deleteActionBatch sends one
     * request per key.
     */
    private HashMap<Integer, List<Integer>> deleteActionId = new HashMap<>();

    /**
     * Requires a non-empty name, and at least one condition and one action in the first sub-scene
     * only. It then passes the current flag values to save, unless a save is already running.
     */
    private void sceneSave() {
        if (TextUtils.isEmpty(mSceneName)) {
            CommonToast.showToast(mContext, getString(R.string.scene_name_empty));
        } else {
            if (mUserCustomSceneList == null || mUserCustomSceneList.size() <= 0 ||
                    mUserCustomSceneList.get(0).getUserConditionInstances() == null ||
                    mUserCustomSceneList.get(0).getUserConditionInstances().size() <= 0 ||
                    mUserCustomSceneList.get(0).getUserActionses() == null ||
                    mUserCustomSceneList.get(0).getUserActionses().size() <= 0) {
                CommonToast.showToast(mContext, getString(R.string.scene_empty_error));
            } else {
                if (mCanClick) {
                    mCanClick = false;
                    save(modifyName, modifyRelation, modifyCondition, deleteCondition, modifyAction, deleteAction);
                } else {

                }
            }
        }
    }


    /**
     * Runs at most one step per call, in fixed priority: name, relation, conditions, condition
     * deletes, actions, action deletes. Each step's success calls save again with its own and
     * earlier flags false and the later ones read fresh from the fields. Example: with only
     * modifyCondition and modifyAction set, this runs saveCondition, then saveAction, then the
     * final branch. The delete steps also need non-empty id collections, or they are skipped.
     */
    private void save(boolean isModifyName, boolean isModifyRelation, boolean isModifyCondition,
                      boolean isDeleteCondition, boolean isModifyAction, boolean isDeleteAction) {
        showDialog();
        if (isModifyName) {
            savaNameAndSkin();
        } else if (isModifyRelation) {
            saveConditionRelation();
        } else if (isModifyCondition) {
            saveCondition();
        } else if (isDeleteCondition && deleteConditionId != null && deleteConditionId.size() > 0) {
            deleteConditionBatch();
        } else if (isModifyAction) {
            saveAction();
        } else if (isDeleteAction && deleteActionId != null && deleteActionId.size() > 0) {
            deleteActionBatch();
        } else {
            // Reached only when no step remains. A new scene is started on the server before the
            // screen closes; an edited one closes right away.
            RxManage.getInstance().post("SAVE_SCENE_SUCCESS", null);
            if (isNewScene) {
                startScene();
            } else {
                hideDialog();
                finish();
                mCanClick = true;
            }
        }
    }

    /**
     * Ends the chain. The flag fields are left as they were, so the next tap on complete repeats
     * the steps still flagged.
     */
    private void saveException(String msg) {
        CommonToast.showToast(mContext, msg);
        hideDialog();
        mCanClick = true;
    }

    /**
     * 修改名字和皮肤
     */
    private void savaNameAndSkin() {
        // Decodes the selected skin from its resource and writes it to a file for upload. A new
        // scene is sent with id -1 until it has an id, and on success the server's id, name, picture and summary
        // replace the local ones.
        File file = SceneUtils.saveBitmapFile(this, BitmapFactory.decodeStream(getResources().openRawResource(mIconArr[mSkinPosition])));
        Logc.e("---------addOrUpdate--------");
        // For a new scene that has no id yet, -1 is sent; after the first success mUserSceneId
        // holds the server's id, so a retry updates the scene instead.
        SceneApi.getInstance().addOrUpdate(isNewScene && mUserSceneId == 0 ? -1 : mUserSceneId,
                mSceneName, file).subscribe(
                (ApiResult<SceneIDBean> r) -> {
                    if (r.getCode() == 0) {
                        //删除缓存图片
                        SceneUtils.deleteFile(new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.scene_skin_name)));
                        SceneIDBean sceneIDBean = r.getData();
                        mUserSceneBean.setUserSceneId(sceneIDBean.getUserSceneId());
                        mUserSceneBean.setSceneName(sceneIDBean.getSceneName());
                        mUserSceneBean.setPictureUrl(sceneIDBean.getPictureUrl());
                        mUserSceneBean.setSummary(sceneIDBean.getSummary());
                        mUserSceneId = mUserSceneBean.getUserSceneId();
                        modifyName = false;
                        // Posts the updated bean so that other screens can show the new name and
                        // picture.
                        RxManage.getInstance().post("CHANGE_SCENE_NAME", mUserSceneBean);
                        // The name step passes false for itself and reads the remaining flags from
                        // the fields, which now run against the id set above.
                        save(false, modifyRelation, modifyCondition, deleteCondition, modifyAction, deleteAction);
                    } else {
                        saveException(r.getMsg());
                    }
                }
                , e -> {
                    e.printStackTrace();
                    saveException(handleException(e));
                }
        );
    }

    /**
     * 设置条件关系
     */
    private void saveConditionRelation() {

        // Sends one relation entry per sub-scene; see getConditionRelationStr.
        SceneApi.getInstance().setConditionRelationBatch(getConditionRelationStr())
                .subscribe(
                        (ApiResult r) -> {
                            if (r.getCode() == 0) {
                                save(false, false, modifyCondition, deleteCondition, modifyAction, deleteAction);
                            } else {
                                saveException(r.getMsg());
                            }
                        }
                        , e -> {
                            e.printStackTrace();
                            saveException(handleException(e));
                        }
                );
    }

    /**
     * 保存条件
     */
    private void saveCondition() {

        // Sends every condition of every sub-scene, not only the changed ones, so the server
        // receives the full current list.
        SceneApi.getInstance().addOrUpdateBatchByStrParam(getConditionListStr())
                .subscribe(
                        (ApiResult r) -> {
                            if (r.getCode() == 0) {
                                save(false, false, false, deleteCondition, modifyAction, deleteAction);
                            } else {
                                saveException(r.getMsg());
                            }
                        }
                        , e -> {
                            e.printStackTrace();
                            saveException(handleException(e));
                        }
                );
    }

    /**
     * 删除条件
     */
    private void deleteConditionBatch() {

        // Sends the queued ids as a bracketed, comma-separated list built by
        // getDeleteConditionStr.
        SceneApi.getInstance().deleteConditionBatch(getDeleteConditionStr())
                .subscribe(
                        (ApiResult r) -> {
                            if (r.getCode() == 0) {
                                save(false, false, false, false, modifyAction, deleteAction);
                            } else {
                                saveException(r.getMsg());
                            }
                        }
                        , e -> {
                            e.printStackTrace();
                            saveException(handleException(e));
                        }
                );
    }

    /**
     * 保存动作
     */
    private void saveAction() {

        // Sends every action group of every sub-scene, including new groups without an id.
        SceneApi.getInstance().addOrUpdateBatchByStrParam(mUserSceneId, 0, getUserActionsesStr())
                .subscribe(
                        (ApiResult r) -> {
                            if (r.getCode() == 0) {
                                save(false, false, false, false, false, deleteAction);
                            } else {
                                saveException(r.getMsg());
                            }
                        }
                        , e -> {
                            e.printStackTrace();
                            saveException(handleException(e));
                        }
                );
    }

    /**
     * 删除动作
     */
    private void deleteActionBatch() {
        // Fires one request per sub-scene key without waiting between them. The chain resumes with
        // all flags false from the success of the request whose loop index equals the map size
        // minus one. Any failed response calls saveException.
        final List<Integer> keys = new ArrayList<>(deleteActionId.keySet());
        for (int i = 0; i < keys.size(); i++) {
            final int index = i;
            SceneApi.getInstance().deleteActionBatch(getDeleteActionStr(keys.get(index)))
                    .subscribe(
                            (ApiResult r) -> {
                                if (r.getCode() == 0) {
                                    if (index == deleteActionId.size() - 1) {
                                        save(false, false, false, false, false, false);
                                    }
                                } else {
                                    saveException(r.getMsg());
                                }
                            }
                            , e -> {
                                e.printStackTrace();
                                saveException(handleException(e));
                            }
                    );
        }
    }

    /**
     * 启动场景
     */
    private void startScene() {

        // The response code is not inspected: success and error both close the dialog, finish the
        // screen and reset the click guard.
        SceneApi.getInstance().start(mUserSceneId)
                .subscribe(
                        (ApiResult r) -> {
                            hideDialog();
                            finish();
                            mCanClick = true;
                        }
                        , e -> {
                            e.printStackTrace();
                            hideDialog();
                            finish();
                            mCanClick = true;
                        }
                );
    }

    /**
     * 保存自定义场景字符串
     */
    private String getConditionRelationStr() {
        // Builds one entry per sub-scene from the scene id, the sub-scene's stored index and its
        // logical expression. A null subSceneIndex would throw when unboxed. Example: two
        // sub-scenes produce a JSON array of two entries.
        List<ConditionRelationBean> beanList = new ArrayList<>();
        if (mUserCustomSceneList != null && mUserCustomSceneList.size() > 0) {
            for (int i = 0; i < mUserCustomSceneList.size(); i++) {
                UserCustomSceneBean userCustomSceneBean = mUserCustomSceneList.get(i);

                ConditionRelationBean conditionRelationBean = new ConditionRelationBean(mUserSceneId, userCustomSceneBean.getSubSceneIndex().intValue(), userCustomSceneBean.getLogicalExpression());
                beanList.add(conditionRelationBean);
            }
        }

        return GsonUtil.getInstance().toJson(beanList);
    }


    /**
     * 保存条件字符串
     */
    private String getConditionListStr() {
        // Flattens all conditions into one list. The sub-scene index comes from the loop position,
        // not the bean's stored index. An instance id is set only when present, so entries without
        // one go out without an id. Every entry carries condition instance type 4.
        List<AddOrUpdateBatchBean> beanList = new ArrayList<>();
        if (mUserCustomSceneList != null && mUserCustomSceneList.size() > 0) {
            for (int i = 0; i < mUserCustomSceneList.size(); i++) {
                UserCustomSceneBean userCustomSceneBean = mUserCustomSceneList.get(i);
                if (userCustomSceneBean != null && userCustomSceneBean.getUserConditionInstances() != null) {
                    for (UserConditionInstancesBean bean : userCustomSceneBean.getUserConditionInstances()) {
                        AddOrUpdateBatchBean batchBean = new AddOrUpdateBatchBean();
                        if (bean.getUserConditionInstanceId() != null) {
                            batchBean.setUserConditionInstanceId(bean.getUserConditionInstanceId());
                        }
                        batchBean.setUserSceneId(mUserSceneId);
                        batchBean.setSubSceneIndex(i);
                        batchBean.setConditionInstanceType(4);
                        batchBean.setConditionTypeId(bean.getConditionTypeId());
                        batchBean.setConditionId(bean.getConditionId());
                        batchBean.setOperatorId(bean.getOperatorId());
                        batchBean.setConditionValue(bean.getConditionValue());
                        batchBean.setQueryParamId(bean.getQueryParamId());
                        batchBean.setDeviceId(bean.getDeviceId());
                        batchBean.setTimePoint(bean.getTimePoint());
                        batchBean.setRepetition(bean.getRepetition());
                        beanList.add(batchBean);
                    }
                }
            }
        }

        return GsonUtil.getInstance().toJson(beanList);
    }


    /**
     * 删除条件ID字符串
     */
    private String getDeleteConditionStr() {
        // Example: queued ids 12 and 15 give "[12,15]"; an empty list gives "[]", though save
        // calls this only when the list is non-empty.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < deleteConditionId.size(); i++) {
            sb.append(deleteConditionId.get(i));
            if (i != deleteConditionId.size() - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }


    /**
     * 保存动作字符串
     */
    private String getUserActionsesStr() {
        // Flattens all action groups, with the sub-scene index taken from the loop position. Each
        // group's items are copied with four fields: parameter value, config field, function id
        // and parameter id. A null item list becomes an empty list.
        List<AddOrUpdateActionBean> beanList = new ArrayList<>();
        if (mUserCustomSceneList != null && mUserCustomSceneList.size() > 0) {
            for (int i = 0; i < mUserCustomSceneList.size(); i++) {
                UserCustomSceneBean userCustomSceneBean = mUserCustomSceneList.get(i);
                if (userCustomSceneBean != null && userCustomSceneBean.getUserActionses() != null) {
                    for (UserActionsesBean bean : userCustomSceneBean.getUserActionses()) {
                        AddOrUpdateActionBean actionBean = new AddOrUpdateActionBean();
                        actionBean.setUserActionsId(bean.getUserActionsId());
                        actionBean.setUserSceneId(mUserSceneId);
                        actionBean.setSubSceneIndex(i);
                        actionBean.setDeviceId(bean.getDeviceId());
                        actionBean.setDelayTime(bean.getDelayTime());

                        List<AddOrUpdateActionBean.UserActionsItemsBean> itemsBeanList = new ArrayList<>();
                        if (bean.getUserActionsItems() != null) {
                            for (UserActionsItemsBean itemsBean : bean.getUserActionsItems()) {
                                AddOrUpdateActionBean.UserActionsItemsBean actionsItemsBean = new AddOrUpdateActionBean.UserActionsItemsBean();
                                actionsItemsBean.setActionParamValue(itemsBean.getActionParamValue());
                                actionsItemsBean.setConfigDataField(itemsBean.getConfigDataField());
                                actionsItemsBean.setDeviceFunctionId(itemsBean.getDeviceFunctionId());
                                actionsItemsBean.setFunctionParamId(itemsBean.getFunctionParamId());
                                itemsBeanList.add(actionsItemsBean);
                            }
                        }

                        actionBean.setUserActionsItems(itemsBeanList);
                        beanList.add(actionBean);
                    }
                }
            }
        }

        return GsonUtil.getInstance().toJson(beanList);
    }


    /**
     * 删除动作ID字符串
     */
    private String getDeleteActionStr(int conditionPosition) {
        // Uses the same bracketed format as getDeleteConditionStr for the ids under one sub-scene
        // key. deleteActionBatch passes only keys taken from the map, so the lookup finds a list.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < deleteActionId.get(conditionPosition).size(); i++) {
            sb.append(deleteActionId.get(conditionPosition).get(i));
            if (i != deleteActionId.get(conditionPosition).size() - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }


    /**
     * Dispatches on resultCode, not requestCode: 1 name and skin, 2 replace conditions, 3 append
     * actions, 4 timing edit. Any other code and a null intent are ignored. A missing Position
     * extra defaults to sub-scene 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            int position = 0;
            switch (resultCode) {
                case 1:             //修改名称
                    mSceneName = data.getStringExtra("sceneName");
                    mSkinPosition = data.getIntExtra("SkinPosition", 0);
                    Logc.e("----mSceneName-----" + mSceneName + "---mSkinPosition----------" + mSkinPosition);
                    mTvName.setText(mSceneName);
                    modifyName = true;
                    break;
                case 2:             //修改条件
                    position = data.getIntExtra("Position", 0);
                    List<UserConditionInstancesBean> userConditionInstancesBeanList = (ArrayList<UserConditionInstancesBean>) data.getSerializableExtra("UserConditionInstancesList");
                    Logc.e("----position-----" + position + "---userConditionInstancesList----------" + GsonUtil.getInstance().toJson(userConditionInstancesBeanList));
                    // Replaces the sub-scene's whole condition list with the one the selection
                    // screen returned.
                    mUserCustomSceneList.get(position).setUserConditionInstances(userConditionInstancesBeanList);
                    mConditionActionAdapter.notifyDataSetChanged();
                    modifyCondition = true;
                    break;
                case 3:             //修改动作
                    position = data.getIntExtra("Position", 0);
                    List<UserActionsesBean> userActionsesBeanList = (ArrayList<UserActionsesBean>) data.getSerializableExtra("UserActionsList");
                    Logc.e("----position-----" + position + "---UserActionsList----------" + GsonUtil.getInstance().toJson(userActionsesBeanList));
                    // Appends the returned groups to the existing ones instead of replacing them;
                    // getUserActionses must not be null here.
                    mUserCustomSceneList.get(position).getUserActionses().addAll(userActionsesBeanList);
                    mConditionActionAdapter.notifyDataSetChanged();
                    modifyAction = true;
                    break;

                case 4:             //修改条件-定时器
                    position = data.getIntExtra("Position", 0);
                    int childPosition = data.getIntExtra("ChildPosition", 0);
                    String timePoint = data.getStringExtra("timePoint");
                    String repetition = data.getStringExtra("repetition");
                    Logc.e("----position-----" + position + "---childPosition----------" + childPosition +
                            "----timePoint-----" + timePoint + "---repetition----------" + repetition);

                    // The time point also becomes the displayed value name, so the list shows the
                    // chosen time.
                    mUserCustomSceneList.get(position).getUserConditionInstances().get(childPosition).setConditionValueName(timePoint);
                    mUserCustomSceneList.get(position).getUserConditionInstances().get(childPosition).setTimePoint(timePoint);
                    mUserCustomSceneList.get(position).getUserConditionInstances().get(childPosition).setRepetition(repetition);

                    Logc.e("-------mUserSceneDetailList-----" + GsonUtil.getInstance().toJson(mUserCustomSceneList));
                    mConditionActionAdapter.notifyDataSetChanged();
                    modifyCondition = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Releases the three detail dialogs that have a clear method, then removes the cache entries
     * this activity wrote.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDeviceConditionDialog != null) {
            mDeviceConditionDialog.clear();
        }

        if (mEnvironmentConditionDialog != null) {
            mEnvironmentConditionDialog.clear();
        }
        if (mSelectActionDialog != null) {
            mSelectActionDialog.clear();
        }


        removeCacheData();


    }

    /**
     * The key is recorded before the data is stored, so removeCacheData removes every key written
     * through this method.
     */
    private void saveCacheData(String key, Serializable data, int cacheTime) {
        mCacheKeyList.add(key);
        ApplianceApplication.putCache(key, data, cacheTime);
    }

    /**
     * 清除缓存
     */
    private void removeCacheData() {
        // Only keys written by this activity are removed, leaving other cache entries untouched.
        for (String key : mCacheKeyList) {
            ApplianceApplication.removeCache(key);
        }
    }

    /**
     * 场景条件或选择
     */
    private void initConditionDialog() {
        // Builds the relation picker dialog. Tapping row p makes the selection one-hot at p and
        // stores condition_qie for p == 0 or condition_huo otherwise on the sub-scene at
        // mSceneIndex. It then raises modifyRelation and refreshes only that row with a payload.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_recyclerview, null);
        RecyclerView mListRecyclerview = (RecyclerView) contentView.findViewById(R.id.list_recyclerview);

        mListRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mListRecyclerview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .color(ContextCompat.getColor(mContext, R.color.color_e2))
                .size(1)
                .build());
        mConditionSelectAdapter = new SelectListAdapter(mContext, conditionArr);
        mListRecyclerview.setAdapter(mConditionSelectAdapter);
        // The same conditionList instance is shared with onConditionClick, which rebuilds its
        // contents before each show.
        mConditionSelectAdapter.setListAll(conditionList);

        mConditionSelectAdapter.setOnItemClickListener((view, item, position) -> {
            for (int i = 0; i < conditionArr.length; i++) {
                if (i == position) {
                    conditionList.set(i, 1);
                } else {
                    conditionList.set(i, 0);
                }
            }
            mConditionSelectAdapter.notifyDataSetChanged();
            modifyRelation = true;
            mUserCustomSceneList.get(mSceneIndex).setLogicalExpression(position == 0 ? getString(R.string.condition_qie) : getString(R.string.condition_huo));
            mConditionActionAdapter.notifyItemChanged(mSceneIndex, "payload");
            if (mConditionDialog != null) {
                mConditionDialog.dismiss();
            }
        });

        mConditionDialog = new CommonSceneDialog.Builder(mContext)
                .setTitleVisiable(View.GONE)
                .setViewContent(contentView).create();
    }

    /**
     * 初始化条件详情dialog
     */
    private void initConditionDetailDialog() {
        // The null checks mean a second call keeps the dialogs that already exist.
        if (mDeviceConditionDialog == null) {
            mDeviceConditionDialog = new DeviceConditionDialog(this);
        }

        if (mEnvironmentConditionDialog == null) {
            mEnvironmentConditionDialog = new EnvironmentConditionDialog(this);
        }

        if (mDelayedTimeDialog == null) {
            mDelayedTimeDialog = new DelayedTimeDialog(mContext);
        }

        if (mSelectActionDialog == null) {
            mSelectActionDialog = new DeviceActionDialog(mContext);
        }


    }

    /**
     * Another screen can post DEL_SCENE_CONDITION with a condition bean. Only its server id is
     * queued for deletion; the local list is not touched here, and a bean without an id is
     * ignored.
     */
    private void initRxManager() {
        //删除条件
        RxManage.getInstance().register("DEL_SCENE_CONDITION", (Object value) -> {
            UserConditionInstancesBean userConditionInstancesBean = (UserConditionInstancesBean) value;
            Logc.e("------bean-------" + GsonUtil.getInstance().toJson(userConditionInstancesBean));
            if (userConditionInstancesBean.getUserConditionInstanceId() != null) {
                deleteConditionId.add(userConditionInstancesBean.getUserConditionInstanceId());
                deleteCondition = true;
            }

        });
    }
}
