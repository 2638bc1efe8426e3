package unnamed;

import android.util.Log;

/**
 * Log lines of the audio-jack device layer.
 */
public final class Log2 {

    private static final String TAG = "AudioDevice";

    private Log2() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
