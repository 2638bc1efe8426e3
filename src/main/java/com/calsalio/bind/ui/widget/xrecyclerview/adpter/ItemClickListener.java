/*
 * Callbacks for the sectioned list: one for a tapped category header, one for a tapped brand cell.
 */
package com.calsalio.bind.ui.widget.xrecyclerview.adpter;

import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;

/**
 * 分类列表点击监听：设备类型（分组头）和品牌（分组内的格子）
 */
public interface ItemClickListener {

    void onItemClick(DeviceTypeIdBean deviceTypeIdBean);

    void onBrandItemClick(DeviceBrandBean deviceBrandBean);
}
