/*
 * A WiFi password dialog whose buttons all report to one listener. Cancel and confirm pass the
 * typed text along with a flag that tells them apart, and the settings button passes only the
 * dialog. onClick does not dismiss the dialog, so the listener decides whether to close it.
 */
package com.calsalio.newbind.ui.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsalio.newbind.ui.R;
import com.calsalio.ui.sdk.BaseDialog;

/**
 * WiFi密码输入框：标题显示当前WiFi，取消/确定都把输入的密码交给 OnCloseListener，
 * "切换WiFi" 交给 onSettingsClick
 */
public class WiFiInputDialog extends BaseDialog implements View.OnClickListener {
    private final TextView titleView;
    private final EditText passwordView;
    private final OnCloseListener listener;

    public WiFiInputDialog(Context context, String title, OnCloseListener listener) {
        super(context, R.style.HetUi_Style_Dialog);
        this.listener = listener;
        setContentView(R.layout.newbind_wifi_input_dialog);
        titleView = (TextView) findViewById(R.id.newbind_wifi_title);
        passwordView = (EditText) findViewById(R.id.newbind_wifi_password);
        findViewById(R.id.newbind_wifi_cancel).setOnClickListener(this);
        findViewById(R.id.newbind_wifi_confirm).setOnClickListener(this);
        findViewById(R.id.newbind_wifi_settings).setOnClickListener(this);
        // A null or empty title keeps the text from the layout.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setPassword(String password) {
        passwordView.setText(password);
    }

    public String getPassword() {
        // Returns the text exactly as typed, without trimming; an empty field gives an empty
        // string.
        return passwordView.getText().toString();
    }

    /**
     * 当前连接的是否 5G 频段的WiFi
     */
    public boolean is5GAp() {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // Frequency is in MHz, and values strictly between 4900 and 5900 count as 5 GHz. For
        // example, 5180 counts and 2437 does not. A missing WiFi service or connection info gives
        // false.
        return info != null && info.getFrequency() > 4900 && info.getFrequency() < 5900;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, every button does nothing, including close.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.newbind_wifi_settings) {
            listener.onSettingsClick(this);
        } else {
            // Cancel and confirm both pass the password; confirm is true only for the confirm
            // button.
            listener.onClick(this, getPassword(), v.getId() == R.id.newbind_wifi_confirm);
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, String password, boolean confirm);

        void onSettingsClick(Dialog dialog);
    }
}
