/*
 * ActiveAndroid row for a popular product. Each @Column field is one column of the
 * DeviceHotProductBean table. The class exposes only getters plus a static query returning every
 * stored row, and nothing here links these rows to the category tree.
 */
package com.calsalio.bind.logic.bean.device;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * 热门产品，云端列表缓存在数据库
 */
@Table(name = "DeviceHotProductBean")
public class DeviceHotProductBean extends Model implements Serializable {

    /**
     * An ordinary column, not the table key; the row key is the ID that ActiveAndroid's Model
     * supplies.
     */
    @Column(name = "productId")
    private int productId;
    @Column(name = "productName")
    private String productName;
    @Column(name = "productCode")
    private String productCode;
    @Column(name = "productIcon")
    private String productIcon;
    @Column(name = "productVersion")
    private int productVersion;
    @Column(name = "deviceTypeId")
    private int deviceTypeId;
    @Column(name = "deviceSubtypeId")
    private int deviceSubtypeId;
    @Column(name = "developerId")
    private int developerId;
    @Column(name = "deviceKey")
    private String deviceKey;
    @Column(name = "bindType")
    private int bindType;
    @Column(name = "moduleId")
    private int moduleId;
    @Column(name = "createTime")
    private String createTime;
    @Column(name = "modifyTime")
    private String modifyTime;

    /**
     * 数据库中缓存的热门产品
     */
    public static List<DeviceHotProductBean> getDeviceHotTypes() {
        // No where or order clause, so all cached rows come back in the order the database returns
        // them.
        return new Select().from(DeviceHotProductBean.class).execute();
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public int getProductVersion() {
        return productVersion;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public int getDeviceSubtypeId() {
        return deviceSubtypeId;
    }

    public int getDeveloperId() {
        return developerId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public int getBindType() {
        return bindType;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }
}
