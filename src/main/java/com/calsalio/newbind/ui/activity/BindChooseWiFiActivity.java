/*
 * Lets the user change WiFi before binding again. The screen shows the current SSID, the change
 * button opens system settings, and next opens BindInputWiFiActivity through jumpWithCurrentBean
 * and then closes this screen.
 */
package com.calsalio.newbind.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.third.ui.BindInputWiFiActivity;

/**
 * 绑定失败后重新选择WiFi：显示当前连接的WiFi，可去系统设置切换，下一步输入密码后重新绑定
 */
public class BindChooseWiFiActivity extends NewBindBaseActivity {
    private TextView ssidView;
    private View nextButton;

    @Override
    public int getLayoutId() {
        return R.layout.newbind_choose_wifi_activity;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getResources().getString(R.string.add_devices));
        ssidView = (TextView) findViewById(R.id.newbind_choose_ssid);
        nextButton = findViewById(R.id.bind_next);
        findViewById(R.id.newbind_choose_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemSettings();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpWithCurrentBean(BindInputWiFiActivity.class);
                closeActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从系统设置回来后刷新当前WiFi；没有连WiFi时不能下一步
        String ssid = Utils.getWifiSsid(this);
        ssidView.setText(TextUtils.isEmpty(ssid) ? getResources().getString(R.string.bind_ssid_null) : ssid);
        // A null or empty SSID shows the placeholder text and disables next, so the password
        // screen is reached only while a WiFi name is known.
        nextButton.setEnabled(!TextUtils.isEmpty(ssid));
    }
}
