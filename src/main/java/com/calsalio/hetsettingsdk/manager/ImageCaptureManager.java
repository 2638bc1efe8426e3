package com.calsalio.hetsettingsdk.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper to ease the process of adding pictures to a Gallery from your app
 */
public class ImageCaptureManager {

    /**
     * Bundle key shared by onSaveInstanceState and onRestoreInstanceState; both must use the same
     * string for the path to survive recreation.
     */
    private static final String KEY_CURRENT_PHOTO_PATH = "mCurrentPhotoPath";

    private Context context;
    private String photoPath;

    public ImageCaptureManager(Context context) {
        this.context = context;
    }


    /**
     * 创建用来存储图片的文件，以时间来命名就不会产生命名冲突
     *
     * @return 创建的图片文件
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The stamp has one-second resolution, so two calls within the same second produce the
        // same file name and path.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            // mkdir creates only the last directory level and returns false on failure; the
            // IOException then propagates out of getTakePictureIntent.
            if (!storageDir.mkdir()) {
                // mkdir 操作并不是任何情况下都能成功，需要检查返回值
                throw new IOException();
            }

        }
        File image = new File(storageDir, imageFileName + ".jpg");
        // Recorded here so galleryAddPic and onSaveInstanceState can use the path after the camera
        // app returns.
        photoPath = image.getAbsolutePath();
        return image;
    }


    /**
     * 创建一个点击之后跳转到拍照页面的 Intent 对象
     *
     * @return 跳转到拍照页面的 Intent 对象
     * @throws IOException
     */
    public Intent getTakePictureIntent() throws IOException {
        // If no camera activity resolves, the intent is returned without EXTRA_OUTPUT and
        // photoPath is left unchanged.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
        }
        return takePictureIntent;
    }

    /**
     * 向图库中添加图片,让拍摄的照片可以在相册中可见
     */
    public void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Requires photoPath to be set by getTakePictureIntent or onRestoreInstanceState; new
        // File(null) throws NullPointerException.
        File file = new File(photoPath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * 返回当前拍摄照片的文件路径
     *
     * @return 拍摄照片的文件路径
     */
    public String getCurrentPhotoPath() {
        return photoPath;
    }

    /**
     * 设置保存照片状态信息的Bundle
     *
     * @param outState
     */
    public void onSaveInstanceState(Bundle outState) {
        // A null path is not written, and restore leaves the field untouched when the key is
        // absent.
        if (outState != null && photoPath != null) {
            // 记录拍摄下的照片路径
            outState.putString(KEY_CURRENT_PHOTO_PATH, photoPath);
        }
    }

    /**
     * 恢复保存照片状态信息的 Bundle
     *
     * @param savedInstanceState
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_PHOTO_PATH)) {
            photoPath = savedInstanceState.getString(KEY_CURRENT_PHOTO_PATH);
        }
    }
}
