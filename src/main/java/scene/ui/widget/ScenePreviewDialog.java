/*
 * Shows a dialog with a scene name and a static icon, and plays an animated image once over the
 * icon. setNameAndPlay sets the name, loads the icon, and gives the animation view a Fresco
 * controller. When the animated image arrives, its listener starts it, hides the icon, and
 * schedules a restore after one play's duration. The see-again click replays the same drawable
 * with the same hide-and-restore steps. The animatable field links the two, so replay does nothing
 * until a load has delivered an animated image.
 */
package scene.ui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AbstractAnimatedDrawable;
import com.facebook.imagepipeline.image.ImageInfo;
import com.calsalio.ap.R;
import com.calsalio.ui.sdk.BaseDialog;

/**
 * 功	能：场景预览弹框，显示场景名称、图标并播放场景动画
 */
public class ScenePreviewDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTvName;
    SimpleDraweeView mSdvScene;
    SimpleDraweeView mSdvAnimation;
    private ImageView mIvClose;

    private TextView mTvSeeAgain;
    /**
     * Set only in the controller listener; it stays null until the final image arrives, and again
     * becomes null if that image is not animated.
     */
    AbstractAnimatedDrawable animatable;

    public ScenePreviewDialog(Context context) {
        this(context, R.style.HetUi_Style_Dialog);
        initView(context);
    }

    public ScenePreviewDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {

        View view = LayoutInflater.from(context).inflate(com.calsalio.hisap.R.layout.dialog_scene_preview, null);
        mIvClose = (ImageView) view.findViewById(com.calsalio.hisap.R.id.iv_close);
        mTvName = (TextView) view.findViewById(com.calsalio.hisap.R.id.tv_scene_name);
        mSdvScene = (SimpleDraweeView) view.findViewById(com.calsalio.hisap.R.id.sdv_scene_icon);
        mSdvAnimation = (SimpleDraweeView) view.findViewById(com.calsalio.hisap.R.id.sdv_scene_animation);
        mTvSeeAgain = (TextView) view.findViewById(com.calsalio.hisap.R.id.tv_see_again);

        // The null checks let a layout that lacks either control still inflate and work.
        if (mIvClose != null) mIvClose.setOnClickListener(this);
        if (mTvSeeAgain != null) mTvSeeAgain.setOnClickListener(this);

        setContentView(view);
        // A tap outside the dialog dismisses it, just like the close icon.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.calsalio.hisap.R.id.iv_close:
                dismiss();
                break;
            case com.calsalio.hisap.R.id.tv_see_again:
                // Before the animation has loaded, or when the image is static, the tap is
                // ignored.
                if (animatable == null) {
                    return;
                }
                mSdvScene.setVisibility(View.INVISIBLE);
                animatable.start();
                int duration = animatable.getDuration();
                // With a duration of 0 or less no restore is posted, so the icon stays hidden.
                // With 1500 ms, the icon returns and the animation stops 1.5 s after start.
                if (duration > 0) {
                    // restore the static icon once the animation has played through
                    mSdvAnimation.postDelayed(() -> {
                        if (animatable != null) {
                            mSdvScene.setVisibility(View.VISIBLE);
                            animatable.stop();
                        }
                    }, duration);
                }
                break;
        }
    }

    public void setNameAndPlay(String name, String url, String url2) {
        mTvName.setText(name);
        // Appending "" turns a null url into the text "null", so Uri.parse never receives null.
        Uri sceneUri = Uri.parse(url + "");
        mSdvScene.setImageURI(sceneUri);
        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                // Fresco passes anim as null for a static image; the early return then leaves the
                // icon showing.
                animatable = (AbstractAnimatedDrawable) anim;
                if (animatable == null) {
                    return;
                }
                animatable.start();
                mSdvScene.setVisibility(View.INVISIBLE);
                int duration = animatable.getDuration();
                if (duration > 0) {
                    mSdvAnimation.postDelayed(() -> {
                        if (animatable != null) {
                            mSdvScene.setVisibility(View.VISIBLE);
                            animatable.stop();
                        }
                    }, duration);
                }
            }
        };
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url2))
                .setControllerListener(controllerListener)
                .build();
        // Setting the controller starts the load, and the listener fires later, possibly after
        // show().
        mSdvAnimation.setController(controller);
        show();
    }
}
