/*
 * Shows a bottom wheel dialog where the user picks a parameter for one device function, and
 * reports the pick as a space-separated string. initData first tries the application cache under a
 * key built from the device id and otherwise asks SceneApi. Either way, handleDatas turns the
 * function list into wheel entries, and showDialog fills the third wheel for the chosen function.
 * On confirm, onClick maps the wheel position back to the function's parameter bean. Every cache
 * key written is remembered so that clear can remove it.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;
import scene.api.SceneApi;
import scene.impl.SceneDialogCallBack;
import scene.model.DeviceFunctionListBean;
import scene.model.FunctionParamsBean;
import scene.ui.widget.wheelview.ArrayWheelAdapter;
import scene.ui.widget.wheelview.WheelView;

/**
 * Listens to its own cancel and confirm buttons; confirm reports through mSceneDialogCallBack but
 * does not dismiss the dialog.
 */
public class DeviceActionDialog extends CommonBottomDialog implements View.OnClickListener {

    private View rootView;
    //取消按钮
    private TextView mTvCancle;
    //确定按钮
    private TextView mTvConfirm;
    //标题
    private TextView mTvTitle;
    private TextView mTvSubTitle;

    /**
     * Only wheelView3 is filled and shown here; the other two wheels of the shared layout are
     * looked up but left untouched.
     */
    private WheelView wheelView1;
    private WheelView wheelView2;
    private WheelView wheelView3;
    /**
     * Receives the confirm result; while it is null, confirm does nothing.
     */
    private SceneDialogCallBack mSceneDialogCallBack;
    private Context mContext;
    private String mFunctionName;

    /**
     * Cache keys this instance has written; initData accepts a cache entry only if its key is
     * listed here, and clear removes every listed key.
     */
    private List<String> mCacheKeyList;
    /**
     * Maps each usable function name to the strings shown on the wheel, as built by handleDatas.
     */
    private HashMap<String, List<String>> mFunctionDataMap;
    /**
     * Functions that yielded at least one wheel entry, in server order; index i here and in
     * mAllFunctionTypeList refer to the same function because handleDatas appends to both
     * together.
     */
    private ArrayList<DeviceFunctionListBean> mUsefulFunctionList;

    public DeviceActionDialog(Context context) {
        super(context);
        this.mContext = context;
        this.mFunctionDataMap = new HashMap<>();
        this.mUsefulFunctionList = new ArrayList<>();
        this.mAllFunctionTypeList = new ArrayList<>();
        this.mCacheKeyList = new ArrayList<>();
        initView();
    }

