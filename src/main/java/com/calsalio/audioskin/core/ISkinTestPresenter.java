package com.calsalio.audioskin.core;

import com.calsalio.audioskin.mode.PartSelectModel;
import com.calsalio.audioskin.mode.SkinAnalysisDataListModel;
import com.calsalio.audioskin.mode.WaterOilRunDataModel;

import java.util.ArrayList;

/**
 * View side of a skin test. The test mode calls these to show each state, and reads the selected
 * parts and device status back.
 */
public interface ISkinTestPresenter {

    void resetTest();

    boolean isDeviceAttached();

    ArrayList<PartSelectModel> getSelectedParts();

    void showRunData(WaterOilRunDataModel model);

    void showAnalysis(SkinAnalysisDataListModel model);

    void showPartList(ArrayList<PartSelectModel> list);

    void showIdle();

    void showResultRun(WaterOilRunDataModel model);

    void showNoInsert();

    void showDeviceInitState();

    void showDeviceTesting();

    void showElasticityWarning();

    void showUploadStart();

    void showDone();

    void hideUploading();

    void showTimeout();

    void showPartSwitch();

    /**
     * Receives null when the history request fails.
     */
    void showHistory(SkinAnalysisDataListModel dataListModel);

    void showGuide();

    void setBusy(boolean busy);

    boolean isReady();

    void setEnabled(boolean enabled);

    void showWaiting();

    void showPart(int part);

    void showReadings(float water, float oil);

    /** True: one part, uploaded at once; false: the selected parts, uploaded together. */
    void setSingleTest(boolean singleTest);

    void initDevice();

    void enableTest();

    void disableTest();

    void startTest(int part);

    void cancelTest();

    /** Leaves the shown result for a new test. */
    void resetResult();

    void interruptTest();

    boolean isTesting();

    /** The test's result has been sent (or kept to send later). */
    boolean isTestFinished();

    void onSkinInserted();

    void onSkinExtracted();

    void setSkinInserted(boolean inserted);

    /** The device took the part. */
    void onSkinStarted();

    /** The device is on the skin and measuring. */
    void onSetSuccess();

    void onLowElectricity();

    void onNormalElectricity();
}
