/*
 * Serves two roles: an ActiveAndroid row holding a product's cloud fields, and the in-memory
 * record of a device found during network setup. Only @Column fields are stored. The setup fields
 * (MAC, IP, port, AP SSID, router, scan result, Bluetooth data and others) live only on the object
 * and are absent when a row is read back. A row links to its category or brand through the
 * deviceTypeIdBean and deviceBrandBean columns, which those classes query to load their product
 * lists. compareTo orders by signal strength, and clone makes a shallow copy.
 */
package com.calsalio.bind.logic.bean.device;

import android.net.wifi.ScanResult;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.modules.ble.model.BelDetailBean;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.constant.BindMode;

import java.io.Serializable;

/**
 * 产品（云端的产品信息），以及配网过程中找到的设备：MAC、IP、端口、热点、蓝牙信息等。
 * 产品字段存入数据库，挂在大类（DeviceTypeIdBean）或品牌（DeviceBrandBean）下
 */
@Table(name = "DeviceProductBean")
public class DeviceProductBean extends Model implements Serializable, Cloneable, Comparable<DeviceProductBean> {

    /**
     * An ordinary column holding the cloud product ID; the row's own key is Model's ID.
     */
    @Column(name = "productId")
    private int productId;
    @Column(name = "productName")
    private String productName;
    @Column(name = "productCode")
    private String productCode;
    @Column(name = "productIcon")
    private String productIcon;
    @Column(name = "deviceTypeId")
    private int deviceTypeId;
    @Column(name = "deviceSubtypeId")
    private int deviceSubtypeId;
    @Column(name = "brandId")
    private int brandId;
    @Column(name = "brandName")
    private String brandName;
    @Column(name = "moduleId")
    private int moduleId;
    @Column(name = "bindType")
    private int bindType;
    @Column(name = "radioCastName")
    private String radioCastName;
    @Column(name = "apPassword")
    private String apPassword;
    @Column(name = "mergeComm")
    private int mergeComm;
    @Column(name = "developerId")
    private int developerId;
    @Column(name = "productVersion")
    private int productVersion;
    @Column(name = "deviceKey")
    private String deviceKey;
    @Column(name = "createTime")
    private String createTime;
    @Column(name = "modifyTime")
    private String modifyTime;
    /**
     * With CASCADE, deleting the linked DeviceTypeIdBean row also deletes this product row.
     * transient keeps the parent category out of Java serialization of a product.
     */
    @Column(name = "deviceTypeIdBean", onDelete = Column.ForeignKeyAction.CASCADE)
    private transient DeviceTypeIdBean deviceTypeIdBean;
    /**
     * Same for the brand: deleting the linked DeviceBrandBean row deletes this row, and the brand
     * is not serialized with the product.
     */
    @Column(name = "deviceBrandBean", onDelete = Column.ForeignKeyAction.CASCADE)
    private transient DeviceBrandBean deviceBrandBean;

    /* 以下为配网过程中的设备信息，不入库 */
    private String deviceId;
    private String deviceMacAddr;
    private String imei;
    private String ip;
    private int port;
    private int protocolVersion;
    private String bindCode;
    private String apSsid;
    private String mcuVersion;
    private String bluetoothVersion;
    /**
     * Has a setter but no getter; within this class it is read only by compareTo.
     */
    private int signal;
    /**
     * Written through setIsBind and read through isBind.
     */
    private boolean bind;
    private boolean autoBind;
    private String qrCodeStr;
    /**
     * Defaults to NORMAL, so objects created with no setter call, including ones built from
     * database rows, start with a non-null mode.
     */
    private BindMode bindMode = BindMode.NORMAL;
    /**
     * Kept separately from the stored moduleId, and nothing here keeps the two in step.
     */
    private ModuleType moduleType;
    /**
     * The router whose SSID and password are sent during setup; HetSmartlinkWiFiImpl.scan requires
     * it to have a non-empty SSID.
     */
    private SSidInfoBean router;
    /**
     * transient keeps the system scan result out of Java serialization, so a deserialized copy has
     * it null.
     */
    private transient ScanResult scanResult;
    private BelDetailBean bleBean;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public int getDeviceSubtypeId() {
        return deviceSubtypeId;
    }

