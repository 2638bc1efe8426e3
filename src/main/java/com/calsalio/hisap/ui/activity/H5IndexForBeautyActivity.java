/*
 * Hosts a device control page in the web view that BaseH5Activity provides, and adds a pink title
 * bar, a way into the device detail page and native dialogs. The launchers pack the device and
 * optional flags into intent extras, and initHook then opens either the index page or a menu page
 * through UrlManager. Messages from the page arrive in tips and setTitle, which match string
 * keywords to show dialogs, open pages or change the title bar. The potMode and dialogShowing
 * fields are shared by these handlers and the back-key logic, so guarded dialogs appear one at a
 * time and pot mode takes over the Back key.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.hisap.R;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.manager.BeautyDeviceManager;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.manager.ProductManager;
import com.calsalio.hisap.manager.UrlManager;
import com.calsalio.hisap.model.healthpan.H5DialogModel;
import com.calsalio.hisap.model.healthpan.H5TitleModel;
import com.calsalio.hisap.ui.activity.menu.MenuDetailActivity;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 用于展示h5.
 */
public class H5IndexForBeautyActivity extends BaseH5Activity {

    /**
     * 服务咨询电话
     */
    private static final String SERVICE_PHONE = "400-000-0000";
    /**
     * Set when the page sends chealth_potmode_set and cleared on chealth_potmode_save. While it is
     * set, the title bar is hidden and the Back key only re-enables page sliding instead of
     * leaving.
     */
    private boolean potMode;//电炖锅专注炖煮模式
    /**
     * Guards showTip and the alarm, dry, cold water and separation dialogs so only one of them is
     * open at a time. It is reset in their button callbacks. showCustomDialog neither checks nor
     * sets it.
     */
    private boolean dialogShowing;


    /**
     * Starts the page for a virtual scene. It passes a new DeviceBean whose only set field is an
     * empty name, plus the is_virtual flag.
     */
    public static void launchVirtual(Context context, boolean isVirtualScene){
        Intent intent = new Intent(context, H5IndexForBeautyActivity.class);
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setDeviceName("");
        intent.putExtra("device_bean",deviceBean);
        intent.putExtra("is_virtual",isVirtualScene);
        context.startActivity(intent);
    }

    /**
     * Starts the page for a given device with no menu_id extra.
     */
    public static void launch(Context context, DeviceBean deviceBean) {
        Intent intent = new Intent(context, H5IndexForBeautyActivity.class);
        intent.putExtra("device_bean",deviceBean);
        context.startActivity(intent);
    }

    /**
     * 携带菜单id启动
     *
     * @param context
     * @param deviceBean
     * @param menuId 菜单id
     */
    public static void launchWithMenu(Context context, DeviceBean deviceBean, int menuId) {
        Intent intent = new Intent(context, H5IndexForBeautyActivity.class);
        intent.putExtra("device_bean",deviceBean);
        // initHook opens the menu page whenever menuId is not -1.
        intent.putExtra("menu_id", menuId);
        context.startActivity(intent);
    }


    @Override
    protected View initView(LayoutInflater layoutInflater) {
        // Inflated without a parent, so the layout's root layout_ attributes are not applied at
        // this point.
        return layoutInflater.inflate(R.layout.activity_h5_index_for_beauty, null);
    }

