/*
 * Obtains location permission before Bluetooth work and reports the outcome through a
 * PermissionListener.
 */
package com.calsalio.bind.logic.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.log.Logc;

public class PermissionUtils {
    public static void requestLocation(Context context,
        final PermissionListener permissionListener) {
        // Permissions are requested only on API 23 and up, and only when BleUtil reports location
        // service off. In every other case the listener is told true at once without asking. The
        // request result arrives later through notifyResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BleUtil
            .isLocationServiceOff(context)) {
            RxPermissions rxPermissions =
                RxPermissions.getInstance(AppDelegate.getAppContext());
            rxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> {
                    notifyResult(permissionListener, granted);
                });
        } else if (permissionListener != null) {
            permissionListener.onResult(true);
        }
    }

    /**
     * Logs the outcome and then forwards it; a null listener is allowed.
     */
    static void notifyResult(PermissionListener li, Boolean granted) {
        if (granted) {
            Logc.d("@@@@@@@@@@@@@权限:申请成功");
        } else {
            Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@权限:申请失败");
        }
        if (li != null) {
            li.onResult(granted);
        }
    }
}
