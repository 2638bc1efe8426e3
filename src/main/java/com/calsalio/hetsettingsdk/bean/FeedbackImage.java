/*
 * Holds one gallery image's file path in a public, mutable field.
 */
package com.calsalio.hetsettingsdk.bean;

/**
 * 手机相册中的一张图片，path为文件路径
 */
public class FeedbackImage {
    public String path;

    public FeedbackImage(String path) {
        this.path = path;
    }
}
