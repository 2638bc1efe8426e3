/*
 * Records uncaught exceptions as JSON lines in the crash log file and then hands them to the
 * handler that was installed before. init makes the singleton the default handler and remembers
 * the previous one. uncaughtException saves a HetLogBean only when HetLogRecord is initialized
 * with crash logging on, and it forwards whether or not saving succeeded.
 */
package com.calsalio.log.crash;

import android.util.Log;

import com.calsalio.log.HetLogBean;
import com.calsalio.log.HetLogRecord;
import com.calsalio.log.Logc;
import com.calsalio.log.io.ReadWriteUtils;
import com.calsalio.log.save.LogConstant;
import com.calsalio.log.save.impl.HetLogWriterImpl;
import com.calsalio.log.utils.GsonUtil;

/**
 * 未捕获异常处理：把崩溃信息写入 crash_log 文件，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    /**
     * Created on the first call and shared afterwards, so every init works on the same object and
     * the same saved defaultHandler.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 设为默认的未捕获异常处理器；已经设过时不再套一层
     */
    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would store this object as defaultHandler, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (HetLogRecord.initialized && HetLogRecord.crashLogEnabled) {
            try {
                saveCrash(thread, ex);
            } catch (Exception e) {
                // A failure while saving is logged and swallowed so that the previous handler
                // still gets the crash.
                Logc.e(HetLogRecord.TAG, e);
            }
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /** 崩溃时进程随即结束，所以同步写入 */
    private void saveCrash(Thread thread, Throwable ex) {
        HetLogWriterImpl writer = HetLogWriterImpl.getInstance();
        HetLogBean log = writer.createLogBean();
        log.setName(thread.getName());
        log.setTp(LogConstant.crashLogName);
        log.setMsg(ex.getMessage());
        log.setException(ex.getClass().getName());
        log.setTraceLog(Log.getStackTraceString(ex));
        String path = writer.getFilePath(LogConstant.crashLogName);
        // The whole file is read, the new JSON line is appended and the file is written back in
        // full, so each crash costs time in proportion to the file's size.
        StringBuilder content = ReadWriteUtils.readFile(path);
        content.append(GsonUtil.getInstance().toJson(log)).append("\n");
        ReadWriteUtils.writeFile(path, content.toString());
    }
}
