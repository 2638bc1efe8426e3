/*
 * Shows a bottom-anchored, full-width dialog with a title bar, cancel and confirm buttons, and a
 * content area. The content area holds either a caller-supplied view or up to three wheels built
 * from the lists given to setDatas. On confirm, the wheel mode reports the selected items joined
 * by spaces, while a custom view reports no values. setUnits and setCurPosition index into the
 * wheels that setDatas creates, so they must come after it, and setCurPosition also shows the
 * dialog. Builder forwards each call to one dialog that it creates up front.
 */
package scene.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.ap.R;
import com.calsalio.ui.sdk.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import scene.model.ConditionDetailBean;
import scene.ui.widget.wheelview.ArrayWheelAdapter;
import scene.ui.widget.wheelview.WheelView;

public class CommonSceneDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout mContainer;
    private TextView mTvCancle, mTvTitle, mTvConfirm;
    private Context mContext;
    private CommonSceneDialogCallBack mCommonSceneDialogCallBack;
    private LinearLayout mLlTitle;

    private final int DEFAULT_ITEM = 5;
    /**
     * Filled only by getDefaultView with the three wheels of the default layout; it is cleared on
     * each rebuild so old wheels are not kept.
     */
    private List<WheelView> wheelViewList = new ArrayList<>();
    /**
     * One item list per wheel; its length sets how many wheels are filled, and more than three
     * lists makes wheelViewList.get throw.
     */
    protected List<String> wheelDatas[];
    /**
     * Chooses what confirm reports: the selected wheel texts when true, and no values after a
     * custom view is set.
     */
    private boolean isDefaultView = false;
    protected String[] mUnits;
    private ConditionDetailBean mConditionDetailBean;

    public CommonSceneDialog(Context mContext) {
        super(mContext, R.style.HetUi_Style_Dialog);
        this.mContext = mContext;
        // The whole view tree is built in the constructor, so every setter can touch the title and
        // button views straight away.
        initUI();
    }

    private void initUI() {
        View rootView = LayoutInflater.from(mContext)
                .inflate(com.calsalio.hisap.R.layout.dialog_common_scene, null);

        mLlTitle =  (LinearLayout)rootView.findViewById(com.calsalio.hisap.R.id.ll_dialog_title);
        mTvCancle = (TextView) rootView.findViewById(com.calsalio.hisap.R.id.tv_cancel);
        mTvTitle = (TextView) rootView.findViewById(com.calsalio.hisap.R.id.tv_title);
        mTvConfirm = (TextView) rootView.findViewById(com.calsalio.hisap.R.id.tv_confirm);

        // Listeners are attached only when the views exist in the inflated layout.
        if (mTvCancle != null) {
            mTvCancle.setOnClickListener(this);
        }
        if (mTvConfirm != null) {
            mTvConfirm.setOnClickListener(this);
        }

        mContainer = (LinearLayout) rootView.findViewById(com.calsalio.hisap.R.id.ll_dialog_content_container);
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.HetUi_AnimBottom);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Wheels beyond wheelDatas.length are neither configured nor made visible here, and keep
     * whatever visibility the layout gives them.
     */
    private View getDefaultView() {
        isDefaultView = true;
        View itemView = LayoutInflater.from(mContext).inflate(com.calsalio.hisap.R.layout.layout_base_wheelview, null);

        wheelViewList.clear();
        wheelViewList.add((WheelView) itemView.findViewById(R.id.base_wheel_view_1));
        wheelViewList.add((WheelView) itemView.findViewById(R.id.base_wheel_view_2));
        wheelViewList.add((WheelView) itemView.findViewById(R.id.base_wheel_view_3));

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle(mContext);
        style.selectedTextColor = ContextCompat.getColor(mContext, com.calsalio.hisap.R.color.blue_text_color);
        style.textColor = ContextCompat.getColor(mContext, com.calsalio.hisap.R.color.color_91);
        style.selectedTextSize = 18;
        style.textSize = 16;
        // wheelDatas must already be set by setDatas. If it is null, this throws NullPointerException.
        for (int i = 0; i < wheelDatas.length; i++) {
            wheelViewList.get(i).setVisibility(View.VISIBLE);
            wheelViewList.get(i).setStyle(style);
            wheelViewList.get(i).setWheelAdapter(new ArrayWheelAdapter(mContext)); // 文本数据源
            wheelViewList.get(i).setWheelData(wheelDatas[i]); // 数据集合
        }
        return itemView;
    }

    /**
     * Replaces anything already in the container and clears isDefaultView, so confirm then passes
     * no values.
     */
    public void setViewContent(View view) {
        isDefaultView = false;
        mContainer.removeAllViews();
        mContainer.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Unit i is shown beside wheel i, so this needs the wheels from setDatas, and more than three
     * units throws.
     */
    public void setUnits(String... units) {
        mUnits = units;
        for (int i = 0; i < mUnits.length; i++) {
            wheelViewList.get(i).setExtraText(mUnits[i]);
        }
    }

    /**
     * Selections are applied in wheel order, and then the dialog is shown, so this is meant as the
     * last call.
     */
    public void setCurPosition(int... positions) {
        for (int i = 0; i < positions.length; i++) {
            wheelViewList.get(i).setSelection(positions[i]);
        }
        show();
    }

    /**
     * setViewContent sets isDefaultView to false, so it is set to true again afterwards to keep
     * confirm in wheel mode.
     */
    public void setDatas(List<String>... datas) {
        this.wheelDatas = datas;
        setViewContent(getDefaultView());
        isDefaultView = true;
    }

    /**
     * Rebuilds the wheels only once setDatas has given them their lists.
     */
    public void setConditionDetail(ConditionDetailBean conditionDetail) {
        this.mConditionDetailBean = conditionDetail;
        if (wheelDatas != null) {
            setViewContent(getDefaultView());
            isDefaultView = true;
        }
    }

    /**
     * An empty title leaves the text from the layout.
     */
    public void setTitle(String title){
        if(!TextUtils.isEmpty(title)){
            mTvTitle.setText(title);
        }
    }

    /**
     * A centred title gets a larger, darker style; any other gravity gets the smaller, lighter
     * one.
     */
    public void setTitleGravity(int gravity){
        mTvTitle.setGravity(gravity);
        if(gravity == Gravity.CENTER){
            mTvTitle.setTextColor(ContextCompat.getColor(mContext,com.calsalio.hisap.R.color.color_30));
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,17.0f);
        }else {
            mTvTitle.setTextColor(ContextCompat.getColor(mContext,com.calsalio.hisap.R.color.color_91));
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,16.0f);
        }
    }

    /**
     * Passing an empty value restores the default cancel label instead of leaving it blank.
     */
    public void setCancleText(String cancleText){
        if(!TextUtils.isEmpty(cancleText)){
            mTvCancle.setText(cancleText);
        }else {
            mTvCancle.setText(mContext.getResources().getString(R.string.btn_cancel));
        }
    }

    public void setConfirmText(String confirmText){
        if(!TextUtils.isEmpty(confirmText)){
            mTvConfirm.setText(confirmText);
        }else {
            mTvConfirm.setText(mContext.getResources().getString(R.string.btn_confirm));
        }
    }

    public void setTitleVisiable(int visiable){
        mLlTitle.setVisibility(visiable);
    }

    public void setCancleVisiable(int visiable){
        mTvCancle.setVisibility(visiable);
    }

    public void setConfirmVisiable(int visiable){
        mTvConfirm.setVisibility(visiable);
    }

    public void setCommonSceneDialogCallBack(CommonSceneDialogCallBack commonSceneDialogCallBack) {
        this.mCommonSceneDialogCallBack = commonSceneDialogCallBack;
    }

    /**
     * Cancel dismisses the dialog, but confirm leaves it open and only calls the callback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.calsalio.hisap.R.id.tv_cancel:
                dismiss();
                break;
            case com.calsalio.hisap.R.id.tv_confirm:
                if (mCommonSceneDialogCallBack != null) {
                    if (isDefaultView) {
                        // Wheels showing "08" and "30" give "08 30"; trim removes the space after
                        // the last item.
                        StringBuilder data = new StringBuilder();
                        for (int i = 0; i < wheelDatas.length; i++) {
                            data.append((String) wheelViewList.get(i).getSelectionItem()).append(" ");
                        }
                        mCommonSceneDialogCallBack.onConfirmClick(data.toString().trim());
                    } else {
                        mCommonSceneDialogCallBack.onConfirmClick();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Varargs let the same method take both the wheel texts and an empty call from custom-view
     * mode.
     */
    public interface CommonSceneDialogCallBack {
        void onConfirmClick(String... datas);
    }

    /**
     * Creates its dialog in the constructor and forwards each setter to it, so the same order
     * rules apply; create returns that dialog without showing it.
     */
    public static class Builder {

        private CommonSceneDialog mDialog;

        public Builder(Context context) {
            mDialog = new CommonSceneDialog(context);
        }

        public Builder setTitle(String title) {
            mDialog.setTitle(title);
            return this;
        }

        public Builder setTitleGravity(int gravity) {
            mDialog.setTitleGravity(gravity);
            return this;
        }

        public Builder setCancleText(String cancleText){
            mDialog.setCancleText(cancleText);
            return this;
        }

        public Builder setConfirmText(String confiemText){
            mDialog.setConfirmText(confiemText);
            return this;
        }

        public Builder setTitleVisiable(int visiable){
            mDialog.setTitleVisiable(visiable);
            return this;
        }

        public Builder setCancleVisiable(int visiable){
            mDialog.setCancleVisiable(visiable);
            return this;
        }

        public Builder setConfirmVisiable(int visiable){
            mDialog.setConfirmVisiable(visiable);
            return this;
        }

        public Builder setViewContent(View view) {
            mDialog.setViewContent(view);
            return this;
        }

        public Builder setUnits(String... units) {
            mDialog.setUnits(units);
            return this;
        }

        public Builder setDatas(List<String>... datas) {
            mDialog.setDatas(datas);
            return this;
        }

        public Builder setConditionDetail(ConditionDetailBean condition) {
            mDialog.setConditionDetail(condition);
            return this;
        }

        public Builder setCommonSceneDialogCallBack(CommonSceneDialogCallBack callBack) {
            mDialog.setCommonSceneDialogCallBack(callBack);
            return this;
        }

        public CommonSceneDialog create() {
            return mDialog;
        }
    }
}
