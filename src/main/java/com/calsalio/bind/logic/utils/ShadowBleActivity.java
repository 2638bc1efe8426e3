/*
 * Asks to turn Bluetooth on, hands the outcome to the BLE module from ModuleManager, then finishes
 * itself. A new launch or a new intent calls enableBluetooth, which either opens the system enable
 * dialog or, on one device model, enables the adapter directly. onActivityResult then restarts
 * configuration or reports an error message.
 */
package com.calsalio.bind.logic.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bluetoothbase.utils.BleUtil;

public class ShadowBleActivity extends Activity {
    private final int REQUEST_ENABLE_BLUETOOTH = 190;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh creation starts the request; a restored instance does not ask again.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * The intent's contents are not read; every call just starts the enable request.
     */
    private void handleIntent(Intent intent) {
        enableBluetooth(this);
    }

    private void enableBluetooth(Activity activity) {
        // This model turns the adapter on directly, without the system dialog, so no result comes
        // back; it is handled here as if the dialog had been accepted.
        if (SystemInfoUtils.getModelName().equalsIgnoreCase("ZTE B2015")) {
            BluetoothAdapter.getDefaultAdapter().enable();
            onActivityResult(REQUEST_ENABLE_BLUETOOTH, Activity.RESULT_OK, null);
        } else {
            Intent enableBtIntent =
                new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent,
                REQUEST_ENABLE_BLUETOOTH);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode,
        Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, but the activity still finishes below.
        if (REQUEST_ENABLE_BLUETOOTH == requestCode) {
            if (resultCode == Activity.RESULT_OK) {

                // With Bluetooth on, configuration restarts with prepare followed by startConfig.
                // Otherwise reportError carries "ble is off" or "ble is not support". Module
                // exceptions are printed and swallowed so that finish is still reached.
                try {

                    if (BleUtil.isBleSupported(AppDelegate.getAppContext())) {
                        if (BleUtil.isBluetoothEnabled(
                            AppDelegate.getAppContext())) {
                            //重新开始配网
                            ModuleManager.getInstance()
                                .getBleModule()
                                .prepare();
                            ModuleManager.getInstance()
                                .getBleModule()
                                .startConfig();
                        } else {
                            ModuleManager.getInstance()
                                .getBleModule()
                                .reportError("ble is off");
                        }
                    } else {
                        ModuleManager.getInstance()
                            .getBleModule()
                            .reportError("ble is not support");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A declined dialog is reported as "ble refuse"; result codes other than OK and
                // cancel report nothing.
                try {
                    ModuleManager.getInstance()
                        .getBleModule()
                        .reportError("ble refuse");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        finish();
    }
}
