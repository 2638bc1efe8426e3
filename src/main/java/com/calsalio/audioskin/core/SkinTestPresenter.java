package com.calsalio.audioskin.core;

import com.calsalio.audioskin.common.Constants;
import com.calsalio.audioskin.mode.PartSelectModel;
import com.calsalio.audioskin.mode.SkinAnalysisDataListModel;
import com.calsalio.audioskin.mode.WaterOilRunDataModel;

import java.util.ArrayList;

/**
 * Mediates between the test view and the device model. The screen and the audio device report
 * through the calls below; the model reports each step of a test back, and the view shows it.
 */
public class SkinTestPresenter implements ISkinTestPresenter {
    private ITestView view;
    private ISkinTestMode model;
    private boolean skinInserted;

    public SkinTestPresenter(ITestView view, ISkinTestMode model) {
        this.view = view;
        this.model = model;
        // Gives the model its back-reference before any other call reaches it, so model-side
        // events such as showRunData can reach the view.
        this.model.setPresenter(this);
    }

    @Override
    public void setSingleTest(boolean singleTest) {
        model.setPartMode(singleTest);
    }

    @Override
    public void initDevice() {
        // Constants.debugEnabled is the app's flag for a device in the jack.
        skinInserted = Constants.debugEnabled;
        if (skinInserted) {
            view.onDeviceOnline();
        } else {
            view.onDeviceOffline();
        }
    }

    @Override
    public void enableTest() {
        model.initModels();
    }

    @Override
    public void disableTest() {
        model.cancelTest();
    }

    @Override
    public void setEnabled(boolean enabled) {
        model.setRetryEnabled(enabled);
    }

    @Override
    public void startTest(int part) {
        model.startTest(part);
        view.onTestStart();
    }

    @Override
    public void cancelTest() {
        model.cancelTest();
        view.onDeviceInit();
    }

    @Override
    public void interruptTest() {
        model.stopTest();
        view.onTestFail();
    }

    @Override
    public void resetTest() {
        view.onDeviceInit();
    }

    @Override
    public void resetResult() {
        view.onReset();
        model.retry();
    }

    @Override
    public boolean isTesting() {
        return model.isTesting();
    }

    @Override
    public boolean isTestFinished() {
        return model.isResultSubmitted();
    }

    @Override
    public void onSkinInserted() {
        // A screen opened before the device was plugged in enables the test now, as onCreate does.
        enableTest();
        setEnabled(true);
        view.onDeviceOnline();
    }

    @Override
    public void onSkinExtracted() {
        view.onDeviceOffline();
    }

    @Override
    public void setSkinInserted(boolean inserted) {
        skinInserted = inserted;
    }

    @Override
    public boolean isDeviceAttached() {
        return skinInserted;
    }

    @Override
    public boolean isReady() {
        return skinInserted && !model.isTesting();
    }

    @Override
    public void onSkinStarted() {
        model.showDeviceInit();
        view.onInitFinish();
    }

    @Override
    public void onSetSuccess() {
        model.showTestingState();
        view.onTestProcess();
    }

    @Override
    public void showReadings(float water, float oil) {
        model.updateReadings(water, oil);
    }

    @Override
    public void onLowElectricity() {
        view.onNoBattery();
    }

    @Override
    public void onNormalElectricity() {
        view.onBattery();
    }

    @Override
    public ArrayList<PartSelectModel> getSelectedParts() {
        return view.resetPartList();
    }

    @Override
    public void showRunData(WaterOilRunDataModel model) {
        // The model records (and in single mode uploads) the reading before the view shows it, so
        // the view counts the part as done.
        this.model.onRunData(model);
        view.onTestSuccess(model);
    }

    @Override
    public void showAnalysis(SkinAnalysisDataListModel model) {
        view.onUploadSuccess(model);
    }

    @Override
    public void showPartList(ArrayList<PartSelectModel> list) {
        view.onPartListChanged(list);
    }

    @Override
    public void showIdle() {
        view.onDeviceInit();
    }

    @Override
    public void showResultRun(WaterOilRunDataModel model) {
        view.onUploadFail(model);
    }

    @Override
    public void showNoInsert() {
        view.onDeviceOffline();
    }

    @Override
    public void showDeviceInitState() {
        view.onInitFinish();
    }

    @Override
    public void showDeviceTesting() {
        view.onTestProcess();
    }

    @Override
    public void showElasticityWarning() {
        view.onInitFail();
    }

    @Override
    public void showUploadStart() {
        view.showProgress();
    }

    @Override
    public void showDone() {
        view.dismissProgress();
    }

    @Override
    public void hideUploading() {
        view.dismissProgress();
    }

    @Override
    public void showTimeout() {
        view.onTestFail();
    }

    @Override
    public void showPartSwitch() {
        view.onDeviceInit();
    }

    @Override
    public void showHistory(SkinAnalysisDataListModel dataListModel) {
        view.onDataChanged(dataListModel);
    }

    @Override
    public void showGuide() {
        view.onDeviceInit();
    }

    @Override
    public void setBusy(boolean busy) {
        if (busy) {
            view.showProgress();
        } else {
            view.dismissProgress();
        }
    }

    @Override
    public void showWaiting() {
        view.onTestStart();
    }

    @Override
    public void showPart(int part) {
        view.onDeviceInit();
    }
}
