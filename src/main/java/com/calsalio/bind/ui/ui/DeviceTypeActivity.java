/*
 * Drives the add-device screen: a header with QR, Bluetooth and category entry points sits above a
 * list of hot products. initView builds the list, then loads every device type from the data API
 * (merging products per type and caching each type in BleModuleManager) and the hot products,
 * which are converted to DeviceProductBean and handed to the adapter. onStart shows either the
 * SDK-supplied loading dialog or a CommonLoadingDialog, and the success and error callbacks of
 * both loads hide it. Taps route through permission, location and Bluetooth checks, with
 * onActivityResult resuming after the system screens.
 */
package com.calsalio.bind.ui.ui;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceHotProductBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.Log.LogAgent;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.adpter.DevicePopupAdapter;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.bean.ScanHeadIconConfigBean;
import com.calsalio.bind.ui.qr.HeTQrSDK;
import com.calsalio.bind.ui.ui.pop.SelectPicPopupWindow;
import com.calsalio.bind.ui.widget.xrecyclerview.adpter.ItemClickListener;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.activity.BindMacImeiActivity;
import com.calsalio.newbind.ui.third.ui.BindGuideActivity;
import com.calsalio.newbind.ui.util.BindConst;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.CommonLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * Implements ItemClickListener so type and brand clicks open a SelectPicPopupWindow of products;
 * list rows of hot products are handled separately through the adapter listener set in
 * initRecyclerView.
 */
public class DeviceTypeActivity extends BaseBindActivity implements ItemClickListener {
    /**
     * 自定义loading
     */
    private Dialog loadingView;
    /**
     * 默认loading
     */
    private CommonLoadingDialog loadingDialog2;
    /**
     * loading监听
     */
    private NetworkLoadingListener loadingListener;

    /**
     * Static, so every instance shares it; it is only read, and only passed to the adapter's
     * setShowBrand in initRecyclerView.
     */
    private static boolean showBadge = true;
    private DevicePopupAdapter productAdapter;
    /**
     * The same list object is given to the adapter in initRecyclerView and refilled by
     * setProductList, which clears it first.
     */
    private List<DeviceProductBean> productList = new ArrayList<>();
    XRecyclerView recyclerView;
    /**
     * Read from the "ScanConfig" extra in initView before initRecyclerView runs, because
     * setBannerIcons reads it while the header is built.
     */
    private ScanHeadIconConfigBean scanConfig;

    /**
     * Request code for the system location settings screen; onActivityResult matches it to
     * re-check the location service.
     */
    private int locationRequestCode = 3;
    /**
     * Request code for the system enable-Bluetooth dialog; a RESULT_OK under this code restarts
     * startBleScan.
     */
    private final int bleRequestCode = 190;

    @Override
    public int getLayoutId() {
        return R.layout.bind_main_activity;
    }

    /**
     * Each dialog is created and shown only while its field is null, so a later onStart does not
     * stack a second dialog. loadingListener is assigned only in the listener branch, and the load
     * callbacks use its null-ness to decide between hideLoading and dismiss.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (HetBindUiSdkManager.getInstance().getNetworkLoadingListener() != null) {
            if (loadingView == null) {
                loadingListener = HetBindUiSdkManager.getInstance().getNetworkLoadingListener();
                loadingView = (Dialog) loadingListener.showLoading(this, "");
            }
        } else {
            if (loadingDialog2 == null) {
                loadingDialog2 = new CommonLoadingDialog(this);
                loadingDialog2.setCancelable(true);
                loadingDialog2.show();
            }
        }
        // Shows the pull-to-refresh indicator; the load callbacks end it with refreshComplete.
        if (recyclerView != null) {
            recyclerView.setRefreshing(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
        // After the activity itself closes, the SDK manager is asked to finish the other bind
        // activities, so Back leaves the whole bind flow rather than one screen.
        HetBindUiSdkManager.getInstance().finishBindActivities();
    }

    @Override
    public void initView() {
        super.initView();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays null when there are no extras, in which case setBannerIcons leaves the header
            // icons as laid out.
            scanConfig = (ScanHeadIconConfigBean) extras.get("ScanConfig");
        }

        setTopBarTitle(getResources().getString(R.string.bind_type_top_name));

        setTopBarButton(R.mipmap.bind_right_help, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogAgent.recordEvent(DeviceTypeActivity.this, "AddDevice_Help");
                jumpToTarget(DeviceReadmeActivity.class);
            }
        });

        // Must run before the two loads, since their callbacks touch recyclerView and
        // productAdapter.
        initRecyclerView();
        loadDeviceTypes();
        loadHotProducts();
    }


    /**
     * 获取设备类型列表
     */
    private void loadDeviceTypes() {
        // On success the types are cached only for a non-null response, but the loading UI is
        // cleared either way; the error callback prints the throwable and does the same cleanup.
        HeTBindApi.getInstance().getDataApi().loadAllData(new Action1() {
            @Override
            public void call(Object o) {
                DeviceAllDataBean resp = (DeviceAllDataBean) o;
                if (resp != null) {
                    applyDeviceTypes(resp);
                }
                if (loadingListener != null) {
                    loadingListener.hideLoading(loadingView);
                } else {
                    if (loadingDialog2 != null) {
                        loadingDialog2.dismiss();
                    }
                }
                if (recyclerView != null) {
                    recyclerView.refreshComplete();

                }

            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                ((Throwable) o).printStackTrace();
                if (recyclerView != null) {
                    recyclerView.refreshComplete();
                }
                if (loadingListener != null) {
                    loadingListener.hideLoading(loadingView);
                } else if (loadingDialog2 != null) {
                    loadingDialog2.dismiss();
                }
            }
        });
    }

