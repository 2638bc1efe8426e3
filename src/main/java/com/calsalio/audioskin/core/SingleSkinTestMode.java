/*
 * Runs a skin water/oil measurement session and reports each step to an ISkinTestPresenter.
 * startTest selects a part on the AudioSkinProxy and arms a timeout. pollRunData asks the server
 * for run data and, through the handler's numbered messages, polls again, shows readings, warns or
 * times out. onRunData builds the upload model from the runData field: in part mode one result is
 * uploaded at once; otherwise readings gather per selected part and are averaged and uploaded once
 * every part has succeeded. Failed or unanswered uploads are cached as JSON and sent again by
 * setPartMode. setPresenter and initModels must run first.
 */
package com.calsalio.audioskin.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calsalio.audio.skin.AudioSkinProxy;
import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.CityLocationManager;
import com.calsalio.audioskin.common.Constants;
import com.calsalio.audioskin.common.DateTime;
import com.calsalio.audioskin.common.Utils;
import com.calsalio.audioskin.common.WeakHandler;
import com.calsalio.audioskin.mode.PartSelectModel;
import com.calsalio.audioskin.mode.PartWaterOilModel;
import com.calsalio.audioskin.mode.SkinAnalysisDataListModel;
import com.calsalio.audioskin.mode.SkinCheckResultModelForUpload;
import com.calsalio.audioskin.mode.WaterOilCheckResultForUpload;
import com.calsalio.audioskin.mode.WaterOilControlDataModel;
import com.calsalio.audioskin.mode.WaterOilRunDataModel;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.http.HetHttp;
import com.calsalio.http.callback.SimpleCallBack;
import com.calsalio.http.exception.ApiException;
import com.calsalio.http.model.HttpParams;
import com.calsalio.log.Logc;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;

public class SingleSkinTestMode implements ISkinTestMode {

    /**
     * Part values; part starts at PART_INDEX_0, and the current part is sent to the server as
     * String.valueOf(part).
     */
    public static final int PART_INDEX_0 = 0;
    public static final int PART_INDEX_1 = 1;
    public static final int PART_INDEX_2 = 2;
    public static final int PART_INDEX_3 = 3;
    public static final int PART_INDEX_4 = 4;
    public static final int PART_INDEX_5 = 5;
    public static final int PART_INDEX_6 = 6;

    /**
     * Cache keys for the JSON lists of unsent results: SKIN_TEST_CACHE holds
     * SkinCheckResultModelForUpload entries (partMode false), and WATER_OIL_TEST_CACHE holds
     * WaterOilCheckResultForUpload entries (partMode true).
     */
    private static final String SKIN_TEST_CACHE = "BTSkinTestDataUpload";
    private static final String WATER_OIL_TEST_CACHE = "BTWaterOilTestDataUpload";

    /**
     * In-memory copies of the cached unsent results. cacheResult and onUploadSuccess rewrite the
     * whole list to its cache key after each change, and uploadCachedHistory replaces the list
     * with what it reads from the cache.
     */
    public List<WaterOilCheckResultForUpload> waterOilCheckResults = new ArrayList<>();
    public List<SkinCheckResultModelForUpload> skinCheckResults = new ArrayList<>();

    public Context context;
    public String deviceId;

    /**
     * controlData holds the selected part that pollRunData sends. runData holds the latest
     * readings that onRunData, the upload error path and message 1 use. Both are null until
     * initModels runs.
     */
    public WaterOilControlDataModel controlData;
    public WaterOilRunDataModel runData;
    /**
     * checkResult is the single upload built in part mode; skinCheckResult is the averaged
     * multi-part upload. Each stays set after upload so that cacheResult and onUploadSuccess can
     * match it against the cached list by toString.
     */
    public WaterOilCheckResultForUpload checkResult;
    public SkinCheckResultModelForUpload skinCheckResult;
    /**
     * The pending poll request. It is unsubscribed before each new poll, in startTest and in
     * stopTest, so at most one poll from this class is in flight.
     */
    public Subscription subscription;
    public ISkinTestPresenter presenter;