    public void setDeviceSubtypeId(int deviceSubtypeId) {
        this.deviceSubtypeId = deviceSubtypeId;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public String getRadioCastName() {
        return radioCastName;
    }

    public void setRadioCastName(String radioCastName) {
        this.radioCastName = radioCastName;
    }

    public String getApPassword() {
        return apPassword;
    }

    public void setApPassword(String apPassword) {
        this.apPassword = apPassword;
    }

    public int getMergeComm() {
        return mergeComm;
    }

    public void setMergeComm(int mergeComm) {
        this.mergeComm = mergeComm;
    }

    public int getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(int developerId) {
        this.developerId = developerId;
    }

    public int getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(int productVersion) {
        this.productVersion = productVersion;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setDeviceTypeIdBean(DeviceTypeIdBean deviceTypeIdBean) {
        this.deviceTypeIdBean = deviceTypeIdBean;
    }

    public void setDeviceBrandBean(DeviceBrandBean deviceBrandBean) {
        this.deviceBrandBean = deviceBrandBean;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceMacAddr() {
        return deviceMacAddr;
    }

    public void setDeviceMacAddr(String deviceMacAddr) {
        this.deviceMacAddr = deviceMacAddr;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public String getApSsid() {
        return apSsid;
    }

    public void setApSsid(String apSsid) {
        this.apSsid = apSsid;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getBluetoothVersion() {
        return bluetoothVersion;
    }

    public void setBluetoothVersion(String bluetoothVersion) {
        this.bluetoothVersion = bluetoothVersion;
    }

    /**
     * The only way to set the ordering key used by compareTo.
     */
    public void setSignal(int signal) {
        this.signal = signal;
    }

    /**
     * 设备是否已被绑定
     */
    public boolean isBind() {
        return bind;
    }

    /**
     * Named setIsBind rather than setBind; it pairs with isBind.
     */
    public void setIsBind(boolean bind) {
        this.bind = bind;
    }

    public boolean isAutoBind() {
        return autoBind;
    }

    public void setAutoBind(boolean autoBind) {
        this.autoBind = autoBind;
    }

    public void setQrCodeStr(String qrCodeStr) {
        this.qrCodeStr = qrCodeStr;
    }

    public BindMode getBindMode() {
        return bindMode;
    }

    public void setBindMode(BindMode bindMode) {
        this.bindMode = bindMode;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public SSidInfoBean getRouter() {
        return router;
    }

    public void setRouter(SSidInfoBean router) {
        this.router = router;
    }

    /**
     * Null on objects from the database or from Java deserialization unless set again.
     */
    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public BelDetailBean getBleBean() {
        return bleBean;
    }

    public void setBleBean(BelDetailBean bleBean) {
        this.bleBean = bleBean;
    }

    /**
     * 扫描列表的顺序：信号强的在前
     */
    @Override
    public int compareTo(DeviceProductBean other) {
        // The arguments are reversed for descending order: signals -40 and -70 give compare(-70,
        // -40) = -1, so the -40 device sorts first. Integer.compare avoids the overflow that
        // subtraction could cause.
        return Integer.compare(other.signal, signal);
    }

    /**
     * 复制一份（浅复制），失败返回null
     */
    @Override
    public DeviceProductBean clone() {
        try {
            // Copies fields one by one. Object fields such as router, scanResult and bleBean are
            // shared with the original, so changing the router through the copy changes it for
            // both.
            return (DeviceProductBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // Null is returned only when cloning is refused, so callers must be ready for a null
            // copy.
            return null;
        }
    }
}
