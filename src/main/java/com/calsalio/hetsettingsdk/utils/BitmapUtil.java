/*
 * Downscales an image file and saves it as a JPEG in a feedback folder under the app cache. If
 * decoding, creating the folder or writing fails, the original path is returned.
 */
package com.calsalio.hetsettingsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calsalio.basic.AppDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * 长边不超过该值（像素）
     */
    private static final int MAX_SIDE = 1280;

    /**
     * 把图片缩到长边不超过MAX_SIDE，按quality(0-100)压成JPEG存到缓存目录
     *
     * @return 压缩后文件的路径；图片读不出或写不了时返回原路径
     */
    public static String compressImage(String path, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until the long side fits. A 4000x3000 image gives 4000, 2000 and
        // then 1000, so sampleSize is 4 and the decode is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File dir = new File(AppDelegate.getAppContext().getCacheDir(), "feedback");
        if (!dir.exists() && !dir.mkdirs()) {
            return path;
        }
        // The name joins the source name without its extension and the hex hash of the full path.
        // Same-named files from different folders get different outputs, while compressing the
        // same source again overwrites its file.
        File out = new File(dir, "compress_" + new File(path).getName().replaceAll("\\.[^.]*$", "") + "_" + Integer.toHexString(path.hashCode()) + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (IOException e) {
            return path;
        } finally {
            // Runs on every path after a successful decode, including a failed write.
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
