package com.calsalio.h5.sdk.biz;

/**
 * H5 sdk公共定义
 */
public class HetH5SdkBaseManager {
    /**
     * 日志标签前缀
     */
    public static final String TAG = "HetH5Sdk-";
}
