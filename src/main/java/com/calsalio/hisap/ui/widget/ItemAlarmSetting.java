/*
 * Shows a named setting whose value sits in either a TextView or an EditText, with one of them
 * visible at a time. setContentEdit switches to editing with the current text. Either Done or
 * Enter (through setContentText) or clearFocus switches back to showing the text. getContent reads
 * whichever view is visible, and a press on the editor's right drawable band empties it.
 */
package com.calsalio.hisap.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.hisap.R;

public class ItemAlarmSetting extends RelativeLayout {

    private TextView nameTv;
    private TextView contentTv;
    private EditText contentEd;
    /**
     * Kept so clearFocus can reach the InputMethodManager.
     */
    private Context mContext;
    private LinearLayout alarmLin;


    /**
     * The text view wins when both are visible; with neither visible the result is "".
     */
    public String getContent() {
        if (contentTv != null && contentTv.getVisibility() == VISIBLE) {
            return contentTv.getText().toString();
        } else if (contentEd != null && contentEd.getVisibility() == VISIBLE) {
            return contentEd.getText().toString();
        }
        return "";
    }

    /**
     * Does nothing when the shown text is empty.
     */
    public void setContentEdit() {
        if (!TextUtils.isEmpty(contentTv.getText())) {
            if (contentEd.getVisibility() == GONE) {
                contentEd.setVisibility(VISIBLE);
                contentTv.setVisibility(GONE);
            }
            contentEd.setText(contentTv.getText());
        }

    }


    @Override
    public void clearFocus() {
        // Only acts while the editor is visible: it hides the keyboard, hides the editor and hands
        // focus to the row's container. Blank or whitespace input keeps the old text, while other
        // input is copied untrimmed, so " 7 " stays " 7 ".
        if (contentEd.getVisibility() == VISIBLE) {
            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEd.getWindowToken(), 0);

            contentEd.clearFocus();
            contentEd.setVisibility(GONE);

            alarmLin.requestFocus();

            contentTv.setVisibility(VISIBLE);
            String s = contentEd.getText().toString().trim();
            contentTv.setText(TextUtils.isEmpty(s) ? contentTv.getText() : contentEd.getText());
        }
    }

    public void clickClear() {
        contentEd.setText("");
    }


    public ItemAlarmSetting(Context context) {
        super(context);
        init(context);
    }

    public ItemAlarmSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemAlarmSetting);

        String name = a.getString(0);
        setItemText(name);
        a.recycle();
    }

    private void init(final Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_alarm_setting, this);
        alarmLin= (LinearLayout) findViewById(R.id.item_alarm_ll);
        nameTv = (TextView) findViewById(R.id.item_name_tv);
        contentTv = (TextView) findViewById(R.id.item_content_tv);
        contentEd = (EditText) findViewById(R.id.item_content_ed);
        contentEd.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below lets the EditText still handle the touch as usual.
                if (Build.VERSION.SDK_INT >= 16) {
                    if (!contentEd.isCursorVisible()) {
                        contentEd.setCursorVisible(true);
                    }
                }
                // The band runs from the width minus the total right padding to the width minus
                // the plain padding: with width 300, total padding 60 and padding 10, presses with
                // x between 240 and 290 clear the text.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 触摸位置落在右侧的清除图标区域内
                    final boolean isClean = (event.getX() > contentEd.getWidth() - contentEd.getTotalPaddingRight()) &&
                            (event.getX() < ((contentEd.getWidth() - contentEd.getPaddingRight())));

                    if (isClean) {
                        clickClear();
                    }
                }

                return false;
            }
        });
        contentEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null for IME actions, so it is checked before reading the key code;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    setContentText(contentEd.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    public void setItemText(String name) {
        if (!TextUtils.isEmpty(name)) {
            nameTv.setText(name);
        }
    }

    public void setContentText(String content) {
        // Empty input is ignored, so Done on an empty editor leaves it open.
        if (!TextUtils.isEmpty(content)) {
            if (contentTv.getVisibility() == GONE) {
                contentEd.clearFocus();
                contentEd.setVisibility(GONE);
                contentTv.setVisibility(VISIBLE);
            }

            contentTv.setText(content);
        }
    }
}
