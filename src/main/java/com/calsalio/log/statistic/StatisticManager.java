/*
 * Records page visits and custom events as tab-separated lines in temporary logs through
 * HetLogWriterImpl, and at the end of each session merges those logs with a session and device
 * header into the final page and event logs. All state is static and shared by every caller. init
 * must run first: until then every recording method returns at once, and no timer exists.
 * onPageStart marks the session start when idle and starts the countdown. onPageEnd cancels it and
 * writes the page line. When the countdown expires, or flushSession is called, the session ends
 * and the merged records are written.
 */
package com.calsalio.log.statistic;

import android.content.Context;
import android.os.CountDownTimer;

import com.calsalio.log.HetLogRecord;
import com.calsalio.log.save.LogConstant;
import com.calsalio.log.save.impl.HetLogWriterImpl;
import com.calsalio.log.utils.HetLogAndroidDeviceUtil;

import java.util.HashMap;

public class StatisticManager {

    /**
     * Column and row delimiters shared by every record this class writes.
     */
    private static String separator = "\t";
    private static String lineEnd = "\n";

    /**
     * Held in milliseconds (30000 by default), while setSessionTimeout takes seconds; it is the
     * countdown length and the idle gap after which onPageEnd starts an upload.
     */
    private static long sessionTimeout = 30 * 1000;

    /** 调用 onPageEnd 时记录的时间 */
    private static long pageEndTime;

    /** 调用 onPageStart 时记录的时间 */
    private static long lastEventTime;

    /** 一次完整的session的开始时间 */
    private static long sessionStartTime;

    /** 用于记录当前页面的名字 */
    private static String pageName;
    private static boolean enabled;
    private static Context context;
    public static String channel = "";
    /**
     * True until the first onPageStart and again after a timer expiry or flushSession; the next
     * onPageStart then opens a new session.
     */
    private static boolean idle = true;

    /**
     * Stays null until init, so every start and cancel call checks for null.
     */
    private static CountDownTimer timer;

    /**
     * Lets setSessionTimeout restart a rebuilt timer only when the old one was counting.
     */
    private static boolean timerRunning;

    /**
     * Open timed events keyed by event id, filled by onEventStart and read by onEventStop; a
     * second start with the same id replaces the earlier start time.
     */
    private static HashMap<String, EventTempBean> eventTempMap = new HashMap<String, EventTempBean>();


    /**
     * 初始化
     *
     * @param context 建议在application中初始化
     */
    @Deprecated
    public static void init(Context context) {

        init(context, "");
    }

    /**
     * 初始化
     *
     * @param context 建议在application中初始化
     * @param channel 渠道号
     */
    public static void init(Context context, String channel) {

        StatisticManager.context = context;

        StatisticManager.channel = channel;

        createTimer();

        StatisticManager.enabled = true;

    }


    /**
     * onTick does nothing; only the finish callback matters, and it fires sessionTimeout ms after
     * the last start unless cancelled.
     */
    private static void createTimer() {

        timer = new CountDownTimer(sessionTimeout, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            // Expiry ends the session exactly as flushSession does, but lastEventTime keeps the
            // time of the last onPageStart.
            @Override
            public void onFinish() {
                // 闲置超时，自动记录page和session
                timerRunning = false;
                idle = true;
                writeSessionRecords();
            }
        };

    }

    /**
     * 设置会话超时时间，默认为30s<br>
     * 已经创建计时器时，按新的时间重新创建
     *
     * @param sessionTimeout 会话超时时间，范围：[0,600] 单位：s
     */
    public static void setSessionTimeout(long sessionTimeout) {

        // Clamps to [0,600] seconds before converting: -5 becomes 0, 900 becomes 600, and 45
        // becomes 45000 ms.
        sessionTimeout = sessionTimeout >= 0 ? sessionTimeout : 0;

        sessionTimeout = sessionTimeout <= 600 ? sessionTimeout : 600;

        StatisticManager.sessionTimeout = sessionTimeout * 1000;

        // Before init there is no timer; only the stored value changes, and init later builds the
        // timer with it.
        if (timer != null) {
            timer.cancel();
            timer = null;
            createTimer();
            // A rebuilt timer counts the full new timeout from now; the time already elapsed is
            // not carried over.
            if (timerRunning) {
                timer.start();
            }
        }

    }

    /**
     * @param pageName 用于页面： onPageEnd(XxxActivity.class.getSimpleName());
     */
    public static void onPageEnd(String pageName) {

        // Every public recorder starts with this check, so calls made before init are dropped.
        if (!enabled) {
            return;
        }

        StatisticManager.pageName = pageName;

        if (timer != null) {
            timer.cancel();
        }
        timerRunning = false;

        pageEndTime = System.currentTimeMillis();


        // Example: lastEventTime 10000, pageEndTime 45000 and timeout 30000 give a gap of 35000,
        // which exceeds the timeout, so an upload starts.
        if (pageEndTime - lastEventTime > sessionTimeout) {
            HetLogRecord.getInstance().startUpload();
        }

        // The line written here pairs the page name with the time from its onPageStart() to now.
        writePageRecord();

    }

    /**
     * @param pageName 用于页面： onPageStart(XxxActivity.class.getSimpleName());
     */
    public static void onPageStart(String pageName) {

        if (!enabled) {
            return;
        }


        StatisticManager.pageName = pageName;

        // The first page after the last timer expiry or flushSession(), or the first at all,
        // starts a new session.
        if (idle) {
            sessionStartTime = System.currentTimeMillis();
        }

        idle = false;

        // Starting again from onPageStart resets the idle countdown to the full timeout.
        if (timer != null) {
            timer.start();
            timerRunning = true;
        }

        lastEventTime = System.currentTimeMillis();

    }

