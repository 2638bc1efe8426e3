/*
 * ActiveAndroid table row for one device category: its id, name, icon and two display flags, tied
 * to a parent DeviceAllDataBean whose deletion cascades to this row. The product and brand lists
 * are not columns. A bean built in memory has them set directly. A bean read from the database,
 * which has an id, loads each list on first access and caches it in the field. The loaded product
 * list holds only products linked to this row with no brand, so products under a brand are reached
 * through the brand list.
 */
package com.calsalio.bind.logic.bean.device;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * 设备大类，下有直属产品和品牌
 */
@Table(name = "DeviceTypeIdBean")
public class DeviceTypeIdBean extends Model implements Serializable {

    @Column(name = "deviceTypeId")
    private int deviceTypeId;
    @Column(name = "deviceTypeName")
    private String deviceTypeName;
    @Column(name = "deviceIcon")
    private String deviceIcon;
    @Column(name = "isMerge")
    private boolean isMerge;
    @Column(name = "showBrand")
    private boolean showBrand;
    /**
     * Marked transient, so Java serialization of this bean leaves the parent out; the database
     * column is still written.
     */
    @Column(name = "deviceAllDataBean", onDelete = Column.ForeignKeyAction.CASCADE)
    private transient DeviceAllDataBean deviceAllDataBean;

    private List<DeviceProductBean> product;
    private List<DeviceBrandBean> brand;

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }

    /**
     * 是否合并同名产品
     */
    public boolean isMerge() {
        return isMerge;
    }

    /**
     * 是否按品牌展示
     */
    public boolean isShowBrand() {
        return showBrand;
    }

    public void setDeviceAllDataBean(DeviceAllDataBean deviceAllDataBean) {
        this.deviceAllDataBean = deviceAllDataBean;
    }

    /**
     * 直属该大类的产品（不含品牌下的）；从数据库读出的对象按需载入
     */
    public List<DeviceProductBean> getProduct() {
        // Loads only when no list was set and the row has a database id; an unsaved bean with no
        // list set returns null. The result is cached, so rows saved later are not seen until
        // setProduct(null) clears the field.
        if (product == null && getId() != null) {
            product = new Select().from(DeviceProductBean.class)
                    .where("deviceTypeIdBean = ? AND deviceBrandBean IS NULL", getId()).execute();
        }
        return product;
    }

    public void setProduct(List<DeviceProductBean> product) {
        this.product = product;
    }

    public List<DeviceBrandBean> getBrand() {
        if (brand == null && getId() != null) {
            // getMany returns the DeviceBrandBean rows whose deviceTypeIdBean column holds this
            // row's id, and the result is cached like the product list.
            brand = getMany(DeviceBrandBean.class, "deviceTypeIdBean");
        }
        return brand;
    }

    public void setBrand(List<DeviceBrandBean> brand) {
        this.brand = brand;
    }
}
