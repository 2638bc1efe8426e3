/*
 * A started Service that runs upload on a new thread for each start command and then stops itself
 * with that start's id. upload first lists every file under the HetLog directory, then zips the
 * directory into the cache dir and posts it as the multipart part "file" to the app host. The
 * listed files are deleted only when the HTTP status is successful and the reply JSON's code is 0,
 * and the zip is removed in every case.
 */
package com.calsalio.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.log.utils.CompressUtil;
import com.calsalio.log.utils.HetLogFileUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 日志上传服务，由 HetLogRecord.startUpload 以 com.calsalio.log.action.startLogUploadService 启动：
 * 把保存的日志压缩成一个zip文件上传到云端，上传成功后删除已上传的日志
 */
public class LogUploadService extends Service {
    public static final String UPLOAD_LOG = "/v1/app/log/upload";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // onStartCommand runs on the main thread, so the blocking zip and network call are moved
        // onto a thread of their own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
                // stopSelf with this startId stops the service only if no later start command has
                // arrived since.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the service is not recreated until someone starts it again.
        return START_NOT_STICKY;
    }

    private void upload() {
        File logDir = new File(HetLogRecord.getInstance().getLogDirectory(), "HetLog");
        // 先记下要上传的文件，压缩和上传期间新写的日志留到下次
        List<File> sent = new ArrayList<File>();
        collect(logDir, sent);
        if (sent.isEmpty()) {
            return;
        }
        // The millisecond timestamp keeps zips from separate runs from sharing a name.
        File zip = new File(getCacheDir(), "HetLog_" + System.currentTimeMillis() + ".zip");
        try {
            // When zipping fails nothing is sent and no log is deleted, and the finally block
            // still removes any partial zip.
            if (!CompressUtil.zip(logDir.getAbsolutePath(), zip.getAbsolutePath())) {
                return;
            }
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", zip.getName(),
                            RequestBody.create(MediaType.parse("application/zip"), zip))
                    .build();
            Request request = new Request.Builder().url(AppGlobalHost.getHost() + UPLOAD_LOG).post(body).build();
            Response response = OkHttpManager.getClient().newCall(request).execute();
            String result = response.body() != null ? response.body().string() : "";
            // A body that is not JSON throws JSONException, which the catch below logs, so the
            // logs stay for a later upload.
            if (response.isSuccessful() && new JSONObject(result).optInt("code", -1) == 0) {
                for (File file : sent) {
                    HetLogFileUtil.deleteFile(file);
                }
            } else {
                Logc.e(HetLogRecord.TAG, "log upload failed: " + result);
            }
        } catch (Exception e) {
            Logc.e(HetLogRecord.TAG, "log upload failed: " + e.getMessage());
        } finally {
            zip.delete();
        }
    }

    /**
     * Adds only plain files, descending into subfolders. A missing or unreadable directory makes
     * listFiles return null and leaves the list unchanged.
     */
    private static void collect(File dir, List<File> files) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isDirectory()) {
                collect(file, files);
            } else {
                files.add(file);
            }
        }
    }
}
