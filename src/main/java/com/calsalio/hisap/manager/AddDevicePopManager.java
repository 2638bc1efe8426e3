/*
 * Singleton behind the "add" button: a full-screen popup offers add device, add scene and scan,
 * and each choice is routed only after a login check. init must be called with the current screen
 * and a bind callback before togglePopup, because later steps cast the context to BaseActivity and
 * MainActivity. The scan path asks for camera permission on Android M and later, registers a QR
 * listener with MacIMEIBindHelper, then opens QrScanActivity. A scanned product with a MAC or IMEI
 * bind type opens MacImeiBindActivity, and a device bound there is passed to the callback given to
 * init.
 */
package com.calsalio.hisap.manager;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hisap.R;
import com.calsalio.hisap.model.QrCodeModel;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.hisap.ui.activity.MacImeiBindActivity;
import com.calsalio.hisap.ui.activity.MainActivity;
import com.calsalio.hisap.ui.activity.QrScanActivity;
import com.calsalio.hisap.ui.widget.AddPopupWindow;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;

import scene.ui.activity.SceneConditionActionActivity;

/**
 * 添加按钮点击后的参数设置
 * 包括  ===  添加设备、添加场景、添加扫描几个功能点的按键操作
 *
 */
public class AddDevicePopManager implements View.OnClickListener {

    /**
     * One instance for the whole app, so context and callback are whatever the latest init call
     * set.
     */
    private static AddDevicePopManager instance;
    //     == 上下文对象 ===
    private Context context;
    //     == 弹出窗口相关对象 ===
    private AddPopupWindow popupWindow;
    //     == 设备绑定监听函数 ===
    private IBindCallBack bindCallBack;

    private AddDevicePopManager() {
    }

    /**
     * 获取唯一实例对象
     *
     * @return
     */
    public static AddDevicePopManager getInstance() {
        if (instance == null) {
            synchronized (AddDevicePopManager.class) {
                if (instance == null) {
                    instance = new AddDevicePopManager();
                }
            }
        }
        return instance;
    }


    /**
     * 函数初始化函数 === 一般在onCreat中完成调用
     *
     * @param context
     * @param bindCallBack
     * @return
     */
    public AddDevicePopManager init(Context context, IBindCallBack bindCallBack) {
        // Compared by reference: a new context drops the popup, whose view was inflated from the
        // old one, so the next toggle rebuilds it; the same context keeps the cached popup.
        if (this.context != context) {
            popupWindow = null;
        }
        this.context = context;
        this.bindCallBack = bindCallBack;
        // Returns the singleton so calls can chain, e.g. getInstance().init(this,
        // cb).togglePopup(button, 0, 0).
        return instance;
    }


    /**
     * 初始化PopupWindow ===
     */
    private void initPopupWindow() {
        //create a view form xml object
        View view = View.inflate(context, R.layout.popview_add, null);

        // Both dimensions MATCH_PARENT so the window covers the screen and a touch on the root
        // view dismisses it.
        popupWindow = new AddPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // ==== 弹出按钮监听函数的设置 === 当点击屏幕时关闭弹窗
        view.setOnTouchListener((v, event) -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Returning false leaves the touch unconsumed, so the view's normal touch handling
            // still runs.
            return false;
        });

