package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * 虚拟设备H5版本查询结果
 */
public class H5VirtualBean implements Serializable {
}
