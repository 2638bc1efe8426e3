/*
 * A bottom dialog for choosing a condition: an operator on wheel 1, a value on wheel 2 and, for
 * range operators, an upper value on wheel 3. initData loads the condition detail either from the
 * application cache or from SceneApi. handleDatas then fills the operator and value lists that the
 * wheels show, and showDialog binds the wheels, preselects the caller's operator and value, and
 * shows the dialog. On confirm, onClick reads the three wheels, checks any range, and sends one
 * space-separated string to the SceneDialogCallBack. Calls should go through initData, because
 * onClick reads mConditionDetailBean, which only handleDatas sets.
 */
package scene.ui.widget;

import android.content.Context;
import android.os.Handler;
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
import java.util.List;

import rx.functions.Action1;
import scene.api.SceneApi;
import scene.impl.SceneDialogCallBack;
import scene.model.ConditionDetailBean;
import scene.ui.widget.wheelview.ArrayWheelAdapter;
import scene.ui.widget.wheelview.WheelView;

/**
 * <p>Description: 触发条件/执行动作 对话框 </p>
 */

public class EnvironmentConditionDialog extends CommonBottomDialog implements View.OnClickListener {

    /**
     * An operator whose code contains this marker is treated as a range operator: it shows wheel
     * 3, and at confirm its code is split on the marker.
     */
    private final String JUDGE_VALUE = "X"; //判断值 替代参数

    private TextView mTvCancle, mTvTitle, mTvSubTitle, mTvConfirm;
    private WheelView wheelView1, wheelView2, wheelView3;
    private SceneDialogCallBack mSceneDialogCallBack;

    private View rootView;
    private Context mContext;
    private int mConditionId;
    private ConditionDetailBean mConditionDetailBean; //触发条件详情
    /**
     * mOperatorsBeanList and mOperatorsList are parallel lists filled in the same order, so the
     * index of a name shown on wheel 1 is also the index of its bean.
     */
    private List<ConditionDetailBean.OperatorsBean> mOperatorsBeanList = new ArrayList<>();
    private List<String> mOperatorsList = new ArrayList<>();
    /**
     * These are the value labels shown on both wheel 2 and wheel 3. For paramStyleId 1 they are
     * consecutive integers as strings; for any other style they are the query parameter names.
     */
    private List<String> mQueryParamsList = new ArrayList<>();
    /**
     * Only showDialog sets this, and only to true, when the preselected operator is a range
     * operator.
     */
    private boolean mIsSection = false;//是否是区间值
    private String mQueryParamsName; //查询参数名称
    /**
     * initData reads the application cache only for keys in this list, which holds the keys this
     * instance has itself stored; clear() removes those entries.
     */
    private List<String> mCacheKeyList = new ArrayList<>();
    private Handler mHandler = new Handler();

