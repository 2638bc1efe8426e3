/*
 * Base for bind-flow screens: initView reads the DeviceProductBean passed in the intent extras
 * into deviceBean and wires the top bar's back button. Subclasses then query that bean through the
 * boolean checks to choose a bind path. The jump helpers pass the bean, and optionally a
 * SSidInfoBean, on to the next screen under the same extra keys, so each screen in the chain
 * receives the same device. The top bar helpers do nothing when the layout has no view with id
 * tophead.
 */
package com.calsalio.newbind.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.WifiUtils;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.ui.sdk.CommonTopBar;

import java.io.Serializable;

/**
 * 配网activity基类
 */
public abstract class NewBindBaseActivity extends BaseActivity {

    /**
     * Key under which the device bean travels between screens; initView and jumpWithBeans must use
     * the same key.
     */
    public static final String EXTRA_DEVICE_PRODUCT_BEAN = "DeviceProductBean";

    /**
     * Stays null when the intent carried no extras or the extra was not a DeviceProductBean, so
     * every check below guards for null.
     */
    protected DeviceProductBean deviceBean = null;

    protected CommonTopBar topBar ;


    @Override
    public void initView() {
        Bundle bundle =  this.getIntent().getExtras();
        if(bundle != null){

            Serializable seriObject = bundle.getSerializable(NewBindBaseActivity.EXTRA_DEVICE_PRODUCT_BEAN);
            // The instanceof test also rejects null, so an unexpected extra type leaves deviceBean
            // null instead of throwing.
            if(seriObject!=null && seriObject instanceof  DeviceProductBean){
                deviceBean =  (DeviceProductBean) seriObject;
            }
        }
        topBar = (CommonTopBar) findViewById(R.id.tophead);
        if(this.topBar!=null){
            this.topBar.setLeftClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    closeActivity();
                }
            });
        }
        ScreenUtils.initStatusBarColorTransparent(this);
    }

    @Override
    protected void onLoginoutListener(String msg) {
        super.onLoginoutListener(msg);

        this.tips(msg);

        this.closeActivity();
    }

    protected void setTopBarTitle(String title){
        if(this.topBar!=null){
            topBar.setTitle(title);
        }
    }
    protected void hideLeftRedDot(){
        if(this.topBar!=null){
            topBar.setLeftRedDot(false);
        }
    }


    protected void setRightText(String title,final View.OnClickListener listener){
        if(this.topBar!=null){
            topBar.setRightText(title, listener);
        }
    }
    protected void setRightIcon(int resId,final View.OnClickListener listener){
        if(this.topBar!=null){
            topBar.setRightImage(resId, listener);
        }
    }

    public void openAppSettings(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


    protected  void onReadMe(){
        try {
            // The activity class is resolved by name at run time; if it is absent, the stack trace
            // is printed and no screen opens.
            Class<?> clz = Class.forName( "com.calsalio.bind.ui.ui.DeviceReadmeActivity");
            jumpToTarget(clz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * 打开系统设置界面
     */
    protected void openSystemSettings(){
        // API levels above 10 open the main settings screen; older ones open the wireless settings
        // screen.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            this.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * 是否Ap配网
     */
    protected boolean isApBindType(){
        return deviceBean!=null && deviceBean.getBindType() == 2 ;
    }

    protected boolean isApModuleSupported(){
        // Returns false without a bean; otherwise ApModuleManager decides from the bean's module
        // id, as do the two checks below.
        return deviceBean!=null ? ApModuleManager.isEnabledInModuleManager(deviceBean.getModuleId()):false;
    }
    /**
     * 是否特殊BLE模块
     */
    protected boolean isBleModuleSupported(){
        return  deviceBean!=null ? BleModuleManager.isSpecialModule(deviceBean.getModuleId()):false;
    }

    protected boolean isApModuleReady(){
        return  deviceBean!=null ? ApModuleManager.isSupported(deviceBean.getModuleId()):false;
    }

    /**
     * Whether the currently connected WiFi name contains the device's broadcast name.
     */
    protected boolean isConnectedToTargetWifi(){

        String connectWifiName = WifiUtils.getCurrentSsid(this);
        // Matches by substring, so an SSID such as "Dev_AB12" passes when the broadcast name is
        // "Dev"; a null current SSID or a missing bean gives false.
        return connectWifiName !=null && deviceBean!=null && connectWifiName.contains(deviceBean.getRadioCastName());
    }

    protected void jumpWithCurrentBean(Class<?> clz){
        jumpWithBean(deviceBean,clz);
    }

    protected void jumpWithBean(DeviceProductBean seriObject,Class<?> clz){
        jumpWithBeans(seriObject,null,clz);
    }
    protected void jumpWithBeans(DeviceProductBean seriObject,SSidInfoBean ssidInfo,Class<?> clz){

        Bundle bundle = new Bundle();
        bundle.putSerializable(NewBindBaseActivity.EXTRA_DEVICE_PRODUCT_BEAN,seriObject);
        // When called through jumpWithBean this stores null, so receiving screens must expect a
        // missing SSID bean.
        bundle.putSerializable("SSidInfoBean",ssidInfo);

        jumpToTarget(clz, bundle);
    }
}
