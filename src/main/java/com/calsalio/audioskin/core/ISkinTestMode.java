/*
 * Contract for a skin-test session driven by a presenter: it starts, stops, retries or cancels a
 * part measurement, takes run data and readings, uploads the result, and reports testing and
 * submission state.
 */
package com.calsalio.audioskin.core;

import com.calsalio.audioskin.mode.WaterOilRunDataModel;

/**
 * 单双部位检测数据model
 */
public interface ISkinTestMode {

    void initModels();

    void startTest(int part);

    void onRunData(WaterOilRunDataModel waterOilRunDataModel);

    void setPartMode(boolean isPartMode);

    void retry();

    void cancelTest();

    void uploadResult();

    void updateReadings(float water, float oil);

    boolean isTesting();

    void stopTest();

    boolean isResultSubmitted();

    void setPresenter(ISkinTestPresenter presenter);

    void setRetryEnabled(boolean isRetryEnabled);

    void showDeviceInit();

    void stop();

    void showTestingState();
}
