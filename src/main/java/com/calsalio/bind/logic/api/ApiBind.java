/*
 * Builds requests for the device binding backend and returns each one as an RxJava Observable from
 * the Retrofit BindService. Each public method takes a path from Const.StepPath and fills a
 * HetParamsMerge with fields. It then chooses HTTPS, signing, access token and timestamp, calls
 * the matching BindService method and composes a scheduler transformer. The types show that
 * RxSchedulers._io_main turns ApiResult<T> into T, while io_main keeps the ApiResult wrapper, so
 * the transformer chosen fixes each method's return type. bindDevice picks one of three bind
 * request shapes from the product's bind mode, merge flag and product id.
 */
package com.calsalio.bind.logic.api;

import android.text.TextUtils;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.bean.BindSucessBean;
import com.calsalio.bind.logic.bean.ParamValueBean;
import com.calsalio.bind.logic.bean.RouterBean;
import com.calsalio.bind.logic.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.UserInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceHotProductBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.constant.Const;
import com.calsalio.bind.logic.utils.TimeUtils;

import java.util.List;
import java.util.Map;

import rx.Observable;

public class ApiBind {
    private static ApiBind instance = null;
    /**
     * Replaced by initService on every getInstance call.
     */
    private BindService bindService;

    /**
     * Creates the Retrofit proxy from RetrofitManager and tags the OkHttp client with this class's
     * name.
     */
    private void initService() {
        bindService = RetrofitManager.getRetrofit(
                new OkHttpTag(ApiBind.this.getClass().getName()))
                .create(BindService.class);
    }

    public static ApiBind getInstance() {
        if (instance == null) {
            synchronized (ApiBind.class) {
                if (instance == null) {
                    instance = new ApiBind();
                }
            }
        }
        // Runs on every getInstance call, not only on first creation, so each call rebuilds
        // bindService before the instance is returned.
        instance.initService();
        return instance;
    }

