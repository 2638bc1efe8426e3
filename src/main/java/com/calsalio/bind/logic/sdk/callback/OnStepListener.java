package com.calsalio.bind.logic.sdk.callback;

/**
 * 操作阶段回调接口
 */
public interface OnStepListener {
	
	/**
	 * 操作阶段
	 * @param progress progress (0-100)
	 * @param message 当前步骤中需要提示的信息
	 */
	void onStep(int progress, String message);
	
}
