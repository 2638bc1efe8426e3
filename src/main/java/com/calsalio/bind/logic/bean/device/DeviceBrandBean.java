/*
 * ActiveAndroid row for a brand under a category, linked to its DeviceTypeIdBean. Its products are
 * DeviceProductBean rows that point back through their deviceBrandBean column.
 */
package com.calsalio.bind.logic.bean.device;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 大类下的品牌及其产品
 */
@Table(name = "DeviceBrandBean")
public class DeviceBrandBean extends Model implements Serializable {

    @Column(name = "brandName")
    private String brandName;
    /**
     * With CASCADE, deleting the parent category row deletes this brand row; transient keeps the
     * parent out of Java serialization.
     */
    @Column(name = "deviceTypeIdBean", onDelete = Column.ForeignKeyAction.CASCADE)
    private transient DeviceTypeIdBean deviceTypeIdBean;

    private List<DeviceProductBean> product;

    public String getBrandName() {
        return brandName;
    }

    public void setDeviceTypeIdBean(DeviceTypeIdBean deviceTypeIdBean) {
        this.deviceTypeIdBean = deviceTypeIdBean;
    }

    /**
     * 从数据库读出的对象按需载入其产品
     */
    public List<DeviceProductBean> getProduct() {
        // Reads from the database only for saved rows. A list given through setProduct takes
        // precedence and is never replaced by the query.
        if (product == null && getId() != null) {
            product = getMany(DeviceProductBean.class, "deviceBrandBean");
        }
        return product;
    }

    public void setProduct(List<DeviceProductBean> product) {
        this.product = product;
    }
}
