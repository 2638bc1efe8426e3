/*
 * Static helpers for log files and directories. Each helper tolerates a path that does not exist:
 * listings come back empty, sizes count 0, deletion does nothing, and the test-mode check is
 * false. The test-mode check and listings read the file system afresh on every call, so changes on
 * disk show at once.
 */
package com.calsalio.log.utils;

import com.calsalio.log.HetLogRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 日志文件工具类
 */
public class HetLogFileUtil {
    /** getFileSize 的单位 */
    private static final int SIZETYPE_B = 1;
    /**
     * These constants are private, so outside callers pass the numbers themselves; any sizeType
     * other than 2, 3 or 4, including 1, returns bytes.
     */
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    /** 日志目录下有此文件时为测试模式 */
    private static final String TEST_MODE_FILE = "HetLog/testmode";

    /**
     * 日志目录下存在 HetLog/testmode 文件时为测试模式（日志只留在本地）
     */
    public static boolean isTestMode() {
        // The marker is looked up anew on each call, so creating or removing it changes the mode
        // without restarting.
        return new File(HetLogRecord.getInstance().getLogDirectory(), TEST_MODE_FILE).exists();
    }

    /**
     * 目录下的文件，按名字排序（名字含时间，最后一个最新）；目录不存在时为空列表
     */
    public static List<File> getFileList(String dirPath) {
        List<File> list = new ArrayList<File>();
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isFile()) {
                list.add(file);
            }
        }
        // File order compares path strings, so names sort as text and the last file is the newest
        // only when the time in the names is written with fixed width.
        Collections.sort(list);
        return list;
    }

    /**
     * 文件或文件夹的大小，按 sizeType 换算（SIZETYPE_B/KB/MB/GB）
     */
    public static double getFileSize(String path, int sizeType) {
        long size = getSize(new File(path));
        switch (sizeType) {
            case SIZETYPE_KB:
                // For example, 1536 bytes gives 1.5 KB; division is in double, so no fraction is
                // lost.
                return size / 1024d;
            case SIZETYPE_MB:
                return size / (1024d * 1024);
            case SIZETYPE_GB:
                return size / (1024d * 1024 * 1024);
            default:
                return size;
        }
    }

    private static long getSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Sums the children recursively. A missing path is not a directory, and
                    // length() of a missing file is 0.
                    size += getSize(f);
                }
            }
            return size;
        }
        return file.length();
    }

    /**
     * 创建文件及其上级目录
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        // Returns true when anything already exists at the path, including a directory.
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the parents could not be made, createNewFile
            // throws and the method returns false.
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件或文件夹
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete does not remove a directory that still has
        // entries.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }
}
