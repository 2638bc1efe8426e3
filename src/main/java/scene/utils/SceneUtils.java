/*
 * Helper methods for the scene screens: delay text, name filtering, and saving or removing the
 * scene picture file.
 */
package scene.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.calsalio.hisap.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 情景模块的工具方法
 */
public class SceneUtils {

    /**
     * 延时文字：null 或 0 为立即执行，否则如 125 -> 2分5秒
     */
    public static String getDelayTimeText(Context context, Integer delayTime) {
        // Null, zero and negative values all give the run-now text.
        if (delayTime == null || delayTime <= 0) {
            return context.getString(R.string.run_now);
        }
        // Splits seconds into minutes and seconds, so 125 gives 2 and 5.
        int min = delayTime / 60;
        int second = delayTime % 60;
        String text = "";
        // Zero parts are left out, so 120 gives only the minutes text and 5 gives only the seconds
        // text.
        if (min > 0) {
            text += min + context.getString(R.string.min);
        }
        if (second > 0) {
            text += second + context.getString(R.string.second);
        }
        return text;
    }

    /**
     * 情景名称只保留文字和数字（去掉符号、表情和空白）
     */
    public static String filterName(String name) {
        StringBuilder sb = new StringBuilder();
        // The loop steps by code point, so a character made of a surrogate pair, such as an emoji,
        // is tested as one character.
        for (int i = 0; i < name.length(); ) {
            int c = name.codePointAt(i);
            // Letters from any script, Chinese included, and digits are kept; everything else is
            // dropped.
            if (Character.isLetterOrDigit(c)) {
                sb.appendCodePoint(c);
            }
            i += Character.charCount(c);
        }
        return sb.toString();
    }

    /**
     * 把情景图片存为 SD 卡根目录下的 scene_skin_name 文件，失败返回 null
     */
    public static File saveBitmapFile(Context context, Bitmap bitmap) {
        // The file name is fixed, so each save overwrites the last one.
        File file = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.scene_skin_name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null on any IOException, for example when external storage cannot be
            // written.
            return null;
        }
    }

    public static void deleteFile(File file) {
        // Null and missing files are ignored, so this can be called with the result of
        // saveBitmapFile even when that save failed.
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
