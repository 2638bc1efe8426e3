package com.calsalio.audioskin.core;

import com.calsalio.audioskin.mode.PartSelectModel;
import com.calsalio.audioskin.mode.SkinAnalysisDataListModel;
import com.calsalio.audioskin.mode.WaterOilRunDataModel;

import java.util.ArrayList;

/**
 * A skin test screen, as the presenter drives it through a test: device state, each step of a
 * part's measurement, the upload result and the part list.
 */
public interface ITestView {

    void showProgress();

    void dismissProgress();

    /** Ready: waiting for a part to be chosen. */
    void onDeviceInit();

    void onDeviceOffline();

    void onDeviceOnline();

    void onNoBattery();

    void onBattery();

    /** A part was sent to the device. */
    void onTestStart();

    /** The device took the part: it may be put on the skin. */
    void onInitFinish();

    void onInitFail();

    /** The device is measuring. */
    void onTestProcess();

    void onTestFail();

    void onTestSuccess(WaterOilRunDataModel runData);

    void onUploadSuccess(SkinAnalysisDataListModel analysisData);

    void onUploadFail(WaterOilRunDataModel runData);

    void onReset();

    void onPartListChanged(ArrayList<PartSelectModel> list);

    /** Today's analysis, fetched after an upload. */
    void onDataChanged(SkinAnalysisDataListModel analysisData);

    /** Clears the parts' test state and gives the list to test. */
    ArrayList<PartSelectModel> resetPartList();
}
