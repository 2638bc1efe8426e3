/*
 * Callbacks a chip's OTA upgrade reports its progress and result through.
 */
package com.calsalio.hetbleotasdk.callback;

/**
 * 空中升级过程回调
 */
public interface IOtaProcedure {
    void onStartUpgrade();

    void onProgress(int progress);

    void onMessage(String msg);

    void onCompleted();

    void onError(String error);
}
