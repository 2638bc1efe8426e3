/*
 * EditText with an eye icon as its right compound drawable. Each touch release over the icon's
 * horizontal band flips showPassword and rebuilds the input type, switching between hidden and
 * visible password text. The icon's selected state mirrors showPassword, so a state-list drawable
 * can draw two looks. The cursor position is carried across each switch.
 */
package com.calsalio.bind.ui.widget.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.calsalio.bind.ui.R;

/**
 * 密码输入框：右侧的眼睛图标切换密码明文/密文显示，默认密文
 */
public class HidePwdEditText extends EditText {
    private Drawable eyeDrawable;
    private boolean showPassword = false;

    public HidePwdEditText(Context context) {
        super(context);
        init();
    }

    public HidePwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // mutate gives this view its own drawable state, so setState here does not change other
        // users of the same resource.
        eyeDrawable = getResources().getDrawable(R.drawable.bind_ui_pwd_eye).mutate();
        eyeDrawable.setBounds(0, 0, eyeDrawable.getIntrinsicWidth(), eyeDrawable.getIntrinsicHeight());
        Drawable[] drawables = getCompoundDrawables();
        // Keeps any left, top and bottom drawables set from XML and replaces only the right one.
        setCompoundDrawables(drawables[0], drawables[1], eyeDrawable, drawables[3]);
        updateInputType();
    }

    private void updateInputType() {
        // setInputType can move the cursor, so the selection end is saved first. It is -1 when
        // there is none, and restoring is then skipped.
        int selection = getSelectionEnd();
        setInputType(InputType.TYPE_CLASS_TEXT | (showPassword
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // The selected state means visible text; an empty state set means hidden.
        eyeDrawable.setState(showPassword ? new int[]{android.R.attr.state_selected} : new int[]{});
        if (selection >= 0) {
            // Clamped to the current length so setSelection never gets an index past the text.
            setSelection(Math.min(selection, length()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点在右侧图标上时切换显示方式
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - eyeDrawable.getBounds().width()) {
            showPassword = !showPassword;
            updateInputType();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