    /**
     * 冲刷session，在退出程序的时候加上
     */
    public static void flushSession() {

        if (!enabled) {
            return;
        }

        // Setting idle makes the next onPageStart open a new session; updating lastEventTime first
        // makes getPageDuration in the header run up to this flush.
        idle = true;

        lastEventTime = System.currentTimeMillis();

        writeSessionRecords();

    }

    /** 开始时间可供其他地方使用 */
    public static long getSessionStart() {

        return sessionStartTime;
    }

    /** 从session开始到最后一次页面开始（或冲刷session）的时间 */
    public static long getPageDuration() {

        // In milliseconds.
        return lastEventTime - sessionStartTime;
    }

    /**
     * Returns the same value as getSessionStart, so the header carries the session start in both
     * its first and third columns.
     */
    public static long getSessionBegin() {

        return sessionStartTime;
    }

    public static String getPageName() {

        return pageName;
    }

    /** 当前页面停留的时间，单位：s */
    public static long getElapsedSeconds() {
        // Integer division truncates: lastEventTime 10000 and pageEndTime 12500 give 2.
        return (pageEndTime - lastEventTime) / 1000;
    }


    /**
     * Produces "start\tduration\tstart\t" with no line end, because buildDeviceInfo ends the
     * header line; start 1000 and last event 61000 give "1000\t60000\t1000\t".
     */
    private static String buildTimeRecord() {

        StringBuilder timeRecord = new StringBuilder();

        timeRecord.append(getSessionStart()).append(separator).append(getPageDuration()).append(separator)
                .append(getSessionBegin()).append(separator);

        return timeRecord.toString();

    }

    /**
     * Produces "Android\t<id>\t<versionName>\t<channel>\n"; both helpers return "" instead of
     * throwing when context is unusable.
     */
    private static String buildDeviceInfo() {

        StringBuilder deviceInfo = new StringBuilder();

        // device info
        deviceInfo.append("Android").append(separator).append(HetLogAndroidDeviceUtil.getImei(context)).append(separator)
                .append(HetLogAndroidDeviceUtil.getVersionName(context)).append(separator).append(channel)
                .append(lineEnd);

        return deviceInfo.toString();

    }

    private static void writePageRecord() {

        StringBuilder log = new StringBuilder();

        // Line format is "page\tseconds\t\n", with a separator before the line end, using the most
        // recent page name.
        log.append(getPageName() + separator).append(getElapsedSeconds() + separator + lineEnd);

        HetLogWriterImpl.getInstance().append2(log.toString(), LogConstant.pageTempName);

    }

    /**
     * Each call receives a freshly built header plus the temporary and final names, first for the
     * page log and then for the event log.
     */
    private static void writeSessionRecords() {

        HetLogWriterImpl.getInstance().writeMerged(buildTimeRecord(), buildDeviceInfo(), LogConstant.pageTempName,
                LogConstant.pageLogName);

        HetLogWriterImpl.getInstance().writeMerged(buildTimeRecord(), buildDeviceInfo(), LogConstant.eventTempName,
                LogConstant.eventLogName);
    }

    /**
     * @param eventId 用于页面：onEvent("btn_login");
     */
    public static void onEvent(String eventId) {

        if (!enabled)
            return;

        StringBuilder log = new StringBuilder();

        // Simple events always use 0 in the value column: "id\tmillis\t0\t\n".
        log.append(eventId + separator).append(System.currentTimeMillis() + separator + 0 + separator + lineEnd);

        HetLogWriterImpl.getInstance().append2(log.toString(), LogConstant.eventTempName);

    }

    /**
     * @param eventId 用于页面：onEventValue("btn_login", value);
     */
    public static void onEventValue(String eventId, long value) {

        if (!enabled)
            return;

        StringBuilder log = new StringBuilder();

        // Same layout as onEvent, with the caller's value in the third column.
        log.append(eventId + separator).append(System.currentTimeMillis() + separator + value + separator + lineEnd);

        HetLogWriterImpl.getInstance().append2(log.toString(), LogConstant.eventTempName);

    }

    /**
     * @param eventId 用于页面：onEventStart("id_expend");
     */
    public static void onEventStart(String eventId) {

        if (!enabled)
            return;

        long now = System.currentTimeMillis();

        EventTempBean bean = new EventTempBean();
        bean.setEventId(eventId);
        bean.setEventStartTime(now);
        // Only the start time is stored; nothing is written until onEventStop.
        eventTempMap.put(eventId, bean);

    }

    /**
     * @param eventId 用于页面：onEventStop("id_expend");
     */
    public static void onEventStop(String eventId) {

        if (!enabled)
            return;

        long now = System.currentTimeMillis();

        EventTempBean bean = eventTempMap.get(eventId);

        // A stop with no matching start writes nothing; the entry is not removed, so a repeated
        // stop reuses the same start time.
        if (bean != null) {

            StringBuilder log = new StringBuilder();

            // The duration is truncated to whole seconds: start 5000 and now 9700 give 4.
            log.append(bean.getEventId() + separator).append(bean.getEventStartTime() + separator)
                    .append((now - bean.getEventStartTime()) / 1000 + separator + lineEnd);

            HetLogWriterImpl.getInstance().append2(log.toString(), LogConstant.eventTempName);
        }

    }

}
