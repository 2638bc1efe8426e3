/*
 * Radar scan screen: it loads the product list used as a scan filter, starts a scan with the
 * list's first entry, and puts each newly found device whose type and subtype match a filter entry
 * onto the radar view. Found devices are keyed by uppercase MAC in deviceMap, so each one is
 * placed only once. Tapping a radar item fills in product code and id, attaches saved router info,
 * marks the product for auto bind and moves to BindGuideActivity. Manual mode and onDestroy both
 * release the SDK manager and stop the scan.
 */
package com.calsalio.newbind.ui.third.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.sdk.callback.OnScanListener;
import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.HetNewBindSdkManager;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.third.bean.Info;
import com.calsalio.newbind.ui.third.callback.IRadarClickListener;
import com.calsalio.newbind.ui.third.view.RadarViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

/**
 * 配网雷达扫描页面
 */

public class BindMainActivity extends NewBindBaseActivity implements IRadarClickListener<Info<DeviceProductBean>> {
    private RadarViewGroup radarView;
    private ImageView backButton;
    private ImageView helpButton;
    /**
     * Product list from queryProductList, null until it arrives; it is used both to filter scan
     * results and to fill in product code and id.
     */
    private List<DeviceProductBean> deviceList;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps an uppercase MAC to its matched filter copy; only matched devices are stored, so
     * unmatched ones are checked again on later scan callbacks.
     */
    private HashMap<String, DeviceProductBean> deviceMap = new HashMap<>();
    /**
     * Counts the placeholder items refreshRunnable has added.
     */
    int radarItemCount;
    private int radarSize;
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {

            // Adds one placeholder item per second and stops once the radar is full. It reposts
            // itself before adding, so the next run is already queued.
            if (radarItemCount >= RadarViewGroup.MAX_TARGET_COUNT) {

                handler.removeCallbacks(refreshRunnable);
            } else {
                handler.postDelayed(refreshRunnable, 1000);
                Info<DeviceProductBean> info = new Info<DeviceProductBean>();
                info.setName(radarItemCount + "香薰机香薰机");
                info.setMac("ABCD");
                radarView.addInfo(info);
                radarItemCount++;
            }


        }
    };

    @Override
    public void initView() {
        super.initView();
        radarView = (RadarViewGroup) findViewById(R.id.radar);
        backButton = (ImageView) findViewById(R.id.back);
        helpButton = (ImageView) findViewById(R.id.help);
        helpButton.setColorFilter(getResources().getColor(R.color.title_text_color));
        backButton.setColorFilter(getResources().getColor(R.color.title_text_color));
        radarView.initTargets();
        radarView.setiRadarClickListener(this);

        // Registered before loadScanFilter starts the scan.
        HeTBindApi.getInstance().getBindApi().setScanListener(scanListener);
        loadScanFilter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.third_main;
    }

    public void onManualMode(View view) {
        //手动添加
        try {
            // The SDK manager throws reflection exceptions here; any of them is only printed, and
            // then the release, stop and close steps are skipped, so this screen stays open with
            // the scan running.
            HetNewBindSdkManager.getInstance().startManualBind();
            HetNewBindSdkManager.getInstance().release();
            HeTBindApi.getInstance().getBindApi().stopScan();
            closeActivity();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same release and scan stop as the manual path.
        HetNewBindSdkManager.getInstance().release();
        HeTBindApi.getInstance().getBindApi().stopScan();
        Logc.e("uu=== BindMainActivity.onDestroy");
    }

    @Override
    public void onRadarItemClick(int id, Info<DeviceProductBean> deviceProductBeanInfo) {
        Logc.e("uu ### onRadarItemClick " + deviceProductBeanInfo.getData());
        startBind(deviceProductBeanInfo.getData());
    }

    private void startBind(DeviceProductBean productBean) {
        // Product code and id go into the bind API's shared product object before the hand-off.
        applyProductInfo(productBean);
        // Saved router info is attached only when one exists.
        SSidInfoBean ssBean = HeTBindApi.getInstance().getWiFiInputApi().loadSavedSsidInfo();
        if (ssBean != null) {
            productBean.setRouter(ssBean);
        }

        /** 自动连接 */
        productBean.setAutoBind(true);
        // BindGuideActivity receives the product and this screen closes.
        jumpWithBean(productBean, BindGuideActivity.class);
        closeActivity();

    }

    private OnScanListener scanListener = new OnScanListener() {
        @Override
        public void onDevicesFound(DeviceProductBean... results) {
            // Entries are skipped when null, without a MAC, or already seen; the MAC is
            // upper-cased for the lookup, so "aa:bb" and "AA:BB" count as one device.
            for (DeviceProductBean deviceProductBean : results) {
                if (deviceProductBean == null) {
                    continue;
                }
                if (TextUtils.isEmpty(deviceProductBean.getDeviceMacAddr())) {
                    continue;
                }
                if (deviceMap.keySet().contains(deviceProductBean.getDeviceMacAddr().toUpperCase())) {
                    /** 过滤已扫描的设备 */
                    continue;
                }

                DeviceProductBean matchedBean = findScanFilterMatch(deviceProductBean);

                if (matchedBean != null) { //只对可匹配到filter的filter设备进行添加
                    Logc.i("uu @@@@@@@@onUpdateScanList　；" + matchedBean.getDeviceMacAddr() + " "
                            + matchedBean.getDeviceTypeId() + " " + matchedBean.getDeviceSubtypeId());
                    // The value is a copy of the filter item that carries this device's AP SSID.
                    deviceMap.put(deviceProductBean.getDeviceMacAddr().toUpperCase(), matchedBean);
                    // A failed add is only logged; the device is already in deviceMap, so later
                    // callbacks skip it.
                    if (radarView.addDevice(matchedBean)) {
                        Logc.i("uu 添加成功 " + matchedBean.getProductName() + " "
                                + matchedBean.getDeviceTypeId() + " " + matchedBean.getDeviceSubtypeId());

                    } else {
                        Logc.i("uu 添加失败 " + matchedBean.getProductName() + " "
                                + matchedBean.getDeviceTypeId() + " " + matchedBean.getDeviceSubtypeId());
                    }
                }
            }
        }

        @Override
        public void onScanError(int progress) {

        }

        @Override
        public void onScanMessage(String message) {
            Logc.e("=== uuu  onScanFailed " + message);
        }
    };


    /**
     * Copies product code and id from the first filter entry with the same type and subtype into
     * the bind API's current product; a null product, a missing or empty list, or no match leaves
     * that product unchanged.
     */
    private void applyProductInfo(DeviceProductBean productBean) {
        if (null == productBean) {
            return;
        }
        if (deviceList == null || deviceList.isEmpty()) {
            return;
        }

        for (DeviceProductBean item : deviceList) {
            if (item == null) {
                continue;
            }

            if (item.getDeviceTypeId() == productBean.getDeviceTypeId()
                    && item.getDeviceSubtypeId() == productBean.getDeviceSubtypeId()) {
                DeviceProductBean bean = HeTBindApi.getInstance().getBindApi().getDeviceProduct();
                bean.setProductCode(item.getProductCode());
                bean.setProductId(item.getProductId());
                break;
            }
        }
    }

    private void loadScanFilter() {
        // The filter list must hold at least one entry, because the scan starts with the first
        // one. On error the message is logged and shown, and no scan starts.
        HeTBindApi.getInstance().getBindApi().queryProductList(new Action1<List<DeviceProductBean>>() {
            @Override
            public void call(List<DeviceProductBean> deviceProductBeans) {
                DeviceProductBean productBean = deviceProductBeans.get(0);
                HeTBindApi.getInstance().getBindApi().startBind(BindMainActivity.this, productBean, null);
                // The list is stored only after the scan starts; until then findScanFilterMatch
                // returns null and found devices are dropped without being remembered.
                BindMainActivity.this.deviceList = deviceProductBeans;
                Logc.e("uu ### getScanFilter " + BindMainActivity.this.deviceList.toString());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.e("uu ### getScanFilter error " + throwable);
                tips(throwable.getMessage());
            }
        });
    }

    //根据设备类型和子类型匹配扫描过滤列表中的设备
    private DeviceProductBean findScanFilterMatch(DeviceProductBean productInfo) {
        // With no filter list, nothing matches.
        if (deviceList == null || deviceList.isEmpty()) {
            return null;
        }

        // Matching uses type and subtype only; the first match is cloned and given the scanned
        // device's AP SSID, so the list entry itself is not modified.
        for (DeviceProductBean item : deviceList) {
            if (item.getDeviceTypeId() == productInfo.getDeviceTypeId()
                    && item.getDeviceSubtypeId() == productInfo.getDeviceSubtypeId()) {
                DeviceProductBean match = item.clone();
                match.setApSsid(productInfo.getApSsid());
                return match;
            }
        }

        return null;
    }

    /**
     * 点击返回按钮的事件
     */
    public void onBackArror(View view) {
        this.closeActivity();
    }

    /**
     * 点击文档的点击事件
     */
    public void onReadMe(View view) {
        onReadMe();
    }
}
