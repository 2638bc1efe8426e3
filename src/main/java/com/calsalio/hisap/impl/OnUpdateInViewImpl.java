/*
 * Forwards device callbacks as strings to an HtmlFiveManager. Run updates, warnings and errors all
 * go to the run-data call, config goes to the config call, and online/offline changes are ignored.
 */
package com.calsalio.hisap.impl;

import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.manager.HtmlFiveManager;

/**
 * 设备数据推给H5页面：config 数据走 updateConfigData，run、告警与故障数据走 updateRunData
 */
public class OnUpdateInViewImpl extends OnUpdateInView {
    private final HtmlFiveManager htmlFiveManager;

    public OnUpdateInViewImpl(HtmlFiveManager htmlFiveManager) {
        this.htmlFiveManager = htmlFiveManager;
    }

    @Override
    protected void onUpdateRun(String str) {
        htmlFiveManager.updateRunData(str);
    }

    @Override
    protected void onUpdateWarm(String str) {
        htmlFiveManager.updateRunData(str);
    }

    /**
     * Left empty, so here the H5 page gets no notice of connectivity changes.
     */
    @Override
    protected void onDeviceOffline() {
    }

    @Override
    protected void onDeviceOnline() {
    }

    @Override
    protected void onDeviceError(String str) {
        htmlFiveManager.updateRunData(str);
    }

    @Override
    protected void onUpdateConfig(String str) {
        htmlFiveManager.updateConfigData(str);
    }
}
