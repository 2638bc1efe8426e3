/*
 * Callback reporting bytes written so far and the total content length.
 */
package com.calsalio.basic.data.http.okhttp.listener;

/**
 * 上传进度
 */
public interface UploadProgressListener {
    void onRequestProgress(long bytesWritten, long contentLength);
}
