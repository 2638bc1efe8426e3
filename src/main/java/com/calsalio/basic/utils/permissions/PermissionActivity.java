/*
 * Invisible activity that asks for the permissions passed in its intent, then hands the grant
 * results to the RxPermissions singleton and closes.
 */
package com.calsalio.basic.utils.permissions;

import android.app.Activity;
import android.os.Bundle;

/**
 * 无界面的申请权限界面，结果交给RxPermissions后关闭
 */
public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is skipped after recreation, such as a rotation, so it is not issued a
        // second time.
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RxPermissions.getInstance(this).onResult(grantResults);
        finish();
    }
}
