package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * H5 sdk版本查询结果
 */
public class H5DeviceSdkBean implements Serializable {
}
