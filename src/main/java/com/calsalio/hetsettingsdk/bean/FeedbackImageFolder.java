/*
 * Public-field group of images from one directory; images starts as an empty list, so callers can
 * add to it directly.
 */
package com.calsalio.hetsettingsdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件夹：名称、封面(第一张图)和其中的图片
 */
public class FeedbackImageFolder {
    public String name;
    public FeedbackImage cover;
    public List<FeedbackImage> images = new ArrayList<>();
}
