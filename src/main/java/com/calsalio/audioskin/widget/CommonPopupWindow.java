/*
 * PopupWindow subclass whose Builder collects content, sizing, focus, outside-touch, background,
 * dimming, animation, clipping and placement options, then builds a new popup on each show(anchor)
 * and places it. show does nothing when no content view is set. While the popup is up, the host
 * window's alpha is set to backgroundAlpha and FLAG_DIM_BEHIND is added; the dismiss listener sets
 * the alpha back to 1.0 and clears the flag. The context must be an Activity, because
 * setWindowAlpha casts it. measureView sizes the content before placement, so the left and above
 * layouts can subtract the measured width or height.
 */
package com.calsalio.audioskin.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.calsalio.log.Logc;

/**
 * 自定义弹窗
 */
public class CommonPopupWindow extends PopupWindow {

    /**
     * @param contentView The contentview of the definition
     * @param width       popupwindow width
     * @param height      popupwindow height
     * @param ifFocus     focus
     */
    public CommonPopupWindow(View contentView, int width, int height, boolean ifFocus) {
        super(contentView, width, height, ifFocus);
    }

    /**
     * Builder for the popup window
     */
    public static class Builder {
        /**
         * Placement codes for setAlignMode; any other value falls through to the same drop-down
         * placement as ALIGN_BELOW.
         */
        public static final int ALIGN_LEFT = 1;
        public static final int ALIGN_ABOVE = 2;
        public static final int ALIGN_RIGHT = 3;
        public static final int ALIGN_BELOW = 4;

        private Context context;
        /**
         * Custom content view
         */
        private View contentView;
        /**
         * Size of the popupwindow (customizable)
         */
        private boolean widthMatchParent = false, heightMatchParent = false;
        /**
         * focus, the default is true
         */
        private boolean focusable = true;
        /**
         * Outside touchable, the default is true
         */
        private boolean outsideTouchable = true;
        /**
         * Custom background
         */
        private Drawable backgroundDrawable;
        /**
         * Transparency, default is 1.0f
         */
        private float backgroundAlpha = 1.0f;

        /**
         * Zero unless setAnimationStyle is called, and passed unchanged to each new popup.
         */
        private int animationStyle;

        /**
         * Popup from the latest show; dismiss and isShowing act only on it, and a later show
         * replaces the reference without dismissing the earlier popup.
         */
        private CommonPopupWindow popupWindow;

        /**
         * Placement relative to the anchor
         */
        private int alignMode = ALIGN_BELOW;
        /**
         * X direction displacement
         */
        private int xOffset = 0;
        /**
         * Y direction displacement
         */
        private int yOffset = 0;

        /**
         * Default true, applied to each new popup through setClippingEnabled.
         */
        private boolean clippingEnabled = true;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the content view
         */
        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        /**
         * Set whether the width matches the parent
         */
        public Builder setWidthMatchParent(boolean ifMatchParent) {
            widthMatchParent = ifMatchParent;
            return this;
        }

        /**
         * Set whether the height matches the parent
         */
        public Builder setHeightMatchParent(boolean ifMatchParent) {
            heightMatchParent = ifMatchParent;
            return this;
        }

        /**
         * Set whether or not to focus
         */
        public Builder setFocusable(boolean ifFocus) {
            focusable = ifFocus;
            return this;
        }

        /**
         * Set whether the popup window is outside touchable
         */
        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        /**
         * Set the default background
         */
        public Builder setBackgroundDrawable(Drawable drawable) {
            this.backgroundDrawable = drawable;
            return this;
        }

        /**
         * Set the background of the window transparency
         */
        public Builder setBackgroundAlpha(float alpha) {
            this.backgroundAlpha = alpha;
            return this;
        }

        /**
         * Set the animation style
         */
        public Builder setAnimationStyle(int style) {
            this.animationStyle = style;
            return this;
        }

        /**
         * Set the placement relative to the anchor
         */
        public Builder setAlignMode(int mode) {
            this.alignMode = mode;
            return this;
        }

        /**
         * Set the displacement X
         */
        public Builder setXOffset(int offset) {
            this.xOffset = offset;
            return this;
        }

        /**
         * Set the offset Y
         */
        public Builder setYOffset(int offset) {
            this.yOffset = offset;
            return this;
        }

        /**
         * Set whether PopupWindow can be cut
         */
        public Builder setClippingEnabled(boolean ifClip) {
            this.clippingEnabled = ifClip;
            return this;
        }

