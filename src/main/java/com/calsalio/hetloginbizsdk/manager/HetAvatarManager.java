/*
 * Drives avatar selection through activity launches whose results return to the caller's
 * onActivityResult. takePhoto writes into a FileProvider URI kept in the static cameraImageUri.
 * pickFromAlbum returns the chosen image in the result intent. cropImage passes either source to
 * UCrop with a square ratio and writes the crop to getAvatarPath. The temp and crop files live in
 * an avatar folder under the external cache, or the internal cache when the external one is
 * unavailable. Separately, saveImage downloads a URL on an IO thread and reports the saved path on
 * the main thread.
 */
package com.calsalio.hetloginbizsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.calsalio.hetloginbizsdk.HetLoginSDKContext;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKConstant;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 头像：拍照(请求码1)、相册(2)、裁剪(3)，裁剪结果为getAvatarPath()；保存网络头像到本地
 */
public class HetAvatarManager {
    /**
     * The request codes are private, so a caller's onActivityResult must compare against the
     * literal values 1, 2 and 3.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_CROP = 3;
    /**
     * 拍照输出的图片
     */
    public static Uri cameraImageUri;

    /**
     * Created lazily with double-checked locking on the class; the manager holds no per-instance
     * state.
     */
    private static HetAvatarManager instance;

    public static HetAvatarManager getInstance() {
        if (instance == null) {
            synchronized (HetAvatarManager.class) {
                if (instance == null) {
                    instance = new HetAvatarManager();
                }
            }
        }
        return instance;
    }

    private File getAvatarDir(Context context) {
        // External cache is preferred; when getExternalCacheDir returns null, for example with
        // storage unavailable, the internal cache is used.
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, HetLoginSDKConstant.Dir.AVATAR_DIR);
        // The result of mkdirs is not checked; if creation fails, the error surfaces later when
        // the camera or UCrop writes into the folder.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 拍照，结果在onActivityResult(1)，图片为cameraImageUri
     */
    public void takePhoto(Activity activity) {
        // Every photo reuses one temp file name, so a new photo overwrites the previous one.
        File file = new File(getAvatarDir(activity), HetLoginSDKConstant.Dir.TEMP_IMAGE_NAME);
        // The authority is the package name. The app's FileProvider must declare exactly that
        // authority with paths covering this folder, or getUriForFile throws
        // IllegalArgumentException.
        cameraImageUri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write into this file, so the caller reads cameraImageUri
        // rather than the result intent's data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        // These grants let the camera app write to and read the content URI without holding
        // storage permission.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 从相册选图，结果在onActivityResult(2)的data.getData()
     */
    public void pickFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 正方形裁剪，结果在onActivityResult(3)，文件为getAvatarPath()
     */
    public void cropImage(Uri source, Activity activity) {
        // The destination is always the same avatar file, so each crop replaces the last one.
        Uri destination = Uri.fromFile(new File(getAvatarPath()));
        // The 1:1 ratio forces a square crop; UCrop delivers its result to this activity with
        // request code 3.
        UCrop.of(source, destination).withAspectRatio(1, 1).start(activity, REQUEST_CROP);
    }

    /**
     * 裁剪后的头像文件
     */
    public String getAvatarPath() {
        // Uses the SDK-wide context, so HetLoginSDKContext must be initialized before this method
        // or cropImage is called.
        Context context = HetLoginSDKContext.getInstance().getContext();
        return new File(getAvatarDir(context), HetLoginSDKConstant.Dir.CROP_IMAGE_NAME).getAbsolutePath();
    }

    /**
     * 把网络图片保存为 图片目录/fileName.jpg，成功时回调文件路径
     */
    public void saveImage(final String url, final String fileName, final ILoginCallback<String> callback) {
        final Context context = HetLoginSDKContext.getInstance().getContext();
        // fromCallable defers the download until subscription. An IOException from opening,
        // reading or writing ends in onError(-1, message, 0), and success calls onSuccess(path,
        // 0), both on the main thread.
        Observable.fromCallable(() -> {
            // The app's external pictures folder, or its internal files folder when external
            // storage is missing.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            dir.mkdirs();
            // Reusing a fileName overwrites the earlier image, since FileOutputStream truncates an
            // existing file.
            File file = new File(dir, fileName + ".jpg");
            // try-with-resources closes both streams even when copying fails, though a partly
            // written file can remain.
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                // Copies in 8 KB chunks until read returns -1 at end of stream; only the n bytes
                // actually read are written.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> callback.onSuccess(path, 0),
                        throwable -> callback.onError(-1, throwable.getMessage(), 0));
    }
}
