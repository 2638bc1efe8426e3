/*
 * Shows a bottom dialog with three linked wheels for building a scene condition: the condition,
 * its operator and its query parameter. initData reads a cache entry keyed by the condition ids,
 * or requests the details from SceneApi. handleDatas then turns the beans into a name list and
 * per-condition maps, and showDialog fills and preselects the wheels. The first wheel is joined to
 * the other two through maps keyed by condition name. Confirm reads the three wheel positions back
 * into the beans and reports seven space-separated fields through the callback.
 */
package scene.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.app.ApplianceApplication;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonBottomDialog;
import com.calsalio.ui.sdk.CommonToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;
import scene.api.SceneApi;
import scene.impl.SceneDialogCallBack;
import scene.model.ConditionDetailBean;
import scene.ui.widget.wheelview.ArrayWheelAdapter;
import scene.ui.widget.wheelview.WheelView;

/**
 * Listens to its own cancel and confirm buttons; confirm reports through mSceneDialogCallBack and
 * does not dismiss the dialog.
 */
public class DeviceConditionDialog extends CommonBottomDialog implements View.OnClickListener {

    private View rootView;
    //取消按钮
    private TextView mTvCancle;
    //确定按钮
    private TextView mTvConfirm;
    //标题
    private TextView mTvTitle;
    private TextView mTvSubTitle;

    /**
     * All three wheels of the shared layout are used, holding condition, operator and query
     * parameter in that order.
     */
    private WheelView wheelView1;
    private WheelView wheelView2;
    private WheelView wheelView3;
    private SceneDialogCallBack mSceneDialogCallBack;
    /**
     * Maps a condition name to its operator names in the bean's order, so wheelView2 position i is
     * operator i of the selected condition.
     */
    private HashMap<String, List<String>> mOperatorsDataMap;

    /**
     * Names of usable conditions; index-aligned with mConditionDetailList because handleDatas
     * appends to both together.
     */
    private List<String> mConditionNameList;
    private ArrayList<ConditionDetailBean> mConditionDetailList;
    /**
     * Maps a condition name to its query-parameter wheel entries: expanded numbers for range
     * conditions, otherwise one name per parameter.
     */
    private HashMap<String, List<String>> mQueryParamsDataMap;
    /**
     * Cache keys this instance has written; only these are accepted by initData and removed by
     * clear.
     */
    private List<String> mCacheKeyList;
    private Context mContext;

    public DeviceConditionDialog(Context context) {
        super(context);
        this.mContext = context;
        mOperatorsDataMap = new HashMap<>();
        mQueryParamsDataMap = new HashMap<>();
        mCacheKeyList = new ArrayList<>();
        mConditionDetailList = new ArrayList<>();
        mConditionNameList = new ArrayList<>();
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_base_wheelview, null, false);
        mTvCancle = (TextView) rootView.findViewById(R.id.tv_cancel);
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        mTvSubTitle = (TextView) rootView.findViewById(R.id.tv_sub_title);
        mTvConfirm = (TextView) rootView.findViewById(R.id.tv_confirm);
        wheelView1 = (WheelView) rootView.findViewById(com.calsalio.ap.R.id.base_wheel_view_1);
        wheelView2 = (WheelView) rootView.findViewById(com.calsalio.ap.R.id.base_wheel_view_2);
        wheelView3 = (WheelView) rootView.findViewById(com.calsalio.ap.R.id.base_wheel_view_3);

