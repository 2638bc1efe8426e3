/*
 * Shows one device's details and sends taps on its rows to the rename, room, permission,
 * after-sale, record, firmware and unbind flows. initData reads the device bean from the launching
 * intent and fills the header and rows. It hides rows according to the share flag, two intent
 * extras and the product type, and it subscribes to bus events. onResume repeats the firmware
 * check each time the screen is shown and keeps the result, which gates openFirmwareUpgrade.
 * Successful rename and unbind calls post "device_update" or "unbind" on the shared RxManage
 * instance, and this screen's own handler for "unbind" finishes it.
 */
package com.calsalio.hisap.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.bean.ModuleType;
import com.calsalio.device.logic.control.bean.RomUpdateConfig;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.DeviceUpgradeManager;
import com.calsalio.device.logic.detail.upgrade.ble.SingleUpgradeModule;
import com.calsalio.device.logic.detail.upgrade.wifi.WiFiModuleUpgrade;
import com.calsalio.device.ui.DeviceFirewareUpgradeActivity;
import com.calsalio.device.ui.DevicePermissionListActivity;
import com.calsalio.hetbleotasdk.model.OtaType;
import com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau.Csr1024a06Manager;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.ProductManager;
import com.calsalio.ui.sdk.ItemView;
import com.calsalio.ui.sdk.CommonToast;

/**
 * 设备详情
 */
public class DeviceDetailActivity extends BaseActivity {
    private ItemView versionItem;
    private ItemView nameItem;
    private ItemView placeItem;

    /**
     * Holds the rename dialog so that both its OK and Cancel handlers can dismiss it.
     */
    private Dialog dialog;
    private TextView deviceName;
    /**
     * Changed in place by rename and room updates, and the same object is passed to every screen
     * opened from here.
     */
    private DeviceBean device;

    private String deviceId;

