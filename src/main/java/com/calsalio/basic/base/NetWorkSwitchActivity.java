/*
 * Does all its work in onCreate and finishes without ever setting a layout.
 */
package com.calsalio.basic.base;

import android.app.Activity;
import android.os.Bundle;

import com.calsalio.basic.base.helper.INetWorkChangeCallback;
import com.calsalio.basic.base.helper.INetWorkChangeListener;
import com.calsalio.basic.base.helper.InternetManaeger;

/**
 * 切换到intent中"host"给出的域名，结果交给listener和netWorkChangeCallback，然后关闭
 */
public class NetWorkSwitchActivity extends Activity {
    /**
     * Static, so they are set before the activity starts; they outlive it and stay set for later
     * switches.
     */
    public static INetWorkChangeListener listener;
    public static INetWorkChangeCallback netWorkChangeCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String host = getIntent().getStringExtra("host");
        boolean switched = InternetManaeger.getInstnce().switchHost(getApplication(), host);
        // listener hears only of a successful switch, while netWorkChangeCallback hears of both
        // outcomes.
        if (switched && listener != null) {
            listener.onNetWorkChange(host);
        }
        if (netWorkChangeCallback != null) {
            if (switched) {
                netWorkChangeCallback.onSuccess(host);
            } else {
                netWorkChangeCallback.onFailed(host);
            }
        }
        finish();
    }
}
