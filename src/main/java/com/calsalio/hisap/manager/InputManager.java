/*
 * Detects the soft keyboard opening and closing by comparing the root view's height with the
 * bottom of the window's visible frame. Also wraps InputMethodManager calls that show, hide and
 * toggle the keyboard. The one shared instance holds at most one global-layout listener on one
 * decor view. registerListener removes the previous listener first, and unregisterListener
 * releases the decor view. checkKeyboardState and isKeyboardShowing write to the same height
 * fields and the same frame.
 */
package com.calsalio.hisap.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputManager {

    /**
     * Last measured gap between the root view's height and the visible frame's bottom, in pixels.
     * Both checkKeyboardState and isKeyboardShowing overwrite it.
     */
    private int keyboardHeight;

    public interface InputListener {
        void onKeyboardChanged(boolean show, int keyboardHeight);
    }

    private int rootHeight;
    private boolean keyboardVisible;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Last state reported to the listener. It starts false and registerListener does not reset it,
     * so after re-registering, a change is reported only if the state differs from the one last
     * reported.
     */
    private boolean keyboardShown = false;
    /**
     * Reused for every measurement instead of allocating a new Rect on each layout pass.
     */
    private Rect visibleFrame = new Rect();
    private View decorView;

    private InputManager() {
    }

    public static InputManager getInstance() {
        return SingleInstance.INSTANCE;
    }

    public static class SingleInstance {
        private static final InputManager INSTANCE = new InputManager();
    }

    /**
     * 注册监听器
     *
     * @param activity
     * @param listener
     */
    public void registerListener(@NonNull Activity activity, final InputListener listener) {
        // Removing the old listener first means a second call moves detection to the new activity
        // instead of adding a second listener.
        unregisterListener();
        decorView = activity.getWindow().getDecorView();
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Any earlier layout listener was removed above, so a new one is built for this content
        // view and InputListener.
        if (layoutListener == null) {
            layoutListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Runs on every global layout of the decor view's tree, not only when
                            // the keyboard changes; checkKeyboardState filters out the repeats.
                            checkKeyboardState(content, listener);
                        }
                    };
        }
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 校验键盘状态
     *
     * @param content
     * @param listener
     */
    private void checkKeyboardState(ViewGroup content, final InputListener listener) {
        content.getWindowVisibleDisplayFrame(visibleFrame);
        rootHeight = content.getRootView().getHeight();
        // Example: a root height of 2000 and a visible bottom of 1300 give 700, which is above
        // 200, so the keyboard counts as visible. A visible bottom of 1900 gives 100, which counts
        // as hidden.
        keyboardHeight = rootHeight - visibleFrame.bottom;
        keyboardVisible = keyboardHeight > 200;

        // The listener hears only changes, so many layout passes with the keyboard still open call
        // it once.
        if (keyboardShown != keyboardVisible) {
            keyboardShown = keyboardVisible;
            if (listener != null) {
                listener.onKeyboardChanged(keyboardShown, keyboardHeight);
            }
        }
    }

    /**
     * 注销监听器
     */
    public void unregisterListener() {
        // Does nothing when no listener is registered, which lets registerListener call it
        // unconditionally.
        if (layoutListener != null && decorView != null) {
            decorView
                    .getViewTreeObserver()
                    .removeGlobalOnLayoutListener(layoutListener);
            // layoutListener is dropped, so a later registerListener builds a new one with its
            // own content view and listener.
            layoutListener = null;
            decorView = null;
        }
    }

    /**
     * 输入法是否处于活跃状态
     *
     * @param context
     * @return true打开，false关闭
     */
    public boolean isInputMethodActive(@NonNull Context context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputManager.isActive();
    }

    /**
     * 软键盘是否显示
     *
     * @param activity
     * @return
     */
    public boolean isKeyboardShowing(@NonNull Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        // Measures once without touching keyboardShown, so it does not change what the registered
        // listener was last told. It uses the same 200-pixel threshold.
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        rootHeight = rootView.getRootView().getHeight();
        keyboardHeight = rootHeight - visibleFrame.bottom;
        return keyboardHeight > 200;
    }

    /**
     * 手动打开输入法
     *
     * @param context
     * @param view
     */
    public void showSoftInput2(Context context, View view) {
        // The keyboard is requested only when the view actually takes focus; a view that cannot
        // take focus gets no keyboard.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 隐藏输入法
     *
     * @param activity
     */
    public void hideSoftInput(@NonNull Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the focused view's window token; when nothing has focus, nothing is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 清除输入框焦点并关闭软键盘
     *
     * @param activity
     * @param editText
     */
    public void clearFocusAndHide(@NonNull Activity activity, @NonNull EditText editText) {
        editText.clearFocus();
        // The window token comes from the edit text itself, so the keyboard is hidden even when
        // no view holds focus after clearFocus.
        View view = editText;
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 切换输入法显示/隐藏
     *
     * @param context
     */
    public void toggleSoftInput2(@NonNull Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard when hidden and hides it when shown, with no show flags.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
