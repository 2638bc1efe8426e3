package com.calsalio.basic.data.http.okhttp.listener;

/**
 * 下载进度
 */
public interface DownloadProgressListener {
    void onStart();

    /**
     * @param read       已读字节数
     * @param totalBytes 总字节数，未知时为-1
     * @param hasFinish  是否读完
     */
    void update(long read, long totalBytes, boolean hasFinish);

    void onFailed(Throwable e);

    /**
     * @param path 下载完成的文件路径
     */
    void onComplete(String path);
}
