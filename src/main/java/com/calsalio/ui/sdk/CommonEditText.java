/*
 * Shows a clear icon as the right compound drawable only while the clear flag is on and the field
 * is enabled, focused and not empty, and empties the field when a finger lifts over that icon.
 * updateClearIcon recomputes the icon from the text and focus callbacks, so it follows every edit
 * and focus change. The touch handler checks the drawable actually shown, not the flag.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: while focused and not empty, a clear icon shows at the right end; tapping it
 * empties the field.
 */
public class CommonEditText extends EditText {

    private Drawable clearDrawable;
    private boolean showClearIcon = true;

    public CommonEditText(Context context) {
        super(context);
        init();
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // mutate gives this view its own drawable state, so the tint from setClearDrawableTint
        // does not change other users of the same resource.
        clearDrawable = getResources().getDrawable(R.drawable.ui_common_edit_clear).mutate();
        // setCompoundDrawables uses the drawable's own bounds, so they must be set here to the
        // intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        updateClearIcon();
    }

    public void setmShowClearIcon(boolean showClearIcon) {
        this.showClearIcon = showClearIcon;
        updateClearIcon();
    }

    public void setClearDrawableTint(int color) {
        clearDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    private void updateClearIcon() {
        // The super constructor sets text before init has run.
        if (clearDrawable == null) {
            return;
        }
        boolean visible = showClearIcon && isEnabled() && hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The drawables are swapped only when the shown state differs; the left, top and bottom
        // drawables stay as they are.
        if ((drawables[2] == clearDrawable) != visible) {
            setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is a strip as wide as the icon, inside the right padding. For example,
        // width 400, padding 16 and icon 48 give x >= 336. Returning true keeps the tap from also
        // reaching the text field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearDrawable
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
