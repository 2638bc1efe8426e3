/*
 * Plays a shrink-and-fly-away animation on a view and then puts the view back as it was. The card
 * moves vertically toward the top or bottom edge while its scale and alpha drop to zero, and the
 * listener is told when this ends.
 */
package scene.ui.widget.genieeffect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

/**
 * 神灯效果：卡片缩小并飞向屏幕顶部（"TOP"）或底部（"BOTTOM"），结束后回调并还原卡片
 */
public class AnimSurfaceUtil {

    private static final long DURATION = 500;

    public static void startAnimation(Activity activity, final View view, String direction,
                                      final IAnimationStateListener listener) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        // The card's center is moved onto the chosen edge. For a view whose top is at 400 with
        // height 200 on a 1800 px decor view, "TOP" gives dy = −500 and any other direction, null
        // included, gives 1800 − 400 − 100 = 1300.
        float dy = "TOP".equals(direction) ? -(location[1] + view.getHeight() / 2f)
                : screenHeight - location[1] - view.getHeight() / 2f;
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).translationY(dy).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared because view.animate() returns the same animator
                        // each time; without this, a later animation on the view would run this
                        // reset again.
                        view.animate().setListener(null);
                        // Scale, alpha and translation go back to normal before the callback runs,
                        // so the card can be shown again in place.
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        view.setAlpha(1f);
                        view.setTranslationY(0f);
                        if (listener != null) {
                            listener.onAnimationEnd();
                        }
                    }
                }).start();
    }

    public interface IAnimationStateListener {
        void onAnimationEnd();
    }
}