        TextView tvAddDevice = (TextView) view.findViewById(R.id.tv_add_device);
        tvAddDevice.setOnClickListener(this);
        TextView tvAddScene = (TextView) view.findViewById(R.id.tv_add_scene);
        tvAddScene.setOnClickListener(this);
        View tvAddScan = view.findViewById(R.id.tv_add_scan);
        tvAddScan.setOnClickListener(this);
    }


    /**
     * 设备显示函数 ==== 显示添加设备的指定界面
     *
     * @param parent
     * @param xoff
     * @param yoff
     */
    private void showPopup(View parent, int xoff, int yoff) {
        if (popupWindow == null) {
            initPopupWindow();
        }
        // Shows only when the screen is not finishing and the popup is hidden; in every other case
        // the popup is dismissed.
        if (!((BaseActivity) context).isFinishing() && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(parent, xoff, yoff);
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * 设备显示开关函数 ==== 若当前窗口正在显示则隐藏，否则调用 showPopup函数
     *
     * @param addButton
     * @param xoff
     * @param yoff
     */
    public void togglePopup(View addButton, int xoff, int yoff) {
        // The popup is built lazily, so the first toggle after init, or after a context change,
        // inflates the layout.
        if (popupWindow == null) {
            initPopupWindow();
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            showPopup(addButton, xoff, yoff);
        }
    }


    /**
     * 点击实现函数 ==== 若点击则隐藏当前窗口，并依据不同的id调用相应的启动函数
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Dismissing first means the popup is gone before the next screen or login page opens.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Ids map to type codes: device 1, scene 2, scan 3; any other id only dismisses.
        switch (v.getId()) {
            case R.id.tv_add_device://添加设备
                onAddTypeSelected(1);
                break;
            case R.id.tv_add_scene://添加场景
                onAddTypeSelected(2);
                break;
            case R.id.tv_add_scan://添加扫一扫
                onAddTypeSelected(3);
                break;
        }

    }


    /**
     * 点击 跳转判断 ===
     *
     * @param type
     */
    private void onAddTypeSelected(int type) {
        //判断是否登录
        if (!TokenManager.getInstance().isLogin()) {
            // Without login the chosen action is dropped, not queued; the user must tap again
            // after logging in.
            CommonToast.showToast(context, context.getString(R.string.not_login_msg));
            HetLoginActivity.start(((MainActivity) context), null, null, 0);
            return;
        }

        switch (type) {
            case 1:
                // Type 1 hands binding to DeviceManager together with the callback stored by init.
                DeviceManager.startBind((MainActivity) context, bindCallBack);
                break;
            case 2:
                SceneConditionActionActivity.startConditionActionActivity(context, null);
                break;
            case 3:
                requestCameraPermission();
                break;
        }
    }

    /**
     * 启动QR相机实现函数 ==== 启动Scanner并设置监听函数
     */
    private void startQrScan() {
        //当从相机中获得相应数据时的监听函数
        MacIMEIBindHelper.getInstance().setQrScanListener((bean, qrCodeModel)
                -> handleQrBind(bean, qrCodeModel));
        // The listener is registered before the scan screen starts, so a scan result is routed to
        // handleQrBind.
        QrScanActivity.start(context);
    }


    /**
     * QR绑定实现函数 ===
     */
    private boolean handleQrBind(DeviceProductBean bean, QrCodeModel qrCodeModel) {
        Logc.i("---------->QrBind, \u5224\u65ad start");
        //设备绑定相关类的设置
        boolean isBindMacImei = false;
        Logc.i("---------------->parseQrCodeVersion2, isBindMacImei, bean: " + bean);
        //判断bean不为空，且绑定类型为mac或imei绑定
        if (bean != null && MacIMEIBindHelper.getInstance().isMacOrImeiType(bean.getBindType())) {//mac和imei绑定拦截
            Logc.i("---------------->parseQrCodeVersion2, isBindMacImei, true, bean: " + bean);
            Logc.i("---------->QrBind, \u5224\u65ad true");
            // Only MAC and IMEI bind types are taken over here: a bind listener is set, then
            // MacImeiBindActivity opens with the product and the QR data.
            isBindMacImei = true;

            //进入Bind界面，并设置回调函数
            //绑定
            MacIMEIBindHelper.getInstance().setBindListener(deviceBean -> onDeviceBound(deviceBean));

            MacImeiBindActivity.start(context, bean, qrCodeModel);
        } else {
            Logc.i("---------------->parseQrCodeVersion2, isBindMacImei, false, bean: " + bean);
            Logc.i("---------->QrBind, \u5224\u65ad false");

        }

        // True when this method took over the bind; false for a null bean or any other bind type.
        return isBindMacImei;
    }

    /**
     * 当设备被成功绑定后的监听函数
     *
     * @param deviceBean
     */
    private void onDeviceBound(final DeviceBean deviceBean) {
        if (null != bindCallBack) {
            // Reports the bound device with the fixed second argument 1; with no callback from
            // init, nothing is reported.
            bindCallBack.onSucess(deviceBean, 1);
        }
    }

    /**
     * 相机权限 ===
     */
    private void requestCameraPermission() {
        // Runtime camera permission exists only from Android M (API 23); on older versions it is
        // granted at install, so the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(AppDelegate.getAppContext()).request("android.permission.CAMERA")
                    .subscribe(aBoolean -> onCameraPermissionResult(aBoolean));
        } else {
            startQrScan();
        }
    }

    /**
     * 相机权限结果 ===
     *
     * @param aBoolean
     */
    private void onCameraPermissionResult(Boolean aBoolean) {
        // A denied permission ends here silently, with no scan and no message.
        if (aBoolean) {
            startQrScan();
        }
    }


}
