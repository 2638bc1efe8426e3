/*
 * Base names for each kind of log. The fields are public and not final, so any code can reassign
 * them while the app runs.
 */
package com.calsalio.log.save;

public class LogConstant {
    public static String crashLogName = "crash_log";
    public static String anrLogName = "anr_log";
    public static String blockLogName = "block_log";
    public static String frameLogName = "frame_log";
    public static String debugLogName = "debug_log";
    public static String pageTempName = "page_temp";
    public static String pageLogName = "page_log";
    public static String eventTempName = "event_temp";
    public static String eventLogName = "event_log";
}
