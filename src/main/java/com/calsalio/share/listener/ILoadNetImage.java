/*
 * Network image loading result: a bitmap with its path, or failure.
 */
package com.calsalio.share.listener;

import android.graphics.Bitmap;

/**
 * 网络图片加载回调
 */
public interface ILoadNetImage {

    void loadImageSuccess(Bitmap bitmap, String path);

    void loadImageFailure();
}
