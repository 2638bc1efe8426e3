/*
 * Carries out the calls an H5 page makes into native code for one activity and its custom title
 * bar. send and the web-view lifecycle events are passed to an optional IH5ArchieveInterface.
 * Toasts and alert dialogs are shown on the bound activity, and title methods set the text,
 * colors, icons and right button of HetH5CustomTitle. bindActivityAndTitle must come before tips,
 * showToast or showAlertView, which use the activity without a null check; the title methods skip
 * their work while no title is bound.
 */
package com.calsalio.h5.sdk.biz;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.callback.IH5ArchieveInterface;
import com.calsalio.h5.sdk.callback.IH5BridgeInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IH5UiCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.widget.HetH5CommonDialog;
import com.calsalio.h5.sdk.widget.HetH5CustomTitle;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 通信接口实现
 */
public class H5BridgeInterfaceArchieve implements IH5BridgeInterface {
    //上下文对象
    private H5CommonBaseControlActivity activity;
    // 自定义标题
    private HetH5CustomTitle customTitle;
    //弹出框
    private HetH5CommonDialog alertDialog;
    //toast提示
    private CommonToast toast;
    /**
     * May stay null: send and onWebViewShow then return without doing anything.
     */
    private IH5ArchieveInterface archieveInterface;

    /**
     * 绑定通信上下文与标题
     *
     * @param activity
     * @param customTitle
     */
    public void bindActivityAndTitle(H5CommonBaseControlActivity activity, HetH5CustomTitle customTitle) {
        this.activity = activity;
        this.customTitle = customTitle;
    }

  public void setArchieveInterface( IH5ArchieveInterface archieveInterface ){
      this.archieveInterface = archieveInterface;
  }
    @Override
    public void send(String value,IMethodCallBack callBack) {
        if( archieveInterface != null  ){
            // The callback goes to the archieve interface along with the value, so any reply comes
            // from there.
            archieveInterface.sendData(value,callBack);
        }

    }

    @Override
    public void tips(String message) {
        // Needs the activity from bindActivityAndTitle.
        CommonToast.showMessage(activity, message);
    }

    @Override
    public void h5SendDataToNative(int type, String key, String value,IH5CallBack callBack) {

    }

    @Override
    public void h5GetDataFromNative(int type, String key,IH5CallBack callBack) {

    }

    @Override
    public void showToast(String title, String icon, String image, String duration, String mask,IH5UiCallBack callBack) {
        // Shows only the title text, the same way tips does.
        CommonToast.showMessage(activity, title);
    }

    @Override
    public void hideToast() {

    }

    @Override
    public void showAlertView(String title, String content,
                          String showCancel, String cancelText, String cancelColor,
                          String confirmText, String confirmColor,
                          final IH5UiCallBack callback) {

        // One dialog at a time: a call builds and shows a new one once the last has closed, and
        // leaves a dialog that is still showing as it is.
        if (alertDialog == null || !alertDialog.isShowing()) {
            // A new dialog is built for each shown alert; the field keeps it so the next call can
            // see whether it is still open.
            alertDialog = new HetH5CommonDialog(activity);
            if (!TextUtils.isEmpty(title)) {
                // A non-empty title picks the title-and-message layout; otherwise the dialog shows
                // the message only.
                alertDialog.setDialogType(HetH5CommonDialog.DialogType.TitleWithMes);
                alertDialog.setTitle(title);
            } else {
                alertDialog.setDialogType(HetH5CommonDialog.DialogType.OnlyMes);
            }

            if (!TextUtils.isEmpty(content)) {
                alertDialog.setMessage(content);
            }
            // Only the exact string "false" hides the cancel button; null, "0" or "False" keep it.
            if ("false".equals(showCancel)) {
                alertDialog.setCancelVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(cancelText)) {
                alertDialog.setCancelText(cancelText);
            }

            if (!TextUtils.isEmpty(cancelColor)) {
                alertDialog.setCancelColor(cancelColor);
            }

            if (!TextUtils.isEmpty(confirmText)) {
                alertDialog.setConfirmText(confirmText);
            }

            if (!TextUtils.isEmpty(confirmColor)) {
                alertDialog.setConfirmColor(confirmColor);
            }

            alertDialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onCancelClick() {
                    // The cancel button reports {"cancel":1} through onSucess, the same one-key
                    // form as confirm. callback must be non-null, since both buttons call it
                    // directly.
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("cancel", 1);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    callback.onSucess(jsonObject.toString());

                }

                @Override
                public void onConfirmClick(String... strings) {
                    // The page receives a one-key JSON string through onSucess, {"confirm":1} for
                    // this button.
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("confirm", 1);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    callback.onSucess(jsonObject.toString());
                }
            });




