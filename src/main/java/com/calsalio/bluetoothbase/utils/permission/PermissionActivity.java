/*
 * Walks the user through turning on Bluetooth and, from Android 6.0, location services, then
 * reports the outcome by event name on PermissionCheck's shared RxManage. onCreate picks the first
 * unmet condition and shows a modal dialog for it. Confirming opens the matching system settings
 * screen, and onActivityResult reads the live state again when the user comes back, then either
 * shows the next dialog or posts "bluetooth_ready" and finishes. Declining leads to
 * "defy_open_gps", "bluetooth_deny" or a finish with no event, depending on which dialog was
 * declined and which button was pressed.
 */
package com.calsalio.bluetoothbase.utils.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;

import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.bluetoothbase.R;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

/**
 * @desc  权限检查Activity
 */
public class PermissionActivity extends Activity {
    /**
     * 开启蓝牙请求码
     */
    private final int bluetoothRequestCode=3011;
    /**
     * Request code for the location settings screen; it must differ from bluetoothRequestCode
     * because onActivityResult chooses its branch by this value alone.
     */
    private  final int gpsRequestCode=0x44f;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_activity);
        // Conditions are tested in a fixed order, so only the first unmet one gets a dialog; later
        // ones are reached through onActivityResult after the user returns from settings.
        if(!BleUtil.isBleSupported(this)) {
            ToastUtil.showLongToast(this, getString(R.string.common_bluetooth_not_support));
            // An unsupported device finishes without posting any event, so listeners on
            // PermissionCheck's RxManage hear nothing.
            finish();
        } else if(!BleUtil.isBluetoothEnabled(this)){
            showBluetoothOpenDialog();
       } else if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && BleUtil.isLocationServiceOff(this)) {
            showGpsOpenDialog();
        } else{
            // Reached when Bluetooth and location are both on; the activity then only offers the
            // permission-denied dialog.
            showPermissionDeniedDialog();
        }
    }

    private void showTitleDialog(String title, String subTitle, String okText, BaseAbstractDialog.CommonDialogCallBack callBack){
        CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        dialog.setTitle(title);
        dialog.setMessage(subTitle);
        dialog.setHint(okText);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallBack(callBack);
        dialog.show();
    }


    /**
     * The dialog can't be dismissed by touching outside it, so one of its two buttons always
     * decides the next step.
     */
    private void showBluetoothOpenDialog(){
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        dialog.setTitle(getResources().getString(R.string.common_bluetooth_title_open));
        dialog.setMessage(getResources().getString(R.string.common_bluetooth_yes_open));
        dialog.setHint(getResources().getString(R.string.common_bluetooth_cancel_open));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                dialog.dismiss();
                // Declining Bluetooth does not finish directly; it goes on to the
                // permission-denied dialog, whose buttons decide whether "bluetooth_deny" is
                // posted.
                showPermissionDeniedDialog();
            }

            @Override
            public void onConfirmClick(String... content) {
                // This dialog is closed here. onActivityResult reads the state again and decides what
                // comes next.
                dialog.dismiss();
                startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), bluetoothRequestCode);
            }
        });
        dialog.show();
    }

    private void showGpsOpenDialog(){
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        dialog.setTitle(getResources().getString(R.string.common_gps_title_open));
        dialog.setMessage(getResources().getString(R.string.common_bluetooth_yes_open));
        dialog.setHint(getResources().getString(R.string.common_bluetooth_cancel_open));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                // This event carries the activity as its payload, whereas "bluetooth_ready" and
                // "bluetooth_deny" are posted with null.
                PermissionCheck.getInstance().getRxManage().post("defy_open_gps",PermissionActivity.this);
                dialog.dismiss();
                finish();
            }

            @Override
            public void onConfirmClick(String... content) {
                dialog.dismiss();
                // The return from the location settings screen is handled by the gpsRequestCode
                // branch of onActivityResult.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), gpsRequestCode);
            }
        });
        dialog.show();
    }

    /**
     * Both buttons end the activity: confirm first posts "bluetooth_deny", while cancel finishes
     * without posting anything.
     */
    private void showPermissionDeniedDialog(){
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        dialog.setTitle(getResources().getString(R.string.common_bluetooth_deny_permission));
        dialog.setMessage(getResources().getString(R.string.common_bluetooth_aware));
        dialog.setTitleRes(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onConfirmClick(String... content) {
                PermissionCheck.getInstance().rxManage.post("bluetooth_deny", null);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }


    /**
     * The result code and intent are ignored; the live Bluetooth and location state is read again
     * instead, so a user who switched the radio on and pressed Back still counts as ready.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(bluetoothRequestCode==requestCode) {
            if(!BleUtil.isBluetoothEnabled(this)){ //蓝牙仍未打开，重新弹出打开蓝牙对话框
                showBluetoothOpenDialog();
            }else if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && BleUtil.isLocationServiceOff(this)) {
                showGpsOpenDialog();
            }else{
                PermissionCheck.getInstance().rxManage.post("bluetooth_ready", null);
                finish();
            }
        }
        // This branch checks neither Bluetooth nor the SDK level, because the GPS dialog is only
        // shown after Bluetooth was found on and the Android 6.0 check had passed.
        if(gpsRequestCode==requestCode) {
            if(BleUtil.isLocationServiceOff(this)) { //GPS仍未打开，重新弹出打开GPS对话框
                showGpsOpenDialog();
            }else{
                PermissionCheck.getInstance().rxManage.post("bluetooth_ready", null);
                finish();
            }
        }
    }
}
