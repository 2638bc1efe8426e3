/*
 * Base for savers that queue file changes on a single worker thread. write and append2 ask the
 * subclass's getFilePath for a path, then queue a WriteRunnable that reads the whole file, appends
 * the content and rewrites it. writeMerged folds one file's lines into another and deletes the
 * source. context is taken once in the constructor, so if it is null then, createLogBean keeps
 * returning a bean with no fields set.
 */
package com.calsalio.log.save;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.log.HetLogBean;
import com.calsalio.log.HetLogRecord;
import com.calsalio.log.Logc;
import com.calsalio.log.io.ReadWriteUtils;
import com.calsalio.log.statistic.StatisticManager;
import com.calsalio.log.utils.HetLogAndroidDeviceUtil;
import com.calsalio.log.utils.HetLogFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件写入基类
 */
public abstract class BaseSaver implements ISave {
    /**
     * One worker thread runs every write, append2 and writeMerged task off the caller's thread, in
     * the order they were asked for, so no task rewrites a file while another does.
     */
    public ExecutorService executor = Executors
            .newSingleThreadExecutor();
     /**
      * Formats a time as fourteen digits from year down to second, for subclasses to put in file
      * names.
      */
     public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    protected Context context;

    public BaseSaver() {
        context = HetLogRecord.getInstance().getContext();

    }

    /**
     * With a context, it fills device, app and platform fields and stamps the current time in
     * milliseconds.
     */
    public HetLogBean createLogBean() {
        if (context == null) {
            return new HetLogBean();
        } else {
            HetLogBean log = new HetLogBean();
            log.setImei(HetLogAndroidDeviceUtil.getImei(context));
            log.setTime(System.currentTimeMillis());
            log.setAppversion(HetLogAndroidDeviceUtil.getVersionName(context));
            log.setBundleId(HetLogAndroidDeviceUtil.getPackageName(context));
            log.setDevice(HetLogAndroidDeviceUtil.getDeviceModel());
            log.setSystem(HetLogAndroidDeviceUtil.getOsVersion());
            log.setAppId(StatisticManager.channel);
            log.setPlatform("Android");
            return log;
        }
    }

    @Override
    public void write(String content, String path) {
        // getFilePath may create the file. The task appends this call's content, and is queued
        // only if the path and the content are non-empty.
        String filePath = getFilePath(path);
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(content)) {
            executor.execute(new WriteRunnable(filePath, content));
        }
    }

    @Override
    public void append2(String content, String path) {
        // Same path lookup, same emptiness check and same append task as write.
        String filePath = getFilePath(path);
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(content)) {
            executor.execute(new WriteRunnable(filePath, content));
        }
    }

    @Override
    public void writeMerged(String prefix, String suffix, String fromPath, String toPath) {
        // Unlike write, there is no emptiness check, and both paths go through getFilePath, which
        // may create either file.
        final String fromFilePath = getFilePath(fromPath);
        final String toFilePath = getFilePath(toPath);
        executor.execute(new ReadWriteRunnable(prefix, suffix, fromFilePath, toFilePath));
    }

    class WriteRunnable implements Runnable {
        String filePath = "";
        String content = "";

        public WriteRunnable(String path, String content) {
            this.filePath = path;
            this.content = content;
        }

        @Override
        public void run() {
            try {
                // If readFile cannot read the file it returns an empty builder, so the file is
                // rewritten holding only this content.
                StringBuilder storeSB = ReadWriteUtils
                        .readFile(this.filePath);
                storeSB.append(this.content);
                ReadWriteUtils.writeFile(this.filePath,
                        storeSB.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Logc.e(e.getMessage());
            }
        }
    }

    class ReadWriteRunnable implements Runnable {
        /**
         * Holds the final text for toPath, built in run.
         */
        String result = "";
        String prefix = "";
        String suffix = "";
        String fromPath = "";
        String toPath = "";

        public ReadWriteRunnable(String prefix, String suffix, String fromPath, String toPath) {
            this.prefix = prefix;
            this.suffix = suffix;
            this.fromPath = fromPath;
            this.toPath = toPath;
        }

        @Override
        public void run() {
            try {
                // Existing text of toPath first, then each line of fromPath wrapped in prefix and
                // suffix; fromPath is then deleted.
                StringBuilder storeSB = ReadWriteUtils.readFile(toPath);
                StringBuilder mergeSB = ReadWriteUtils.readFileWrapped(prefix, suffix, fromPath);
                // The source is deleted before the merged text is written.
                HetLogFileUtil.deleteFile(new File(fromPath));
                if (!TextUtils.isEmpty(storeSB)) {
                    // The separator is added only when toPath has text, so the merged file
                    // never starts with a blank line.
                    mergeSB.insert(0, "\n");
                }
                storeSB.append(mergeSB.toString());
                result = storeSB.toString();
                // Drops one trailing newline, so "a\nb\n" becomes "a\nb". For "", lastIndexOf
                // gives -1 and length - 1 is also -1, so the length check is what stops
                // substring(0, -1).
                if (result != null && result.lastIndexOf("\n") == (result.length() - 1) && (result.length() >= 1)) {
                    result = result.substring(0, result.length() - 1);
                }
                ReadWriteUtils.writeFile(toPath, result);
            } catch (Exception e) {
                e.printStackTrace();
                Logc.e(e.getMessage());
            }
        }
    }

    /**
     * Returns the file to write to. An empty result makes write and append2 queue nothing.
     */
    public abstract String getFilePath(String path);
}
