package com.calsalio.device.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.logic.bean.ModuleType;
import com.calsalio.device.logic.control.bean.RomUpdateConfig;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailModel;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.DeviceUpgradeManager;
import com.calsalio.device.logic.detail.upgrade.ble.SingleUpgradeModule;
import com.calsalio.device.logic.detail.upgrade.wifi.WiFiModuleUpgrade;
import com.calsalio.device.sdk.DeviceDetailSdkManager;
import com.calsalio.device.sdk.bean.DetailColumn;
import com.calsalio.device.sdk.callback.IDetailCallback;
import com.calsalio.device.sdk.callback.IDetailUnBindEvent;
import com.calsalio.hetbleotasdk.model.OtaType;
import com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau.Csr1024a06Manager;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 设备管理
 */

public class DeviceDetailActivity extends BaseDeviceActivity<DeviceDetailPresent, DeviceDetailModel>
        implements View.OnClickListener, DeviceDetailContract.View {


    private RelativeLayout device_address_rl;
    private LinearLayout first_view, second_view, third_view;
    private SimpleDraweeView device_icon;
    private TextView device_name, device_sno;
    /**
     * Device passed in through the "DeviceBean" intent extra; the code reads it without a null
     * check and forwards it to every child screen this activity opens.
     */
    private DeviceBean deviceBean;
    private TextView device_address, device_detail_pos_value;
    /**
     * romVersion is kept as a field so the firmware-check listener can later update its value text
     * and arrow.
     */
    private DetailColumn sale, romVersion;
    private List<DetailColumn> firstColumn = new ArrayList<>();
    private List<DetailColumn> secondColumn = new ArrayList<>();
    private List<DetailColumn> thirdColumn = new ArrayList<>();
    /**
     * Latest copy fetched from the server; it stays null until a fetch succeeds, and it is the
     * value onDestroy hands to the SDK callback.
     */
    private DeviceBean deviceDetailBean;
    /**
     * Result of the last firmware check; while it is null, clicks on the firmware column do
     * nothing.
     */
    private FirmwareUpdateBean firmwareUpdateBean;
    /**
     * Starts true so the first onResume runs a check; the firmware column sets it back to true
     * when it opens the upgrade screen, so returning from that screen checks again.
     */
    private boolean needCheckRom = true;
    private DetailColumn ctrlPremisson;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_detail;
    }


    /**
     * Appends one row per column in list order. A column that supplies its own view is added as
     * is. Otherwise the item layout is inflated and its value TextView and arrow ImageView are
     * stored back on the column, which is how later code such as the firmware listener reaches
     * them. Inflating with attachToRoot false and then calling addView keeps the parent's layout
     * params without adding the row twice.
     */
    private void addChildView(LinearLayout llParentView, List<DetailColumn> columnData) {
        for (DetailColumn data : columnData) {

            View vChildView = data.getView();
            if (data.getView() == null) {
                // 添加孩子
                vChildView = getLayoutInflater().inflate(R.layout.device_detail_clum_item, llParentView, false);
                TextView tvTitle = (TextView) vChildView.findViewById(R.id.device_detail_item_name);
                data.mValueTv = (TextView) vChildView.findViewById(R.id.device_detail_item_value);
                data.mArrowImg = (ImageView) vChildView.findViewById(R.id.device_detail_item_arrow);
                View device_detail_use_count = vChildView.findViewById(R.id.device_detail_use_count);
                // The column's click listener goes on the inner device_detail_use_count view, not
                // on the whole inflated row.
                device_detail_use_count.setOnClickListener(data.getColumnOnClick());

                // An empty name or value, or an arrow id of 0, leaves the layout's default text or
                // image in place.
                if (!TextUtils.isEmpty(data.getColumnName())) {
                    tvTitle.setText(data.getColumnName());
                }
                if (!TextUtils.isEmpty(data.getColumnValue())) {
                    data.mValueTv.setText(data.getColumnValue());
                }
                if (data.getColumnArrowResId() != 0) {
                    data.mArrowImg.setImageResource(data.getColumnArrowResId());
                }
            }
            if (vChildView != null) {
                llParentView.addView(vChildView);
            }
        }

    }


    /**
     * Fills the three lists in display order. The first list holds permission sharing (only when
     * control is open), then matching SDK first columns. The second holds the firmware version
     * (only when ROM update is enabled), then matching SDK second columns. The third holds only
     * SDK third columns. This must run before addChildView, which reads these lists.
     */
    private void initChildView() {

        // 控制权限分享
        ctrlPremisson = new DetailColumn();
        ctrlPremisson.setColumnName(getString(R.string.device_detail_ctrl));
        ctrlPremisson.setColumnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tips(getString(R.string.device_detail_ctrl));
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceBean",deviceBean);
                jumpToTarget(DevicePermissionListActivity.class, bundle);
            }
        });
        // This flag is set in initView from the device's share value just before this method runs.
        if (DeviceDetailSdkManager.getInstance().isDeviceControlOpen()) {
            firstColumn.add(ctrlPremisson);
        }

        // 固件版本
        romVersion = new DetailColumn();
        romVersion.setColumnName(getString(R.string.device_detail_rom_version));
        romVersion.setColumnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firmwareUpdateBean != null) {
                    // Shows the no-module message unless an upgrader was registered for this
                    // module id, either for WiFi in initView or for BLE by the firmware-check
                    // listener.
                    if (deviceBean!=null && DeviceUpgradeManager.getInstance().isModuleExist(deviceBean.getModuleId())) {
                        if (!TextUtils.isEmpty(firmwareUpdateBean.getNewDeviceVersion())) {
                            // Setting the flag before leaving makes the next onResume rerun the
                            // firmware check, so the version shown reflects any upgrade done on
                            // that screen.
                            needCheckRom = true;
                            // 有新固件
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("DeviceBean", deviceBean);
                            bundle.putSerializable("FirewareUpdateBean", firmwareUpdateBean);
                            jumpToTarget(DeviceFirewareUpgradeActivity.class, bundle);
                        } else {
                            // 已是最新固件
                            tips(getString(R.string.device_detail_rom_version_newer));
                        }
                    } else {
                        tips(getResources().getString(R.string.device_fireware_upgrade_nomudule));
                    }
                }
            }
        });
        if (DeviceDetailSdkManager.getInstance().isDeviceRomUpdate()) {
            secondColumn.add(romVersion);
        }

        // Every non-null SDK column gets the device attached, even one that is then left out. Only
        // columns whose product id equals the device's are shown, and none at all when deviceBean
        // is null. Example: SDK columns with product ids 10 and 20 on a device with product id 20
        // add only the second one.
        List<DetailColumn> columnDetailList = DeviceDetailSdkManager.getInstance().getFirstColumn();
        if (columnDetailList != null && columnDetailList.size() > 0) {
            for (DetailColumn d : columnDetailList) {
                if (d != null) {
                    d.setDeviceBean(deviceBean);
                }
                if (d != null && deviceBean != null && d.getProductId() == deviceBean.getProductId()) {
                    firstColumn.add(d);
                }

            }
        }
        List<DetailColumn> columnDetailList1 = DeviceDetailSdkManager.getInstance().getSecondColumn();
        if (columnDetailList1 != null && columnDetailList1.size() > 0) {
            for (DetailColumn d : columnDetailList1) {
                if (d != null) {
                    d.setDeviceBean(deviceBean);
                }
                if (d != null && deviceBean != null && d.getProductId() == deviceBean.getProductId()) {
                    secondColumn.add(d);
                }

            }
        }

        List<DetailColumn> columnDetailList2 = DeviceDetailSdkManager.getInstance().getThirdColumn();
        if (columnDetailList2 != null && columnDetailList2.size() > 0) {
            for (DetailColumn d : columnDetailList2) {
                if (d != null) {
                    d.setDeviceBean(deviceBean);
                }
                if (d != null && deviceBean != null && d.getProductId() == deviceBean.getProductId()) {
                    thirdColumn.add(d);
                }
            }
        }

    }


    //提示设备不存在
    private void deviceNoExit(final ApiResult result) {
        /**设备已取消绑定---请从设备列表中移除该设备*/
        CommonDialog dialog = new CommonDialog.Builder(this)
                .setDialogType(CommonDialog.DialogType.TitleWithMes)
                .setMessageGravity(Gravity.CENTER)
                .setCancelVisibility(View.GONE)
                .setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick(String... inputText) {
                        // Confirming hands the result to the SDK detail callback, and the activity
                        // closes only when such a callback is registered.
                        final IDetailCallback callback = DeviceDetailSdkManager.getInstance().getDetailCb();
                        if (callback != null) {
                            callback.onResult(result);
                            closeActivity();
                        }
                    }
                })
                .setTitle(getResources().getString(R.string.device_not_exist))
                .setMessage(getResources().getString(R.string.device_not_exist_prompt))
                .build();
        // Outside touches cannot dismiss the dialog, and with the cancel button hidden, confirm is
        // the only button offered.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The check runs when no result has arrived yet or the flag is set, and the flag is
        // cleared at once. Example: on the first resume the bean is null, so it checks; after
        // returning from the room screen the bean is set and the flag is false, so it skips; after
        // returning from the upgrade screen the flag is true, so it checks again.
        if (deviceBean != null && (firmwareUpdateBean == null || needCheckRom)) {
            mPresenter.checkFirewareVerion(deviceBean.getDeviceId());
            needCheckRom = false;
        }
        // Device info is fetched on every resume, so changes made in the name or room screens
        // appear when the user comes back.
        DetailApi.getApi().getDeviceInfo(deviceBean.getDeviceId()).subscribe(new Action1<DeviceBean>() {
            @Override
            public void call(DeviceBean deviceBean) {
                // Here the parameter deviceBean shadows the field; only deviceDetailBean is
                // updated, and the intent's device is left unchanged.
                deviceDetailBean = deviceBean;
                if (deviceDetailBean != null) {
                    if (!TextUtils.isEmpty(deviceDetailBean.getProductIcon())) {
                        Uri mUri = Uri.parse(deviceDetailBean.getProductIcon());
                        device_icon.setImageURI(mUri);
                    }
                    device_name.setText(deviceDetailBean.getDeviceName());
                    device_sno.setText(deviceDetailBean.getProductCode());
                    device_address.setText(deviceDetailBean.getMacAddress());
                    device_detail_pos_value.setText(deviceDetailBean.getRoomName());

                } else {
                    // A null response is handled like a server error: an ApiResult is built with
                    // code 100022000, the same code that leads to deviceNoExit in the error path
                    // below.
                    ApiResult result = new ApiResult();
                    result.setCode(100022000);
                    deviceNoExit(result);
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Only an ApiException carrying code 100022000 opens the not-exist dialog; any
                // other error is ignored, and the header keeps its old values.
                if (throwable instanceof ApiException) {
                    ApiException e = (ApiException) throwable;
                    if (e.getCode() == 100022000) {
                        ApiResult result = new ApiResult();
                        result.setCode(e.getCode());
                        result.setMsg(e.getMessage());
                        deviceNoExit(result);
                    }
                }
            }
        });
    }


    private void processDetail() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initView() {
        super.initView();

        setTopTitle(getString(R.string.device_detail_top_title));
        // The extra key "DeviceBean" matches the key this activity uses when it passes the device
        // on to child screens.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("DeviceBean");
        device_icon = (SimpleDraweeView) findViewById(R.id.device_detail_icon);
        device_name = (TextView) findViewById(R.id.device_detail_name);
        device_sno = (TextView) findViewById(R.id.device_detail_nickname);
        device_address = (TextView) findViewById(R.id.device_detail_room);
        device_detail_pos_value = (TextView) findViewById(R.id.device_detail_pos_value);
        device_address_rl = (RelativeLayout) findViewById(R.id.device_detail_room_rl);
        device_address_rl.setOnClickListener(this);
        first_view = (LinearLayout) findViewById(R.id.device_detail_first_info);
        second_view = (LinearLayout) findViewById(R.id.device_detail_second_info);
        third_view = (LinearLayout) findViewById(R.id.device_detail_third_info);
        // A share value of 1 turns control sharing off, which leaves the permission-sharing column
        // out of the first list; other values turn it on.
        if (deviceBean.getShare() == 1) {
            DeviceDetailSdkManager.getInstance().setDeviceControlOpen(false);
        } else {
            DeviceDetailSdkManager.getInstance().setDeviceControlOpen(true);
        }


        // The order matters: the columns must be built before they are inflated, and the inflation
        // fills mValueTv and mArrowImg, which the firmware listener below relies on.
        initChildView();
        addChildView(first_view, firstColumn);
        addChildView(second_view, secondColumn);
        addChildView(third_view, thirdColumn);

        // Fills the header the same way as the fetch in onResume; a null event object is ignored.
        mPresenter.mRxManage.on("GETDEVICEINFO", new Action1<Object>() {
            @Override
            public void call(Object obj) {
                if (obj != null) {
                    deviceDetailBean = (DeviceBean) obj;
                    if (deviceDetailBean != null) {
                        if (!TextUtils.isEmpty(deviceDetailBean.getProductIcon())) {
                            Uri mUri = Uri.parse(deviceDetailBean.getProductIcon());
                            device_icon.setImageURI(mUri);
                        }
                        device_name.setText(deviceDetailBean.getDeviceName());
                        device_sno.setText(deviceDetailBean.getProductCode());
                        device_address.setText(deviceDetailBean.getMacAddress());
                        device_detail_pos_value.setText(deviceDetailBean.getRoomName());

                    }
                }
            }
        });

        mPresenter.mRxManage.on("CHECKFIREWAREVERION", new Action1<Object>() {

            @Override
            public void call(Object obj) {
                // Objects that are not a FirmwareUpdateBean are ignored, so firmwareUpdateBean
                // keeps its earlier value.
                if (obj instanceof FirmwareUpdateBean) {
                    firmwareUpdateBean = (FirmwareUpdateBean) obj;
                    // A BLE device upgrades over the chip's OTA with the file the check names.
                    if (deviceBean.getModuleType() == ModuleType.BLE.getType()
                            && !TextUtils.isEmpty(firmwareUpdateBean.getFilePath())) {
                        // A BLE device is registered only when the result names a file; without
                        // one, no upgrader exists and the firmware column shows the no-module
                        // message.
                        DeviceUpgradeManager.getInstance().register(deviceBean.getModuleId(),
                                new SingleUpgradeModule(bleRomConfig(firmwareUpdateBean.getFilePath())));
                    }
                    // 添加固件版本号
                    if (romVersion.mValueTv != null) {
                        // Shows the current version, or an empty string when the check returned
                        // none.
                        romVersion.mValueTv.setText(extraDisplayVersion(firmwareUpdateBean));
                    }
                    // A non-empty new version shows the red-point image on the arrow; otherwise
                    // the arrow is made invisible. Both steps do nothing when the row was not
                    // inflated by addChildView.
                    if (!TextUtils.isEmpty(firmwareUpdateBean.getNewDeviceVersion())) {

                        if (romVersion != null && romVersion.mArrowImg != null) {
                            romVersion.mArrowImg.setVisibility(View.VISIBLE);
                            romVersion.mArrowImg.setImageResource(R.drawable.device_red_point);
                        }
                    } else {
                        if (romVersion != null && romVersion.mArrowImg != null) {
                            romVersion.mArrowImg.setVisibility(View.INVISIBLE);
                        }

                    }
                }
            }
        });

        mPresenter.mRxManage.on("unbind", new Action1<Object>() {
            @Override
            public void call(Object obj) {
                closeActivity();
            }
        });

        // Registering the WiFi upgrader here is what lets the firmware column's isModuleExist
        // check pass. A BLE device's upgrader is registered when the firmware check names its file.
        if (deviceBean.getModuleType() == ModuleType.WIFI.getType()) {
            DeviceUpgradeManager.getInstance().register(deviceBean.getModuleId(), new WiFiModuleUpgrade());
        }
    }

    /**
     * leftButtonText is applied through setHint and rightButtonText through setRightButtonText;
     * the dialog cannot be dismissed by touching outside it.
     */
    private void showTitleMsgTwoButtonAlertDialog(String title, String message, String leftButtonText, String rightButtonText, BaseAbstractDialog.CommonDialogCallBack callBack) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setHint(leftButtonText);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRightButtonText(rightButtonText);
        dialog.setCallBack(callBack);
        dialog.show();
    }

    /**
     * 删除设备
     *
     * @param view
     */
    public void onUnbind(View view) {
        // Nothing happens when the device id is empty.
        if (!TextUtils.isEmpty(deviceBean.getDeviceId())) {
            // 删除设备
            String detail = getResources().getString(R.string.device_detail_unbind_detail);
            // The device name fills the placeholder in the unbind detail string resource.
            detail = String.format(detail, deviceBean.getDeviceName());
            showTitleMsgTwoButtonAlertDialog(getString(R.string.device_detail_unbind), detail,
                    getString(R.string.device_fireware_sure),
                    getString(R.string.device_fireware_cancel),
                    new BaseAbstractDialog.CommonDialogCallBack() {
                        @Override
                        public void onCancelClick() {

                        }

                        @Override
                        public void onConfirmClick(String... inputText) {

                            // The share flag that hides permission sharing in initView also picks
                            // the call here: 1 uses unsharebind with an empty second argument, and
                            // any other value uses unbind.
                            if (deviceBean.getShare() == 1) {
                                DetailApi.getApi().unsharebind(deviceBean.getDeviceId(), "").subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String result) {

                                        // On success a non-empty message is shown, the SDK unbind
                                        // event listener is notified, "unbind" is posted on RxBus
                                        // with the result, and the activity closes.
                                        if (!TextUtils.isEmpty(result)) {
                                            tips(result);
                                        }
                                        IDetailUnBindEvent event = DeviceDetailSdkManager.getInstance().getDetailEvent();
                                        if (event != null) {
                                            event.onEvent(result);
                                        }
                                        RxBus.getInstance().post("unbind", result);
                                        closeActivity();

                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // On failure only the error message is shown, and the
                                        // screen stays open for a retry.
                                        if (throwable != null && throwable.getMessage() != null) {
                                            tips(throwable.getMessage());
                                        }
                                    }
                                });

                            } else {
                                DetailApi.getApi().unbind(deviceBean.getDeviceId()).subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String result) {
                                        if (!TextUtils.isEmpty(result)) {
                                            tips(result);
                                        }
                                        IDetailUnBindEvent event = DeviceDetailSdkManager.getInstance().getDetailEvent();
                                        if (event != null) {
                                            event.onEvent(result);
                                        }
                                        RxBus.getInstance().post("unbind", result);
                                        closeActivity();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        if (throwable != null && throwable.getMessage() != null) {
                                            tips(throwable.getMessage());
                                        }
                                    }
                                });
                            }
                        }
                    });

        }
    }

    @Override
    public void onClick(View view) {
        // Both targets receive the intent device and the fetched detail, which is still null if no
        // fetch has succeeded yet.
        switch (view.getId()) {
            // 修改设备昵称
            case R.id.device_detail_name_lay: {
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceBean", deviceBean);
                bundle.putSerializable("DeviceDetailBean", deviceDetailBean);
                jumpToTarget(DeviceNameActivity.class, bundle);
                break;
            }
            case R.id.device_detail_room_rl:

                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceBean", deviceBean);
                bundle.putSerializable("DeviceDetailBean", deviceDetailBean);
                jumpToTarget(DeviceRoomListActivity.class, bundle);
                break;
            default:

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This uses getDetailCallback, not the getDetailCb used by the not-exist dialog, and
        // passes null when no fetch ever succeeded.
        final IDetailCallback cb = DeviceDetailSdkManager.getInstance().getDetailCallback();
        if (cb != null) {
            cb.onResult(deviceDetailBean);
        }
    }

    /**
     * 蓝牙固件（OTHER）升级配置：下载地址为检查结果的固件文件
     */
    private RomUpdateConfig bleRomConfig(String filePath) {
        RomUpdateConfig config = new RomUpdateConfig();
        // The OTA target is addressed by the device's MAC address, and the download URL is the
        // file path from the firmware check.
        config.setMac(deviceBean.getMacAddress());
        config.setUrl(filePath);
        // The file name is the text after the last '/'. Example: "a/b/fw.bin" gives "fw.bin"; a
        // path with no slash gives lastIndexOf -1, so substring(0) returns the whole path.
        config.setFileName(filePath.substring(filePath.lastIndexOf('/') + 1));
        // Pairs OtaType.OTHER with a new Csr1024a06Manager for each configuration built.
        config.setOtaType(OtaType.OTHER);
        config.setOtaManager(new Csr1024a06Manager());
        return config;
    }

    /**
     * 返回当前固件版本号，为空时返回空串
     */
    private String extraDisplayVersion(FirmwareUpdateBean firmwareUpdateBean) {

        String result = firmwareUpdateBean.getOldDeviceVersion();

        if (result == null) {
            result = "";
        }
        return result;
    }
}
