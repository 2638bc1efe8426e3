/*
 * Opens a device's control page, either from a bundled virtual scene page or from a local H5
 * package obtained through HetH5SdkManager. openDevicePage registers success and failure handlers
 * on RxManage, keyed with the product id, and then requests the package. The success handler
 * builds a file URL with a page name and query string. It then either loads that URL into the
 * given HtmlFiveManager or starts a control activity and finishes the caller.
 * unregisterLocalUrlListener removes both handlers for a product.
 */
package com.calsalio.hisap.manager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.manager.HetH5SdkManager;
import com.calsalio.h5.sdk.manager.HtmlFiveManager;
import com.calsalio.h5.sdk.ui.H5ComBle3AControlActivity;
import com.calsalio.h5.sdk.ui.H5ComWifiControlActivity;
import com.calsalio.h5.sdk.ui.H5ComZigbeeControlActivity;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.log.Logc;

import java.io.File;

/**
 * <p>描述：H5/local的html页面跳转打开<br>
 * 1. 获取本地H5页面路径并拼接参数<br>
 * 2. 依据libVersion与模块类型打开对应的控制页面<br>
 * 3. 虚拟场景页面的处理<br>
 * <p>
 */
public class UrlManager {

    /**
     * Used when hasVirtualScene is true. It loads a fixed asset page and registers no listeners.
     */
    private static void loadVirtualScenePage(HtmlFiveManager htmlFiveManager) {

        String url = "file:///android_asset/household/virtualScene1/page/index.html";
        htmlFiveManager.loadUrl(url);
    }

    /**
     * 打开符合跳转规则的控制页
     * 依据传的pageType判断跳转（1.appBtnList页 3.menuDetail页 其他.index页）
     */
    public static void openDevicePage(final boolean hasVirtualScene, final int pageType, final int menuId, final Activity activity, final DeviceBean deviceBean, final HtmlFiveManager htmlFiveManager, final boolean isAddDeviceId, final boolean isAddUpdateFlag) {

        //虚拟场景
        if (hasVirtualScene) {
            // htmlFiveManager is used here without the null check that the device path applies.
            loadVirtualScenePage(htmlFiveManager);
        }
        //硬件设备页面
        else {

            //先移除之前对设备的h5相关通信，更新当前响应通信
            // Only the success listener is removed here: the calling page may already have its own
            // failure listener on this key. Both are removed by unregisterLocalUrlListener.
            RxManage.getInstance().unregister("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS" + deviceBean.getProductId());
            // Registered before getH5Plug is requested, so the handler is in place under the same
            // product-keyed name.
            RxManage.getInstance().register("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS" + deviceBean.getProductId(), object -> {

                H5DevicePageMessBean h5DevicePageMessBean = (H5DevicePageMessBean) object;
                if (h5DevicePageMessBean != null) {
                    String libVersion = h5DevicePageMessBean.getLibVersion();
                    String h5LocalPathUrl = h5DevicePageMessBean.getH5LocalPathUrl();
                    File file = new File(h5LocalPathUrl);
                    Uri uri = Uri.fromFile(file);
                    String url = uri.toString();
                    //拼接参数

                    if (pageType != AppConstant.PAGE_MENU) {
                        // PAGE_APPBTNLIST gives appBtnList.html, and any other non-menu page type
                        // gives index.html.
                        url += pageType == AppConstant.PAGE_APPBTNLIST ? "/appBtnList.html" : "/index.html";

                        //指定打开deviceid数据
                        boolean deviceIdFla = isAddDeviceId && deviceBean != null;

                        if (deviceIdFla) {
                            url += "?deviceId=" + deviceBean.getDeviceId();
                        }
                        //需要带上versionFlag参数
                        if (isAddUpdateFlag) {
                            // The separator depends on whether deviceId was added. With both flags
                            // and device 42 the tail is index.html?deviceId=42&versionFlag=true;
                            // with only the version flag it is index.html?versionFlag=true.
                            url += deviceIdFla ? "&" : "?";
                            url += "versionFlag=true";
                        }
                    }
                    //打开菜单详情页
                    else {
                        // Menu pages ignore isAddDeviceId and isAddUpdateFlag; for example, menuId
                        // 5 gives /menuDetail.html?menuId=5.
                        url += "/menuDetail.html" + "?menuId=" + menuId;
                    }

                    Logc.e("===>>>path: " + url);

                    // A null or empty libVersion keeps the page in the current web view, unless
                    // the product matches the special check below.
                    if (TextUtils.isEmpty(libVersion)) {
                        //特定产品打开通用控制界面
                        if (ProductManager.isType14Subtype3Product63(deviceBean)) {
                            H5PackParamBean h5PackParamBean = new H5PackParamBean();
                            h5PackParamBean.setDeviceBean(deviceBean);
                            h5PackParamBean.setH5OpenUrl(url);

                            //统一通用控制界面
                            H5ComWifiControlActivity.start(activity, h5PackParamBean);
                            // The caller is finished so the started control activity takes its
                            // place.
                            activity.finish();
                        }
                        else {
                            // Without an htmlFiveManager, nothing is opened on this path.
                            if (null != htmlFiveManager) {
                                //webview打开控制界面
                                htmlFiveManager.loadUrl(url);
                            }
                        }
                    }
                    //有libVersion时按模块类型打开对应控制界面
                    else {
                        H5PackParamBean h5PackParamBean = new H5PackParamBean();
                        h5PackParamBean.setDeviceBean(deviceBean);
                        h5PackParamBean.setH5OpenUrl(url);
                        // Module type 2 starts the Ble3A activity, 8 starts the Zigbee activity,
                        // and any other value starts the Wi-Fi activity.
                        switch (deviceBean.getModuleType()) {
                            case 2:
                                H5ComBle3AControlActivity.start(activity, h5PackParamBean);
                                break;
                            case 8:
                                H5ComZigbeeControlActivity.start(activity, h5PackParamBean);
                                break;
                            default:
                                H5ComWifiControlActivity.start(activity, h5PackParamBean);
                                break;
                        }
                        // In every libVersion branch the calling activity is finished after the
                        // start.
                        activity.finish();
                    }
                }
            });
            // No earlier failure handler is removed before this one is added. The handler only
            // posts h5_download_error with the value 1.
            RxManage.getInstance().register("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + deviceBean.getProductId(), errorMessage -> {
                RxManage.getInstance().post("h5_download_error", 1);
            });
            // Starts the package request; its outcome arrives through the two keys registered
            // above.
            HetH5SdkManager.getInstance().getH5Plug(activity, deviceBean);
        }
    }

    /**
     * Removes both handlers that openDevicePage adds for this product id. A null bean throws
     * NullPointerException.
     */
    public static void unregisterLocalUrlListener(DeviceBean deviceBean) {
        RxManage.getInstance().unregister("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS" + deviceBean.getProductId());
        RxManage.getInstance().unregister("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + deviceBean.getProductId());
    }
}