        /**
         * Dismiss the popup window
         */
        public void dismiss() {
            // Null before the first successful show, so this does nothing then.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }

        public boolean isShowing() {
            return popupWindow != null ? popupWindow.isShowing() : false;
        }

        /**
         * Create and show the popup window relative to the anchor
         */
        public void show(View anchor) {
            // With no content view nothing is built, dimmed or shown, and any earlier popup
            // reference is kept.
            if (contentView != null) {
                // The builder can only give MATCH_PARENT or WRAP_CONTENT for each side; it offers
                // no pixel sizes.
                popupWindow = new CommonPopupWindow(contentView,
                        widthMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                        heightMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
                popupWindow.setAnimationStyle(animationStyle);
                popupWindow.setOutsideTouchable(outsideTouchable);
                popupWindow.setClippingEnabled(clippingEnabled);
                // A background is always set, a transparent ColorDrawable when none was given.
                if (backgroundDrawable != null) {
                    popupWindow.setBackgroundDrawable(backgroundDrawable);
                } else {
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // The host window is dimmed before the popup is placed; with the default alpha of
                // 1.0, setWindowAlpha clears the dim flag instead of adding it.
                setWindowAlpha(backgroundAlpha);
                // A fresh listener per popup restores full alpha on every dismissal, whether it
                // comes from dismiss() or from a touch outside.
                popupWindow.setOnDismissListener(new PopupDismissListener());

                // The content has not been laid out yet, so without this measure its measured
                // width and height would be 0 and the left and above cases would not offset the
                // popup.
                measureView(contentView);

                int parentLocation[] = new int[2];
                // Fills the anchor's top-left corner in screen coordinates: index 0 is x and index
                // 1 is y.
                anchor.getLocationOnScreen(parentLocation);

                Logc.d("CommonPopupWindow:X:" + parentLocation[0] + "Y:" + parentLocation[1] + "Height:" + contentView.getMeasuredHeight() + "Width:" + contentView.getMeasuredWidth());

                switch (alignMode) {
                    case ALIGN_LEFT: {
                        // Right edge meets the anchor's left edge, e.g. anchor x 300, content
                        // width 200 and xOffset 10 give a left of 110, with the top at the
                        // anchor's y plus yOffset.
                        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, parentLocation[0] - contentView.getMeasuredWidth() + xOffset,
                                parentLocation[1] + yOffset);
                        break;
                    }
                    case ALIGN_ABOVE: {
                        // Bottom edge meets the anchor's top, e.g. anchor y 800 and content height
                        // 150 with yOffset 0 give a top of 650.
                        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, parentLocation[0] + xOffset,
                                parentLocation[1] - contentView.getMeasuredHeight() + yOffset);
                        break;
                    }
                    case ALIGN_RIGHT: {
                        // Left edge starts at the anchor's right edge, e.g. anchor x 300 and width
                        // 100 give x 400 plus xOffset, with the top aligned to the anchor.
                        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, parentLocation[0] + anchor.getWidth() + xOffset,
                                parentLocation[1] + yOffset);
                        break;
                    }
                    case ALIGN_BELOW: {
                        // Drop-down placement below the anchor, with the offsets counted from the
                        // anchor's bottom-left corner.
                        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
                        break;
                    }
                    default:
                        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
                        break;
                }
            }
        }

        class PopupDismissListener implements PopupWindow.OnDismissListener {

            @Override
            public void onDismiss() {
                // Dismissal always restores full opacity, whatever alpha was used while showing.
                setWindowAlpha(1.0f);
            }
        }

        private void setWindowAlpha(float alpha) {
            // The cast throws ClassCastException when the context is not an Activity.
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            // Exact float compare: only 1.0f clears the dim flag; any other value, e.g. 0.5f, adds
            // FLAG_DIM_BEHIND.
            if (alpha == 1.0f) {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    /**
     * Measures a view that has no parent yet, so its measured size can be read before it is shown.
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            // A view with no layout params is measured as match-width and wrap-height.
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED with size 0, so MATCH_PARENT or WRAP_CONTENT gives the
        // view its natural width, while a fixed width such as 120 gives EXACTLY 120.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive height is exact; 0, MATCH_PARENT and WRAP_CONTENT all fall to
        // UNSPECIFIED, so the view takes its natural height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

}
