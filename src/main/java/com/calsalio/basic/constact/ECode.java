package com.calsalio.basic.constact;

/**
 * 事件标记的基类，各模块继承后定义自己的事件key
 */
public class ECode {
}
