/*
 * One chip's OTA upgrade: OtaManager configures it first, then starts it with a progress callback.
 */
package com.calsalio.hetbleotasdk.manager;

import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.model.OtaConfig;

/**
 * 一种芯片的空中升级实现，由OtaManager按固件类型调度
 */
public interface IOtaManager {
    void setConfig(OtaConfig config);

    void start(IOtaProcedure procedure);

    void destroy();
}