    /**
     * 获取路由器详情
     *
     * @param mac
     * @param productId
     * @return
     */
    public Observable<RouterBean> getRouter(String mac, String productId) {
        // mac and productId are each added only when non-empty, so null or "" leaves that field
        // out. The request is a signed form POST.
        String path = Const.StepPath.authDevicePath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();

        if (!TextUtils.isEmpty(mac)) {
            hetParamsMerge.add("mac", mac);
        }
        if (!TextUtils.isEmpty(productId)) {
            hetParamsMerge.add("productId", productId);
        }
        hetParamsMerge.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true);
        return bindService.postRouter(path, hetParamsMerge.getParams())
                .compose(RxSchedulers._io_main());
    }

    /**
     * //获取用户信息
     *
     * @return
     */
    public Observable<UserInfoBean> getUserInfo() {
        // Adds no fields of its own; the request depends only on the HetParamsMerge flags and an
        // access token.
        String path = Const.StepPath.userGetPath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);

        return bindService.getUserInfo(path
                , hetParamsMerge.getParams())
                .compose(RxSchedulers._io_main());
    }

    /**
     * 获取设备的树结构
     *
     * @return
     */
    public Observable<DeviceAllDataBean> getAllData(final String version) {
        // dataVersion reports the version of the device tree already stored locally. For example,
        // a stored tree with data version 5 sends "5", and nothing stored sends "0".
        String path = Const.StepPath.getDeviceTypePath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.add("appType", "1")
                .add("dataVersion", getDataVersion(version))
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        return bindService.getAllData(path, hetParamsMerge.getParams())
                .compose(RxSchedulers._io_main());
    }

    /**
     * 获取热门商品
     *
     * @return
     */
    public Observable<List<DeviceHotProductBean>> getHotProducts() {
        String path = Const.StepPath.hotDevicePath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.add("appType", "1")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        return bindService.getHotProducts(path, hetParamsMerge.getParams())
                .compose(RxSchedulers._io_main());
    }

    /**
     * 获取本地设备列表数据版本
     *
     * @param version
     * @return
     */
    private String getDataVersion(String version) {
        // getData may return null when nothing is stored for this version, and "0" is sent in that
        // case.
        DeviceAllDataBean data = DeviceAllDataBean.getData(version);
        String ret = "0";
        if (null != data) {
            ret = String.valueOf(data.getDataVersion());
        }
        return ret;
    }

    /**
     * 获取H5地址数据
     *
     * @return
     */
    public Observable<ParamValueBean> getHtml5ParamValue() {
        // Uses accessToken(false), as do getHtml5ParamResult and getParamValueByName. Every other
        // request in this class asks for a token.
        String path = Const.StepPath.getParamValuePath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.add("name", "html5")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(false)
                .timeStamp(true);

        return bindService.getParamValue(path, hetParamsMerge.getParams())
                .compose(RxSchedulers._io_main());
    }

    /**
     * @param mac 蓝牙Mac地址
     * @return
     */
    public Observable<Integer> getMacBindState(int productId, String mac) {
        // The mac is added without an empty check, unlike getRouter. A productId of 1234 is sent
        // as "1234".
        String path = Const.StepPath.isBindPath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.add("macAddress", mac)
                .add("productId", String.valueOf(productId))
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        return bindService.getBindState(path, hetParamsMerge.getParams())
                .compose(RxSchedulers._io_main());
    }


    /**
     * Builds the same request as getDeviceBean and getDeviceDetail. Here io_main keeps the
     * ApiResult wrapper, so the caller can read the status as well as the DeviceBean.
     */
    public Observable<ApiResult<DeviceBean>> getDeviceById(String deviceId) {
        String path = Const.StepPath.getBindStatePath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.add("deviceId", deviceId)
                .add("version", "1.1")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        return bindService.getDevice(path, hetParamsMerge.getParams())
                .compose(RxSchedulers.io_main());
    }

    /**
     * 获取设备信息
     *
     * @param deviceId
     * @return
     */
    public Observable<DeviceBean> getDeviceBean(String deviceId) {
        String path = Const.StepPath.getBindStatePath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.add("deviceId", deviceId)
                .add("version", "1.1")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        return bindService.getDevice(path, hetParamsMerge.getParams())
                .compose(RxSchedulers._io_main());
    }


    /*******************************************************************************************************************************************/
    /***************************************************************提供给主要添加接口*****************************************************************/
    /*******************************************************************************************************************************************/


    /**
     * 添加硬件产品
     *
     * @return
     */
    public Observable<BindSucessBean> bindDevice(DeviceProductBean deviceProductBean) {
        // There are three branches. NORMAL bind mode with mergeComm 0 sends a product-level bind
        // to postBind. Otherwise, product id 0 sends the type, brand and subtype id form to
        // postBindDevice. Anything else goes to postBind again, with deviceId always present. For
        // example, NORMAL mode with mergeComm 1 and product id 0 takes the second branch.
        String path = Const.StepPath.bindPath;
        int mergeComm = deviceProductBean.getMergeComm();//是否混合模式
        Observable<BindSucessBean> resultApiObservable;
        if (deviceProductBean.getBindMode() == BindMode.NORMAL && mergeComm == 0) { //判断是否为获取全局 配网模式 或者是普通配网
            /**普通绑定流程**/
            HetParamsMerge hetParamsMerge = new HetParamsMerge();
            hetParamsMerge.add("productId", String.valueOf(deviceProductBean.getProductId()));
            // The time zone goes in as minutes from TimeUtils.getTimeZoneMinutes, while bindByImei
            // sends getTimeZoneOffsetString instead.
            hetParamsMerge.add("timeZone", TimeUtils.getTimeZoneMinutes());

            // deviceId is left out entirely when empty in this branch.
            if (!TextUtils.isEmpty(deviceProductBean.getDeviceId())) {
                hetParamsMerge.add("deviceId", deviceProductBean.getDeviceId());
            }

            hetParamsMerge.add("mac", deviceProductBean.getDeviceMacAddr());
            hetParamsMerge.add("version", "1.1");

            // Only null is checked, so an empty bindCode is still sent as "".
            if (deviceProductBean.getBindCode() != null) {
                hetParamsMerge.add("bindCode", deviceProductBean.getBindCode());
            }

            hetParamsMerge.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true);

            resultApiObservable = bindService.postBind(path
                    , hetParamsMerge.getParams())
                    .compose(RxSchedulers._io_main());
        } else if (deviceProductBean.getProductId() == 0)//为0的话是一级配网
        {
            /**一级绑定流程**/

            HetParamsMerge hetParamsMerge = new HetParamsMerge();
            // With no product id, the server gets bindType plus the brand, subtype and type ids,
            // and the protocol version.
            hetParamsMerge.add("bindType", String.valueOf(deviceProductBean.getBindType()));
            hetParamsMerge.add("timeZone", TimeUtils.getTimeZoneMinutes());

            hetParamsMerge.add("mac", deviceProductBean.getDeviceMacAddr());
            hetParamsMerge.add("deviceBrandId", String.valueOf(deviceProductBean.getBrandId()));
            hetParamsMerge.add("deviceSubtypeId", String.valueOf(deviceProductBean.getDeviceSubtypeId()));
            hetParamsMerge.add("deviceTypeId", String.valueOf(deviceProductBean.getDeviceTypeId()));

            hetParamsMerge.add("protocol", String.valueOf(deviceProductBean.getProtocolVersion()));

            if (deviceProductBean.getBindCode() != null) {
                hetParamsMerge.add("bindCode", deviceProductBean.getBindCode());
            }

            hetParamsMerge.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams();

            resultApiObservable = bindService.postBindDevice(path
                    , hetParamsMerge.getParams())
                    .compose(RxSchedulers._io_main());
        } else {
            /**二级绑定流程**/
            HetParamsMerge hetParamsMerge = new HetParamsMerge();
            hetParamsMerge.add("productId", String.valueOf(deviceProductBean.getProductId()));
            hetParamsMerge.add("timeZone", TimeUtils.getTimeZoneMinutes());

            // Unlike the first branch, deviceId is always sent, as "" when the product has none.
            String deviceId = "";
            if (!TextUtils.isEmpty(deviceProductBean.getDeviceId())) {
                deviceId = deviceProductBean.getDeviceId();
            }
            hetParamsMerge.add("deviceId", deviceId);

            hetParamsMerge.add("mac", deviceProductBean.getDeviceMacAddr());
            hetParamsMerge.add("version", "1.1");

            if (deviceProductBean.getBindCode() != null) {
                hetParamsMerge.add("bindCode", deviceProductBean.getBindCode());
            }

            hetParamsMerge.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true);

            resultApiObservable = bindService.postBind(path
                    , hetParamsMerge.getParams())
                    .compose(RxSchedulers._io_main());
        }

        return resultApiObservable;
    }


    /**
     * 得到操作指令集key
     *
     * @return
     */
    public Observable<ServerInfoBean> getServerInfo() {
        // Adds no fields of its own. The returned ServerInfoBean is unwrapped by _io_main.
        String path = Const.StepPath.getBindConfigPath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);

        return bindService.getServerInfo(path
                , hetParamsMerge.getParams())
                .compose(RxSchedulers._io_main());

    }


    /**
     * mac, productId and deviceId are added without empty checks, and no timeZone is sent. The
     * ApiResult wrapper is kept.
     */
    public Observable<ApiResult<BindSucessBean>> bindByMac(String mac, String productId, String deviceId) {
        String path = Const.StepPath.bindPath;
        return bindService.postBind(path,
                new HetParamsMerge().add("mac", mac)
                        .add("productId", productId)
                        .add("deviceId", deviceId)
                        .add("version", "1.1")
                        .setPath(path)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers
                        .io_main());
    }

    /**
     * mac and imei are each optional, so a device with no MAC can be bound by imei alone. If both
     * are empty, only productId, timeZone and version go out.
     */
    public Observable<ApiResult<BindSucessBean>> bindByImei(int productId, String mac, String imei) {
        String path = Const.StepPath.bindPath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        if (!TextUtils.isEmpty(mac)) {
            hetParamsMerge.add("mac", mac);
        }
        //针对没有mac地址的第二步配网设备
        if (!TextUtils.isEmpty(imei)) {
            hetParamsMerge.add("imei", imei);
        }
        hetParamsMerge.add("productId", String.valueOf(productId))
                .add("timeZone", String.valueOf(TimeUtils.getTimeZoneOffsetString()))
                .add("version", "1.1")
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true);
        return bindService.postBind(path, hetParamsMerge.getParams())
                .compose(RxSchedulers
                        .io_main());
    }

    /**
     * Same request as getDeviceById, built inline with a new HetParamsMerge.
     */
    public Observable<ApiResult<DeviceBean>> getDeviceDetail(String deviceId) {
        String path = Const.StepPath.getBindStatePath;
        return bindService.getDevice(path,
                new HetParamsMerge().add("deviceId", deviceId)
                        .add("version", "1.1")
                        .setPath(path)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers
                        .io_main());
    }


    /**
     * 根据产品ID或设备code获取产品信息
     *
     * @return
     */
    public Observable<ApiResult<DeviceProductBean>> getProductByCode(String productId, String deviceCode) {
        // productId and deviceCode are each optional. If both are empty, the request carries no
        // lookup key.
        String path = Const.StepPath.getProductByIdOrCodePath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();

        if (!TextUtils.isEmpty(productId)) {
            hetParamsMerge.add("productId", productId);
        }
        if (!TextUtils.isEmpty(deviceCode)) {
            hetParamsMerge.add("deviceCode", deviceCode);
        }
        hetParamsMerge.setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        return bindService.getProductInfo(path, hetParamsMerge.getParams())
                .compose(RxSchedulers.io_main());
    }

    /**
     * 通过二维码
     *
     * @return
     */
    public Observable<ApiResult<DeviceProductBean>> getProductByBarCode(String barCode) {
        // Uses the same path and service method as getProductByCode, but keyed by barCode. An
        // empty barCode sends no key.
        String path = Const.StepPath.getProductByIdOrCodePath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();

        if (!TextUtils.isEmpty(barCode)) {
            hetParamsMerge.add("barCode", barCode);
        }
        hetParamsMerge.setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        return bindService.getProductInfo(path, hetParamsMerge.getParams())
                .compose(RxSchedulers.io_main());
    }

    /**
     * 获取H5参数接口
     *
     * @return
     */
    public Observable<ApiResult<ParamValueBean>> getHtml5ParamResult() {
        String path = Const.StepPath.getParamValuePath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.add("name", "html5")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(false)
                .timeStamp(true);

        return bindService.getParamValue(path, hetParamsMerge.getParams())
                .compose(RxSchedulers.io_main());
    }

    /**
     * 根据mac地址获取设备当前状态和deviceId
     *
     * @param macs 多个用逗号隔开
     * @return
     */
    public Observable<ApiResult<Map>> getMacsStatus(String macs) {
        // The macs field is left out when empty. The result is a raw Map, so callers read its
        // entries without a declared type.
        String path = Const.StepPath.getProductIdByMacPath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();

        if (!TextUtils.isEmpty(macs)) {
            hetParamsMerge.add("macs", macs);
        }


        hetParamsMerge.setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);

        return bindService.getDevicesStatus(path
                , hetParamsMerge.getParams())
                .compose(RxSchedulers.io_main());
    }

    /**
     * 根据key 获取对应的value
     *
     * @param key
     * @return
     */
    public Observable<ParamValueBean> getParamValueByName(String key) {
        // The key is sent as the name field without an empty check.
        String path = Const.StepPath.getParamValuePath;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.add("name", key)
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(false)
                .timeStamp(true);

        return bindService.getParamValue(path, hetParamsMerge.getParams())
                .compose(RxSchedulers._io_main());

    }

    /**
     * 检测设备固件版本接口
     *
     * @param deviceBean 设备信息（deviceId、品牌ID）
     * @param version    固件版本名字
     * @param type       版本类型
     * @return
     */
    public Observable<ApiResult> checkFirmwareUpdate(DeviceProductBean deviceBean, String version, int type) {
        // Sends the version twice: raw as extVersion, and as the number from parseVersionCode as
        // mainVersion. deviceBean is dereferenced, so it must not be null.
        String path = Const.StepPath.setBleVersionPath;
        return bindService.getFirmwareUpdate(path,
                new HetParamsMerge().add("deviceId", deviceBean.getDeviceId())
                        .add("extVersion", version)
                        .add("mainVersion", parseVersionCode(version))
                        .add("versionType", String.valueOf(type))
                        .add("deviceBrandId", String.valueOf(deviceBean.getBrandId()))
                        .setPath(path)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers
                        .io_main());
    }


    /**
     * 截取版本名字的前6位，去掉“．”和“V”后转换成10进制数.
     * <p/>
     * 比如:V03.02.26，截取为V03.02，得到302；解析失败返回0
     *
     * @param version 版本名字，如：V08.03.14
     * @return
     */
    private String parseVersionCode(String version) {

        // Trace for "V08.03.14": it is cut to "V08.03", the dots are dropped to give "V0803", the
        // V is dropped to give "0803", and parseInt gives 803, so the leading zero is lost.
        try {
            // Strings of six characters or fewer, such as "V1.2", are used whole.
            if (version.length() > 6) {
                //截取前六位
                version = version.substring(0, 6);
            }

            version = version.replaceAll("\\.", "")
                    .replace("V", "");

            // Any other non-digit left over, such as a lowercase "v", throws
            // NumberFormatException, which is printed before "0" is returned below. A null version
            // fails at length() and is caught by the Throwable branch, which also returns "0".
            return String.valueOf(Integer.parseInt(version));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            return String.valueOf(0);
        }
        return String.valueOf(0);
    }

}
