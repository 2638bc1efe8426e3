/*
 * Start, stop and module id of a network-config module.
 */
package com.calsalio.bind.logic.api.bind.callback;

/**
 * 配网模组的公共接口：开始、停止配网，以及模组Id
 */
public interface BaseFactory {

    /**
     * Declared to throw any Exception when configuring cannot begin.
     */
    void startConfig() throws Exception;

    void stopConfig();

    int getModuleId();
}
