package com.calsalio.basic.base;

/**
 * MVP中Model的标记接口
 */
public interface BaseModel {
}
