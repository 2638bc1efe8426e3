/*
 * Screen that reads a typed device code and binds the passed product through BindApi. start puts
 * the DeviceProductBean into the intent, and initData reads it back and uses its bind type to pick
 * the IMEI or MAC title and hint. On submit the trimmed code goes to bindDevice in either the MAC
 * or the IMEI slot. The result's data goes to the helper's listener before the screen closes.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.BindApi;
import com.calsalio.hisap.manager.MacIMEIBindHelper;
import com.calsalio.hisap.model.QrCodeModel;
import com.calsalio.ui.sdk.CommonToast;

/**
 * MAC / IMEI 绑定：按产品的绑定类型输入设备的 MAC 地址或 IMEI，提交到云端绑定，
 * 成功后交给 MacIMEIBindHelper 的绑定回调并关闭
 */
public class MacImeiBindActivity extends BaseActivity {
    /**
     * Intent extra key shared by start and initData; both must use the same name.
     */
    private static final String KEY_PRODUCT = "device_product";

    private DeviceProductBean product;
    private EditText codeEdit;

    public static void start(Context context, DeviceProductBean product) {
        start(context, product, null);
    }

    /**
     * qrCodeModel 是扫到的产品二维码，产品已由它查出，这里不再用
     */
    public static void start(Context context, DeviceProductBean product, QrCodeModel qrCodeModel) {
        Intent intent = new Intent(context, MacImeiBindActivity.class);
        intent.putExtra(KEY_PRODUCT, product);
        // Starting an activity from a non-activity context, such as the application, needs the
        // new-task flag.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_mac_imei_bind, null);
    }

    @Override
    protected void initData() {
        super.initData();
        product = (DeviceProductBean) getIntent().getSerializableExtra(KEY_PRODUCT);
        // A missing product falls back to the MAC wording, and onClick then ignores every submit.
        boolean imei = product != null && MacIMEIBindHelper.getInstance().isImeiType(product.getBindType());
        mTitleView.setTitleText(getString(imei ? R.string.bind_imei_title : R.string.bind_mac_title));
        ((TextView) mView.findViewById(R.id.tv_bind_product_name)).setText(product == null ? "" : product.getProductName());
        codeEdit = (EditText) mView.findViewById(R.id.et_bind_code);
        codeEdit.setHint(imei ? R.string.bind_imei_hint : R.string.bind_mac_hint);
        mView.findViewById(R.id.btn_bind_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_bind_submit || product == null) {
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            // The hint doubles as the error message, so an empty field shows the IMEI or MAC
            // prompt that initData set.
            CommonToast.showToast(this, codeEdit.getHint().toString());
            return;
        }
        boolean imei = MacIMEIBindHelper.getInstance().isImeiType(product.getBindType());
        showDialog();
        // Exactly one code argument is set: for an IMEI product mac is null and imei holds the
        // code, otherwise the reverse.
        BindApi.getInstance().bindDevice(product.getProductId(), imei ? null : code, imei ? code : null)
                .subscribe(this::onBound, throwable -> {
                    hideDialog();
                    CommonToast.showToast(this, getString(R.string.bind_fail));
                });
    }

    private void onBound(ApiResult<DeviceBean> result) {
        hideDialog();
        // Without a registered listener the bound device is dropped, but the screen still closes.
        if (MacIMEIBindHelper.getInstance().hasBindListener()) {
            MacIMEIBindHelper.getInstance().getBindListener().onBind(result.getData());
        }
        finish();
    }
}
