package com.calsalio.bluetoothbase.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.calsalio.log.Logc;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * description:Bluetooth Util
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleUtil {

    /**
     * Ask the user to enable Bluetooth, an enable Bluetooth dialog appears.
     *
     * @param activity    The activity is required to start the "enable Bluetooth" dialog.
     * @param requestCode request code
     */
    public static void requestBluetoothEnable(Activity activity, int requestCode) {
        // The user's choice is delivered to the activity's onActivityResult under this
        // requestCode.
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableIntent, requestCode);
    }

    /**
     * Enable Bluetooth directly through the adapter.
     * Need permission "android.permission.BLUETOOTH_ADMIN"
     *
     * @param context the context
     */
    public static void enableBluetooth(Context context) {
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null && manager.getAdapter() != null) {
                // Turns the radio on without asking the user, and does nothing if the context,
                // manager or adapter is null.
                manager.getAdapter().enable();
            }
        }
    }

    /**
     * Checks whether the device has the BLE system feature and a Bluetooth adapter.
     *
     * @param context the context
     * @return true if ble is supported
     */
    public static boolean isBleSupported(Context context) {
        boolean ble = false;
        // The feature flag alone is not enough, because a device can declare BLE and still return
        // a null adapter.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager.getAdapter() != null) {
                ble = true;
            }
        }
        return ble;
    }

    /**
     * Check whether Bluetooth is currently enabled and ready for use.
     * System Bluetooth might not be started yet, so call {@link BluetoothAdapter#isEnabled()} to check
     *
     * @param context the context
     * @return true if Bluetooth is available for use
     */

    public static boolean isBluetoothEnabled(Context context) {

        // Once this passes, the adapter is known to be non-null, so isEnabled below cannot throw
        // on it.
        if (!isBleSupported(context)) {
            return false;
        }

        BluetoothAdapter mBluetoothAdapter;
        BluetoothManager mBluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter.isEnabled();
    }


    /**
     * Dumps the UUID, value(text), descriptor and descriptor values
     *
     * @param gatt Bluetooth Gatt
     */
    public static void logGattServices(BluetoothGatt gatt) {
        // A null gatt logs nothing. Values print as signed byte lists, so {0x01, 0xFF} shows as
        // [1, -1], and an unread value shows as null.
        if (gatt != null) {
            for (BluetoothGattService service : gatt.getServices()) {
                Logc.i("service: " + service.getUuid());

                for (BluetoothGattCharacteristic charac : service.getCharacteristics()) {
                    Logc.i("  characteristic: " + charac.getUuid() + " value: " + Arrays.toString(charac.getValue()));

                    for (BluetoothGattDescriptor descriptor : charac.getDescriptors()) {
                        Logc.v("        descriptor: " + descriptor.getUuid() + " value: " + Arrays.toString(descriptor.getValue()));
                    }

                }

            }
        }
    }


    /**
     * Checks whether the location services are turned off
     *
     * @param context the context
     * @return true if off
     */
    public static boolean isLocationServiceOff(Context context) {
        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        if (lm != null) {
            List<String> providers = lm.getAllProviders();
            // Only devices that list a GPS provider are checked. Without one this reports location
            // as on (false).
            if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
                boolean gpsEnabled = false;
                boolean networkEnabled = false;
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


                // Location counts as off only when both the GPS and network providers are
                // disabled.
                return !gpsEnabled && !networkEnabled;
            }
        }

        return false;
    }

    /**
     * Opens the location settings. Allows to turn on the location services
     *
     * @param context c
     */
    public void openLocationSettings(Context context) {
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(settingsIntent);
    }


    /**
     * Clears the internal cache and forces a refresh of the services from the
     * remote device.
     *
     * @param gatt gatt conn
     * @return true if success
     */
    public static boolean refreshGattCache(BluetoothGatt gatt) {
        boolean result = false;

        try {

            // refresh is looked up by name because it is not in the public BluetoothGatt API. Any
            // failure, including a null gatt, is caught and reported as false.
            Method localMethod = BluetoothGatt.class.getMethod("refresh");

            if (localMethod != null) {
                result = (Boolean) localMethod.invoke(gatt);
                Logc.i("Refreshing result: " + result);
            }

        } catch (Exception e) {
            Logc.e("An exception occurred while refreshing device", e);
        }

        return result;
    }


    /**
     * Disconnect, refresh cache and close the conn
     *
     * @param gatt gatt
     */
    public static void disconnectAndClose(BluetoothGatt gatt) {
        // The order matters: disconnect first, then drop the cached services so the next
        // connection rediscovers them, and close last because refresh needs the live gatt object.
        if (gatt != null) {
            gatt.disconnect();
            refreshGattCache(gatt);
            gatt.close();
        }
    }

    public static BluetoothGattService getService(BluetoothGatt gatt, String serviceUUID) {
        // gatt must be non-null, and a malformed UUID string throws IllegalArgumentException.
        // Returns null when the device has no such service.
        return gatt.getService(UUID.fromString(serviceUUID));
    }

    public static BluetoothGattCharacteristic getCharacteristic(BluetoothGattService service, String characteristicUUID) {
        // A null service yields null instead of an exception, so lookups can be chained.
        if (service != null) {
            return service.getCharacteristic(UUID.fromString(characteristicUUID));
        }

        return null;
    }

    public static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, String serviceUUID, String characteristicUUID) {
        // Same rules as getService: gatt must be non-null, and null is returned when either the
        // service or the characteristic is missing.
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));

        if (service != null) {
            return service.getCharacteristic(UUID.fromString(characteristicUUID));
        }

        return null;
    }

    /**
     * validate mac and convert it to the colon separated form
     *
     * @param macAddress mac with 12 hex digits or 6 separated hex pairs
     * @return mac separated by ':'
     */
    public static String normalizeMacAddress(String macAddress) {

        if (macAddress == null) {
            throw new IllegalArgumentException("Invalid mac !");
        }

        // Inserts ':' after every pair except the last, e.g. "A1B2C3D4E5F6" becomes
        // "A1:B2:C3:D4:E5:F6". The hex digits are checked below.
        if (macAddress.length() == 12) {
            macAddress = macAddress.replaceAll("(.{2})(?!$)", "$0" + ":");
        }

        // Only 12 bare digits or 17 separated characters are accepted.
        if (macAddress.length() != 17) {
            throw new IllegalArgumentException("Invalid mac !");
        }
        // Letter case is kept as given, not upper-cased.
        if (!macAddress.matches("([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}")) {
            // any other single separator is replaced by ':'
            char charAt = macAddress.charAt(2);
            if (!macAddress
                    .matches("^[A-Fa-f0-9]{2}(" + Pattern.quote(String.valueOf(charAt)) + "[A-Fa-f0-9]{2}){5}$")) {
                throw new IllegalArgumentException("Invalid mac !");
            }
            macAddress = macAddress.replace(charAt, ':');
        }

        return macAddress;
    }


}
