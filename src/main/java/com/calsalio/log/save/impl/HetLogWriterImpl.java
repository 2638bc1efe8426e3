/*
 * Single saver that keeps each log name in its own directory under the log directory. It keeps
 * appending to the last listed file until that file grows past a size limit, then starts a new one
 * named with the log name, the current time and the IMEI. writeLine and appendLine add a newline
 * and queue the write.
 */
package com.calsalio.log.save.impl;

import com.calsalio.log.HetLogRecord;
import com.calsalio.log.save.BaseSaver;
import com.calsalio.log.utils.HetLogAndroidDeviceUtil;
import com.calsalio.log.utils.HetLogFileUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

public class HetLogWriterImpl extends BaseSaver {
    private static HetLogWriterImpl instance;

    /**
     * The instance is created lazily on first call.
     */
    public static HetLogWriterImpl getInstance() {
        if (instance == null) {
            synchronized (HetLogWriterImpl.class) {
                if (instance == null) {
                    instance = new HetLogWriterImpl();
                }
            }
        }
        return instance;
    }

    private HetLogWriterImpl() {
    }

    /**
     * writeLine and appendLine both go through write, so they behave the same.
     */
    public void writeLine(String content, String fileName) {
        super.write(content + "\n", fileName);
    }
    public void appendLine(String content, String fileName) {
        super.write(content + "\n", fileName);
    }

    @Override
    public String getFilePath(String fileName) {
        StringBuilder result = new StringBuilder();
        String currentTime = DATE_FORMAT.format(new Date(System
                .currentTimeMillis()));
        // For the name "crash_log", this is the log directory followed by "/HetLog/crash_log/".
        String logDirPath = HetLogRecord.getInstance().getLogDirectory()+"/HetLog/"+ fileName +"/";
        List<File> files = HetLogFileUtil.getFileList(logDirPath);

        if (files == null || files.size() == 0) {
            result.append(logDirPath).append(fileName).append("_").append(currentTime)
                    .append("_").append(HetLogAndroidDeviceUtil.getImei(context)).append(".txt");

        } else {
            // The last entry of getFileList's list is taken as the file to continue.
            File lastFile = files.get(files.size() - 1);
            String lastFilePath = lastFile.getAbsolutePath().toString();
            double lastFileSize = HetLogFileUtil.getFileSize(lastFilePath, 2);

            // 最后一个文件过大时，则重新产生个文件
            if (lastFileSize >= 1024 * 1) {
                result.append(logDirPath).append(fileName).append("_").append(currentTime)
                        .append("_").append(HetLogAndroidDeviceUtil.getImei(context)).append(".txt");

            } else {
                result.append(lastFile.getAbsolutePath().toString());

            }

        }
        // The file is created here so the queued task finds it when it reads.
        File file = new File(result.toString());//**_time_imei.txt"
        if(!file.exists()){
            HetLogFileUtil.createFile(result.toString());
        }
        return result.toString();
    }
}
