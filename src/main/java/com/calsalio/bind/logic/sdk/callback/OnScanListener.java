package com.calsalio.bind.logic.sdk.callback;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;

/**
 * 查找可配的设备信息
 */
public interface OnScanListener {
	
	/**
	 * 发现设备时的回调
	 * @param devices 发现的设备信息
	 */
	void onDevicesFound(DeviceProductBean... devices);
	
	/**
	 * 查找可配设备过程中需要提示的信息
	 * @param message 需要提示的信息
	 */
	void onScanMessage(String message);

	/**
	 * 查找可配设备操作过程中出错提示
	 * @param progress ticks so far (1 up to the scan timeout)
	 */
	void onScanError(int progress);

}
