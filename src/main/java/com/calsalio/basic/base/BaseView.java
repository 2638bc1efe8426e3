package com.calsalio.basic.base;

/**
 * MVP中View的基础接口
 */
public interface BaseView {
}
