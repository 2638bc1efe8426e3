// Stand-in for the BGA QR scanning view (cn.bingoogolapple.qrcode.core.QRCodeView); not the real library.
// There is no camera here: the view scans the preview frames it is handed (onPreviewFrame) or the
// text a run feeds it (onScanResult); while spotting, a decoded text goes to the delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    protected Delegate mDelegate;
    private boolean mCameraOpen;
    private boolean mSpotting;
    private boolean mShowRect;
    private boolean mFlashlightOn;
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        startCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void startCamera(int cameraFacing) {
        mCameraFacing = cameraFacing;
        mCameraOpen = true;
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        closeFlashlight();
        mCameraOpen = false;
    }

    public void startSpot() {
        if (!mCameraOpen) {
            startCamera(mCameraFacing);
        }
        mSpotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
        mShowRect = true;
    }

    public void stopSpot() {
        mSpotting = false;
    }

    private void stopSpotAndHiddenRect() {
        stopSpot();
        mShowRect = false;
    }

    public void openFlashlight() {
        mFlashlightOn = mCameraOpen;
    }

    public void closeFlashlight() {
        mFlashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * A camera preview frame (NV21/YUV, luminance first); decoded while spotting.
     */
    public void onPreviewFrame(byte[] data, int width, int height) {
        if (!mSpotting) {
            return;
        }
        String result = processData(data, width, height);
        if (result != null) {
            onScanResult(result);
        }
    }

    /**
     * A scanned text (from a frame or fed by a run) goes to the delegate once, while spotting.
     */
    public void onScanResult(String result) {
        if (!mSpotting || mDelegate == null) {
            return;
        }
        mSpotting = false;
        mDelegate.onScanQRCodeSuccess(result);
    }

    /**
     * Decodes one frame; null when it holds no code.
     */
    protected abstract String processData(byte[] data, int width, int height);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
