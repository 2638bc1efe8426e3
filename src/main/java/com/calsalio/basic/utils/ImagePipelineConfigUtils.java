/*
 * Builds a Fresco pipeline config with downsampling switched on.
 */
package com.calsalio.basic.utils;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco的默认图片管线配置
 */
public class ImagePipelineConfigUtils {

    public static ImagePipelineConfig getDefaultImagePipelineConfig(Context context) {
        // Downsampling decodes large images at a reduced size to fit the requested resize.
        return ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .build();
    }
}
