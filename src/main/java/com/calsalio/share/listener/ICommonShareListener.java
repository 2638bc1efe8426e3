/*
 * Callbacks for one share: start when a platform is picked, then success, failure or cancel with a
 * message.
 */
package com.calsalio.share.listener;

import com.calsalio.share.manager.CommonSharePlatform;

/**
 * 分享回调：开始、成功、失败、取消
 */
public interface ICommonShareListener {

    void onStartShare(CommonSharePlatform sharePlatform);

    void onShareSuccess(CommonSharePlatform sharePlatform, String msg);

    void onShareFialure(CommonSharePlatform sharePlatform, String msg);

    void onShareCancel(CommonSharePlatform sharePlatform, String msg);
}