    @Override
    protected void loadContent() {
        // Virtual scenes get no right-hand menu button, so the device detail page can't be opened
        // from them.
        if (!isVirtual){
            titleView.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRightClick(view);
                }
            }, R.mipmap.ic_more_white);
        }
        // The title-bar back arrow follows the same web history rule as the hardware Back key, but
        // it ignores potMode.
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
        titleView.setLeftImageView(R.mipmap.ic_scece_back_white);
        titleView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        titleView.showBottomLine(View.GONE);

        // The event payload is cast to DeviceBean in onDeviceUpdated. Posting any other type on
        // "device_update" throws ClassCastException.
        rxManage.register("device_update", new Action1() {
            @Override
            public void call(Object obj) {
                onDeviceUpdated(obj);
            }
        });

        // Fixed pink background. applyStatusBarColorRes then colors the status bar from a color
        // resource.
        titleView.setBackgroundColor(Color.parseColor("#fb84a6"));
        // The title starts as the product name. onDeviceUpdated later replaces it with the device
        // name.
        titleView.setTitleText(deviceBean.getProductName());
        BuildManager.applyStatusBarColorRes(this, titleView, mView, R.color.beauty_device_title);
    }

    private void onRightClick(View view) {
        openDeviceDetail();
    }

    /**
     * Steps back through the web view's history first, and closes the activity only when there is
     * no earlier page or no web view.
     */
    private void onBackClick(View v) {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Copies just the name and room fields into the held deviceBean instead of replacing it, so
     * its other fields keep their values.
     */
    private void onDeviceUpdated(Object object) {
        deviceBean.setDeviceName(((DeviceBean) object).getDeviceName());
        deviceBean.setRoomId(((DeviceBean) object).getRoomId());
        deviceBean.setRoomName(((DeviceBean) object).getRoomName());
        titleView.setTitleText(deviceBean.getDeviceName());
    }

    /**
     * 跳转设备详情页
     */
    private void openDeviceDetail() {
        // RomUpdate and errordata are 0 when there is no delegate or no device config.
        Intent i = new Intent(this, DeviceDetailActivity.class);
        i.putExtra("device_bean", deviceBean);
        if (controlDelegate != null) {
            i.putExtra("RomUpdate", controlDelegate.getDeviceConfig() == null ? 0 : controlDelegate.getDeviceConfig().getRomupdate());
            i.putExtra("errordata", controlDelegate.getDeviceConfig() == null ? 0 : controlDelegate.getDeviceConfig().getDevicedata().getErrordata());
        } else {
            i.putExtra("RomUpdate", 0);
            i.putExtra("errordata", 0);
        }
        startActivity(i);
    }

    @Override
    protected void initHook() {
        super.initHook();
        // Example: menuId 12 opens PAGE_MENU for menu 12, while -1 opens PAGE_INDEX. The last
        // argument tells UrlManager whether BeautyDeviceManager counts this device as a beauty
        // product.
        UrlManager.openDevicePage(isVirtual, menuId == -1 ? AppConstant.PAGE_INDEX : AppConstant.PAGE_MENU,
                menuId, this, deviceBean, htmlFiveManager, true, BeautyDeviceManager.getInstance().isBeautyProduct(deviceBean));
    }

    @Override
    public void tips(String json) {
        if ("chealth_potmode_set".equals(json)) {//禁止viewpager
            potMode = true;
            titleView.setVisibility(View.GONE);
            htmlFiveManager.updateRunData("{\"slide\":\"1\"}");//电炖锅，禁止ViewPage左右滑动
        } else if ("chealth_potmode_save".equals(json)) {//取消禁止
            potMode = false;
            titleView.setVisibility(View.VISIBLE);
        } else if ("dryalarm".equals(json)) {//空烧提醒
            showDryAlarmDialog();
        } else if ("coldwater".equals(json)) {//冷水提示
            showColdWaterDialog();
        } else if ("separation".equals(json)) {//电炖锅分离提醒
            showSeparationDialog();
        } else if (json.contains("xuesheng:")) {
            String message = json.replace("xuesheng:", "");
            showAlarmDialog(message, SERVICE_PHONE);
        } else if (json.contains("contactService")) {//联系服务
            // Both contactService and tel keys are needed. A missing key or non-JSON text throws
            // JSONException, which is only logged, and no dialog appears.
            try {
                JSONObject jsonObject = new JSONObject(json);
                String content = jsonObject.getString("contactService");
                String phone = jsonObject.getString("tel");
                showAlarmDialog(content, phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (json.contains("title") && json.contains("content") && json.contains("button")) {//自定义通用Dialog
            // Any text holding all three words matches, even if it is not JSON. showCustomDialog
            // shows nothing when GsonUtil yields null.
            showCustomDialog(json);
        } else if ("het://skip_buy_strainer".equalsIgnoreCase(json)) {//购买滤网
            SingleWebActivity.start(this, "购买", "http://shop.m.jd.com/?shopId=000000");
        } else if (json.contains("http://")) {//跳转网页
            openUrl(json);
        } else if (json.contains("menuId")) {//跳转至菜单详情页面
            try {
                // Parse errors or a missing menuId are caught and logged. This local menuId
                // shadows the field that initHook uses.
                JSONObject jsonObject = new JSONObject(json);
                int menuId = jsonObject.getInt("menuId");
                MenuDetailActivity.start(this, menuId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (json.contains("code") && json.contains("value") && json.contains("msg")) {//不处理
        } else {
            // Anything unmatched goes to the base handler.
            super.tips(json);
        }
    }

    @Override
    protected void showTip(String errorMsg) {
        // While another guarded dialog is open, this error message is dropped, not queued.
        if (!dialogShowing) {
            dialogShowing = true;
            CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setTitle(getString(R.string.pot_tips));
            commonDialog.setMessage(errorMsg);
            commonDialog.setMessageGravity(Gravity.CENTER);
            commonDialog.setHint(getString(R.string.pot_dialog_know));
            commonDialog.setTitleRes(View.GONE);
            commonDialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onConfirmClick(String... text) {
                }

                @Override
                public void onCancelClick() {
                    dialogShowing = false;
                }
            });
            commonDialog.show();
        }
    }

    /**
     * 警报消息提示弹框
     */
    private void showAlarmDialog(String content, final String phone) {
        // Confirm dials the given number and cancel just closes. Both reset dialogShowing first,
        // so the next alarm can show.
        if (!dialogShowing) {
            dialogShowing = true;
            final CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setTitle(getString(R.string.device_alarm));
            commonDialog.setMessageRes(Gravity.CENTER);
            commonDialog.setMessage(content);
            commonDialog.setMessageGravity(Gravity.CENTER);
            commonDialog.setHint(getString(R.string.contact_service));
            commonDialog.setRightButtonText(getString(R.string.cancel));
            commonDialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onConfirmClick(String... text) {
                    dialogShowing = false;
                    dialPhone(phone);
                }

                @Override
                public void onCancelClick() {
                    dialogShowing = false;
                }
            });
            commonDialog.show();
        }
    }

    /**
     * 空烧提醒
     */
    private void showDryAlarmDialog() {
        // Uses the same single-dialog guard. On cancel it also writes dryalarm_hint to the run
        // data with value 2, where the cold water and separation dialogs write 1.
        if (!dialogShowing) {
            dialogShowing = true;
            final CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setTitle(getString(R.string.device_alarm));
            commonDialog.setMessage(getString(R.string.pot_dry_hint));
            commonDialog.setMessageGravity(Gravity.CENTER);
            commonDialog.setHint(getString(R.string.pot_dialog_know));
            commonDialog.setTitleRes(View.GONE);
            commonDialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onConfirmClick(String... text) {
                }

                @Override
                public void onCancelClick() {
                    dialogShowing = false;
                    htmlFiveManager.updateRunData("{\"dryalarm_hint\":\"2\"}");//空烧，已提示。
                }
            });
            commonDialog.show();
        }
    }

    /**
     * 冷水提示
     */
    private void showColdWaterDialog() {
        // On cancel it reports coldwater_hint back to the page through updateRunData.
        if (!dialogShowing) {
            dialogShowing = true;
            CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setTitle(getString(R.string.pot_tips));
            commonDialog.setMessage(getString(R.string.pot_cold_hint));
            commonDialog.setMessageGravity(Gravity.CENTER);
            commonDialog.setHint(getString(R.string.pot_dialog_know));
            commonDialog.setTitleRes(View.GONE);
            commonDialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onConfirmClick(String... text) {
                }

                @Override
                public void onCancelClick() {
                    dialogShowing = false;
                    htmlFiveManager.updateRunData("{\"coldwater_hint\":\"1\"}");//冷水，已提示。
                }
            });
            commonDialog.show();
        }
    }

    /**
     * 提示电炖盅分离
     */
    private void showSeparationDialog() {
        // Unlike the other alarm dialogs, this one sets no title text.
        if (!dialogShowing) {
            dialogShowing = true;
            CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setMessage(getString(R.string.pot_spe_hint));
            commonDialog.setMessageGravity(Gravity.CENTER);
            commonDialog.setHint(getString(R.string.pot_dialog_know));
            commonDialog.setTitleRes(View.GONE);
            commonDialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onConfirmClick(String... text) {
                }

                @Override
                public void onCancelClick() {
                    dialogShowing = false;
                    htmlFiveManager.updateRunData("{\"separation_hint\":\"1\"}");//分离，已提示。
                }
            });
            commonDialog.show();
        }
    }

    /**
     * 自定义Dialog
     * @param data
     */
    private void showCustomDialog(String data){
        // Sets no callback and ignores dialogShowing, so it can stack over other dialogs and its
        // button reports nothing back to the page. An empty title or content falls back to the
        // pot_tips string, and the button label is used as given.
        H5DialogModel model = GsonUtil.getInstance().toObject(data,H5DialogModel.class);
        if (model != null){
            CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setTitle(TextUtils.isEmpty(model.getTitle()) ?getString(R.string.pot_tips) : model.getTitle());
            commonDialog.setMessageRes(Gravity.CENTER);
            commonDialog.setMessage(TextUtils.isEmpty(model.getContent()) ? getString(R.string.pot_tips) : model.getContent());
            commonDialog.setMessageGravity(Gravity.CENTER);
            commonDialog.setHint(model.getButton());
            commonDialog.setTitleRes(View.GONE);
            commonDialog.show();
        }
    }

    @Override
    public void setTitle(String title) {
        // The base handler runs first. An empty title clears the text here and goes no further.
        super.setTitle(title);
        if (TextUtils.isEmpty(title)){
            titleView.setTitleText("");
            return;
        }
        // Example: {"setNavTitle":1,"title":"A","setNavRightBtnHiden":1} shows A with the right
        // button invisible but still taking space. A setNavTitle of 0 shows the device name
        // instead.
        if (title.contains("setNavTitle")) {//JSBridge原生化
            H5TitleModel model = GsonUtil.getInstance().toObject(title, H5TitleModel.class);
            if (model != null) {
                String t = (model.getSetNavTitle() == 0 ? deviceBean.getDeviceName() : model.getTitle());
                titleView.setTitleText(t);
                titleView.setRightVisible(model.getSetNavRightBtnHiden() == 0 ? View.VISIBLE : View.INVISIBLE);//0显示右侧按钮，1，隐藏
                titleView.setLeftVisible(model.getSetBackBtnHide() == 0 ? View.VISIBLE : View.INVISIBLE);//0显示左侧按钮，1，隐藏
            }
        } else if (ProductManager.isType11Subtype1Product1755(deviceBean)) {
            titleView.setTitleText(title);
        }
    }

    /**
     * Left empty, so the callback is never invoked and the page gets no reply from here.
     */
    @Override
    public void h5SendDataToNative(int method, String callbackName, String json, IH5CallBack call) {
    }

    /**
     * Also empty, so data requests from the page are not answered.
     */
    @Override
    public void h5GetDataFromNative(int method, String callbackName, IH5CallBack call) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In pot mode the first Back press is consumed and re-enables sliding, but it clears
        // neither potMode nor the hidden title bar. Each later press does the same until the page
        // sends chealth_potmode_save.
        if (potMode && (keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (webView != null) {
                htmlFiveManager.updateRunData("{\"slide\":\"2\"}");//电炖锅，点击手机返回键，恢复ViewPage左右滑动。
            }
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this device's local URL listener from UrlManager after the base teardown.
        UrlManager.unregisterLocalUrlListener(deviceBean);
    }
}