    /**
     * Sent as optTimestamp on each poll, or as an empty string when unset.
     */
    public String optTimestamp;
    public String lastTimestamp;
    public String lastSyncTime;

    /**
     * One PartWaterOilModel per reading taken in multi-part mode since the last clear; this list
     * feeds measureRec and the averages.
     */
    public List<PartWaterOilModel> partWaterOilModels = new ArrayList<>();

    /**
     * Per-part state shown in the part list. It is taken from presenter.getSelectedParts, and the
     * current part is located with Utils.toSkinIndex(part).
     */
    public ArrayList<PartSelectModel> partSelectModels = new ArrayList<>();
    /**
     * Number of entries with isTestSuccess true, counted again from zero in each multi-part
     * onRunData.
     */
    public int testedCount = 0;

    /**
     * Set once a result is built for upload, so the 30-second timeout (message 4) is skipped and
     * the multi-part summary is not built twice. startTest and retry clear it.
     */
    public boolean resultSubmitted = false;

    @Override
    public boolean isResultSubmitted() {
        return resultSubmitted;
    }

    /**
     * warningShown is set but never cleared in this class, so pollRunData's clean-status warning
     * fires once. stopped keeps message 0 from polling again after stopTest, until startTest
     * clears it.
     */
    public boolean warningShown = false;
    public boolean testing = false;
    public boolean partMode = false;
    /**
     * In part mode, decides whether retry goes back to the part (showPart) or to the no-insert
     * state.
     */
    public boolean retryEnabled = false;
    public boolean stopped = false;

    @Override
    public void setRetryEnabled(boolean isRetryEnabled) {
        this.retryEnabled = isRetryEnabled;
    }


    /**
     * With partMode true, each part's result is uploaded alone; with false, results are gathered
     * for the parts the presenter reports as selected, so the presenter must already be set. It
     * then resends any cached results for the chosen mode, which makes this call the trigger for
     * offline uploads.
     */
    @Override
    public void setPartMode(boolean isPartMode) {
        this.partMode = isPartMode;
        if (!partMode) {
            partSelectModels = presenter.getSelectedParts();
        }
        uploadCachedHistory();
    }

    /**
     * Device-side proxy; startTest asks it to select the part mapped by Utils.getAudioPart.
     */
    private AudioSkinProxy proxy;
    /**
     * part is the part under test. pollCount counts the poll replies for that part since
     * startTest; at 20 (5 * 4), message 0 reports a timeout instead of polling again, which is
     * roughly twenty one-second polls.
     */
    public int part = PART_INDEX_0;
    public int pollCount = 0;
    public long lastUpdateTime = 0;
    public long lastPollTime = 0;

    /**
     * Keeps the device id from the bean; it is sent with each poll and stored in every upload
     * model.
     */
    public SingleSkinTestMode(Context context, DeviceBean bean, AudioSkinProxy proxy) {
        this.context = context;
        this.deviceId = bean.getDeviceId();
        this.proxy = proxy;
    }

