/*
 * Dialog with a Builder that keeps an optional content view, creates the dialog with the
 * common_dialog_style theme, sizes its window and centers it. create() is a shortcut for
 * createDialog with full width and wrapped height. Each create call makes a new dialog and
 * replaces the builder's stored reference, which getDialog returns; that reference is null before
 * the first create. Nothing here shows the dialog.
 */
package com.calsalio.audioskin.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calsalio.audioskin.R;
import com.calsalio.ui.sdk.BaseDialog;

/**
 * 项目名：AudioSkin_Android
 * 包名：com.calsalio.audioskin.widget
 * 描述：自定义弹出对话框
 *
 */
public class CommonPopDialog extends BaseDialog {
    public CommonPopDialog(Context context) {
        super(context);
    }

    public CommonPopDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        /**
         * The context is given to each new dialog; the builder holds it for as long as the builder
         * lives.
         */
        private Context context;
        /**
         * Custom content view
         */
        private View contentView;

        /**
         * Last created dialog
         */
        private CommonPopDialog dialog;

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
         * Create the dialog with full width and wrapped height
         *
         * @return the created dialog
         */
        public CommonPopDialog create() {
            return createDialog(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Gets the last created dialog
         *
         * @return the last created dialog
         */
        public CommonPopDialog getDialog() {
            return dialog;
        }

        public CommonPopDialog createDialog(int width, int height) {
            CommonPopDialog d = new CommonPopDialog(context, R.style.common_dialog_style);
            // Without a content view, the dialog is still created and sized, but its content stays
            // as the theme leaves it.
            if(null != contentView){
                d.addContentView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                d.setContentView(contentView);

            }
            // Size and gravity go into the window attributes after the content is attached; width
            // and height may be LayoutParams constants or pixel sizes, e.g. create() passes
            // MATCH_PARENT and WRAP_CONTENT.
            Window wm = d.getWindow();
            assert wm != null;
            WindowManager.LayoutParams wl = wm.getAttributes();
            wl.width = width;
            wl.height = height;
            wm.setAttributes(wl);
            wm.setGravity(Gravity.CENTER);

            // Only the newest dialog is remembered; earlier ones are reachable only through the
            // references returned to callers.
            dialog = d;
            return d;
        }

    }

}
