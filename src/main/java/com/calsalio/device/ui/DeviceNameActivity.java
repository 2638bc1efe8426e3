/*
 * Renames a device. The edit field is prefilled from the detail bean's name. Save sends the device
 * id, the new name and the current room id, then shows a success tip and closes, or shows the
 * error message and stays.
 */
package com.calsalio.device.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.DeviceDetailModel;
import com.calsalio.device.logic.detail.DeviceDetailPresent;

import rx.functions.Action1;

/**
 * @des 设备名称
 */
public class DeviceNameActivity extends BaseDeviceActivity<DeviceDetailPresent, DeviceDetailModel> implements View.OnClickListener {

    private EditText device_detail_setting_name;
    /**
     * Optional: every use checks it for null. The DeviceBean below is read without a check for the
     * device id.
     */
    private DeviceBean deviceDetailBean;
    private DeviceBean deviceBean;


    @Override
    public int getLayoutId() {
        return R.layout.device_name_setting_activity;
    }

    @Override
    public void initView() {
        super.initView();

        // getExtras() must be non-null, so the caller has to supply extras under "DeviceBean" and
        // "DeviceDetailBean".
        deviceBean = (DeviceBean) getIntent().getExtras().getSerializable("DeviceBean");
        deviceDetailBean = (DeviceBean) getIntent().getExtras().getSerializable("DeviceDetailBean");

        setTopTitle(getResources().getString(R.string.default_nick));

        device_detail_setting_name = (EditText) findViewById(R.id.device_detail_setting_name);

        if (deviceDetailBean != null && !TextUtils.isEmpty(deviceDetailBean.getDeviceName())) {
            device_detail_setting_name.setText(deviceDetailBean.getDeviceName());
        }

        setRightText(getResources().getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected. Whitespace such as "  " passes, since the text
                // is not trimmed.
                if (TextUtils.isEmpty(device_detail_setting_name.getText().toString())) {
                    tips(getResources().getString(R.string.device_detail_name_please));
                } else {
                    // The room id comes from the detail bean when present, else from the device
                    // bean, so the device keeps its room while only the name changes.
                    update(deviceBean.getDeviceId(), device_detail_setting_name.getText().toString(), String.valueOf(deviceDetailBean != null ? deviceDetailBean.getRoomId() : deviceBean.getRoomId()));
                }
            }
        });
    }

    private void update(String deviceId, String deviceName, String roomId) {
        // The returned string is ignored; any emission counts as success.
        DetailApi.getApi().update(deviceId, deviceName, roomId).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                tips(getString(R.string.device_room_update_sucess));
                closeActivity();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                tips(throwable.getMessage());
            }
        });
    }



    @Override
    public void onClick(View view) {

    }
}
