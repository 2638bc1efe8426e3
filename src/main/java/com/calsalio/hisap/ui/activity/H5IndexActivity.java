/*
 * Hosts a device's web page inside the base H5 activity and turns string messages from that page
 * into native actions. The static start methods put the device and options into the intent.
 * loadContent wires the title-bar buttons and two event listeners, and initHook opens either the
 * index page or the menu page. tips dispatches each message by matching text in a fixed order; its
 * dialogs share the dialogShowing flag and answer the page through htmlFiveManager.updateRunData.
 * potMode is set and cleared by page messages, and while it is on the title bar is hidden and the
 * back key is handed to the page.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.hisap.R;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.manager.ProductManager;
import com.calsalio.hisap.manager.UrlManager;
import com.calsalio.hisap.model.healthpan.H5DialogModel;
import com.calsalio.hisap.model.healthpan.H5TitleModel;
import com.calsalio.hisap.ui.activity.menu.MenuDetailActivity;
import com.calsalio.hisap.utils.StatusBarUtils;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class H5IndexActivity extends BaseH5Activity {
    /**
     * Phone number dialled from the alarm dialog when a "xuesheng:" message arrives, since that
     * message carries no number of its own.
     */
    private static final String SERVICE_PHONE = "400-000-0000";

    /**
     * setTitle parses the title as an H5TitleModel JSON object only when the title text contains
     * this key; otherwise it is treated as plain text.
     */
    private static final String NAV_TITLE_KEY = "setNavTitle";

    /**
     * The status bar style is applied only when the title JSON also contains this key, so a title
     * config without it leaves the status bar unchanged.
     */
    private static final String STATUS_BAR_STYLE_KEY = "setStatusBarStyle";

    /**
     * Guard shared by showTip, showAlarmDialog, showDryAlarmDialog, showColdWaterDialog and
     * showSeparationDialog: it is set when one opens and cleared in its callbacks, so a message
     * arriving while one is open is dropped, not queued.
     */
    private boolean dialogShowing = false;
    /**
     * True between the "chealth_potmode_set" and "chealth_potmode_save" messages; onKeyDown reads
     * it to keep the back key inside the page.
     */
    private boolean potMode = false;



    /**
     * Sends a new DeviceBean whose name is empty instead of a caller's device, plus the is_virtual
     * flag.
     */
    public static void start(Context context, boolean isVirtual) {
        Intent intent = new Intent(context, H5IndexActivity.class);
        DeviceBean bean = new DeviceBean();
        bean.setDeviceName("");
        intent.putExtra("device_bean", bean);
        intent.putExtra("is_virtual", isVirtual);
        context.startActivity(intent);
    }

    public static void start(Context context, DeviceBean deviceBean) {
        Intent intent = new Intent(context, H5IndexActivity.class);
        intent.putExtra("device_bean", deviceBean);
        context.startActivity(intent);
    }

    public static void start(Context context, DeviceBean deviceBean, int menuId) {
        Intent intent = new Intent(context, H5IndexActivity.class);
        intent.putExtra("device_bean", deviceBean);
        // Same as the device-only start, but also passes menu_id.
        intent.putExtra("menu_id", menuId);
        context.startActivity(intent);
    }


    @Override
    protected void loadContent() {
        // The more button opens the device detail screen, so it is added only when isVirtual is
        // false.
        if(!isVirtual) {
            titleView.setRightOnClickListener(this::onMoreClick, R.mipmap.ic_more_white);
        }
        titleView.setLeftOnClickListener(this::onBackClick);
        // The failure event name ends with the product id, so only failures for this device's
        // product reach this screen.
        rxManage.register("device_update", this::onDeviceUpdated);
        RxManage.getInstance()
                .register("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + deviceBean.getProductId(),
                        this::onLocalUrlFailed);
    }

    private void onMoreClick(View v) {
        openDeviceDetail();
    }

    private void onBackClick(View v) {
        // The back arrow steps back through web history first and closes the screen only when
        // there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void onDeviceUpdated(Object event) {
        // The event is cast to DeviceBean, and only the name and room fields are copied; the title
        // then shows the new name.
        deviceBean.setDeviceName(((DeviceBean)event).getDeviceName());
        deviceBean.setRoomId(((DeviceBean)event).getRoomId());
        deviceBean.setRoomName(((DeviceBean)event).getRoomName());
        titleView.setTitleText(deviceBean.getDeviceName());
    }

    private void onLocalUrlFailed(Object event) {
        // The failure text is sent through tips, so it gets the same dispatch as a message from
        // the page.
        tips((String) event);
    }

    /**
     * 打开设备详情页
     */
    private void openDeviceDetail() {
        // RomUpdate and errordata default to 0 when there is no delegate or device config.
        Intent intent = new Intent(H5IndexActivity.this, DeviceDetailActivity.class);
        intent.putExtra("device_bean", deviceBean);
        if (controlDelegate != null) {
            // Without a device config both extras fall back to 0; with one, for example romupdate
            // 1, the detail screen receives RomUpdate 1.
            int rom = controlDelegate.getDeviceConfig() == null ? 0 : controlDelegate.getDeviceConfig().getRomupdate();
            intent.putExtra("RomUpdate", rom);
            int devicedata = controlDelegate.getDeviceConfig() == null ? 0 : controlDelegate.getDeviceConfig().getDevicedata().getErrordata();
            intent.putExtra("errordata", devicedata);
        } else {
            intent.putExtra("RomUpdate", 0);
            intent.putExtra("errordata", 0);
        }
        startActivity(intent);
    }

    @Override
    protected void initHook() {
        super.initHook();
       // A menuId of -1 selects PAGE_INDEX; any other value opens PAGE_MENU for that id.
       UrlManager.openDevicePage(isVirtual, menuId == -1 ? AppConstant.PAGE_INDEX : AppConstant.PAGE_MENU, menuId,
               this, deviceBean, htmlFiveManager, false, false);
    }

    @Override
    public void tips(String data) {
        if ("chealth_potmode_set".equals(data)) {
            potMode = true;
            titleView.setVisibility(View.GONE);
            // Entering pot mode hides the title bar and sends slide 1 to the page.
            htmlFiveManager.updateRunData("{\"slide\":\"1\"}");
        } else if ("chealth_potmode_save".equals(data)) {
            potMode = false;
            titleView.setVisibility(View.VISIBLE);
        } else if ("dryalarm".equals(data)) {
            showDryAlarmDialog();
        } else if ("coldwater".equals(data)) {
            showColdWaterDialog();
        } else if ("separation".equals(data)) {
            showSeparationDialog();
        } else if (data.contains("xuesheng:")) {
            // Every "xuesheng:" is removed, so "xuesheng:abc" shows "abc" with SERVICE_PHONE as
            // the number to dial.
            showAlarmDialog(data.replace("xuesheng:", ""), SERVICE_PHONE);
        } else if (data.contains("contactService")) {
            try {
                // Expects JSON with contactService and tel fields; if either is missing or the
                // text is not JSON, the exception is only logged and no dialog appears.
                JSONObject obj = new JSONObject(data);
                showAlarmDialog(obj.getString("contactService"), obj.getString("tel"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (data.contains("title") && data.contains("content") && data.contains("button")) {
            showH5Dialog(data);
        } else if("het://skip_buy_strainer".equalsIgnoreCase(data)) {
            SingleWebActivity.start(this, "购买", "http://shop.m.jd.com/?shopId=170261");
        } else if(data.contains("http://")) {
            openUrl(data);
        } else if(data.contains("menuId")) {
            try {
                // The menuId field is read from the JSON; any parse failure is only logged.
                MenuDetailActivity.start(this, new JSONObject(data).getInt("menuId"), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(data.contains("code") && data.contains("value") && data.contains("msg")) {
            // 不处理
        } else {
            // Anything not matched above falls back to the base class handling.
            super.tips(data);
        }
    }

    @Override
    protected void showTip(String data) {
        // A second tip while any guarded dialog is open is dropped.
        if (!dialogShowing) {
            dialogShowing = true;
            CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(getString(R.string.pot_tips));
            dialog.setMessage(data);
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setHint(getString(R.string.pot_dialog_know));
            dialog.setTitleRes(View.GONE);
            dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onCancelClick() {
                    // Only the cancel callback resets the guard here.
                    dialogShowing = false;
                }

                @Override
                public void onConfirmClick(String... params) {

                }
            });
            dialog.show();
        }
    }

    private void showAlarmDialog(String msg, String phone) {
        if (!dialogShowing) {
            dialogShowing = true;
            CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(getString(R.string.device_alarm));
            // The message text is centred; the dial action runs only on confirm.
            dialog.setMessageRes(Gravity.CENTER);
            dialog.setMessage(msg);
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setHint(getString(R.string.contact_service));
            dialog.setRightButtonText(getString(R.string.cancel));
            dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onCancelClick() {
                    dialogShowing = false;
                }

                @Override
                public void onConfirmClick(String... params) {
                    dialogShowing = false;
                    // Confirm both releases the guard and dials the number given to this dialog.
                    dialPhone(phone);
                }
            });
            dialog.show();
        }
    }

    private void showDryAlarmDialog() {
        if (!dialogShowing) {
            dialogShowing = true;
            CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(getString(R.string.device_alarm));
            dialog.setMessage(getString(R.string.pot_dry_hint));
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setHint(getString(R.string.pot_dialog_know));
            dialog.setTitleRes(View.GONE);
            dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onCancelClick() {
                    dialogShowing = false;
                    // Dismissing the dialog reports back to the page as dryalarm_hint 2.
                    htmlFiveManager.updateRunData("{\"dryalarm_hint\":\"2\"}");
                }

                @Override
                public void onConfirmClick(String... params) {

                }
            });
            dialog.show();
        }
    }

    private void showColdWaterDialog() {
        if (!dialogShowing) {
            dialogShowing = true;
            CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(getString(R.string.pot_tips));
            dialog.setMessage(getString(R.string.pot_cold_hint));
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setHint(getString(R.string.pot_dialog_know));
            dialog.setTitleRes(View.GONE);
            dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onCancelClick() {
                    dialogShowing = false;
                    // Dismissal is reported back to the page as coldwater_hint 1.
                    htmlFiveManager.updateRunData("{\"coldwater_hint\":\"1\"}");
                }

                @Override
                public void onConfirmClick(String... params) {

                }
            });
            dialog.show();
        }
    }

    private void showSeparationDialog() {
        if (!dialogShowing) {
            dialogShowing = true;
            CommonDialog dialog = new CommonDialog(this);
            dialog.setMessage(getString(R.string.pot_spe_hint));
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setHint(getString(R.string.pot_dialog_know));
            dialog.setTitleRes(View.GONE);
            dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onCancelClick() {
                    dialogShowing = false;
                    // Dismissal is reported back to the page as separation_hint 1.
                    htmlFiveManager.updateRunData("{\"separation_hint\":\"1\"}");
                }

                @Override
                public void onConfirmClick(String... params) {

                }
            });
            dialog.show();
        }
    }

    private void showH5Dialog(String value) {
        // Gson turns the page's JSON into the model; a null result shows nothing. This dialog does
        // not check or set dialogShowing.
        H5DialogModel model = GsonUtil.getInstance().toObject(value, H5DialogModel.class);
        if (model != null) {
            CommonDialog dialog = new CommonDialog(this);
            // An empty title or content falls back to the pot_tips string, and the button text is
            // taken as sent.
            dialog.setTitle(TextUtils.isEmpty(model.getTitle()) ? getString(R.string.pot_tips) : model.getTitle());
            dialog.setMessageRes(Gravity.CENTER);
            dialog.setMessage(TextUtils.isEmpty(model.getContent()) ? getString(R.string.pot_tips) : model.getContent());
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setHint(model.getButton());
            dialog.setTitleRes(View.GONE);
            dialog.show();
        }
    }

    @Override
    public void setTitle(String title) {
        // The base class handles the title before the title bar is adjusted here.
        super.setTitle(title);
        // A null or empty title clears the title text and skips the JSON checks.
        if(TextUtils.isEmpty(title)) {
            titleView.setTitleText("");
            return;
        }
        if (title.contains(NAV_TITLE_KEY)) {
            H5TitleModel model = GsonUtil.getInstance().toObject(title, H5TitleModel.class);
            if (model != null) {
                // setNavTitle 0 keeps the device name; any other value shows the JSON title field.
                titleView.setTitleText(model.getSetNavTitle() == 0 ? deviceBean.getDeviceName() : model.getTitle());
                titleView.setRightVisible(model.getSetNavRightBtnHiden() == 0 ? View.VISIBLE : View.INVISIBLE);
                titleView.setLeftVisible(model.getSetBackBtnHide() == 0 ? View.VISIBLE : View.INVISIBLE);
                // A value of 1 hides the whole bar or only its title with GONE; any other value
                // shows it.
                titleView.setVisibility(model.getSetNavHide() == 1 ? View.GONE : View.VISIBLE);
                titleView.setTitleViewVisible(model.getSetNavTitleHide() == 1 ? View.GONE : View.VISIBLE);
                // This runs after the setNavRightBtnHiden line, so setNavRightBtnHide sets the
                // right button's final visibility.
                titleView.setRightVisible(model.getSetNavRightBtnHide() == 1 ? View.GONE : View.VISIBLE);
                if (title.contains(STATUS_BAR_STYLE_KEY)) {
                    // setStatusBarStyle 1 passes false; any other value passes true.
                    StatusBarUtils.setStatusBarStyle(this, model.getSetStatusBarStyle() != 1 ? true : false);
                }
            }
        } else if(ProductManager.isType11Subtype1Product1755(deviceBean)) {
            // Plain-text titles reach the title bar only for devices that
            // ProductManager.isType11Subtype1Product1755 accepts; others leave the text unchanged.
            titleView.setTitleText(title);
        }
    }

    @Override
    public void h5SendDataToNative(int actionId, String action, String param, IH5CallBack iH5CallBack) {

    }

    @Override
    public void h5GetDataFromNative(int actionId, String action, IH5CallBack iH5CallBack) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In pot mode the first back press sends slide 2 to the page and is consumed; the screen
        // stays open.
        if (potMode && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (webView != null) {
                htmlFiveManager.updateRunData("{\"slide\":\"2\"}");
            }
            return true;
        }

        // Only the first press, with repeat count 0, acts, so holding the key does not step back
        // several pages.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this device's local URL listener after the base teardown.
        UrlManager.unregisterLocalUrlListener(deviceBean);
    }
}