        mTvCancle.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        setViewContent(rootView);
        setCanceledOnTouchOutside(true);
    }


    /**
     * Ids whose data currently fills the lists and maps; a repeated id skips the rebuild.
     */
    private String mConditionIds;
    private boolean mIsModify;
    /**
     * context must be a BaseActivity for the loading indicator and error text. conditionIds is
     * used both for the request and as the cache key, and the three names choose the preselected
     * entries.
     */
    public void initData(Context context, String conditionIds, String deviceName, boolean mIsModify,
                         String selectConditionName, String operatorName, String queryParamsName) {
        this.mIsModify = mIsModify;
        mTvSubTitle.setText("（" + deviceName + "）");
        String urlPath = "/v1/app/expert/scene/condition/userConditionDetails/v1.1?conditionIds=" + conditionIds;
        Serializable cache = ApplianceApplication.getCache(urlPath);
        // The cached value is used only if this dialog saved that key itself; otherwise the
        // details are requested again.
        if (mCacheKeyList.contains(urlPath) && cache != null) {
            Logc.d("Cache:Data=" + GsonUtil.getInstance().toJson(cache));
            ArrayList<ConditionDetailBean> conditionDetailBeenList = (ArrayList<ConditionDetailBean>) cache;
            handleDatas(urlPath, conditionIds, conditionDetailBeenList);
            showDialog(selectConditionName, operatorName, queryParamsName);
        } else {
            ((BaseActivity) context).showDialog();
            SceneApi.getInstance().userConditionDetails(conditionIds).subscribe(new Action1<ApiResult>() {
                @Override
                public void call(ApiResult result) {
                    ((BaseActivity) context).hideDialog();
                    // Code 0 means success; any other code shows the server message and leaves the
                    // dialog closed.
                    if (result.getCode() == 0) {
                        ArrayList<ConditionDetailBean> conditionDetailBeenList = (ArrayList<ConditionDetailBean>) result.getData();
                        handleDatas(urlPath, conditionIds, conditionDetailBeenList);
                        showDialog(selectConditionName, operatorName, queryParamsName);
                    } else {
                        CommonToast.showToast(mContext, result.getMsg());
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    e.printStackTrace();
                    ((BaseActivity) context).hideDialog();
                    CommonToast.showToast(mContext, ((BaseActivity) context).handleException(e));
                }
            });
        }
    }

    /**
     * The title shows the chosen condition when modifying and a generic prompt otherwise. With no
     * loaded conditions the wheels are not touched, but the dialog is still shown.
     */
    private void showDialog(String selectedConditionName, String operatorName, String queryParamsName) {
        if (mIsModify) {
            mTvTitle.setText(selectedConditionName);
        } else {
            mTvTitle.setText(mContext.getString(R.string.select_condition));
        }
        if (mConditionDetailList != null && mConditionDetailList.size() > 0) {
            wheelView1.setWheelAdapter(new ArrayWheelAdapter(mContext)); // 文本数据源
            wheelView1.setWheelData(mConditionNameList);  // 数据集合
            // Math.max turns a missing name (-1) into 0, e.g. names ["A","B"] give 1 for "B" and 0
            // for "C".
            mOneSelectIndex = Math.max(mConditionNameList.indexOf(selectedConditionName), 0);
            wheelView1.setSelection(mOneSelectIndex);
            // When modifying, the condition is fixed: its wheel is hidden and only operator and
            // parameter can be changed.
            if (mIsModify) {
                wheelView1.setVisibility(View.GONE);
            } else {
                wheelView1.setVisibility(View.VISIBLE);
            }

            wheelView2.setVisibility(View.VISIBLE);
            wheelView2.setWheelAdapter(new ArrayWheelAdapter(mContext)); // 文本数据源
            // Keyed by the name at mOneSelectIndex, which is present in both maps because
            // handleDatas fills the name list and the maps together.
            List<String> operatorList = mOperatorsDataMap.get(mConditionNameList.get(mOneSelectIndex));
            wheelView2.setWheelData(operatorList);  // 数据集合
            mTwoSelectIndex = Math.max(operatorList.indexOf(operatorName), 0);
            wheelView2.setSelection(mTwoSelectIndex);
            // Joins wheelView1 to wheelView2 and passes the operator map, whose keys are the
            // entries of wheelView1's list.
            wheelView1.join(wheelView2);
            wheelView1.joinDatas(mOperatorsDataMap);

            wheelView3.setVisibility(View.VISIBLE);
            wheelView3.setWheelAdapter(new ArrayWheelAdapter(mContext)); // 文本数据源
            List<String> queryParamsList = mQueryParamsDataMap.get(mConditionNameList.get(mOneSelectIndex));
            wheelView3.setWheelData(queryParamsList);  // 数据集合
            mThreeSelectIndex = Math.max(queryParamsList.indexOf(queryParamsName), 0);
            wheelView3.setSelection(mThreeSelectIndex);
            // Joins wheelView1 to wheelView3 in the same way, passing the query-parameter map.
            wheelView1.join(wheelView3);
            wheelView1.joinDatas(mQueryParamsDataMap);

            // Names that are not found fall back to index 0. The indices are kept in fields.
            mOneSelectIndex = wheelView1.getmList().indexOf(selectedConditionName) != -1 ? wheelView1.getmList().indexOf(selectedConditionName) : 0;
            mTwoSelectIndex = wheelView2.getmList().indexOf(operatorName) != -1 ? wheelView2.getmList().indexOf(operatorName) : 0;
            mThreeSelectIndex = wheelView3.getmList().indexOf(queryParamsName) != -1 ? wheelView3.getmList().indexOf(queryParamsName) : 0;
            // Selections are applied a second time, after the joins, using indices recomputed from
            // each wheel's own list.
            wheelView1.setSelection(mOneSelectIndex);
            wheelView2.setSelection(mTwoSelectIndex);
            wheelView3.setSelection(mThreeSelectIndex);
        }
        super.show();
    }


    private int mOneSelectIndex = 0;
    private int mTwoSelectIndex = 0;
    /**
     * Preselected wheel positions, recomputed on every showDialog.
     */
    private int mThreeSelectIndex = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // Needs a callback and at least one loaded condition. wheelView1's position
                // indexes mConditionDetailList because both follow mConditionNameList order, and
                // wheelView2's position indexes the bean's operators.
                if (mSceneDialogCallBack != null && !mConditionDetailList.isEmpty()) {
                    ConditionDetailBean deviceMsgConfig = mConditionDetailList.get(wheelView1.getCurrentPosition());
                    ConditionDetailBean.OperatorsBean operatorsBean = deviceMsgConfig.getOperators().get(wheelView2.getCurrentPosition());
                    ConditionDetailBean.QueryParamsBean queryParamsBean;
                    String paramValue, paramName;
                    // In range style the wheel shows generated numbers, so the first query
                    // parameter supplies the id and the shown number is both value and name; in
                    // list style, wheel position i is query parameter i.
                    if (deviceMsgConfig.getParamStyleId() == 1) {//1则选择范围
                        queryParamsBean = deviceMsgConfig.getQueryParams().get(0);
                        paramValue = (String) wheelView3.getmList().get(wheelView3.getCurrentPosition());
                        paramName = (String) wheelView3.getmList().get(wheelView3.getCurrentPosition());
                    } else {//选择列表
                        queryParamsBean = deviceMsgConfig.getQueryParams().get(wheelView3.getCurrentPosition());
                        paramValue = queryParamsBean.getQueryParamValue();
                        paramName = queryParamsBean.getQueryParamName();
                    }
                    // Seven fields joined by single spaces, e.g. condition 3 "Temp", operator 1
                    // "gt", query parameter 12 and shown "25" give "3 Temp 1 gt 12 25 25".
                    mSceneDialogCallBack.onConfirmClick(
                            deviceMsgConfig.getConditionId() + " "
                            + deviceMsgConfig.getConditionName() + " "
                            + operatorsBean.getOperatorId() + " "
                            + operatorsBean.getOperatorName() + " "
                            + queryParamsBean.getQueryParamId() + " "
                            + paramValue + " "
                            + paramName);
                }
                break;
        }

    }

    public void setSceneDialogCallBack(SceneDialogCallBack sceneDialogCallBack) {
        this.mSceneDialogCallBack = sceneDialogCallBack;
    }

    private void handleDatas(String urlPath, String conditionIds, ArrayList<ConditionDetailBean> conditionDetailBeenList) {
        // Rebuilds only for non-empty ids that differ from the loaded ones; a repeated id keeps
        // the current data and skips the cache write.
        if (!TextUtils.isEmpty(conditionIds) && !conditionIds.equals(this.mConditionIds)) {
            this.mConditionIds = conditionIds;
            mConditionNameList.clear();
            mOperatorsDataMap.clear();
            mQueryParamsDataMap.clear();
            mConditionDetailList.clear();
            for (int i = 0; i < conditionDetailBeenList.size(); i++) {
                ConditionDetailBean bean = conditionDetailBeenList.get(i);
                // A condition is kept only with a name, at least one operator and at least one
                // query parameter; otherwise no list or map gets an entry, which keeps their
                // indices aligned.
                if (bean != null && !TextUtils.isEmpty(bean.getConditionName()) &&
                    bean.getOperators() != null && bean.getOperators().size() > 0
                    && bean.getQueryParams() != null && bean.getQueryParams().size() > 0) {
                    List<String> mOperatorList = new ArrayList<String>();
                    for (ConditionDetailBean.OperatorsBean operatorsBean : conditionDetailBeenList.get(i).getOperators()) {
                        mOperatorList.add(operatorsBean.getOperatorName());
                    }

                    List<String> mQueryParamsList = new ArrayList<String>();
                    for (ConditionDetailBean.QueryParamsBean queryParamsBean : conditionDetailBeenList.get(i).getQueryParams()) {
                        // Here the range text comes from the parameter's name, not its value:
                        // "[0,5]" yields the six entries "0" to "5". The loop then stops, so only
                        // the first parameter defines the range.
                        if (bean.getParamStyleId() == 1) {//范围，形如[min,max]
                            String paramValue = queryParamsBean.getQueryParamName();
                            paramValue = paramValue.substring(1, paramValue.length() - 1);
                            String[] values = paramValue.split(",");
                            List<String> tmpList = new ArrayList<String>();
                            int first = Integer.parseInt(values[0]);
                            int second = Integer.parseInt(values[1]);
                            for (int index = first; index <= second; index++) {
                                mQueryParamsList.add(index + "");
                            }
                            break;
                        } else {//选择列表
                            mQueryParamsList.add(queryParamsBean.getQueryParamName());
                        }
                    }

                    mConditionNameList.add(bean.getConditionName());
                    mOperatorsDataMap.put(bean.getConditionName(), mOperatorList);
                    mQueryParamsDataMap.put(bean.getConditionName(), mQueryParamsList);
                    mConditionDetailList.add(bean);
                }
            }
            // Caches the filtered list, so a later cache hit feeds handleDatas only conditions
            // that already passed the checks.
            saveCacheData(urlPath, mConditionDetailList, -1);
        }
    }

    private void saveCacheData(String urlPath, Serializable value, int cacheTime) {
        // Recorded on every rebuild, so the same key may be listed more than once.
        mCacheKeyList.add(urlPath);
        ApplianceApplication.putCache(urlPath, value, cacheTime);
    }

    /**
     * Removes each entry this dialog wrote from the application cache; mCacheKeyList and the
     * loaded data are left as they are.
     */
    public void clear() {
        for (String key : mCacheKeyList) {
            ApplianceApplication.removeCache(key);
        }
    }

}
