/*
 * Blurs bitmaps with RenderScript after downscaling them, and loads the bitmap for a URL, first
 * from Fresco's main disk cache and otherwise by downloading it on a new thread when the network
 * is up. Every loaded bitmap goes to an IBitmapListener and is also written to the static
 * cachedBitmap, which loadBlurredBitmap checks after the cache lookup to decide whether a download
 * is needed. Access to that field is guarded by the class lock in both loadBlurredBitmap and
 * downloadBitmap.
 */
package com.calsalio.hisap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.RequiresApi;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.calsalio.basic.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BlurBitmapUtil {

    /**
     * ScriptIntrinsicBlur accepts radii greater than 0 and up to 25 pixels.
     */
    private static final float blurRadius = 5f;
    /**
     * Halving each side cuts the pixel count to a quarter; for example 1080x1920 becomes 540x960
     * before blurring.
     */
    private static final float downscaleFactor = 0.5f;
    private static Bitmap cachedBitmap;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Context context, Bitmap bitmapOriginal) {
        int width = Math.round(bitmapOriginal.getWidth() * downscaleFactor);
        int height = Math.round(bitmapOriginal.getHeight() * downscaleFactor);

        // Filtering is off, so the downscale picks nearest pixels rather than averaging them.
        Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapOriginal, width, height, false);

        Bitmap bitmapBlurred = Bitmap.createBitmap(bitmapScaled);

        RenderScript rs = RenderScript.create(context);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation input = Allocation.createFromBitmap(rs, bitmapScaled);

        Allocation output = Allocation.createFromBitmap(rs, bitmapBlurred);

        theIntrinsic.setRadius(blurRadius);

        theIntrinsic.setInput(input);

        theIntrinsic.forEach(output);

        // Copies the blurred pixels out of the RenderScript allocation back into bitmapBlurred,
        // which is the result.
        output.copyTo(bitmapBlurred);

        // A RenderScript context is created per call, so each call releases its allocations,
        // script and context before returning.
        input.destroy();
        output.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return bitmapBlurred;
    }

    public static synchronized void loadBlurredBitmap(final Context context, final String url, final IBitmapListener listener) {
        // Reset first so a bitmap from an earlier URL cannot make this call skip its download.
        cachedBitmap = null;
        loadFromCache(Uri.parse(url), listener);
        // Downloads only on a cache miss with network available; offline with a cache miss, the
        // listener is never called.
        if (cachedBitmap == null && NetworkUtil.isNetworkAvailable(context)) {
            // The listener is then called on this new thread, not the caller's, so callers that
            // touch views must move back to the main thread.
            new Thread(() -> downloadBitmap(url, listener)).start();
        }

    }

    static void downloadBitmap(String url, IBitmapListener l) {
        //this runs on a background thread
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL imageUrl = new URL(url);
            connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and that null is still stored
            // and passed to the listener; on IOException the listener is not called.
            bitmap = BitmapFactory.decodeStream(input);
            synchronized (BlurBitmapUtil.class) {
                cachedBitmap = bitmap;
            }
            l.onBitmapLoaded(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void loadFromCache(Uri uri, IBitmapListener l) {
        // The cache key is the URL string, so the lookup only hits if Fresco cached the image
        // under exactly that string.
        FileBinaryResource resource =
                (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(
                        new SimpleCacheKey(uri.toString()));

        if (resource != null) {
            File file = resource.getFile();
            if (file != null) {
                // Runs on the caller's thread and reads the file from disk synchronously.
                cachedBitmap = BitmapFactory.decodeFile(file.getPath());
                l.onBitmapLoaded(cachedBitmap);
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        //get the original width and height
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale((float) newWidth / width, (float) newHeight / height);

        // create the scaled Bitmap
        return Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(),
                bitmapToScale.getHeight(), matrix, true);
    }

    public interface IBitmapListener {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
