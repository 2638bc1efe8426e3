/*
 * Loads an image into a SimpleDraweeView through Fresco, either from a local file path or from a
 * URL, asking the pipeline to resize it to the given width and height. Both load methods return at
 * once on a null or empty source or a null view. Otherwise they initialise Fresco on first use
 * from the view's context, build an ImageRequest and swap in a new controller that takes over the
 * view's previous one. The static initialized flag is shared by both load paths, so only the first
 * call's context and configuration take effect.
 */
package com.calsalio.hetsettingsdk.utils;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtils {

    /**
     * Set once Fresco.initialize has run, so later calls skip building a second pipeline
     * configuration.
     */
    private static boolean initialized = false;

    /**
     * 加载本地图片
     */
    public static void loadLocalImage(SimpleDraweeView simpleDraweeView, String path,
            int width, int height) {
        if (path == null || "".equals(path) || simpleDraweeView == null) {
            return;
        }
        // Fresco must be initialised before its controller builder below is used.
        initFresco(simpleDraweeView.getContext());
        // Builds a file-scheme Uri from the raw path; the path is used as given and is not checked
        // for existence.
        Uri uri = new Uri.Builder().scheme("file").
                path(path).
                build();

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setLocalThumbnailPreviewsEnabled(true)   //支持小图预加载
                        .setResizeOptions(new ResizeOptions(width, height))//设置显示大小
                        .build();

        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(simpleDraweeView.getController())
                        .setControllerListener(new BaseControllerListener<ImageInfo>())
                        .build();

        simpleDraweeView.setController(draweeController);
    }

    /**
     * 加载网络图片
     */
    public static void loadImage(SimpleDraweeView img, String url, int width, int height) {
        if (url == null || "".equals(url) || img == null) {
            return;
        }

        initFresco(img.getContext());

        // Uri.parse does no validation, so a malformed URL only fails later, when the pipeline
        // fetches it.
        Uri uri = Uri.parse(url);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).
                        setResizeOptions(new ResizeOptions(width, height)).
                        build();

        DraweeController controller = Fresco.newDraweeControllerBuilder().
                        setImageRequest(imageRequest).
                        setOldController(img.getController()).
                        setControllerListener(new BaseControllerListener<ImageInfo>()).
                        build();

        img.setController(controller);

    }

    /**
     * 初始化Fresco
     */
    public static void initFresco(Context context) {
        if (!initialized) {
            // Downsampling lets the ResizeOptions above decode large images at reduced size rather
            // than at full resolution.
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                            .setDownsampleEnabled(true)
                            .build();
            Fresco.initialize(context, config);
            // Set only after initialize returns, so a failure there leaves the flag false and the
            // next call tries again.
            initialized = true;
        }
    }
}
