/*
 * Wraps the pictureList returned both by FeedbackService.uploadPicture and by getPictures.
 */
package com.calsalio.hetsettingsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 上传图片的结果，也是一条反馈的图片列表
 */
public class FeedbackPicUploadBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<FeedbackPictureBean> pictureList;

    public List<FeedbackPictureBean> getPictureList() {
        return pictureList;
    }
}