    /**
     * 获取热门设备
     */
    final void loadHotProducts() {
        // The success callback turns pull-to-refresh off as soon as any response arrives, so the
        // refresh listener set in initLoadMore can reload hot products at most until the first
        // answer; the loading UI is hidden here only when the response is non-null.
        HeTBindApi.getInstance().getDataApi().loadHotProducts(new Action1() { // 设置adapter内容
            @Override
            public void call(Object o) {
                List<DeviceHotProductBean> resp = (List<DeviceHotProductBean>) o;
                recyclerView.setPullRefreshEnabled(false);
                if (resp != null) {
                    setProductList(resp);
                    if (loadingListener != null) {
                        loadingListener.hideLoading(loadingView);
                    } else {
                        if (loadingDialog2 != null) {
                            loadingDialog2.dismiss();
                        }
                    }
                    if (recyclerView != null) {
                        recyclerView.refreshComplete();
                    }
                    if (recyclerView != null) {
                        recyclerView.refreshComplete();
                    }
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                ((Throwable) o).printStackTrace();
                // The error callback prints the throwable and clears the refresh indicator and
                // loading dialog, leaving productList as it was.
                if (recyclerView != null) {
                    recyclerView.refreshComplete();
                }
                if (loadingListener != null) {
                    loadingListener.hideLoading(loadingView);
                } else if (loadingDialog2 != null) {
                    loadingDialog2.dismiss();
                }
            }
        });
    }

    /**
     * Converts each hot product with toProductBean into productList. setListAll is called only
     * when at least one bean resulted; an empty response clears productList but makes no adapter
     * call.
     */
    private void setProductList(Object data) {
        if (data instanceof List) {
            productList.clear();
            List<DeviceHotProductBean> resp = (List<DeviceHotProductBean>) data;
            if (resp != null) {
                for (DeviceHotProductBean hotProductBean : resp) {
                    DeviceProductBean bean = toProductBean(hotProductBean);
                    productList .add(bean);
                }

                if (productList.size() != 0) {
                    Logc.i("设置adapter 内容");
                    for (DeviceProductBean deviceProductBean : productList) {
                        Logc.d(deviceProductBean.toString());
                    }
                    productAdapter.setListAll(productList);
                }
            }

        }

    }

    /**
     * 将合并设备类型缓存到manager中
     */
    private void applyDeviceTypes(Object data) {
        // Each type is merged in place by mergeDeviceType and then stored in BleModuleManager
        // under its device type id, so the cache holds the merged product or brand lists.
        if (data instanceof DeviceAllDataBean) {

            List<DeviceTypeIdBean> deviceTypeBeans = ((DeviceAllDataBean) data).getDeviceTypeVos();
            if (deviceTypeBeans != null) {

                for (DeviceTypeIdBean deviceTypeIdBean : deviceTypeBeans) {
                    //对产品或品牌进行缓存
                    mergeDeviceType(deviceTypeIdBean);
                    BleModuleManager.getInstance().putDeviceType(deviceTypeIdBean.getDeviceTypeId(), deviceTypeIdBean);
                }
            }

        }
    }
    /**
     * Only types flagged for merging are touched: brand-view types merge each brand's product
     * list, and others merge the type's own product list. The same object is returned after being
     * changed in place.
     */
    private DeviceTypeIdBean mergeDeviceType(DeviceTypeIdBean iDeviceType) {
        if (iDeviceType.isMerge()) {
            if (iDeviceType.isShowBrand()) {
                List<DeviceBrandBean> ts = iDeviceType.getBrand();
                ts = mergeBrandProducts(ts);
                iDeviceType.setBrand(ts);
            } else {
                List<DeviceProductBean> products = iDeviceType.getProduct();
                products = mergeProducts(products);
                iDeviceType.setProduct(products);
            }
        }
        return iDeviceType;
    }

    /**
     * Field-by-field copy into a new DeviceProductBean; fields not set here, such as mergeComm,
     * brandId and protocolVersion, keep whatever a fresh DeviceProductBean holds.
     */
    private DeviceProductBean toProductBean(DeviceHotProductBean hotProductBean){
        DeviceProductBean bean = new DeviceProductBean();

        bean.setProductId(hotProductBean.getProductId());
        bean.setDeviceSubtypeId(hotProductBean.getDeviceSubtypeId());

        bean.setDeveloperId(hotProductBean.getDeveloperId());
        bean.setDeviceTypeId(hotProductBean.getDeviceTypeId());
        bean.setProductVersion(hotProductBean.getProductVersion());

        bean.setProductIcon(hotProductBean.getProductIcon());
        bean.setProductName(hotProductBean.getProductName());
        bean.setProductCode(hotProductBean.getProductCode());
        bean.setDeviceKey(hotProductBean.getDeviceKey());
        bean.setBindType(hotProductBean.getBindType());
        bean.setModuleId(hotProductBean.getModuleId());

        bean.setCreateTime(hotProductBean.getCreateTime());
        bean.setModifyTime(hotProductBean.getModifyTime());
        return bean;
    }




    /**
     * Replaces each brand's product list with its merged form and returns the input list itself; a
     * null or empty list comes back unchanged.
     */
    private List<DeviceBrandBean> mergeBrandProducts(List<DeviceBrandBean> resource) {
        List<DeviceBrandBean> results = resource;
        if (resource != null && resource.size() != 0) {
            int size = resource.size();
            for (int i = 0; i < size; i++) {
                DeviceBrandBean bean = resource.get(i);
                List<DeviceProductBean> products = bean.getProduct();
                products = mergeProducts(products);
                bean.setProduct(products);
            }
        }
        return results;
    }

    /**
     * 对同类型设备进行合并
     */
    private List<DeviceProductBean> mergeProducts(List<DeviceProductBean> resource) {
        if (resource == null || resource.size() == 0) {
            return resource;
        }
        /**
         * 同设备类型、同模块的则合并
         */
        String key = null;
        Map<String, DeviceProductBean> result = new HashMap<>();
        if (resource != null && resource.size() > 0) {
            for (DeviceProductBean product : resource) {
                key = product.getDeviceTypeId() + "-" + product.getDeviceSubtypeId() + "-" + product.getModuleId();
                DeviceProductBean temp = result.get(key);
                product.setMergeComm(1);
                // Example: keys "5-2-7", "5-2-7", "5-3-7" give two beans, and only the first
                // "5-2-7" bean is changed to protocolVersion 0 and brandId 1.
                if (temp == null) {
                    result.put(key, product);
                } else {
                    temp.setMergeComm(1);
                    temp.setProtocolVersion(0);
                    temp.setBrandId(1);
                }
            }
        }
        return new ArrayList<>(result.values());
    }

    /**
     * Same grouping as mergeProducts, but the key is only "type-subtype", so products differing
     * only in module collapse together, and the kept product of a duplicated key additionally gets
     * bindType 2.
     */
    private List<DeviceProductBean> mergeProductsByType(List<DeviceProductBean> resource) {
        if (resource == null || resource.size() == 0) {
            return resource;
        }
        /**
         * 同设备类型则合并
         */
        String key = null;
        Map<String, DeviceProductBean> result = new HashMap<>();
        if (resource != null && resource.size() > 0) {
            for (DeviceProductBean product : resource) {
                // Example: type 5 and subtype 2 give "5-2" whatever the module id.
                key = product.getDeviceTypeId() + "-" + product.getDeviceSubtypeId();
                DeviceProductBean temp = result.get(key);
                product.setMergeComm(1);
                if (temp == null) {
                    result.put(key, product);
                } else {
                    temp.setMergeComm(1);
                    temp.setBindType(2);
                    temp.setProtocolVersion(0);
                    temp.setBrandId(1);
                }
            }
        }

        return new ArrayList<>(result.values());
    }

    /**
     * Builds the list once: header first, then layout manager, adapter, click listeners and the
     * loading listener.
     */
    private void initRecyclerView() {
        recyclerView = (XRecyclerView) findViewById(R.id.id_recyclerview);
        recyclerView.removeAllViews();
        recyclerView.getRecycledViewPool().clear();

        LayoutInflater inflater = LayoutInflater.from(this);
        // The content view is passed only so the header's layout parameters resolve; attachToRoot
        // is false because addHeaderView inserts it into the list.
        View view = inflater.inflate(R.layout.bind_device_type_header_layout, (ViewGroup) findViewById(android.R.id.content), false);
        // Icons are set before the header is added, using scanConfig already read in initView.
        setBannerIcons(view);
        recyclerView.addHeaderView(view);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        productAdapter = new DevicePopupAdapter(this, R.layout.bind_device_pop_item);
        // The adapter starts with productList, which is empty at this point; setProductList fills
        // it later.
        productAdapter.setListAll(productList);
        productAdapter.setShowBrand(showBadge);
        recyclerView.setAdapter(productAdapter);
        productAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                onProductItemClick(view, object, position);
            }
        });
        // The three scan icons are looked up on the inflated header, not the activity layout,
        // since they live only in the header.
        view.findViewById(R.id.iv_bind_qrcode_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQrScanClick(v);
            }
        });
        view.findViewById(R.id.iv_bind_ble_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAgent.recordEvent(DeviceTypeActivity.this, "AddDevice_BTScan");
                onBleScanClick();
            }
        });
        view.findViewById(R.id.iv_bind_category_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAgent.recordEvent(DeviceTypeActivity.this, "AddDevice_Manual");
                onCategoryScanClick();
            }
        });


        initLoadMore();
    }

    /**
     * The event is recorded for any non-null item, but the bind page opens only when the item is a
     * DeviceProductBean.
     */
    final void onProductItemClick(View view, Object object, int position) {
        if (object != null) {
            LogAgent.recordEvent(DeviceTypeActivity.this, "AddDevice_Manual_DeviceType_Device");
            if (object instanceof DeviceProductBean) {
                openBindPage((DeviceProductBean) object);
            }
        }
    }

    private void onQrScanClick(View v) {
        System.out.println("sssss @@@@@@@@@@@@@@");
        LogAgent.recordEvent(DeviceTypeActivity.this, "AddDevice_ScanQRCode");
        startQrScan();

    }

    /**
     * Pull-to-refresh reloads hot products; load-more has nothing to load and simply ends after a
     * delay.
     */
    private void initLoadMore() {

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {


            @Override
            public void onRefresh() {
                loadHotProducts();
            }

            @Override
            public void onLoadMore() {
                // The Handler is created on the thread running onLoadMore, and loadMoreComplete
                // runs on its looper 1000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishLoadMore();
                    }
                }, 1000);
                recyclerView.setPullRefreshEnabled(false);

            }

            final void finishLoadMore() {
                recyclerView.loadMoreComplete();
            }

        });

        // Set after the listener, turning load-more off for this list.
        recyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * 点击蓝牙扫描
     */
    private void onBleScanClick() {
        // Scanning starts only when Bluetooth is already on; when the enable dialog is shown
        // instead, onActivityResult restarts the scan on RESULT_OK.
        if (isBleReady()) {
            startBleScan();
        }

    }

    /**
     * 类目配网
     */
    private void onCategoryScanClick(){
        jumpToTarget(DeviceTypeInCategoryActivity.class);
    }

    /**
     * 蓝牙扫描,6.0以上需要动态定位权限
     */
    private void startBleScan() {
        // On API 23 and above both location permissions are requested through RxPermissions with
        // the application context, and the combined Boolean result goes to
        // onLocationPermissionResult; below that level the scan screen opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(AppDelegate.getAppContext()).request(Manifest.permission
                    .ACCESS_COARSE_LOCATION, Manifest.permission
                    .ACCESS_FINE_LOCATION).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onLocationPermissionResult((Boolean) o);
                }
            });
        } else {
            // Opens DeviceScanActivity via BleModuleManager, passing "DeviceProductBean" as the
            // key string.
            BleModuleManager.requestPermissionAndStart(this, DeviceScanActivity.class, "DeviceProductBean");
        }

    }

    /**
     * Starts the same scan target as the pre-23 branch on grant; on denial logs a bind error and
     * shows a tip.
     */
    private void onLocationPermissionResult(Boolean aBoolean) {
        if (aBoolean) {
            Logc.d("@@@@@@@@@@@@@定位权限:申请成功");
            BleModuleManager.requestPermissionAndStart(this, DeviceScanActivity.class, "DeviceProductBean");
        } else {
            Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@定位权限:申请失败");
            showTips(getResources().getString(R.string.bind_camera_permission_failed));
        }
    }

    /**
     * 查看蓝牙是否可用
     */
    public boolean isBleReady() {
        boolean result = false;

        // 适配6.0需要判断是否定位可用
        if (BleUtil.isLocationServiceOff(this)) {
            openLocationSettings();
        }
        // 判断是否支持BLE
        if (BleUtil.isBleSupported(AppDelegate.getAppContext())) {
            if (!BleUtil.isBluetoothEnabled(AppDelegate.getAppContext())) {
                enableBluetooth();
            } else {
                result = true;
            }
        } else {
            // No BLE support leaves the result false, so no scan starts.
            tips("本机没有找到蓝牙硬件或驱动");

        }
        return result;
    }

    /**
     * 开启蓝牙用户选择要不要
     */
    private void enableBluetooth() {
        if (SystemInfoUtils.getModelName().equalsIgnoreCase("ZTE B2015")) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            adapter.enable();
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, bleRequestCode);
        }
    }

    /**
     * 6.0以上二维码扫描需要动态请求相机权限
     */
    private void startQrScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            RxPermissions.getInstance(this).request(Manifest.permission.CAMERA).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onCameraPermissionResult((Boolean) o);
                }

                // Helper on the anonymous subscriber, reached only from its call.
                public void onCameraPermissionResult(Boolean aBoolean) {
                    if (aBoolean) {
                        Logc.d("@@@@@@@@@@@@@相机权限:申请成功");
                        HeTQrSDK.getInstance().startQrBind(DeviceTypeActivity.this);
                    } else {
                        Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@相机权限:申请失败");
                        showTips(getResources().getString(R.string.bind_camera_permission_failed));
                    }
                }
            });
        } else {
            jumpToTarget(QrScanActivity.class);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (bleRequestCode == requestCode) {
            if (resultCode == RESULT_OK) { // 开启成功
                Logc.d("@@@@@@@@@@@@@ inoput ble open sucess");
                startBleScan();
            } else if (resultCode == RESULT_CANCELED) {
                tips(getResources().getString(R.string.bind_open_ble_faild));
            }
        }
        if (locationRequestCode == requestCode) {
            // The location screen's resultCode is ignored; the service state is checked again
            // instead.
            if (BleUtil.isLocationServiceOff(this)) {
                tips(getResources().getString(R.string.bind_open_loc_faild));
            } else {
                Logc.d("============ location sucess");
            }

        }

    }

    /**
     * 1级设备点击
     */
    @Override
    public void onItemClick(DeviceTypeIdBean deviceTypeIdBean) {
        // Brand-view types do nothing here. A non-brand type with products opens the popup with
        // true as its third argument; without products a tip is shown, and the event is recorded
        // in both cases.
        if (deviceTypeIdBean != null) {

            if (!deviceTypeIdBean.isShowBrand()) {// 非品牌界面
                List<DeviceProductBean> data = deviceTypeIdBean.getProduct();
                if (data != null && data.size() > 0) {
                    SelectPicPopupWindow.show(this, data, true);
                } else {
                    tips(getResources().getString(R.string.bind_no_data));
                }
                LogAgent.recordEvent(this,"AddDevice_Manual_DeviceType");
            }
        }
    }

    /**
     * 二级品牌产品点击
     */
    @Override
    public void onBrandItemClick(DeviceBrandBean brandBean) {
        // An empty or null product list shows a tip. Otherwise the popup opens with false as its
        // third argument, and only then is the event recorded.
        if (brandBean != null) {
            if (brandBean.getProduct() == null || brandBean.getProduct().size() == 0) {
                tips(getResources().getString(R.string.bind_type_brand_noproduct));
            } else {
                // 打开产品界面
                SelectPicPopupWindow.show(this, brandBean.getProduct(),
                        false);

                LogAgent.recordEvent(this,"AddDevice_HotDevice");
            }
        }
    }

    /**
     * 设置icon
     */
    private void setBannerIcons(View view) {

        // Without a config the header keeps its layout icons. The category row is only ever made
        // visible here, never hidden, and each listed product line swaps all three icons together.
        if (scanConfig != null) {
            ImageView qrCodeScanIcon = (ImageView) view.findViewById(R.id.iv_bind_qrcode_scan);
            ImageView bleScanIcon = (ImageView) view.findViewById(R.id.iv_bind_ble_scan);
            ImageView categoryScanIcon = (ImageView) view.findViewById(R.id.iv_bind_category_scan);
            if (scanConfig.isSupportCategory()) {
                view.findViewById(R.id.bind_category_scan).setVisibility(View.VISIBLE);
            }

            // Product lines not listed in the switch keep the default icons.
            switch (scanConfig.getProductLine()) {
                case HEALTHY:
                    qrCodeScanIcon.setImageResource(R.drawable.bind_qrcode_scan_banner_healthy);
                    bleScanIcon.setImageResource(R.drawable.bind_ble_scan_banner_healthy);
                    categoryScanIcon.setImageResource(R.drawable.bind_category_scan_banner_healthy);
                    break;
                case SLEEP:
                    qrCodeScanIcon.setImageResource(R.drawable.bind_qrcode_scan_banner_sleep);
                    bleScanIcon.setImageResource(R.drawable.bind_ble_scan_banner_sleep);
                    categoryScanIcon.setImageResource(R.drawable.bind_category_scan_banner_sleep);

                    break;
                case BEAUTY:
                    qrCodeScanIcon.setImageResource(R.drawable.bind_qrcode_scan_banner_beauty);
                    bleScanIcon.setImageResource(R.drawable.bind_ble_scan_banner_beauty);
                    categoryScanIcon.setImageResource(R.drawable.bind_category_scan_banner_beauty);
                    break;
                case APPLIANCES:
                    qrCodeScanIcon.setImageResource(R.drawable.bind_qrcode_scan_banner_appliances);
                    bleScanIcon.setImageResource(R.drawable.bind_ble_scan_banner_appliances);
                    categoryScanIcon.setImageResource(R.drawable.bind_category_scan_banner_appliances);
                    break;
            }
        }

    }

    /**
     * 打开绑定页面
     */
    private void openBindPage(DeviceProductBean productBean) {
        // A registered SDK item listener can take over the click by returning true from accept.
        // With no listener, or when it returns false, the product is bundled under
        // "DeviceProductBean" for the next screen.
        if (HetBindUiSdkManager.getInstance().getDeviceItemListener() == null
                || !HetBindUiSdkManager.getInstance().getDeviceItemListener().accept(productBean)) {
            //本地定义了具体实现，若不实现默认继续执行后面的逻辑
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            bundle.putSerializable("DeviceProductBean", productBean);
            // Bind types accepted by BindConst.isSupported go to BindMacImeiActivity; all others
            // take the mode-based branch below.
            if (BindConst.isSupported(productBean.getBindType())) {
                intent.putExtras(bundle);
                intent.setClass(this, BindMacImeiActivity.class);
                startActivity(intent);
            } else {
                // The new-bind-list mode selects the guide page; any other mode goes to Wi-Fi input.
                if (HetBindUiSdkManager.getInstance().getCurrentMode() == HetBindUiSdkManager.MODE_NEW_BIND_LIST) {
                    intent.setClass(this, BindGuideActivity.class);
                } else {
                    intent.setClass(this, DeviceInputWiFiActivity.class);
                }

                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

    }

    /**
     * 打开定位设置界面
     */

    public void openLocationSettings() {
        // Started for a result with locationRequestCode, so onActivityResult can check whether the
        // user turned location on.
        Intent enableBtIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(enableBtIntent, locationRequestCode);
    }
}