    /**
     * Stays null until a firmware check succeeds, and openFirmwareUpgrade does nothing while it is
     * null.
     */
    private FirmwareUpdateBean firmwareUpdate;
    /** This screen's event subscriptions, dropped in onDestroy. */
    private final RxManage rxManage = new RxManage();

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_device_detail_c, null);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // The launcher must supply "device_bean", because the next line dereferences it right
        // away.
        device = (DeviceBean) intent.getSerializableExtra("device_bean");
        deviceId = device.getDeviceId();
        mTitleView.setTitleText(getString(R.string.detail_));

        SimpleDraweeView deviceIcon = (SimpleDraweeView) findViewById(R.id.device_icon);
        deviceName = (TextView) findViewById(R.id.tv_device_name);
        TextView deviceType = (TextView) findViewById(R.id.tv_device_type);
        TextView deviceMac = (TextView) findViewById(R.id.tv_device_mac);

        // When there is no icon address, the layout's default image is left in place.
        if (!TextUtils.isEmpty(device.getProductIcon())) {
            deviceIcon.setImageURI(Uri.parse(device.getProductIcon()));
        }
        deviceName.setText(device.getDeviceName());
        deviceType.setText(getString(R.string.detail_type) + device.getProductCode());
        deviceMac.setText(getString(R.string.detail_mac) + device.getMacAddress());

        nameItem = (ItemView) findViewById(R.id.itemview_name);
        placeItem = (ItemView) findViewById(R.id.itemview_place);
        ItemView permissionView = (ItemView) findViewById(R.id.itemview_permission);
        ItemView saleView = (ItemView) findViewById(R.id.itemview_sale);
        ItemView airView = (ItemView) findViewById(R.id.itemview_record);
        ItemView washingView = (ItemView) findViewById(R.id.itemview_washing);
        versionItem = (ItemView) findViewById(R.id.itemview_version);
        ItemView purificationView = (ItemView) findViewById(R.id.itemview_record_purify);
        ItemView trafficQueryView = (ItemView) findViewById(R.id.itemview_traffic_query);

        // A share value of 1 marks a device shared with this user, so the permission and room rows
        // are hidden; rename and unbind also branch on this flag.
        if (device.getShare() == 1) {
            permissionView.setVisibility(View.GONE);
            placeItem.setVisibility(View.GONE);
        }

        // Both extras default to 1 when absent, so the alarm-record and version rows appear only
        // when the caller explicitly passes 0.
        if (getIntent().getIntExtra("errordata", 1) == 0) {
            airView.setVisibility(View.VISIBLE);
        } else {
            airView.setVisibility(View.GONE);
        }
        if (getIntent().getIntExtra("RomUpdate", 1) == 0) {
            versionItem.setVisibility(View.VISIBLE);

        } else {
            versionItem.setVisibility(View.GONE);
        }
        nameItem.setRightText(device.getDeviceName());
        final String roomName = device.getRoomName();
        // With no room name, the row keeps whatever right text the layout gives it.
        if (!TextUtils.isEmpty(roomName)) {
            placeItem.setRightText(roomName);
        }
        // The purification-record and traffic-query rows appear only for the two products that
        // ProductManager matches here.
        if (ProductManager.isType7Subtype12Product1953(device) || ProductManager.isType7Subtype12Product1745(device)) {
            purificationView.setVisibility(View.VISIBLE);
            trafficQueryView.setVisibility(View.VISIBLE);
        } else {
            purificationView.setVisibility(View.GONE);
            trafficQueryView.setVisibility(View.GONE);
        }

        if (ProductManager.isType2Subtype4(device)) {
            washingView.setVisibility(View.VISIBLE);
        } else {
            washingView.setVisibility(View.GONE);
        }
        nameItem.setOnClickListener(this);
        placeItem.setOnClickListener(this);
        permissionView.setOnClickListener(this);
        saleView.setOnClickListener(this);
        versionItem.setOnClickListener(this);
        washingView.setOnClickListener(this);
        airView.setOnClickListener(this);
        findViewById(R.id.btn_unbind).setOnClickListener(this);
        purificationView.setOnClickListener(this);
        trafficQueryView.setOnClickListener(this);

        // The payload is ignored, and any "unbind" event received here closes the screen.
        rxManage.on("unbind", (Object o) -> finishOnUnbind(o));

        // WiFi-type modules are registered here, BLE ones when the firmware check names their file.
        // openFirmwareUpgrade refuses any module that is not in this registry.
        if (device.getModuleType() == ModuleType.WIFI.getType()) {
            DeviceUpgradeManager.getInstance().register(device.getModuleId(), new WiFiModuleUpgrade());
        }

        // Payloads must be DeviceBean instances, because updateRoom casts them without a check.
        rxManage.register("device_update", (Object o) -> {
                    updateRoom(o);
                }
        );

        // Events on this key are received and discarded.
        rxManage.on("CHECKFIREWAREVERION", (Object o) -> {
            ignoreEvent(o);
        });
    }


    private void finishOnUnbind(Object o) {
        finish();
    }

    /**
     * Copying the room id into the bean matters because a later rename sends that id to the
     * server.
     */
    private void updateRoom(Object o) {
        placeItem.setRightText(((DeviceBean) o).getRoomName());
        device.setRoomId(((DeviceBean) o).getRoomId());
        device.setRoomName(((DeviceBean) o).getRoomName());
    }

    private static void ignoreEvent(Object o) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, returning from the upgrade screen refreshes the shown
        // version; on error it only logs, and firmwareUpdate keeps its earlier value.
        DetailApi.getApi()
                .checkFirewareVerion(deviceId)
                .subscribe((Object o) -> {
                    showFirmwareVersion((FirmwareUpdateBean) o);
                }, (Throwable e) -> {
                    logError(e);
                });

    }

    /**
     * For BLE devices with a file path, this builds an upgrade config and registers it under the
     * module id, which openFirmwareUpgrade checks. The file name is the text after the last '/':
     * "a/b/fw.bin" gives "fw.bin", and a path with no slash gives lastIndexOf -1, so the whole
     * path is used.
     */
    private void showFirmwareVersion(FirmwareUpdateBean firmwareUpdateBean) {
        firmwareUpdate = firmwareUpdateBean;
        if (device.getModuleType() == ModuleType.BLE.getType() && !TextUtils.isEmpty(firmwareUpdateBean.getFilePath())) {
            String filePath = firmwareUpdateBean.getFilePath();
            RomUpdateConfig config = new RomUpdateConfig();
            config.setMac(device.getMacAddress());
            config.setUrl(filePath);
            config.setFileName(filePath.substring(filePath.lastIndexOf('/') + 1));
            config.setOtaType(OtaType.OTHER);
            config.setOtaManager(new Csr1024a06Manager());
            DeviceUpgradeManager.getInstance().register(device.getModuleId(), new SingleUpgradeModule(config));
        }
        // An old version of 1.2 shows as "V1.2"; a non-empty new version adds a red dot as the
        // update hint.
        versionItem.setRightText("V" + firmwareUpdateBean.getOldDeviceVersion());
        if (!TextUtils.isEmpty(firmwareUpdate.getNewDeviceVersion())) {
            versionItem.setItem_showRightImage(true);
            versionItem.setRightDrawable(ContextCompat.getDrawable(this, R.drawable.circle_red));
        } else {
            versionItem.setItem_showRightImage(false);
        }
    }


    /**
     * Failures are only printed, and no message is shown to the user.
     */
    static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each row id maps to one action; ids with no case are ignored.
        switch (v.getId()) {
            case R.id.itemview_name://修改设备名
                showRenameDialog();
                break;
            case R.id.itemview_place://修改房间
                jumpWithDevice(RoomActivity.class);
                break;
            case R.id.itemview_permission://权限
                openPermissionList();
                break;
            case R.id.itemview_sale://售后服务
                jumpWithDevice(ServiceAfterSaleActivity.class);
                break;
            case R.id.itemview_washing://操作记录
                jumpWithDevice(WashingRecordActivity.class);
                break;
            case R.id.itemview_record://警报记录
                jumpWithDevice(AlarmRecordActivity.class);
                break;
            case R.id.itemview_version://固件升级
                openFirmwareUpgrade();
                break;
            case R.id.itemview_record_purify://净化记录
                PurifyRecordActivity.start(this, deviceId);
                break;
            case R.id.itemview_traffic_query://流量查询
                // Opens a web page at a fixed address, with the traffic-query string as its title.
                SingleWebActivity.start(this, getString(R.string.detail_traffic_query), "http://rxcall.cn");
                break;
            case R.id.btn_unbind://解绑设备
                showUnbindConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is prefilled with the current name and the cursor is placed at the trimmed
     * length; for example, "Lamp " puts it at 4, before the trailing space.
     */
    private void showRenameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = View.inflate(this, R.layout.dialog_rename, null);
        final EditText etName = (EditText) view.findViewById(R.id.et_name);
        etName.setText(device.getDeviceName());
        String name = etName.getText().toString().trim();
        etName.setSelection(TextUtils.isEmpty(name) ? 0 : name.length());

        TextView tvOk = (TextView) view.findViewById(R.id.ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.cancel);
        tvOk.setOnClickListener((View v) -> {
                    submitRename(etName, v);
                }
        );

        tvCancel.setOnClickListener((View v) -> {
            dismissRenameDialog(v);
        });

        builder.setView(view);
        dialog = builder.show();
    }

    /**
     * A blank name after trimming shows a toast and leaves the dialog open. Otherwise the dialog
     * closes, a progress dialog appears, and the update is sent with the room id as text, or an
     * empty string for shared devices.
     */
    private void submitRename(EditText etName, View v) {
        final String newName = etName.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            CommonToast.showToast(DeviceDetailActivity.this, getString(R.string.name_is_empty));
            return;
        }

        dialog.dismiss();
        showDialog(getString(R.string.submit_now));
        DetailApi.getApi()
                .update(deviceId, newName
                        , device.getShare() == 1 ? "" : (device.getRoomId() + ""))
                .subscribe((String s) -> {
                    onRenameSucceeded(newName, s);
                }, (Throwable e) -> {
                    onRenameFailed(e);
                });
    }

    /**
     * Updates the bean, the header and the name row, then posts the same bean as "device_update"
     * so other listeners see the new name.
     */
    private void onRenameSucceeded(String newName, String s) {
        hideDialog();
        device.setDeviceName(newName);
        deviceName.setText(newName);
        nameItem.setRightText(newName);
        RxManage.getInstance().post("device_update", device);
    }

    /**
     * The displayed name is left as it was, and the progress dialog is closed here too.
     */
    private void onRenameFailed(Throwable e) {
        CommonToast.showToast(DeviceDetailActivity.this, getString(R.string.update_fail));
        hideDialog();
    }

    private void dismissRenameDialog(View v) {
        dialog.dismiss();
    }

    /**
     * Target screens read the bean under "device_bean", while the permission and firmware screens
     * expect the key "DeviceBean".
     */
    private void jumpWithDevice(Class<?> clz) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_bean", device);
        jumpToTarget(clz, bundle);
    }

    private void openPermissionList() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DeviceBean", device);
        jumpToTarget(DevicePermissionListActivity.class, bundle);
    }

    //固件升级
    private void openFirmwareUpgrade() {
        if (firmwareUpdate != null) {
            if (device == null || !DeviceUpgradeManager.getInstance().isModuleExist(device.getModuleId())) {
                tips(getResources().getString(R.string.device_fireware_upgrade_nomudule));
                return;
            }

            if (TextUtils.isEmpty(firmwareUpdate.getNewDeviceVersion())) {
                tips(getString(R.string.device_detail_rom_version_newer));
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("DeviceBean", device);
            bundle.putSerializable("FirewareUpdateBean", firmwareUpdate);
            jumpToTarget(DeviceFirewareUpgradeActivity.class, bundle);
        }
    }

    /**
     * A null negative listener means the cancel button only closes the dialog.
     */
    private void showUnbindConfirm() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.sure_to_unbind))
                .setPositiveButton(getString(R.string.unbind_sure), (DialogInterface dialog, int which) -> {
                            unbindDevice(dialog, which);
                        }
                )
                .setNegativeButton(getString(R.string.unbind_cancel), null)
                .show();
    }

    /**
     * A share value of 1 calls unshare with the logged-in user's id, and with no user it shows a
     * failure toast without sending a request. A value of 2 calls a full unbind, and any other
     * value does nothing.
     */
    private void unbindDevice(DialogInterface dialog, int which) {
        HetUserInfoBean userInfoBean = HetUserManager.getInstance().getUserInfo();

        if (device.getShare() == 1) {//分享设备
            if (userInfoBean != null) {
                DetailApi.getApi()
                        .unsharebind(deviceId, userInfoBean.getUserId())
                        .subscribe((String s) -> {
                            onUnshareSucceeded(s);
                        }, (Throwable e) -> {
                            onUnshareFailed(e);
                        });
            } else {
                CommonToast.showToast(this, getString(R.string.unbind_fail));
            }
        } else if (device.getShare() == 2) {
            DetailApi.getApi()
                    .unbind(deviceId)
                    .subscribe((String s) -> {
                        onUnbindSucceeded(s);
                    }, (Throwable e) -> {
                        onUnbindFailed(e);
                    });
        }
    }

    /**
     * Posts "unbind" with a null payload, whereas the full unbind posts the server's response;
     * finishOnUnbind ignores the payload either way.
     */
    private void onUnshareSucceeded(String s) {
        RxManage.getInstance().post("unbind", null);
        CommonToast.showToast(DeviceDetailActivity.this, getString(R.string.unbind_success));
    }

    private void onUnshareFailed(Throwable e) {
        CommonToast.showToast(DeviceDetailActivity.this, getString(R.string.unbind_fail));
    }

    private void onUnbindSucceeded(String s) {
        RxManage.getInstance().post("unbind", s);
        CommonToast.showToast(DeviceDetailActivity.this, getString(R.string.unbind_success));
    }

    private void onUnbindFailed(Throwable e) {
        CommonToast.showToast(DeviceDetailActivity.this, getString(R.string.unbind_fail));
    }

    /**
     * Clearing here stops this screen's handlers from running on its views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        rxManage.clear();
    }
}
