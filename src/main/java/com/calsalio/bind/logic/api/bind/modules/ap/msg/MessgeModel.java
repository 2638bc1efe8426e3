package com.calsalio.bind.logic.api.bind.modules.ap.msg;

/**
 * AP配网过程消息
 */
public class MessgeModel {
}
