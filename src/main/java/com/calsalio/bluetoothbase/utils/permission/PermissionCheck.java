/*
 * Entry point for getting Bluetooth ready. init stores a weak reference to the application
 * context, and the check methods use it to read Bluetooth and location state and to launch
 * PermissionActivity when something is off. Results travel as named events on the shared rxManage:
 * "bluetooth_ready" from here or from PermissionActivity, and "bluetooth_deny" or "defy_open_gps"
 * from the activity. Callers therefore register listeners before calling requestLocationPermission
 * or checkBluetoothReady, and init must run first because every check dereferences contextRef.
 */
package com.calsalio.bluetoothbase.utils.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bluetoothbase.R;
import com.calsalio.bluetoothbase.utils.BleUtil;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

public class PermissionCheck {

    /**
     * PermissionActivity posts into this same instance through getInstance(), so listeners
     * registered here see the activity's outcome.
     */
    public RxManage rxManage = new RxManage();
    private static WeakReference<Context> contextRef;

    private PermissionCheck(){

    }
    private static PermissionCheck instance;

    public static PermissionCheck getInstance() {
        // Created on the first call; later calls return the same object, so registrations on
        // rxManage persist between checks.
        if(instance==null){
            instance = new PermissionCheck();
        }
        return instance;
    }

    public RxManage getRxManage() {
        return rxManage;
    }

    public static void init(Context context){
        // Only the application context is kept, so an Activity passed in is not retained.
        PermissionCheck.contextRef = new WeakReference<>(context.getApplicationContext());
    }


    /**
     *
     * @return true-蓝牙可用 false-蓝牙不可用
     */
    public boolean checkBluetoothReady(){
        // Returns true only when Bluetooth is on and, from Android 6.0, location services are on
        // too; then "bluetooth_ready" is posted at once, otherwise PermissionActivity takes over
        // and posts its outcome later.
        boolean bReady=true;
        if(!BleUtil.isBluetoothEnabled(contextRef.get())||
                (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && BleUtil.isLocationServiceOff(contextRef.get()))){
            bReady= false;
            startPermissionActivity();
        }else{
            rxManage.post("bluetooth_ready", null);
        }
        return bReady;
    }

    private void startPermissionActivity(){
        Intent intent = new Intent(contextRef.get(),PermissionActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contextRef.get().startActivity(intent);
    }

    /**
     * 请求位置信息权限
     *      —— 在Android6.0以上需要
     */
    public void requestLocationPermission(){
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            // On Android 6.0+ coarse location is requested at runtime first; a grant moves on to
            // checkBluetoothReady, while a refusal only shows a toast and posts no event.
            RxPermissions.getInstance(contextRef.get()).request(
                    "android.permission.ACCESS_COARSE_LOCATION").subscribe(new Action1<Boolean>(){
                public void call(Boolean result){
                    onLocationResult(result);
                }

                public void onLocationResult(Boolean result)
                {
                    if (result)
                    {
                        PermissionCheck.this.checkBluetoothReady();
                    }
                    else
                    {
                        ToastUtil.showShortToast(contextRef.get(), contextRef.get().getString(R.string.common_bluetooth_location_permission));
                    }
                }

            });
        }else {
            PermissionCheck.this.checkBluetoothReady();
        }
    }

    public void registerOnceListener(final String name, final Action1<Object> listener){
        rxManage.register(name, new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Removes the registration for this name before calling the listener, so later
                // posts of the same event don't reach it again.
                rxManage.unregister(name);
                listener.call(o);
            }
        });
    }
}
