package com.calsalio.version.lib.event;

public class HetApkUpdateEvent {
    public enum ApkUpdateEventType{
        DOWNLOADING, //下载进行时
        DOWNLOAD_SUCCESS, //下载成功
        DOWNLOAD_FAIL,  //下载失败
    }

    /**
     * 下载进度
     */
    public long progress=0;

    /**
     * 下载总进度
     */
    public long total=0;

    /**
     * 下载失败或者下载成功时候的信息提示
     */
    public String message;

    public ApkUpdateEventType type;

    /**
     * 下载进行时
     * @param progress
     * @param total
     * @param type
     */
    public HetApkUpdateEvent(long progress, long total, ApkUpdateEventType type) {
        this.progress = progress;
        this.total = total;
        this.type = type;
    }

    /**
     * 下载失败或者成功时
     * @param message
     * @param type
     */
    public HetApkUpdateEvent(String message, ApkUpdateEventType type) {
        this.message = message;
        this.type = type;
    }
}
