package com.calsalio.audioskin.core;

import com.calsalio.audioskin.mode.PartSelectModel;
import com.calsalio.audioskin.mode.SkinAnalysisDataListModel;
import com.calsalio.audioskin.mode.WaterOilRunDataModel;

import java.util.ArrayList;

/**
 * Mediates between the test view and the device model. The model reports connection results and
 * display data back through the callbacks below.
 */
public class SkinTestPresenter implements ISkinTestPresenter {
    private ITestView view;
    private ISkinTestMode model;

    public SkinTestPresenter(ITestView view, ISkinTestMode model) {
        this.view = view;
        this.model = model;
        // Gives the model its back-reference before any other call reaches it, so model-side
        // events such as onConnected or showRunData can reach the view.
        this.model.setPresenter(this);
    }

    @Override
    public void connect() {
        view.showConnecting();
        model.connect();
    }

    @Override
    public void disconnect() {
        view.showDisconnecting();
        model.disconnect();
    }

    @Override
    public void onConnected() {
        view.showConnected();
    }

    @Override
    public void onConnectFailed() {
        view.showConnectFailed();
    }

    @Override
    public void onDisconnected() {
        view.showDisconnected();
    }

    @Override
    public void selectPart(int position) {
        model.selectPart(position);
        view.showPartSelected();
    }

    @Override
    public void startTest() {
        // Ignored without any view feedback while the model reports no connection.
        if (isConnected()) {
            model.startTest();
            view.showTestStarted();
        }
    }

    @Override
    public void stopTest() {
        model.stopTest();
        view.showTestStopped();
    }

    @Override
    public void startAnalysis() {
        // Same connection guard as startTest: nothing happens and the view is not told.
        if (isConnected()) {
            model.startAnalysis();
            view.showAnalysisStarted();
        }
    }

    @Override
    public void stopAnalysis() {
        model.stopAnalysis();
        view.showAnalysisStopped();
    }

    @Override
    public void resetPart(WaterOilRunDataModel resetPartMessage) {
        model.resetPart(resetPartMessage);
        view.showPartReset(resetPartMessage);
    }

    @Override
    public void finishTest() {
        // The view is updated before the model finishes. In stop and reset the model acts first.
        view.showTestFinished();
        model.finishTest();
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    @Override
    public void showCheckedParts(ArrayList<PartSelectModel> checkedSkins) {
        view.showCheckedParts(checkedSkins);
    }

    @Override
    public void showReleaseTip(SkinAnalysisDataListModel releaseTipData) {
        view.showReleaseTip(releaseTipData);
    }

    @Override
    public void showRunData(WaterOilRunDataModel waterOilRunDataModel) {
        view.showRunData(waterOilRunDataModel);
    }

    @Override
    public void showRelease(SkinAnalysisDataListModel releaseEntity) {
        view.showRelease(releaseEntity);
    }

    @Override
    public void setBusy(boolean isBusy) {
        model.setBusy(isBusy);
    }


    @Override
    public void setMeasuring(boolean isBusy) {
        model.setMeasuring(isBusy);
    }

    @Override
    public ArrayList<PartSelectModel> getCheckedParts() {
        return view.getCheckedParts();
    }

    @Override
    public boolean isTesting() {
        return model.isTesting();
    }

    @Override
    public void release() {
        model.release();
    }

    @Override
    public boolean isConnected() {
        return model.isConnected();
    }

    @Override
    public void updateWaterOil(float waterRate, float oilRate) {
        model.updateWaterOil(waterRate, oilRate);
    }
}
