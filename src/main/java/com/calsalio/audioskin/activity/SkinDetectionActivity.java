/*
 * Acts as the device home screen for a skin detection device. It reads the "device_id" and
 * "deviceModel" extras and titles the top bar with the product name. It registers an after-sales
 * column and a help column with DeviceDetailSdkManager. The top-right button opens that SDK's
 * detail page. Two entries open SingleSkinTestActivity or FaceSkinTestActivity, each passing the
 * same two extras it received.
 */
package com.calsalio.audioskin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.Constants;
import com.calsalio.audioskin.widget.PromptDialog;
import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.device.sdk.DeviceDetailSdkManager;
import com.calsalio.device.sdk.bean.DetailColumn;
import com.calsalio.device.sdk.callback.IDetailCallback;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonTopBar;

public class SkinDetectionActivity extends HetBaseActivity {

    private CommonTopBar topBar;
    private String deviceId;
    private DeviceBean deviceBean;
    private LinearLayout waterOilTestLayout;
    private LinearLayout skinTestLayout;
    private TextView waterOilTypeText;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_skin_detection_layout);
        initViews();
    }

    private void initViews() {
        // The "deviceModel" extra is required: the title and both column builders dereference
        // deviceBean without a null check.
        deviceId = getIntent().getStringExtra("device_id");
        deviceBean =
                (DeviceBean) getIntent().getSerializableExtra("deviceModel");

        topBar = findViewById(R.id.common_top_bar);
        topBar.setTitle(deviceBean.getProductName());
        topBar.setUpNavigateMode();
        topBar.setIsTint(true);
        topBar.setRightImage(R.mipmap.ic_more_white, new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the SDK device detail page for this device; the callback casts the result
                // to DeviceBean and logs it.
                DeviceDetailSdkManager.getInstance().launch(mContext, deviceBean, new IDetailCallback() {
                    @Override public void onResult(Object result) {
                        logDeviceDetail((DeviceBean) result);
                    }

                    public void logDeviceDetail(DeviceBean deviceBean) {
                        Logc.d("device detail deviceBean:" + deviceBean);
                    }
                });
            }
        });

        waterOilTestLayout = findViewById(R.id.layout_water_oil_test);
        skinTestLayout = findViewById(R.id.layout_skin_test);
        waterOilTypeText = findView(R.id.skin_detection_water_oil_type);

        // The columns are added to the detail SDK during view setup, before the detail page can be
        // opened from the top bar.
        addSaleServiceColumn();
        addHelpColumn();

        // Both entries build an identical bundle, so each test screen receives the same keys this
        // screen was started with.
        waterOilTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("device_id", deviceId);
                bundle.putSerializable("deviceModel", deviceBean);
                jumpToTarget(SingleSkinTestActivity.class, bundle);
            }
        });

        skinTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("device_id", deviceId);
                bundle.putSerializable("deviceModel", deviceBean);
                jumpToTarget(FaceSkinTestActivity.class, bundle);
            }
        });

        deviceId = getIntent().getStringExtra("device_id");
        deviceBean =
                (DeviceBean) getIntent().getSerializableExtra("deviceModel");

        waterOilTypeText.setText(getString(R.string.skin_detection_water_oil_test));
    }

    private void addSaleServiceColumn() {
        DetailColumn column = new DetailColumn();
        column.setColumnName(mContext.getString(R.string.setting_sale_service));
        column.setProductId(deviceBean.getProductId());
        column.setColumnOnClick(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Builds the dialog on the activity that ActivityManager reports as current. Both
                // callbacks are empty, so the dialog only shows the prompt and message texts.
                PromptDialog.getInstance().init(ActivityManager.getInstance().currentActivity())
                        .setTitle(mContext.getString(R.string.prompt))
                        .setMessage(mContext.getString(R.string.phone_number))
                        .setCancelText(mContext.getString(R.string.cancel))
                        .setConfirmText(mContext.getString(R.string.i_know))
                        .setDialogType(CommonDialog.DialogType.TitleWithMes)
                        .show(new BaseAbstractDialog.CommonDialogCallBack() {

                            @Override public void onCancelClick() {

                            }

                            @Override public void onConfirmClick(String... strings) {

                            }
                        });
            }
        });

        DeviceDetailSdkManager.getInstance().addFirstColumn(column);
    }

    private void addHelpColumn() {
        DetailColumn column = new DetailColumn();
        column.setColumnName(getString(R.string.setting_help_txt));
        // Columns are tied to this device's product id.
        column.setProductId(deviceBean.getProductId());
        column.setColumnOnClick(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openHelpPage();
            }
        });
        DeviceDetailSdkManager.getInstance().addFirstColumn(column);
    }

    public void openHelpPage() {
        // Key is "deviceTypeId-deviceSubtypeId", for example type 5 and subtype 2 give "5-2"; a
        // fixed key is used when deviceBean is null.
        String productKey = deviceBean != null
                ? deviceBean.getDeviceTypeId() + "-" + deviceBean.getDeviceSubtypeId() : "31-1";
        // The key is appended after "#/" as the route of the help page under Constants.webHost.
        String url = Constants.webHost + "/manages/mobile/cBeauty/deviceHelp/page/deviceHelp.html#/"
                + productKey;
        // Opens the page in CommonBrowseActivity, titled with the help text.
        CommonBrowseActivity.startWithTitle(mContext, CommonBrowseActivity.class,
                getString(R.string.setting_help_txt), url);
    }
}
