/*
 * Prepares the Robolectric application so that BLE code finds coarse location granted, the LE
 * feature present, the GPS provider on and the adapter enabled. It also hooks GATT connections to
 * one address so they reach the given OpenPlatformBleDevice. connectTo must run before the code
 * under test connects, because the hook acts only when a connection to that address is made.
 */
package com.calsalio.bluetoothoperate;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import bledevice.OpenPlatformBleDevice;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up of a phone with BLE on (permission, feature, location, adapter) whose GATT connections to
 * the given address reach the BLE device stand-in.
 */
public final class BleHost {
    private BleHost() {
    }

    public static Application connectTo(final String mac, final OpenPlatformBleDevice standIn) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Runs on each GATT connection to mac. Every service standIn reports becomes discoverable
        // and each of its characteristics may notify, so service discovery and notification set-up
        // find what the device offers.
        shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            for (BluetoothGattService service : standIn.getServices()) {
                shadowGatt.addDiscoverableService(service);
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    shadowGatt.allowCharacteristicNotification(characteristic);
                }
            }
            // The app's callback is wrapped by standIn.attach before notifyConnection is called.
            // The connection event and all later traffic then pass through standIn, which is how
            // it sees written frames and answers them.
            shadowGatt.setGattCallback(standIn.attach(gatt, shadowGatt.getGattCallback()));
            shadowGatt.notifyConnection(mac);
        });
        return app;
    }
}
