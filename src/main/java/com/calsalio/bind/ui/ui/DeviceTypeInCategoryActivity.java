/*
 * Shows the device types returned by the bind data API as an expandable sectioned list and lets
 * the user open a product picker from a type or from one of its brands. initView builds the
 * recycler view and section helper and then calls loadData; the success callback hands the result
 * to onDataLoaded, which merges duplicate products, registers each type with BleModuleManager and
 * rebuilds the sections. Pull-to-refresh calls loadData again, and onStart turns on the refresh
 * indicator with a five-second fallback that hides it if no answer arrives. A Bluetooth-enable
 * result with request code 190 leads to a location permission request and then to the device scan
 * screen.
 */
package com.calsalio.bind.ui.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.ui.pop.SelectPicPopupWindow;
import com.calsalio.bind.ui.widget.xrecyclerview.adpter.ItemClickListener;
import com.calsalio.bind.ui.widget.xrecyclerview.adpter.SectionedExpandableLayoutHelper;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class DeviceTypeInCategoryActivity extends BaseBindActivity implements ItemClickListener {


    /**
     * Shown when loading fails or returns no data and hidden otherwise; initView starts it
     * invisible.
     */
    private View noDataView;
    XRecyclerView recyclerView;
    /**
     * Fallback that ends the refresh animation; kept in a field so onDestroy can cancel it.
     */
    Runnable refreshRunnable;
    /**
     * Holds the section data shown in recyclerView; onDataLoaded clears and refills it on each
     * successful load that carries a type list.
     */
    private SectionedExpandableLayoutHelper layoutHelper;
    private Handler handler = new Handler();
    /**
     * Last type list seen by onDataLoaded, exposed through getDeviceTypes; it is null until the
     * first load and becomes null when a response has no type list.
     */
    private List<DeviceTypeIdBean> deviceTypes;

    @Override
    public int getLayoutId() {
        return R.layout.bind_find_in_category_activity;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // recyclerView is only set by initRecyclerView, so the indicator is turned on only once
        // the view exists.
        if(recyclerView != null){
            recyclerView.setRefreshing(true);
        }
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if(recyclerView != null){
                    recyclerView.refreshComplete();
                }
            }
        };
        // If neither loadData callback has ended the refresh within 5000 ms, this stops the
        // spinner anyway.
        handler.postDelayed(refreshRunnable,5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout so it does not run against the view after the activity is
        // gone.
        if(handler != null && refreshRunnable != null)
            handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }



    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getResources().getString(R.string.bind_type_top_name));
        noDataView = findViewById(R.id.nodata);
        // Stays hidden until the first load result decides whether there is anything to show.
        noDataView.setVisibility(View.INVISIBLE);
        initRecyclerView();
        // Must come after initRecyclerView, because onDataLoaded writes into layoutHelper.
        loadData();
    }

    public List<DeviceTypeIdBean> getDeviceTypes(){
        return deviceTypes;
    }
    /**
     * Requests the full device catalogue. Both callbacks end the refresh animation, and a null
     * bean is handled like an error: the no-data view is shown and the list is left untouched.
     */
    final void loadData() {
            HeTBindApi.getInstance().getDataApi()
                    .loadAllData(new Action1<DeviceAllDataBean>() {
                        @Override
                        public void call(DeviceAllDataBean deviceAllDataBean) {
                            if(recyclerView != null) {
                                recyclerView.refreshComplete();
                            }
                            if (deviceAllDataBean == null) {
                                if(noDataView != null) {
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            }else {
                                if(noDataView != null) {
                                    noDataView.setVisibility(View.INVISIBLE);
                                }
                                onDataLoaded(deviceAllDataBean);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On error the current list is left as it is and the no-data view is shown.
                            throwable.printStackTrace();
                            if (recyclerView != null) {
                                recyclerView.refreshComplete();
                            }
                            if (noDataView != null) {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                            if(throwable instanceof ApiException){
                                int code = ((ApiException)throwable).getCode();
                                if(code == 1002){
                                }

                            }

                        }
                    });
    }

    /**
     * Takes Object and checks the type, so any other value is ignored. Each type is merged before
     * it is registered and added, so BleModuleManager and the sections hold the same deduplicated
     * products. A null list leaves the old sections on screen but still sets deviceTypes to null.
     */
    private void onDataLoaded(Object obj) {
        if (obj instanceof DeviceAllDataBean) {
            DeviceAllDataBean deviceAllDataBean = (DeviceAllDataBean) obj;
            List<DeviceTypeIdBean> vos = deviceAllDataBean.getDeviceTypeVos();
            if (vos != null) {
                layoutHelper.clearSections();
                for (DeviceTypeIdBean typeIdBean : vos) {
                    mergeBean(typeIdBean);
                    BleModuleManager.getInstance().putDeviceType(typeIdBean.getDeviceTypeId(), typeIdBean);
                    layoutHelper.addSection(typeIdBean, typeIdBean.getBrand());
                }
                layoutHelper.notifyDataSetChanged();
            }
            this.deviceTypes = vos;

        }
    }

    /**
     * 合并所有设备品牌型号下的商品数据
     */
    private DeviceTypeIdBean mergeBean(DeviceTypeIdBean typeIdBean) {
        // Only beans flagged for merging are changed. A type that shows brands is merged inside
        // each brand, and any other type merges its own product list; the bean is changed in place
        // and returned.
        if (typeIdBean.isMerge()) {
            if (typeIdBean.isShowBrand()) {
                typeIdBean.setBrand(mergeBrands(typeIdBean.getBrand()));
            } else {
                typeIdBean.setProduct(mergeProducts(typeIdBean.getProduct()));
            }
        }
        return typeIdBean;
    }

    private List<DeviceBrandBean> mergeBrands(List<DeviceBrandBean> brandBeans) {
        // A null or empty brand list is returned unchanged.
        if (brandBeans != null && brandBeans.size() != 0) {
            for (DeviceBrandBean deviceBrandBean : brandBeans) {
                deviceBrandBean.setProduct(mergeProducts(deviceBrandBean.getProduct()));
            }
        }
        return brandBeans;
    }

    private List<DeviceProductBean> mergeProducts(List<DeviceProductBean> productBeans) {
        // A null or empty list is returned as is, so the caller may get null back.
        if (productBeans != null && productBeans.size() != 0) {
            // 设备类型、子类型和模组相同的商品只保留一个
            Map<String,DeviceProductBean> deviceProductBeanMap = new HashMap<>();
            if(productBeans != null && productBeans.size() > 0){
                for (DeviceProductBean tempBean : productBeans){
                    // Example: type 5, subtype 3 and module 7 give the key "5-3-7"; a later
                    // product with the same three values collides with it.
                    String productKey = tempBean.getDeviceTypeId()+"-"+tempBean.getDeviceSubtypeId()+"-"+tempBean.getModuleId();
                    DeviceProductBean tempDeviceProductBeam = deviceProductBeanMap.get(productKey);
                    // Every product seen gets mergeComm 1, including the ones that are dropped
                    // later.
                    tempBean.setMergeComm(1);
                    if(tempDeviceProductBeam == null){
                        deviceProductBeanMap.put(productKey,tempBean);
                    }else{
                        // On a collision only the first product with that key is kept, and it gets
                        // protocol version 0 and brand id 1. For A(5,3,7), B(5,3,7) and C(5,4,7)
                        // the result holds A and C, with A changed.
                        tempDeviceProductBeam.setMergeComm(1);
                        tempDeviceProductBeam.setProtocolVersion(0);
                        tempDeviceProductBeam.setBrandId(1);
                    }
                }
            }

            // Built from HashMap values, so the result does not keep the input order.
            productBeans = new ArrayList<>(deviceProductBeanMap.values());
        }

        return productBeans;
    }


    private void initRecyclerView() {
        recyclerView = (XRecyclerView) findViewById(R.id.id_recyclerview);
        // The listener argument is this activity, which receives onItemClick and onBrandItemClick
        // from the list.
        layoutHelper = new SectionedExpandableLayoutHelper(this, recyclerView, this, 3);
        // A custom refresh header is set only when the manager supplies one; otherwise the view
        // keeps its default.
        if (RefreshLoadingManager.getInstance().getRefreshHeader(this) != null) {
            recyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getInstance().getRefreshHeader(this));
        }
        initLoadingListener();
    }

    private void initLoadingListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            void finishLoadMore() {
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onLoadMore() {
                // Load-more is switched off below, so this only clears the loading state 1000 ms
                // after it is triggered.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishLoadMore();
                    }
                }, 1000);
            }
        });
        recyclerView.setLoadingMoreEnabled(false);
    }


    @Override
    public void onItemClick(DeviceTypeIdBean deviceTypeIdBeam) {
        if (deviceTypeIdBeam != null) {
            // Only types that do not show brands open the picker here, with the type's own
            // products and true as the flag; a type that shows brands does nothing on this click.
            if (!deviceTypeIdBeam.isShowBrand()) {
                SelectPicPopupWindow.show(this, deviceTypeIdBeam.getProduct(), true);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                return;
            }
        }
    }

    @Override
    public void onBrandItemClick(DeviceBrandBean deviceBrandBeam) {
        if (deviceBrandBeam != null) {
            // A brand with a null or empty product list gets a tip instead of an empty picker;
            // otherwise the picker opens with false as the flag.
            if (deviceBrandBeam.getProduct() != null && deviceBrandBeam.getProduct().size() != 0) {
                SelectPicPopupWindow.show(this, deviceBrandBeam.getProduct(), false);
            } else {
                tips(getResources().getString(R.string.bind_type_brand_noproduct));
            }
            return;
        }
    }


    private void requestLocationPermission() {
        // From Android 6.0 on, location permissions must be granted at runtime; older versions
        // grant them at install, so the scan screen starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /**安卓6.0动态申请定位权限***/
            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            onPermissionResult(granted);
                        }
                    });
        } else {
            BleModuleManager.requestPermissionAndStart(this, DeviceScanActivity.class, "DeviceProductBean");
        }
    }

    private void onPermissionResult(Boolean granted) {
        // A denied permission shows a tip and the user stays on this screen.
        if (granted) {
            //权限通过
            BleModuleManager.requestPermissionAndStart(this, DeviceScanActivity.class, "DeviceProductBean");
        } else {
            showTips(getResources().getString(R.string.bind_camera_permission_failed));
        }
    }

    /**
     * Compared with requestCode in onActivityResult to pick out the Bluetooth-enable result.
     */
    private final int bleRequestCode = 190;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (bleRequestCode == requestCode) {
            // Once Bluetooth is on, location permission is requested, and only then does the scan
            // screen start; a cancelled request shows a tip, and any other result code is ignored.
            if (resultCode == Activity.RESULT_OK) {
                Logc.i("@@@@@@@@@@@@@ inoput ble open sucess");
                requestLocationPermission();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                tips(getResources().getString(R.string.bind_open_ble_faild));
            }
        }
    }


}