            if( alertDialog != null ){
                alertDialog.show();

            }

        }


    }

    @Override
    public void showActionSheet(String itemList, String itemColor, String alertText, IH5UiCallBack callBack) {

    }

    @Override
    public void setTitle(String title) {
        // Does nothing until bindActivityAndTitle has supplied a title.
        if (customTitle != null) {
            customTitle.setTitle(title);
        }
    }

    /**
     * 设置顶部状态条样式
     *
     * @param title
     * @param frontColor
     * @param backgroundColor
     * @param transparentDuration
     * @param callBack
     */
    @Override
    public void setNavigationBarTitle(String title, String frontColor, String backgroundColor, String transparentDuration, IH5UiCallBack callBack) {
        if (customTitle != null) {
            // A null title hides the whole bar. An empty title shows the bar and keeps its current
            // text, as the emptiness check below skips setTitle.
            if (title == null) {
                customTitle.setVisibility(View.GONE);
            } else {
                customTitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(title)) {
                    customTitle.setTitle(title);
                }

                if (!TextUtils.isEmpty(frontColor)) {
                    // frontColor must be in a form Color.parseColor accepts, such as #RRGGBB or
                    // #AARRGGBB; any other string leaves the title color as it is.
                    try {
                        int titleColor = Color.parseColor(frontColor);
                        customTitle.setTitleColor(titleColor);
                    } catch (IllegalArgumentException e) {
                        Logc.e("H5BridgeInterfaceArchieve", e.toString());
                    }
                }

                if (!TextUtils.isEmpty(backgroundColor)) {
                    int backgroundContentColor = -1;

                    try {
                        // The string "0" picks the color6 resource instead of parsing a color.
                        if (backgroundColor.equals("0")) {
                            backgroundContentColor = activity.getResources().getColor(R.color.color6);
                        } else {
                            int length = backgroundColor.length();
                            // 9位颜色值：把末尾两位透明度移到"#"后面
                            if (backgroundColor.length() == 9) {
                                // Example: "#11223344" has length 9, so temp is "44" and the
                                // result is "#44112233". This puts the trailing alpha first, in
                                // the #AARRGGBB order Color.parseColor reads.
                                String temp = backgroundColor.substring(length - 2, length);
                                backgroundColor = "#" + temp + backgroundColor.substring(1, length - 2);

                            }
                            // Strings of other lengths pass unchanged, e.g. "#112233". A string
                            // that is not a color leaves the background as it is.
                            backgroundContentColor = Color.parseColor(backgroundColor);
                        }
                        // Inside the try, so a color that fails to parse skips this call and the
                        // background stays as it was.
                        customTitle.setBackgroundContentColor(backgroundContentColor);
                    }catch(Exception e){
                        // Also catches the resource lookup for "0", so any failure here only logs.
                        Logc.e("H5BridgeInterfaceArchieve",e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onWebViewCreate(){
        // Creation is handled as a show, so the archieve interface gets onWebViewShow for both
        // events.
        onWebViewShow();
    }

    @Override
    public void onWebViewShow() {
        if( archieveInterface != null ){
            archieveInterface.onWebViewShow();
        }
    }
    /**
     * 设置标题栏按钮样式
     *
     * @param naviColor  "1" 使用黑色图标
     * @param isShowMore 右上角按钮
     * @param callBack
     */
    @Override
    public void setNavigationBarButton(String naviColor, String isShowMore, IH5UiCallBack callBack) {

        if( customTitle != null ) {
            // naviColor and isShowMore must be non-null, since equals is called on them. "1" picks
            // the black back and more icons, and any other value picks the default pair.
            if (naviColor.equals("1")) {
                customTitle.setBackAndMoreIcon(R.drawable.common_icon_arrow_back_black, R.drawable.iv_more_black);
            } else {
                customTitle.setBackAndMoreIcon(R.drawable.common_icon_arrow_back, R.drawable.iv_more);
            }

            if (isShowMore.equals("1")) {
                // "1" shows the right button; any other string hides it.
                customTitle.setShowRight(1);
            } else {
                customTitle.setShowRight(0);
            }

        }
    }

    @Override
    public void setNavigationBarLeftBarButtonItems(String itemList, IH5UiCallBack callBack) {
        if (!TextUtils.isEmpty(itemList)) {
        }
    }

    @Override
    public void setNavigationBarRightBarButtonItems(String itemList, IH5UiCallBack callBack) {
    }

    @Override
    public void setNavigationBarMenuItem(String title, String imgUrl, IH5UiCallBack callBack) {
    }

    @Override
    public void showShareActionSheet(String title, String text, boolean isHasWx, String imgUrl, IH5UiCallBack callBack) {

    }

    @Override
    public String getModeJson() {
        return null;
    }

    @Override
    public void onLoadH5Failed(int errorType,String extraStr) {

    }

}