    public EnvironmentConditionDialog(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * The text views are looked up through one R class and the wheels through another, so the
     * inflated layout has to define ids from both.
     */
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
     * The context must be a BaseActivity, because both the loading indicator and the error text
     * are taken from it through casts.
     */
    public void initData(final Context context,final  int conditionId, final String operatorkey, final String queryParamName) {
        String subTitle = "（" + context.getString(R.string.condition_environment) + "）";
        mTvSubTitle.setText(subTitle);
        // The request path with the conditionId serves as the cache key, so each condition gets
        // its own cache entry.
        final String key = "/v1/app/expert/scene/condition/userConditionDetail/v1.1?conditionId=" + conditionId;
        Serializable cacheData = ApplianceApplication.getCache(key);
        // Cached data is used only when this instance stored the key and the cache still returns a
        // value; otherwise the detail is fetched again.
        if (mCacheKeyList.contains(key) && cacheData != null) {
            //处理缓存数据
            Logc.d("Cache:Data=" + GsonUtil.getInstance().toJson(cacheData));
            handleDatas(conditionId, (ConditionDetailBean) cacheData);
            showDialog((ConditionDetailBean) cacheData, operatorkey, queryParamName);
        } else {
            ((BaseActivity) context).showDialog();
            SceneApi.getInstance().userConditionDetail(conditionId)
                    .subscribe(new Action1<ApiResult>() {
                        @Override
                        public void call(ApiResult result) {
                            ((BaseActivity) context).hideDialog();
                            //代表请求成功
                            if (result.getCode() == 0) {
                                ConditionDetailBean conditionDetailBean = (ConditionDetailBean) result.getData();
                                handleDatas(conditionId, conditionDetailBean);
                                // The key is recorded in mCacheKeyList before the entry is stored,
                                // which lets a later initData for the same condition use the
                                // cache.
                                saveCacheData(key, conditionDetailBean, -1);
                                showDialog(conditionDetailBean, operatorkey, queryParamName);
                            } else {
                                CommonToast.showToast(mContext, result.getMsg());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            ((BaseActivity) context).hideDialog();
                            e.printStackTrace();
                            CommonToast.showToast(mContext, ((BaseActivity) context).handleException(e));
                        }
                    });
        }
    }

    /**
     * 展示对话框
     *
     * @param conditionDetailBean 带入详情
     * @param operatorkey         带入运算符key，用于默认选中
     * @param queryParamName      带入参数key，用于默认选中
     */
    public void showDialog(ConditionDetailBean conditionDetailBean, final String operatorkey, String queryParamName) {
        // A null or empty name becomes "", so the substring and split calls below never get null.
        mQueryParamsName = TextUtils.isEmpty(queryParamName) ? "" : queryParamName;
        //初始化bean
        mTvTitle.setText(conditionDetailBean.getConditionName());

        String key = operatorkey;
        //展示运算符
        if (mOperatorsList != null && mOperatorsList.size() > 0) {
            wheelView1.setVisibility(View.VISIBLE);
            wheelView1.setWheelAdapter(new ArrayWheelAdapter(mContext));
            wheelView1.setWheelData(mOperatorsList);
            // With no operator key, the first operator is preselected, and the range check below
            // then uses that operator too.
            if (key == null && mOperatorsList.size() > 0) {
                key = mOperatorsList.get(0);
            }
            wheelView1.setSelection(mOperatorsList.indexOf(key));
            wheelView1.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                @Override
                public void onItemSelected(int position, Object o) {
                    // The selected item is mapped back to its bean through its name, so if two
                    // operators share a name, the first one decides whether wheel 3 is shown.
                    int index = mOperatorsList.indexOf(o);
                    if (mOperatorsBeanList.get(index).getOperatorCode().contains(JUDGE_VALUE)) {
                        if (wheelView3.getVisibility() == View.GONE)
                            wheelView3.setVisibility(View.VISIBLE);
                    } else {
                        if (wheelView3.getVisibility() == View.VISIBLE)
                            wheelView3.setVisibility(View.GONE);
                    }
                }
            });
        }

        //判断是否是区间值
        if (mOperatorsList.indexOf(key) != -1) {
            if (mOperatorsBeanList.get(mOperatorsList.indexOf(key)).getOperatorCode().contains(JUDGE_VALUE)) {
                // Strips one character from each end, e.g. "(10,20)" becomes "10,20". Shorter
                // names are left as they are.
                if (mQueryParamsName.length() >= 2) {
                    mQueryParamsName = mQueryParamsName.substring(1, mQueryParamsName.length() - 1);
                }
                mIsSection = true;
            }
        }

        //展示等值
        if (mQueryParamsList != null && mQueryParamsList.size() > 0) {
            wheelView2.setVisibility(View.VISIBLE);
            wheelView2.setWheelAdapter(new ArrayWheelAdapter(mContext));
            wheelView2.setWheelData(mQueryParamsList);
            String extraText = null;
            // Only paramStyleId 1, the style with a numeric range list, shows the condition's unit
            // code next to the values, and both wheels get the same unit.
            if (conditionDetailBean.getParamStyleId() == 1) {
                extraText = conditionDetailBean.getUnitCode();
            }
            wheelView2.setExtraText(extraText);

            // Wheel 3 is always made visible and filled here. For a value that is not a range, it
            // is hidden again 300 ms later by the handler instead of right away.
            wheelView3.setVisibility(View.VISIBLE);
            wheelView3.setWheelAdapter(new ArrayWheelAdapter(mContext));
            wheelView3.setWheelData(mQueryParamsList);
            //设置单位
            wheelView3.setExtraText(extraText);

            // A range name must split into exactly two parts; anything else falls through to the
            // single-value path.
            if (mIsSection && mQueryParamsName.split(",").length == 2) {
                wheelView3.setVisibility(View.VISIBLE);
                wheelView2.setSelection(mQueryParamsList.indexOf(mQueryParamsName.split(",")[0]));
                wheelView3.setSelection(mQueryParamsList.indexOf(mQueryParamsName.split(",")[1]));
            } else {
                // If the name is not in the list, indexOf passes -1 to setSelection.
                wheelView2.setSelection(mQueryParamsList.indexOf(mQueryParamsName));
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //不等于区间格式时,隐藏间隔值选择框
                        wheelView3.setVisibility(View.GONE);
                    }
                }, 300);

            }
        }
        show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (mSceneDialogCallBack != null) {
                    // The wheel 1 position indexes mOperatorsBeanList directly, which relies on
                    // both lists being filled in the same order.
                    ConditionDetailBean.OperatorsBean operatorsBean = mOperatorsBeanList.get(wheelView1.getCurrentPosition());
                    int CurrentPosition = wheelView2.getCurrentPosition();
                    ConditionDetailBean.QueryParamsBean queryParamsBean = null;
                    String queryValue;
                    String name = (String) wheelView2.getSelectionItem();
                    //判断触发条件或执行动作
                    if (mConditionDetailBean.getParamStyleId() == 1) {
                        queryParamsBean = mConditionDetailBean.getQueryParams().get(0);
                        queryValue = (String) wheelView2.getmList().get(CurrentPosition);
                        //判断是否为区间值
                        if (wheelView3.getVisibility() == View.VISIBLE) {
                            String upperQueryValue = (String) wheelView3.getmList().get(wheelView3.getCurrentPosition());
                            // operatorCodes[1] is the part of the operator code after the "X"
                            // marker, and its "=" decides whether equal bounds are allowed.
                            String[] operatorCodes = operatorsBean.getOperatorCode().split(JUDGE_VALUE);
                            // The upper value may not be below the lower. Equal values pass only
                            // if the operator code after "X" contains "=". For example, 20 and 25
                            // become "(20,25)", which is used as both value and display name.
                            if (Integer.parseInt(upperQueryValue) < Integer.parseInt(queryValue)) {
                                //第二选择值小于第一值
                                CommonToast.showToast(mContext, mContext.getString(R.string.select_section_tips));
                                // A break here leaves the switch before dismiss, so the dialog
                                // stays open for the user to correct the range.
                                break;
                            } else if (operatorCodes.length == 2
                                    && !operatorCodes[1].contains("=")
                                    && Integer.parseInt(upperQueryValue) == Integer.parseInt(queryValue)) {
                                //第二选择值等于第一值,且运算符里面没有等号
                                CommonToast.showToast(mContext, mContext.getString(R.string.select_section_tips));
                                break;
                            } else {
                                queryValue = "(" + queryValue + ",";
                                queryValue = queryValue + upperQueryValue + ")";
                                name = queryValue;
                            }
                        }
                    } else {
                        // For other styles, the wheel 2 position indexes getQueryParams directly,
                        // since handleDatas added every parameter's name to the list in order.
                        queryParamsBean = mConditionDetailBean.getQueryParams().get(CurrentPosition);
                        queryValue = queryParamsBean.getQueryParamValue();
                    }
                    //带入id
                    String a = operatorsBean.getOperatorId() + " ";
                    a += queryParamsBean.getQueryParamId() + " ";
                    a += queryValue + " ";
                    a += operatorsBean.getOperatorName() + " ";
                    a += name;
                    mSceneDialogCallBack.onConfirmClick(a);
                }
                dismiss();
                break;
        }
    }

    public void setSceneDialogCallBack(SceneDialogCallBack sceneDialogCallBack) {
        this.mSceneDialogCallBack = sceneDialogCallBack;
    }

    public ConditionDetailBean getConditionDetailBean() {
        return mConditionDetailBean;
    }

    private void handleDatas(int conditionId, ConditionDetailBean conditionDetailBean) {
        // The lists are rebuilt only when the conditionId differs from the last one handled, so
        // calling again for the same condition keeps the existing lists and bean.
        if (conditionId != mConditionId) {
            //新的数据
            mConditionId = conditionId;
            mConditionDetailBean = conditionDetailBean;
            mOperatorsBeanList.clear();
            mOperatorsList.clear();
            mQueryParamsList.clear();
        } else {
            //复用完整数据
            return;
        }

        //新的数据才会执行以下操作
        if (conditionDetailBean != null) {
            //运算符的数据整理
            if (conditionDetailBean.getOperators() != null && conditionDetailBean.getOperators().size() > 0) {
                for (ConditionDetailBean.OperatorsBean bean : conditionDetailBean.getOperators()) {
                    mOperatorsBeanList.add(bean);
                    mOperatorsList.add(bean.getOperatorName());
                }
            }

            //参数的数据交整理
            if (conditionDetailBean.getQueryParams() != null && conditionDetailBean.getQueryParams().size() > 0) {
                for (ConditionDetailBean.QueryParamsBean bean : conditionDetailBean.getQueryParams()) {
                    //判断触发条件或执行动作
                    if (conditionDetailBean.getParamStyleId() == 1) {
                        // A name such as "(1,5)" has one character stripped from each end, is
                        // split on the comma, and adds "1" through "5" inclusive. The loop then
                        // breaks, so any further parameters are ignored.
                        String queryParamName = bean.getQueryParamName();
                        queryParamName = queryParamName.substring(1, queryParamName.length() - 1);
                        String[] section = queryParamName.split(",");
                        List<String> rangeDatas = new ArrayList<>();
                        for (int i = Integer.parseInt(section[0]); i <= Integer.parseInt(section[1]); i++) {
                            mQueryParamsList.add(i + "");
                            //因为是一个连续值
                        }
                        break;
                    } else {
                        mQueryParamsList.add(bean.getQueryParamName());
                    }
                }
            }
        }
    }

    /**
     * Recording the key first is what lets initData trust this entry on a later call.
     */
    private void saveCacheData(String key, Serializable value, int cacheTime) {
        mCacheKeyList.add(key);
        ApplianceApplication.putCache(key, value, cacheTime);
    }

    /**
     * 销毁缓存数据
     */
    public void clear() {
        // Each cache entry this instance stored is removed from the application cache;
        // mCacheKeyList itself keeps its keys.
        for (String key : mCacheKeyList) {
            ApplianceApplication.removeCache(key);
        }
    }
}
