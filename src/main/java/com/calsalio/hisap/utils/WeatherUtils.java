/*
 * Classifies Chinese weather description strings by exact membership in fixed text lists.
 * getWeatherType combines the text with the current hour on the device clock to choose a
 * WeatherType, with daytime from 6:00 up to but not including 18:00. getWeatherCode ignores the
 * time and maps the text to an int code from SUNNY to OTHER. Both methods try their lists in a
 * fixed order, and the first match wins.
 */
package com.calsalio.hisap.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.calsalio.hisap.model.WeatherBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherUtils {
    /**
     * These are the codes that getWeatherCode returns, and a text from the haze list yields FOG.
     */
    public static final int SUNNY = 0;
    public static final int RAIN = 1;
    public static final int CLOUDY = 2;
    public static final int SNOW = 3;
    public static final int FOG = 4;
    public static final int OTHER = 5;

    /**
     * The first three lists are used by getWeatherType. RAIN_TEXTS also holds snow and hail texts,
     * so those count as RAIN there.
     */
    private static final List<String> SUNSHINE_TEXTS = Arrays.asList("晴", "少云", "多云", "多云转晴", "晴转多云", "阵雨转晴", "晴转阴", "多云转扬沙", "晴转扬沙");
    private static final List<String> CLOUDY_TEXTS = Arrays.asList("阴", "霾", "暴风", "扬沙", "浮尘", "雾", "多云转阴", "重度霾转雾", "阴转多云", "小雨转多云", "小雨转阴", "阵雨转多云", "中雨转阴", "雷阵雨转多云", "中雨转多云");
    private static final List<String> RAIN_TEXTS = Arrays.asList("雨", "小雨", "中雨", "大雨", "阵雨", "雷阵雨", "暴雨雾", "台风", "暴风雪", "大雪", "中雪", "小雪", "雨夹雪", "冰雹", "小雨转中雨", "大雨转小雨",
            "大到暴雨转小雨", "晴转小雨", "多云转阵雨", "多云转小雨", "中雨转小雨", "多云转中雨", "阴转小雨", "阴转阵雨", "阵雨转中雨", "小雨转大雨", "大雨转阵雨", "雷阵雨转阵雨", "小到中雨", "晴转阵雨",
            "小雨转暴雨", "大雨转暴雨", "雷阵雨转大到暴雨", "中到大雨", "多云转雷阵雨", "大雨转中雨", "中雨转阵雨", "阴有雷阵雨转雷阵雨");
    /**
     * These lists are used by getWeatherCode, which gives haze and snow texts their own codes.
     */
    private static final List<String> SUNNY_CODE_TEXTS = Arrays.asList("晴", "少云", "多云", "多云转晴", "晴转多云", "阵雨转晴", "晴转阴", "多云转扬沙", "晴转扬沙");
    private static final List<String> HAZE_TEXTS = Arrays.asList("霾", "重度霾转雾");
    private static final List<String> OVERCAST_TEXTS = Arrays.asList("阴", "阴天", "暴风", "扬沙", "浮尘", "雾", "多云转阴", "阴转多云", "小雨转多云", "小雨转阴", "阵雨转多云", "中雨转阴", "雷阵雨转多云", "中雨转多云");
    private static final List<String> RAIN_CODE_TEXTS = Arrays.asList("雨", "零星小雨", "小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨", "阵雨", "雷阵雨", "冻雨", "暴雨雾", "台风", "小雨转中雨", "大雨转小雨",
            "大到暴雨转小雨", "晴转小雨", "多云转阵雨", "多云转小雨", "中雨转小雨", "多云转中雨", "阴转小雨", "阴转阵雨", "阵雨转中雨", "小雨转大雨", "大雨转阵雨", "雷阵雨转阵雨", "小到中雨", "晴转阵雨",
            "小雨转暴雨", "大雨转暴雨", "雷阵雨转大到暴雨", "中到大雨", "多云转雷阵雨", "大雨转中雨", "中雨转阵雨", "阴有雷阵雨转雷阵雨");
    private static final List<String> SNOW_TEXTS = Arrays.asList("暴风雪", "暴雪", "大雪", "中雪", "小雪", "雨夹雪", "冰雹");

    /**
     * With SOURCE retention, the annotation is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeWeather {
    }

    public enum WeatherType {
        SUNSHINE,
        CLOUD,
        RAIN,
        /**
         * NIGHT is returned only outside daytime, and only for a text in the sunshine or cloudy
         * lists.
         */
        NIGHT,
        NONE
    }

    public static WeatherType getWeatherType(WeatherBean simpleWeather) {
        if (simpleWeather == null || TextUtils.isEmpty(simpleWeather.getWtext())) {
            return WeatherType.NONE;
        }

        // The hour comes from the device's default time zone, so the same text can give a
        // different result depending on when it is called.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Daytime is 6:00 to 18:00; sunshine and cloud only apply during the day
        String weatherText = simpleWeather.getWtext();
        // The daytime tests come first. At night both are skipped, which lets a sunny or cloudy
        // text reach NIGHT below.
        if (hour >= 6 && hour < 18 && SUNSHINE_TEXTS.contains(weatherText)) {
            return WeatherType.SUNSHINE;
        } else if (hour >= 6 && hour < 18 && CLOUDY_TEXTS.contains(weatherText)) {
            return WeatherType.CLOUD;
        } else if (RAIN_TEXTS.contains(weatherText)) {
            return WeatherType.RAIN;
        } else if ((hour < 18 && hour >= 6) || (!SUNSHINE_TEXTS.contains(weatherText) && !CLOUDY_TEXTS.contains(weatherText))) {
            return WeatherType.NONE;
        } else {
            return WeatherType.NIGHT;
        }
    }

    /**
     * List.contains compares whole strings, so any text that is not listed exactly returns OTHER.
     */
    public static int getWeatherCode(@NonNull String weatherText) {
        if (SUNNY_CODE_TEXTS.contains(weatherText)) {
            return SUNNY;
        } else if (HAZE_TEXTS.contains(weatherText)) {
            return FOG;
        } else if (OVERCAST_TEXTS.contains(weatherText)) {
            return CLOUDY;
        } else if (RAIN_CODE_TEXTS.contains(weatherText)) {
            return RAIN;
        } else if (SNOW_TEXTS.contains(weatherText)) {
            return SNOW;
        } else {
            return OTHER;
        }
    }
}
