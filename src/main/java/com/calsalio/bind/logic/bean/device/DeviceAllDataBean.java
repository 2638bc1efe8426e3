/*
 * ActiveAndroid row caching one user's device category tree with its data version. The category
 * list is not a column. It is read lazily from DeviceTypeIdBean rows that point back through their
 * deviceAllDataBean column.
 */
package com.calsalio.bind.logic.bean.device;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * 设备分类树（大类 → 品牌 → 产品）及其数据版本，按用户缓存在数据库
 */
@Table(name = "DeviceAllDataBean")
public class DeviceAllDataBean extends Model implements Serializable {

    @Column(name = "userId")
    private String userId;
    @Column(name = "appId")
    private String appId;
    @Column(name = "dataVersion")
    private long dataVersion;

    private List<DeviceTypeIdBean> deviceTypeVos;

    /**
     * 数据库中该用户的分类树，没有为null
     */
    public static DeviceAllDataBean getData(String userId) {
        // executeSingle returns the first matching row, or null when the user has none.
        return new Select().from(DeviceAllDataBean.class).where("userId = ?", userId).executeSingle();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getDataVersion() {
        return dataVersion;
    }

    /**
     * 从网络得到的列表；从数据库读出的对象按需载入其大类
     */
    public List<DeviceTypeIdBean> getDeviceTypeVos() {
        // Only a saved or loaded row has an ID, so an unsaved object returns the field as it is,
        // possibly null. Once loaded, the list is kept and later calls skip the query.
        if (deviceTypeVos == null && getId() != null) {
            deviceTypeVos = getMany(DeviceTypeIdBean.class, "deviceAllDataBean");
        }
        return deviceTypeVos;
    }
}