    /**
     * Must be set before any call that reports to the presenter, including setPartMode(false) and
     * the handler messages.
     */
    @Override
    public void setPresenter(ISkinTestPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Must run before startTest, updateReadings or onRunData, which dereference controlData and
     * runData. Calling it again discards the current readings.
     */
    @Override
    public void initModels() {
        controlData = new WaterOilControlDataModel();
        runData = new WaterOilRunDataModel();
    }

    /**
     * Message codes: 0 polls again or times out, 1 shows runData, 2 resets the presenter, 3 shows
     * the part switch, 4 is the 30-second test timeout and 6 is the 60-second upload fallback.
     * Returning true marks each message as handled here.
     */
    public WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Replies for another part do not raise pollCount, so only 20 replies for the
                    // current part end polling here.
                    if (pollCount >= 5 * 4) {
                        presenter.showTimeout();
                    } else {
                        if (!stopped) {
                            pollRunData();
                        }
                    }
                    break;
                case 1:
                    // Shows the accepted readings; this path schedules no further poll.
                    presenter.showRunData(runData);
                    break;
                // Sent 3 seconds after stopTest.
                case 2:
                    presenter.resetTest();
                    break;
                // Sent 3 seconds after the first clean-status warning.
                case 3:
                    presenter.showPartSwitch();
                    break;
                case 4:
                    // Skipped when a result was already built, so a finished test is not reported
                    // as timed out.
                    if (!resultSubmitted) {   //  超过30秒超时
                        presenter.showTimeout();
                    }
                    break;
                // No upload reply within 60 seconds: keep the result for later and show the local
                // readings, as the error path does.
                case 6:
                    cacheResult();
                    presenter.hideUploading();
                    presenter.showResultRun(runData);
                    break;
            }
            return true;
        }
    });

    /**
     * Resets the session flags and clears pending messages and any poll before a new test;
     * initModels must have run. Only when Constants.debugEnabled is true does it select the part
     * on the proxy and arm message 4. Otherwise it shows the no-insert toast and state.
     */
    @Override
    public void startTest(int part) {
        this.part = part;
        resultSubmitted = false;
        stopped = false;
        testing = true;
        pollCount = 0;
        controlData.setPart(this.part);
        controlData.setUpdateFlag(0);//开始测试
        // Clears pending messages from the previous run, such as a delayed reset (2) or upload
        // fallback (6), so they cannot act on the new test.
        handler.removeCallbacksAndMessages(null);
        Utils.unsubscribeQuietly(subscription);
        if (!Constants.debugEnabled) {
            ToastUtil.showToast(context, context.getString(R.string.audio_skin_no_insert));
            presenter.showNoInsert();
        } else {
            proxy.selectPart(Utils.getAudioPart(part));
            handler.sendEmptyMessageDelayed(4, 30 * 1000);
        }
    }

    /**
     * In multi-part mode, marks the current part as selected and in device init, clears its guide
     * and testing flags, then redraws the list. Does nothing in part mode.
     */
    @Override
    public void showDeviceInit() {
        if (!partMode) {
            partSelectModels.get(Utils.toSkinIndex(part)).setPartSelect(true);
            partSelectModels.get(Utils.toSkinIndex(part)).setGuideInit(false);
            partSelectModels.get(Utils.toSkinIndex(part)).setDeviceInit(true);
            partSelectModels.get(Utils.toSkinIndex(part)).setDeviceTesting(false);
            presenter.showPartList(partSelectModels);
        }
    }

    @Override
    public void stop() {
        stopTest();
    }

    /**
     * Same as showDeviceInit, except that the current part is flagged as testing rather than in
     * init.
     */
    @Override
    public void showTestingState() {
        if (!partMode) {
            partSelectModels.get(Utils.toSkinIndex(part)).setPartSelect(true);
            partSelectModels.get(Utils.toSkinIndex(part)).setGuideInit(false);
            partSelectModels.get(Utils.toSkinIndex(part)).setDeviceInit(false);
            partSelectModels.get(Utils.toSkinIndex(part)).setDeviceTesting(true);
            presenter.showPartList(partSelectModels);
        }
    }

    /**
     * Ends the test: stops polling, the timeout and the part-switch messages, then schedules a
     * presenter reset in 3 seconds. In multi-part mode the current part's progress flags are
     * cleared, and each part stays selected only if it has already tested successfully, so an
     * interrupted part is deselected.
     */
    @Override
    public void stopTest() {
        testing = false;
        stopped = true;
        Utils.unsubscribeQuietly(subscription);
        handler.removeMessages(4);
        handler.removeMessages(0);
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(2, 3 * 1000);
        if (!partMode) {
            partSelectModels.get(Utils.toSkinIndex(part)).setGuideInit(false);
            partSelectModels.get(Utils.toSkinIndex(part)).setDeviceInit(false);
            partSelectModels.get(Utils.toSkinIndex(part)).setDeviceTesting(false);
            partSelectModels.get(Utils.toSkinIndex(part)).setTesting(false);
            for (int i = 0; i < partSelectModels.size(); i++) {
                partSelectModels.get(i).setPartSelect(partSelectModels.get(i).isTestSuccess());
            }
            presenter.showPartList(partSelectModels);
        }
    }

    /**
     * Reads water, oil and elasticity from the runData field (filled by pollRunData or
     * updateReadings), not from the argument. It cancels the 30-second timeout first.
     */
    @Override
    public void onRunData(WaterOilRunDataModel runData) {
        testing = false;
        handler.removeMessages(4);
        // Part mode: build one timestamped result and upload it on the UI thread, which requires
        // context to be an Activity.
        if (partMode) {
            resultSubmitted = true;
            // Formats the current time as yyyy-M-d HH:mm:ss and converts it back to the same
            // pattern to get the measure time string.
            String date = DateTime.formatDate(new Date(), "yyyy-M-d HH:mm:ss");
            String time = DateTime.convert(date, "yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss");
            checkResult = new WaterOilCheckResultForUpload();
            checkResult.setMeasureTime(time);
            checkResult.setPart(String.valueOf(part));
            checkResult.setSkinMeterId(deviceId);
            checkResult.setWater(this.runData.getWater());
            checkResult.setOil(this.runData.getOil());
            checkResult.setElasticity(this.runData.getElasticity());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadResult();
                }
            });
        } else {
            // Multi-part mode: record this part's outcome in its list entry, storing the readings
            // after rounding them through Utils.formatDecimal.
            partSelectModels.get(Utils.toSkinIndex(part)).setPartSelect(true);
            partSelectModels.get(Utils.toSkinIndex(part)).setGuideInit(false);
            partSelectModels.get(Utils.toSkinIndex(part)).setDeviceInit(false);
            partSelectModels.get(Utils.toSkinIndex(part)).setDeviceTesting(false);
            partSelectModels.get(Utils.toSkinIndex(part)).setTestSuccess(true);
            partSelectModels.get(Utils.toSkinIndex(part)).setTesting(false);
            partSelectModels.get(Utils.toSkinIndex(part)).setWaterData(Float.parseFloat(Utils.formatDecimal(this.runData.getWater())));
            partSelectModels.get(Utils.toSkinIndex(part)).setOilData(Float.parseFloat(Utils.formatDecimal(this.runData.getOil())));
            partSelectModels.get(Utils.toSkinIndex(part)).setElasticityData(Float.parseFloat(Utils.formatDecimal(this.runData.getElasticity())));
            // Any non-zero elasticity status stores false; only 0 stores true.
            if (this.runData.getElasticityStatus() != 0) {
                partSelectModels.get(Utils.toSkinIndex(part)).setElasticityStatus(false);
            } else {
                partSelectModels.get(Utils.toSkinIndex(part)).setElasticityStatus(true);
            }
            presenter.showPartList(partSelectModels);
            // The skin type fields are sent empty. One model is added on each call, so testing a
            // part twice adds two entries.
            PartWaterOilModel partWaterOilModel = new PartWaterOilModel();
            partWaterOilModel.setPart(String.valueOf(part));
            partWaterOilModel.setSkinMeterId(deviceId);
            partWaterOilModel.setWater(this.runData.getWater());
            partWaterOilModel.setOil(this.runData.getOil());
            partWaterOilModel.setElasticity(this.runData.getElasticity());
            partWaterOilModel.setSkinAgeType("");
            partWaterOilModel.setSkinSubType("");
            partWaterOilModel.setSkinType("");
            String date = DateTime.formatDate(new Date(), "yyyy-M-d HH:mm:ss");
            String time = DateTime.convert(date, "yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss");
            partWaterOilModel.setMeasureTime(time);
            partWaterOilModels.add(partWaterOilModel);

            // Counting isTestSuccess entries means a part that succeeded earlier still counts.
            // When the count equals the list size, every selected part has succeeded.
            testedCount = 0;  //  默认设置成0
            for (int i = 0; i < partSelectModels.size(); i++) {
                if (partSelectModels.get(i).isTestSuccess() == true) {
                    testedCount++;
                }
            }
            // resultSubmitted stops a later onRunData from building and uploading the summary
            // again.
            if (testedCount == partSelectModels.size() && !resultSubmitted) {
                resultSubmitted = true;
                skinCheckResult = new SkinCheckResultModelForUpload();
                skinCheckResult.setMeasureRec(partWaterOilModels);
                // The averages divide by the number of stored readings, not by the number of
                // parts: readings of 40 and 50 give avgWater "45.0", and a part measured twice
                // counts twice.
                float averageWater = 0f;
                float averageOil = 0f;
                float averageElasticity = 0f;
                for (int i = 0; i < partWaterOilModels.size(); i++) {
                    averageWater = averageWater + Float.parseFloat(partWaterOilModels.get(i).getWater());
                    averageOil = averageOil + Float.parseFloat(partWaterOilModels.get(i).getOil());
                    averageElasticity = averageElasticity + Float.parseFloat(partWaterOilModels.get(i).getElasticity());
                }
                skinCheckResult.setAvgWater(averageWater / partWaterOilModels.size() + "");
                skinCheckResult.setAvgOil(averageOil / partWaterOilModels.size() + "");
                skinCheckResult.setAvgElasticity(averageElasticity / partWaterOilModels.size() + "");
                String date2 = DateTime.formatDate(new Date(), "yyyy-M-d HH:mm:ss");
                String time2 = DateTime.convert(date2, "yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss");
                skinCheckResult.setMeasureTime(time2);
                Logc.d("Upload Data:" + skinCheckResult.toString());
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadResult();
                    }
                });
            }

        }
    }


    /**
     * Part mode: go back to the same part when retry is enabled, otherwise to the no-insert state.
     * Multi-part mode: reload today's history, take a fresh selection from the presenter and drop
     * all gathered readings before resetting the view.
     */
    @Override
    public void retry() {
        testing = false;
        if (partMode) {
            resultSubmitted = false;
            if (retryEnabled) {
                presenter.showPart(part);
            } else {
                presenter.showNoInsert();
            }
        } else {
            resultSubmitted = false;
            fetchDetailHistory();
            partSelectModels = presenter.getSelectedParts();
            partWaterOilModels.clear();
            presenter.resetTest();
        }
    }

    /**
     * Drops the gathered readings only while the presenter reports a device attached.
     * skinCheckResult and the cached lists are left as they are.
     */
    @Override
    public void cancelTest() {
        testing = false;
        handler.removeMessages(4);
        handler.removeMessages(3);
        if (presenter.isDeviceAttached()) {
            partWaterOilModels.clear();
        }
    }

    /**
     * Arms the 60-second fallback (message 6) before sending; onUploadSuccess and cacheResult
     * remove it. If the result for the current mode is null, nothing is posted.
     */
    @Override
    public void uploadResult() {
        handler.sendEmptyMessageDelayed(6, 60 * 1000);
        if (partMode) {
            if (checkResult != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.showUploadStart();
                    }
                });
                // Part mode posts the result's fields as a form map. On success the server's
                // analysis is shown with the local water, oil and elasticity copied into it.
                HttpParams params = new HttpParams();
                params.put(Utils.toFieldMap(checkResult));
                HetHttp.post("/v1/app/chairdressing/partMeasure/uploadPartSkinTestResult")
                        .params(params).execute(new SimpleCallBack<SkinAnalysisDataListModel>() {
                    // On failure the result is cached for uploadCachedHistory and the local
                    // readings are shown instead.
                    @Override
                    public void onError(ApiException e) {
                        cacheResult();
                        presenter.hideUploading();
                        presenter.showResultRun(runData);
                    }

                    @Override
                    public void onSuccess(SkinAnalysisDataListModel analysisDataModel) {
                        onUploadSuccess();
                        presenter.hideUploading();
                        analysisDataModel.setWater(checkResult.getWater());
                        analysisDataModel.setOil(checkResult.getOil());
                        analysisDataModel.setElasticity(checkResult.getElasticity());
                        presenter.showAnalysis(analysisDataModel);
                    }
                });
            }
        } else {
            if (skinCheckResult != null) {
                presenter.showUploadStart();
                // Multi-part mode posts each summary field, with the per-part readings serialized
                // as JSON in measureRec.
                HetHttp.post("/v1/app/chairdressing/skinMeasure/uploadSkinTestResult")
                        .params("version", "2.4")
                        .params("skinType5", skinCheckResult.getSkinType5())
                        .params("skinAgeType", skinCheckResult.getSkinAgeType())
                        .params("location", skinCheckResult.getLocation())
                        .params("avgWater", skinCheckResult.getAvgWater())
                        .params("avgOil", skinCheckResult.getAvgOil())
                        .params("avgElasticity", skinCheckResult.getAvgElasticity())
                        .params("measureTime", skinCheckResult.getMeasureTime())
                        .params("measureRec", GsonUtil.getInstance().toJson(skinCheckResult.getMeasureRec()))
                        .execute(new SimpleCallBack<SkinAnalysisDataListModel>() {
                            @Override
                            public void onError(ApiException e) {
                                cacheResult();
                                presenter.hideUploading();
                                presenter.showResultRun(runData);
                            }

                            @Override
                            public void onSuccess(SkinAnalysisDataListModel analysisDataModel) {
                                onUploadSuccess();
                                presenter.hideUploading();
                                presenter.showAnalysis(analysisDataModel);
                            }
                        });
            }
        }
    }

    @Override
    public boolean isTesting() {
        return testing;
    }

    /**
     * Stores readings that arrive without elasticity, which is set to "0". Values are kept as
     * strings, so 12.5f becomes "12.5".
     */
    @Override
    public void updateReadings(float water, float oil) {
        runData.setWater(String.valueOf(water));
        runData.setOil(String.valueOf(oil));
        runData.setElasticity(String.valueOf(0));
        presenter.showRunData(runData);
    }

    /**
     * One poll for the selected part. Replies for another part are dropped without scheduling
     * anything; every other reply schedules the next step through the handler or reports to the
     * presenter.
     */
    private void pollRunData() {
        Utils.unsubscribeQuietly(subscription);
        subscription = HetHttp
                .get("/v1/app/chairdressing/elasticskinmeter/data/get")
                .params("deviceId", deviceId)
                .params("part", String.valueOf(controlData.getPart()))
                .params("optTimestamp", TextUtils.isEmpty(optTimestamp) ? "" : optTimestamp)
                .execute(new SimpleCallBack<WaterOilRunDataModel>() {
                    @Override
                    public void onError(ApiException e) {
                        // A network or API error ends polling with a timeout.
                        presenter.showTimeout();
                    }

                    @Override
                    public void onSuccess(WaterOilRunDataModel model) {
                        // A reply with no part value is still processed.
                        if (model != null && model.getPart() != null && !String.valueOf(part).equals(model.getPart())) { //  检测部位不等于选择的部位 那就不处理数据了
                            return;
                        }
                        pollCount++;
                        if (model != null) {
                            // An electricity value of 4 or below shows the device-init state, and
                            // above 4 the testing state. A non-numeric value throws from
                            // Integer.parseInt.
                            if (!TextUtils.isEmpty(model.getElectricity())) {
                                if (Integer.parseInt(model.getElectricity()) <= 4) {
                                    presenter.showDeviceInitState();
                                } else {
                                    presenter.showDeviceTesting();
                                }
                            }
                        }
                        // With clean and test status both 0 and water and oil present, both
                        // readings must be above zero to be taken as the result, which message 1
                        // shows a second later. Zero values mean keep polling.
                        if (model != null
                                && model.getCleanStatus() == 0
                                && model.getTestStatus() == 0
                                && !TextUtils.isEmpty(model.getWater())
                                && !TextUtils.isEmpty(model.getOil())) {
                            if (Float.parseFloat(model.getWater()) > 0 && Float.parseFloat(model.getOil()) > 0) {
                                runData = model;
                                handler.sendEmptyMessageDelayed(1, 1 * 1000);
                            } else {
                                handler.sendEmptyMessageDelayed(0, 1 * 1000);
                            }
                        } else if (model != null && model.getTestStatus() == 1 && !TextUtils.isEmpty(model.getTestFailDescrip())) {
                            presenter.showTimeout();
                        } else if (model != null && model.getCleanStatus() == 0 && !warningShown) {
                            warningShown = true;
                            presenter.showElasticityWarning();
                            handler.sendEmptyMessageDelayed(0, 1 * 1000);
                            handler.sendEmptyMessageDelayed(3, 3 * 1000);
                        } else {
                            handler.sendEmptyMessageDelayed(0, 1 * 1000);
                        }
                    }
                });
    }

    /**
     * Requests today's analysis detail for the user's city, using the range DateTime.getDateRange
     * builds for today; on error, null is passed to showHistory.
     */
    private void fetchDetailHistory() {
        String currentData = DateTime.formatDate(new Date(), "yyyy-M-d");
        String[] dateRange = DateTime.getDateRange(currentData, currentData);
        String timeOfBegin = dateRange[0];
        String timeOfEnd = dateRange[1];
        HetHttp.get("/v1/app/chairdressing/skinAnalyze/getDetailNew")
                .params("location", CityLocationManager.getCityLocation().getCityCode())
                .params("part", partMode ? String.valueOf(part) : String.valueOf(1))  //  如果是多部位测试 那查询部位就设置1
                .params("measureDateBeginNew", timeOfBegin)
                .params("measureDateEndNew", timeOfEnd)
                .execute(new SimpleCallBack<SkinAnalysisDataListModel>() {
                    @Override
                    public void onError(ApiException e) {
                        presenter.showHistory(null);
                    }

                    @Override
                    public void onSuccess(SkinAnalysisDataListModel skinAnalysisDataModel) {
                        presenter.showHistory(skinAnalysisDataModel);
                    }
                });
    }

    /**
     * Reads the cached JSON list for the current mode, replaces the in-memory list with it and
     * posts it as historyData. The cache is removed only on success, so a failed upload is tried
     * again on the next setPartMode.
     */
    private void uploadCachedHistory() {  //  离线数据上传
        if (partMode) {
            Type listType = new TypeToken<List<WaterOilCheckResultForUpload>>() {
            }.getType();
            String previous = (String) Utils.loadObject(context, WATER_OIL_TEST_CACHE);
            Logc.d("cache history data:" + previous);
            if (!TextUtils.isEmpty(previous)) {
                waterOilCheckResults = GsonUtil.getInstance().getGson().fromJson(previous, listType);
                Logc.d("mWaterOilCheckResultForUploadList:" + waterOilCheckResults.toString());
                if (waterOilCheckResults != null && !waterOilCheckResults.isEmpty()) {
                    HetHttp.post("/v1/app/chairdressing/partMeasure/addHistoryPartMesureData")
                            .params("historyData", GsonUtil.getInstance().toJson(waterOilCheckResults))
                            .execute(new SimpleCallBack<String>() {
                                @Override
                                public void onError(ApiException e) {
                                    Logc.d("uploadHistoryData Fail:" + e);
                                }

                                @Override
                                public void onSuccess(String data) {
                                    if (waterOilCheckResults != null) {
                                        waterOilCheckResults.clear();
                                    }
                                    Utils.removeCache(context, WATER_OIL_TEST_CACHE);
                                    Logc.d("uploadHistoryData Success:" + data);
                                }
                            });
                }
            }
        } else {
            Type listType = new TypeToken<List<SkinCheckResultModelForUpload>>() {
            }.getType();
            String previous = (String) Utils.loadObject(context, SKIN_TEST_CACHE);
            Logc.d("cache history data:" + previous);
            if (!TextUtils.isEmpty(previous)) {
                skinCheckResults = GsonUtil.getInstance().getGson().fromJson(previous, listType);
                Logc.d("mSkinCheckResultModelForUpload:" + skinCheckResults.toString());
                if (skinCheckResults != null && !skinCheckResults.isEmpty()) {
                    HetHttp.post("/v1/app/chairdressing/skinMeasure/addHistoryMesureData")
                            .params("historyData", GsonUtil.getInstance().toJson(skinCheckResults))
                            .execute(new SimpleCallBack<String>() {
                                @Override
                                public void onError(ApiException e) {
                                    Logc.d("uploadHistoryData Fail:" + e);
                                }

                                @Override
                                public void onSuccess(String data) {
                                    if (skinCheckResults != null) {
                                        skinCheckResults.clear();
                                    }
                                    Utils.removeCache(context, SKIN_TEST_CACHE);
                                    Logc.d("uploadHistoryData Success:" + data);
                                }
                            });
                }
            }
        }

    }

    /**
     * Removes the upload fallback so a result is not cached twice. It appends the current result
     * unless an entry with the same toString is already present, then rewrites the whole list to
     * the cache key.
     */
    private void cacheResult() {
        handler.removeMessages(6);
        if (partMode) {
            if (checkResult != null) {
                if (waterOilCheckResults != null) {
                    if (waterOilCheckResults.isEmpty()) {
                        waterOilCheckResults.add(checkResult);
                    } else {
                        int repeatCount = 0;
                        for (int i = 0; i < waterOilCheckResults.size(); i++) {
                            if (waterOilCheckResults.get(i) != null && waterOilCheckResults.get(i).toString().equals(checkResult.toString())) {
                                repeatCount = repeatCount + 1;
                            }
                        }
                        if (repeatCount == 0) {
                            waterOilCheckResults.add(checkResult);
                        }
                    }
                    Type listType = new TypeToken<List<WaterOilCheckResultForUpload>>() {
                    }.getType();
                    Utils.saveObject(context, WATER_OIL_TEST_CACHE, GsonUtil.getInstance().getGson().toJson(waterOilCheckResults, listType), -1);
                }
            }
        } else {
            if (skinCheckResult != null && skinCheckResults != null) {
                if (skinCheckResults.isEmpty()) {
                    skinCheckResults.add(skinCheckResult);
                } else {
                    int repeatCount = 0;
                    for (int i = 0; i < skinCheckResults.size(); i++) {
                        if (skinCheckResults.get(i) != null && skinCheckResults.get(i).toString().equals(skinCheckResult.toString())) {
                            repeatCount = repeatCount + 1;
                        }
                    }
                    if (repeatCount == 0) {
                        skinCheckResults.add(skinCheckResult);
                    }
                }
                Type listType = new TypeToken<List<SkinCheckResultModelForUpload>>() {
                }.getType();
                Utils.saveObject(context, SKIN_TEST_CACHE, GsonUtil.getInstance().getGson().toJson(skinCheckResults, listType), -1);
            }

        }

    }

    /**
     * Drops the uploaded result from the pending list by toString match and rewrites the cache
     * with what remains. It then refreshes today's history and posts SKIN_TEST_SUCCESS on RxBus.
     * Multi-part mode also clears the gathered readings for the next round.
     */
    private void onUploadSuccess() {
        handler.removeMessages(6);
        if (partMode) {
            if (waterOilCheckResults != null) {
                for (int i = 0; i < waterOilCheckResults.size(); i++) {
                    if (waterOilCheckResults.get(i) != null && waterOilCheckResults.get(i).toString().equals(checkResult.toString())) {
                        waterOilCheckResults.remove(i);
                    }
                }

            }
            Utils.removeCache(context, WATER_OIL_TEST_CACHE);
            // An empty remaining list is saved as "[]", which uploadCachedHistory parses and then
            // skips because the list is empty.
            Type listType = new TypeToken<List<WaterOilCheckResultForUpload>>() {
            }.getType();
            Utils.saveObject(context, WATER_OIL_TEST_CACHE, GsonUtil.getInstance().getGson().toJson(waterOilCheckResults, listType), -1);
        } else {
            partWaterOilModels.clear();
            if (skinCheckResults != null) {
                for (int i = 0; i < skinCheckResults.size(); i++) {
                    if (skinCheckResults.get(i) != null && skinCheckResults.get(i).toString().equals(skinCheckResult.toString())) {
                        skinCheckResults.remove(i);
                    }
                }
            }
            Utils.removeCache(context, SKIN_TEST_CACHE);
            Type listType = new TypeToken<List<SkinCheckResultModelForUpload>>() {
            }.getType();
            Utils.saveObject(context, SKIN_TEST_CACHE, GsonUtil.getInstance().getGson().toJson(skinCheckResults, listType), -1);
        }

        fetchDetailHistory();
        RxBus.getInstance().post("SKIN_TEST_SUCCESS", "");
    }

}
