package com.calsalio.bind.logic.sdk.callback;

import com.calsalio.basic.model.DeviceBean;

/**
 * 设备配网绑定成功或操作过程中出错提示接口
 * 
 */
public interface OnBindListener {

	/**
	 * 设备配网绑定成功后返回设备信息
	 * @param device 配网绑定成功的设备信息 
	 */
	void onBindSuccess(DeviceBean device);
	
	/**
	 * 配网绑定过程中需要提示的信息
	 * @param message 需要提示的信息
	 */
	void onBindMessage(String message);

	/**
	 * 配网绑定操作过程中出错提示
	 * @param progress ticks so far (1 up to the bind timeout)
	 */
	void onBindError(int progress);

}
