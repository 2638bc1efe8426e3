/*
 * Groups the app's shared constants with a few mutable process-wide values (selectedDeviceIndex,
 * connectionState, debugEnabled, timestamp, apiHost and webHost). The nested classes hold RxBus
 * event names, relative server URL paths and request parameter names.
 */
package com.calsalio.audioskin.common;

import com.calsalio.basic.constact.AppGlobalHost;

public class Constants {

	/**
	 * Starts at -1, which is not a valid index into any list or array.
	 */
	public static int selectedDeviceIndex = -1;
	public static int connectionState = 0;
	public static boolean debugEnabled = false;

	/**
	 * Holds 0 until assigned, the default for a static long.
	 */
	public static long timestamp;

    /**
     * 当前使用的host
     */
    public static String apiHost = AppGlobalHost.getHost();
    /**
     * Like apiHost, this is copied once when Constants is initialized. Later AppGlobalWebHost
     * setter or scheme-getter calls leave it unchanged unless it is assigned again, so by default
     * it holds dpHost.
     */
    public static String webHost = AppGlobalWebHost.getCurrentHost();

    public static final String skinSdkVersion = "1.1";
    public static final String protocolVersion = "2.4";
    public static final String defaultMacAddress = "FFFFFFFFFFFF";
    /**
     * This "device_id" is a different string from RequestParams.deviceIdKey ("deviceId"), so the
     * qualifying class decides which name is sent.
     */
    public static final String deviceIdKey = "device_id";
    public static final String deviceModelKey = "deviceModel";
    public static final String skinDeviceTypeKey = "skinDeviceType";
    public static final String productCode = "2139";
    public static final String productName = "audioSkin";
    public static final String onlineStatusKey = "online_status";
    /**
     * The two measure modes are distinct int codes, 1 and 2, and any comparison of modes depends
     * on these exact values.
     */
    public static final int measureModeSkin = 1;
    public static final int measureModePart = 2;
    /**
     * Used as a parameter value, not a key: CityLocationManager sends it as the value of
     * RequestParams.cityKey.
     */
    public static final String ipKey = "ip";
    public static final String deviceTypeCode = "4";
    public static final String skinTestDataUploadEvent = "BTSkinTestDataUpload";
    public static final String waterOilTestDataUploadEvent = "BTWaterOilTestDataUpload";

    /**
     * RxBus事件名称
     */
    public static class RxBusEvent {
        /**
         * These strings name RxBus events, and each must stay unique, since two events with the
         * same string could not be told apart.
         */
        public static final String bindSuccess = "BIND_SUCCESS";
        public static final String audioSkinInsert = "AUDIO_SKIN_INSERT";
        public static final String audioSkinExtract = "AUDIO_SKIN_EXTRACT";
        public static final String skinTestSuccess = "SKIN_TEST_SUCCESS";
        public static final String deviceListGet = "DEVICE_LIST_GET";
    }

    /**
     * URL
     */
    public static class URL {
        /**
         * Paths are relative and start with '/'; cityLocationUrl is passed unchanged to
         * HetHttp.get in CityLocationManager.
         */
        public static final String cityLocationUrl = "/v1/app/clife/env/location";
        public static final String deviceBindUrl = "/v1/device/bind";
        public static final String historyPartDayUrl = "/v1/app/chairdressing/partMeasure/getHistoryPartDataByDay";
        public static final String historyPartDaysUrl = "/v1/app/chairdressing/partMeasure/getHistoryPartDataByDays";
        public static final String historySkinDayUrl = "/v1/app/chairdressing/skinMeasure/getHistorySkinDataByday";
        public static final String allSkinTestRecordUrl = "/v1/app/chairdressing/skinMeasure/getAllSkinTestRecord";
        public static final String elasticDataGetUrl = "/v1/app/chairdressing/elasticskinmeter/data/get";
        public static final String elasticConfigSetUrl = "/v1/app/chairdressing/elasticskinmeter/config/set";
        public static final String uploadSkinTestResultUrl = "/v1/app/chairdressing/skinMeasure/uploadSkinTestResult";
        public static final String skinDetailUrl = "/v1/app/chairdressing/skinAnalyze/getDetailNew";
        public static final String uploadPartSkinTestResultUrl = "/v1/app/chairdressing/partMeasure/uploadPartSkinTestResult";
        public static final String addHistorySkinDataUrl = "/v1/app/chairdressing/skinMeasure/addHistoryMesureData";
        public static final String addHistoryPartDataUrl = "/v1/app/chairdressing/partMeasure/addHistoryPartMesureData";
        public static final String elasticLastTimeUrl = "/v1/app/chairdressing/elasticskinmeter/data/getLastTime";
        public static final String elasticAddHistoryUrl = "/v1/app/chairdressing/elasticskinmeter/data/addHistory";
    }

    /**
     * 请求参数
     */
    public static class RequestParams {
        /**
         * The strings are the parameter names sent in requests. A constant can be renamed in Java
         * without effect, but editing its string changes every request that uses it.
         */
        public static final String timeZoneKey = "timeZone";
        public static final String productIdKey = "productId";
        public static final String macKey = "mac";
        public static final String deviceIdKey = "deviceId";
        public static final String partKey = "part";
        public static final String jsonKey = "json";
        public static final String sourceKey = "source";
        public static final String versionKey = "version";
        public static final String cityKey = "city";
        public static final String cityCodeKey = "cityCode";
        public static final String measureDateBeginKey = "measureDateBeginNew";
        public static final String measureDateEndKey = "measureDateEndNew";
        public static final String historyDataKey = "historyData";
        public static final String optTimestampKey = "optTimestamp";
        public static final String skinType5Key = "skinType5";
        public static final String skinAgeTypeKey = "skinAgeType";
        public static final String locationKey = "location";
        public static final String avgWaterKey = "avgWater";
        public static final String avgOilKey = "avgOil";
        public static final String avgElasticityKey = "avgElasticity";
        public static final String measureTimeKey = "measureTime";
        public static final String measureRecKey = "measureRec";
    }
}
