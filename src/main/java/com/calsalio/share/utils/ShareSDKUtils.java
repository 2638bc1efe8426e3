/*
 * Prepares images for sharing: encodes a bitmap as PNG bytes, saves one as a JPEG on external
 * storage, and reads the first stored ActiveAndroid row of a model. It also fetches a network
 * image through Fresco, shrinks it until its JPEG encoding fits 32768 bytes, then paints it on
 * white. Only the fetch needs an instance, whose Context serves the request and the white
 * background. The fetch result reaches the listener from inside the postprocessor, while the data
 * subscriber only closes the data source.
 */
package com.calsalio.share.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calsalio.share.listener.ILoadNetImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareSDKUtils{

    /**
     * Set by the first getInstance call; the Context passed on later calls is ignored.
     */
    private static ShareSDKUtils mInstance;
    private Context mContext;

    public ShareSDKUtils(Context context) {

        this.mContext = context;

    }

    public static ShareSDKUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ShareSDKUtils(context);
        }
        return mInstance;
    }

    /**
     * Recycling happens after the PNG bytes are written, so with needRecycle the caller must not
     * use bmp again.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the path, or null when storage is not mounted, the file cannot be created, or the
     * stream fails to open or close. Because the name is fixed, each call overwrites the last file
     * in saveDir.
     */
    public static String savePhoto(String saveDir, Bitmap bitmap) {
        String fileName;
        FileOutputStream out = null;
        if (isSdcardExist()) {
            createDirFile(saveDir);
            fileName = saveDir + File.separator + "share_local.jpg";

            // 生成文件
            if (createNewFile(fileName) != null) {
                try {
                    out = new FileOutputStream(fileName);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (FileNotFoundException e) {
                    fileName = null;
                } finally {
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            fileName = null;
                        }
                    }
                }
            } else {
                fileName = null;
            }

        } else {
            fileName = null;
        }
        return fileName;
    }

    public static void createDirFile(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Returns the File whether it already existed or was just created; null only when creation
     * throws.
     */
    public static File createNewFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                file = null;
            }
        }
        return file;
    }

    /**
     * A read-only mount does not count as MEDIA_MOUNTED.
     */
    public static boolean isSdcardExist() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED) ? true : false;
    }

    public void getNetBitmap(String uri, ILoadNetImage listener) {
        getNetBitmapUseProcess(uri, listener);
    }

    private void getNetBitmapUseProcess(final String url, final ILoadNetImage listener) {
        BasePostprocessor processor = new BasePostprocessor() {
            @Override
            public void process(Bitmap src, Bitmap dest) {
                super.process(src, dest);
            }

            // Reports success or failure to listener from here. The scaled copy goes only to
            // listener, while the return hands Fresco a plain copy of source through the base
            // class.
            @Override
            public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {
                if (source != null) {
                    // Scales each side by the square root of 32768 over the JPEG size at quality
                    // 85, since pixel count grows with the square of the side. For example, 131072
                    // bytes gives sqrt(0.25) = 0.5, halving width and height; a source already
                    // under 32768 bytes is enlarged.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    source.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                    // 按压缩后大小缩放到约32KB
                    float scale = (float) Math.sqrt((float) 32768 / baos.toByteArray().length);
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);

                    Bitmap output = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                    baos.reset();
                    output.compress(Bitmap.CompressFormat.JPEG, 85, baos);

                    // Each pass shrinks the current output to 0.9 of each side, about 81% of the
                    // pixels, and re-encodes until it fits. The factors multiply because each pass
                    // starts from the last output.
                    while (baos.toByteArray().length > 32768) {
                        System.out.println(baos.toByteArray().length);
                        matrix.setScale(0.9f, 0.9f);
                        output = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), matrix, true);
                        baos.reset();
                        output.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                    }
                    Bitmap bitmap = drawableBitmapOnWhiteBg(mContext,output);


                    listener.loadImageSuccess(bitmap, null);
                } else {
                    listener.loadImageFailure();
                }
                return super.process(source, bitmapFactory);

            }

            @Override
            public void process(Bitmap bitmap) {
                super.process(bitmap);
            }
        };

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .setPostprocessor(processor)
                .build();

        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, mContext);
        // onNewResultImpl closes only once isFinished, so an intermediate progressive result does
        // not end the request.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> ds) {
                if (ds.isFinished()) {
                    ds.close();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> ds) {
                ds.close();
            }
        }, CallerThreadExecutor.getInstance());


    }

    /**
     * Returns the first row executeSingle finds; an empty table throws NullPointerException
     * instead of returning null.
     */
    public static <T extends Model> T selectFromDB(Class<T> genericTypeClass) {
        T model = new Select().from(genericTypeClass)
                .executeSingle();
        if (model == null) {
            throw new NullPointerException("cannot find the model in DB!");
        } else {
            return model;
        }
    }

    /**
     * Builds a new ARGB_8888 bitmap of the same size, filled white, with the source drawn at the
     * origin, so transparent pixels come out white; context only supplies the color.
     */
    public static Bitmap drawableBitmapOnWhiteBg(Context context, Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(context.getResources().getColor(android.R.color.white));
        final Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