    /**
     * Device whose data currently fills the lists and map; handleDatas skips rebuilding when
     * called again with the same id.
     */
    private String mDeviceId;
    private List<String> mAllFunctionTypeList;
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
     * context must be a BaseActivity, because the loading indicator and error text go through that
     * cast. The subtitle text is set on every call, but showDialog makes it visible only when
     * mIsModify is true. selectFuncatinTypeName must name a function present in the loaded data,
     * and func is the entry to preselect.
     */
    public void initData(Context context, String deviceId, String deviceName, boolean mIsModify, String selectFuncatinTypeName, String func) {
        this.mIsModify = mIsModify;
        this.mTvSubTitle.setText("（" + deviceName + "）");
        // The request path serves only as the cache key; the network call below takes the device
        // id directly.
        String urlPath = "/v1/app/expert/userScene/actions/deviceFunctionList/v1.1?deviceId=" + deviceId;
        Serializable cache = ApplianceApplication.getCache(urlPath);
        // A cached value alone is not enough: its key must also have been saved by this dialog,
        // otherwise a fresh request is made.
        if (this.mCacheKeyList.contains(urlPath) && cache != null) {
            Logc.d("Cache:Data=" + GsonUtil.getInstance().toJson(cache));
            List<DeviceFunctionListBean> functionListBeans = (List<DeviceFunctionListBean>) cache;
            handleDatas(urlPath, deviceId, functionListBeans);
            showDialog(selectFuncatinTypeName, func);
        } else {
            ((BaseActivity) context).showDialog();
            SceneApi.getInstance().deviceFunctionList(deviceId).subscribe(new Action1<ApiResult>() {
                @Override
                public void call(ApiResult result) {
                    ((BaseActivity) context).hideDialog();
                    // Code 0 means success; any other code only shows the server message, and the
                    // dialog is not opened.
                    if (result.getCode() == 0) {
                        List<DeviceFunctionListBean> functionListBeans = (List<DeviceFunctionListBean>) result.getData();
                        handleDatas(urlPath, deviceId, functionListBeans);
                        showDialog(selectFuncatinTypeName, func);
                    } else {
                        CommonToast.showToast(mContext, result.getMsg());
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    ((BaseActivity) context).hideDialog();
                    e.printStackTrace();
                    // On failure the dialog stays closed and the activity turns the exception into
                    // the toast text.
                    CommonToast.showToast(mContext, ((BaseActivity) context).handleException(e));
                }
            });
        }
    }

    private boolean mIsModify;
    /**
     * The title and mFunctionName come from the same argument, so confirm later finds the function
     * by the title the user saw; the name must be a key of mFunctionDataMap.
     */
    public void showDialog(String selectFuncTypeName, String func) {
        mTvTitle.setText(selectFuncTypeName);
        mFunctionName = selectFuncTypeName;
        if (mIsModify) {
            mTvSubTitle.setVisibility(View.VISIBLE);
        } else {
            mTvSubTitle.setVisibility(View.GONE);
        }
        wheelView3.setVisibility(View.VISIBLE);
        wheelView3.setWheelAdapter(new ArrayWheelAdapter(mContext));
        wheelView3.setWheelData(mFunctionDataMap.get(mFunctionName));
        // Example: entries "16" to "30" with func "20" preselect index 4; a func not in the list
        // selects index 0.
        mTwoSelectIndex = mFunctionDataMap.get(mFunctionName).indexOf(func) != -1 ? mFunctionDataMap.get(mFunctionName).indexOf(func) : 0;
        wheelView3.setSelection(mTwoSelectIndex);

        this.show();
    }


    private int mOneSelectIndex = 0;
    private int mTwoSelectIndex = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (mSceneDialogCallBack != null) {
                    // This works because mAllFunctionTypeList and mUsefulFunctionList share
                    // indices, so the bean matches the function shown in the title.
                    int mFuncPosition = mAllFunctionTypeList.indexOf(mFunctionName);
                    DeviceFunctionListBean deviceFunctionListBean = mUsefulFunctionList.get(mFuncPosition);
                    Integer paramId;
                    // paramName is the text shown on the wheel. The reported string joins
                    // position, value, name and id with single spaces, e.g. position 2, value
                    // "25", name "25" and id 7 give "2 25 25 7".
                    String paramValue, paramName = (String) wheelView3.getmList().get(wheelView3.getCurrentPosition());
                    // For a range (style 1) the wheel shows numbers, not parameters, so the shown
                    // number is the value and the id comes from the first parameter. Otherwise
                    // wheel position i is parameter i, because handleDatas added one name per
                    // parameter in order.
                    if (deviceFunctionListBean.getParamStyleId() == 1) {
                        paramValue = (String) wheelView3.getmList().get(wheelView3.getCurrentPosition());
                        paramId = deviceFunctionListBean.getFunctionParams().get(0).getFunctionParamId();
                    } else {
                        paramValue = deviceFunctionListBean.getFunctionParams().get(wheelView3.getCurrentPosition()).getFunctionParamValue();
                        paramId = deviceFunctionListBean.getFunctionParams().get(wheelView3.getCurrentPosition()).getFunctionParamId();
                    }
                    // 位置 参数值 显示名称 参数Id
                    mSceneDialogCallBack.onConfirmClick(
                            mFuncPosition + " "
                                + paramValue + " "
                                + paramName + " "
                                + paramId);

                }
                break;
        }

    }

    public void setSceneDialogCallBack(SceneDialogCallBack sceneDialogCallBack) {
        this.mSceneDialogCallBack = sceneDialogCallBack;
    }

    /**
     * The index matches the position reported in the confirm string.
     */
    public DeviceFunctionListBean getDeviceFunctionListBean(int index ) {
        return mUsefulFunctionList.get(index);
    }

    private List<String> createOperatorDatas() {
        return Arrays.asList(mContext.getString(R.string.set_as));
    }

    private void handleDatas(String urlPath, String deviceId, List<DeviceFunctionListBean> functionListBeans) {
        // Rebuilds only for a non-empty id that differs from the loaded one; a repeated id keeps
        // the current data and does not write the cache again.
        if (!TextUtils.isEmpty(deviceId) && !deviceId.equals(this.mDeviceId)) {
            this.mDeviceId = deviceId;
            mFunctionDataMap.clear();
            mUsefulFunctionList.clear();
            mAllFunctionTypeList.clear();
            for (int i = 0; i < functionListBeans.size(); i++) {
                DeviceFunctionListBean bean = functionListBeans.get(i);
                List<String> datas = new ArrayList<String>();
                // Functions that are null, unnamed or without parameters leave datas empty, so the
                // size check below skips them.
                if (bean != null && !TextUtils.isEmpty(bean.getDeviceFunctioinName()) &&
                        bean.getFunctionParams() != null && bean.getFunctionParams().size() > 0) {
                    for (int j = 0; j < bean.getFunctionParams().size(); j++) {
                        FunctionParamsBean functionParamsBean = bean.getFunctionParams().get(j);
                        // A range value looks like "[16,30]": the brackets are cut off, both ends
                        // are parsed as integers, and every integer in between is added, giving
                        // the 15 entries "16" to "30". If min exceeds max, nothing is added.
                        if (bean.getParamStyleId() == 1) {//范围，形如[min,max]
                            String paramValue = functionParamsBean.getFunctionParamValue();
                            paramValue = paramValue.substring(1, paramValue.length() - 1);
                            String[] values = paramValue.split(",");
                            List<String> tmpList = new ArrayList<String>();
                            int first = Integer.parseInt(values[0]);
                            int second = Integer.parseInt(values[1]);
                            for (int index = first; index <= second; index++) {
                                datas.add(index + "");
                            }
                            // Only the first parameter of a range function is read, which matches
                            // confirm taking its id from get(0).
                            break;
                        } else {
                            datas.add(functionParamsBean.getFunctionParamName());
                        }
                    }
                }

                if (datas.size() > 0) {
                    mFunctionDataMap.put(bean.getDeviceFunctioinName(), datas);
                    mUsefulFunctionList.add(bean);
                    mAllFunctionTypeList.add(bean.getDeviceFunctioinName());
                }
            }
            // Caches the filtered list rather than the raw response, so a later cache hit feeds
            // handleDatas data that has already passed the filter.
            saveCacheData(urlPath, mUsefulFunctionList, -1);

        }
    }

    private void saveCacheData(String urlPath, Serializable value, int cacheTime) {
        // The key is recorded on every rebuild, so the same key may appear more than once.
        mCacheKeyList.add(urlPath);
        ApplianceApplication.putCache(urlPath, value, cacheTime);
    }

    /**
     * Removes each entry this dialog wrote from the application cache; mCacheKeyList itself and
     * the loaded data are not cleared.
     */
    public void clear() {
        for (String key : mCacheKeyList) {
            ApplianceApplication.removeCache(key);
        }
    }
}
