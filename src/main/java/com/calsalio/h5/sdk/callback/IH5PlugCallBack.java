package com.calsalio.h5.sdk.callback;

import com.calsalio.h5.sdk.bean.H5DevicePlugBean;

public interface IH5PlugCallBack {
    /**
     * @param Bean 是否有下载插件
     */
    void hasNewH5Plug(H5DevicePlugBean Bean);

    /**
     * 开始回调
     */
    void onStart();

    /**
     * 下载进度
     *
     * @param progress
     */
    void onProgess(int progress);

    /**
     * 下载完成回调
     */
    void onFinish();

    /**
     * 下载失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void onH5PlugGetFailed(int errorCode, String errorMsg);


    /**
     * 下载最新H5页面的地址
     *
     * @param localPath
     */
    public void onH5PlugPath(String localPath);

}
