/*
 * Static logging front end in which every public method ends in print or printRecord. Console
 * output goes to logcat only while both DEBUG and HetLogRecord.consoleLogEnabled are true. File
 * output is a timestamped line added through HetLogWriterImpl, and only after HetLogRecord is
 * initialized with file logging on. Tag-enum calls always write to the file named after the tag;
 * other calls write to the debug log file only with record set or in test mode. Calls without a
 * tag use the caller's simple class name.
 */
package com.calsalio.log;

import android.util.Log;

import com.calsalio.log.save.LogConstant;
import com.calsalio.log.save.impl.HetLogWriterImpl;

import java.util.Date;

/**
 * 日志输出：控制台按级别输出，需要时写入日志文件（HetLogRecord.init 之后）。
 * 带 HetLogRecordTag 的日志同时记录到该标签的文件；带 record 参数的日志记录到调试日志文件；
 * 测试模式下每条日志都记录到调试日志文件。
 */
public class Logc {
    /** 是否输出到控制台 */
    public static boolean DEBUG = true;
    /** 测试模式（HetLogRecord.init 时设置） */
    public static boolean testMode = false;

    /** 记录日志文件的标签，每个标签一个文件夹 */
    public enum HetLogRecordTag {
        /**
         * Each constant's name() is used as the file name, so renaming a constant moves its
         * entries to a different file.
         */
        DEVICE_BIND_ERROR, INFO_BLUETOOTH, INFO_WIFI, WIFI_EX_LOG
    }

    public static void v(String msg) {
        print(Log.VERBOSE, callerTag(), msg, false);
    }

    public static void d(String msg) {
        print(Log.DEBUG, callerTag(), msg, false);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, false);
    }

    public static void d(String msg, boolean record) {
        print(Log.DEBUG, callerTag(), msg, record);
    }

    public static void d(String tag, String msg, boolean record) {
        print(Log.DEBUG, tag, msg, record);
    }

    public static void d(HetLogRecordTag tag, String msg) {
        printRecord(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        print(Log.INFO, callerTag(), msg, false);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, false);
    }

    public static void i(HetLogRecordTag tag, String msg) {
        printRecord(Log.INFO, tag, msg);
    }

    public static void w(String msg) {
        print(Log.WARN, callerTag(), msg, false);
    }

    public static void e(String msg) {
        print(Log.ERROR, callerTag(), msg, false);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, false);
    }

    public static void e(String tag, Throwable tr) {
        print(Log.ERROR, tag, Log.getStackTraceString(tr), false);
    }

    public static void e(HetLogRecordTag tag, String msg) {
        printRecord(Log.ERROR, tag, msg);
    }

    private static void printRecord(int priority, HetLogRecordTag tag, String msg) {
        print(priority, tag.name(), msg, false);
        write(tag.name(), msg);
    }

    /**
     * A null message is replaced because Log.println rejects a null message.
     */
    private static void print(int priority, String tag, String msg, boolean record) {
        if (msg == null) {
            msg = "null";
        }
        if (DEBUG && HetLogRecord.consoleLogEnabled) {
            Log.println(priority, tag, msg);
        }
        // The debug file line keeps the tag as a prefix, for example "MainActivity: started".
        if (record || testMode) {
            write(LogConstant.debugLogName, tag + ": " + msg);
        }
    }

    /** 写文件途中自身打出的日志不再写文件 */
    private static final ThreadLocal<Boolean> writing = new ThreadLocal<Boolean>();

    /** 写入日志文件，未初始化或关闭文件日志时不写 */
    private static void write(String fileName, String msg) {
        // The flag is per thread, so a Logc call made from inside writeLine prints but does not
        // write again, while other threads keep writing.
        if (HetLogRecord.initialized && HetLogRecord.fileLogEnabled && writing.get() == null) {
            writing.set(Boolean.TRUE);
            try {
                HetLogWriterImpl.getInstance().writeLine(HetLogWriterImpl.DATE_FORMAT.format(
                        new Date()) + " " + msg, fileName);
            } finally {
                // Cleared in finally so that an exception from writeLine does not leave this
                // thread unable to write for good.
                writing.remove();
            }
        }
    }

    /** 调用者的类名作为标签 */
    private static String callerTag() {
        // trace[0] is this method, trace[1] the public Logc method and trace[2] its caller, so
        // this works only when called straight from a public method. For com.a.MainActivity the
        // result is "MainActivity", and a nested class gives a name like "MainActivity$1".
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String name = trace.length > 2 ? trace[2].getClassName() : HetLogRecord.TAG;
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
