/*
 * A text field that offers email domain endings after the part the user has typed, and shows a
 * clear icon on the right while it has focus and holds text. The constructor reads show_suffix,
 * prepares the clear drawable and an adapter over the suffix list, and registers the field as its
 * own focus and text listener. With show_suffix on, performFiltering filters the suffixes by the
 * text from '@' onward. The adapter draws each row as the typed name plus a suffix, and
 * replaceText keeps that name when a row is picked. The focused flag, set in onFocusChange,
 * decides whether onTextChanged updates the icon.
 */
package com.calsalio.hetloginuisdk.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.calsalio.hetloginuisdk.R;

public class AutoCompleteEmailEdittext extends AutoCompleteTextView implements TextWatcher, View.OnFocusChangeListener {
    /**
     * These are the adapter's data items; their order is the order of the dropdown rows.
     */
    private String[] suffixes = new String[]{
            "@qq.com",
            "@163.com",
            "@gmail.com",
            "@foxmail.com",
            "@sina.com",
            "@hotmail.com",
            "@yahoo.com",
            "@126.com",
            "@sogou.com",
            "@56.com",
    };
    /**
     * Mirrors the last focus change; onTextChanged changes the icon only while this is true.
     */
    private boolean focused;
    /**
     * Kept in a field because setClearIconVisible removes it from the compound drawables and needs
     * it back later.
     */
    private Drawable clearIcon;
    private boolean clearIconEnabled = true;

    public boolean isClearIconEnabled() {
        return clearIconEnabled;
    }

    /**
     * Only affects later focus and text events; an icon already shown stays until the next one.
     */
    public void setmShowClearIcon(boolean mShowClearIcon) {
        this.clearIconEnabled = mShowClearIcon;
    }

    private boolean showSuffix = true;

    private static final String TAG = "AutoCompleteEmailEdittext";

    public AutoCompleteEmailEdittext(Context context) {
        this(context, null);
    }

    public AutoCompleteEmailEdittext(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AutoCompleteEmailEdittext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoCompleteEmailEdittext);
        // Suffix completion is on unless the layout sets show_suffix to false.
        showSuffix = a.getBoolean(R.styleable.AutoCompleteEmailEdittext_show_suffix, true);
        a.recycle();

        // Index 2 of the compound drawables is the right-hand one, so a drawable set in XML
        // becomes the clear icon.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.common_selector_editext_delete, null);
        }
        // Bounds are needed because setCompoundDrawables draws each drawable at its own bounds;
        // without them the icon would have zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        // 8dp horizontal padding
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // Replaces the left and right padding with 8dp while keeping top and bottom; at density
        // 2.0 this is 16px.
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());

        // Hide clear button by default
        setClearIconVisible(false);
        setupAdapter(context);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release counts as a tap on the icon when x lies between the start of the right
        // drawable area and the inner right padding. For example, with width 400, total right
        // padding 60 and right padding 16, x must be between 340 and 384. Clearing the text fires
        // onTextChanged, which hides the icon while focused. The event still goes on to super.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawable = getCompoundDrawables()[2];
            //如果右边没有图片，不再处理
            if (drawable != null) {
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) && (event.getX() < (getWidth() - getPaddingRight()));
                if (isInnerWidth) {
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @TargetApi(21)
    public void setClearDrawableTint(int color) {
        this.clearIcon.setTint(color);
    }

    private void setupAdapter(Context context) {
        setAdapter(new EmailAutoCompleteAdapter(context, android.R.layout.simple_dropdown_item_1line, suffixes));
        // A threshold of 1 lets a single typed character open the dropdown.
        setThreshold(1);
    }

    @Override
    protected void replaceText(CharSequence text) {
        if (!showSuffix) {
            super.replaceText(text);
        } else {
            Editable editable = getText();
            String curText = editable.toString();
            int pos = curText.indexOf("@");
            if (pos != -1) {
                curText = curText.substring(0, pos);
            }
            super.replaceText(curText + text);
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (!showSuffix) {
            super.performFiltering(text, keyCode);
        } else {
            // ArrayAdapter's default filter matches by prefix. With no '@' yet, a name made only
            // of letters, digits and '_' filters by "@", which matches every suffix. Any other
            // character, such as '.', closes the dropdown. With an '@', "bob@g" filters by "@g"
            // and leaves "@gmail.com".
            String filterText = text.toString();
            int index = filterText.indexOf("@");
            if (index == -1) {
                if (filterText.matches("^[a-zA-Z0-9_]+$")) {
                    super.performFiltering("@", keyCode);
                } else {
                    dismissDropDown();
                }
            } else {
                super.performFiltering(filterText.substring(index), keyCode);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        if (hasFocus) {
            String filterText = getText().toString();
            // Regaining focus with text present reruns the filter, so the dropdown can reopen for
            // the existing text.
            if (!"".equals(filterText)) {
                performFiltering(filterText, 0);
            }
            setClearIconVisible(isClearIconEnabled() && getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // NOOP
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changes while unfocused, such as a setText call from code, leave the icon as it is.
        if (focused) {

            if (!isClearIconEnabled()) {
                setClearIconVisible(false);
            } else {
                setClearIconVisible(s.length() > 0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // NOOP
    }

    public void setClearIconVisible(boolean visible) {
        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public void shake() {
        // Attaches a shake of 5 back-and-forth cycles to this view.
        setAnimation(createShakeAnimation(5));
    }

    public static Animation createShakeAnimation(int counts) {
        // CycleInterpolator yields sin(2π·counts·t), so x swings between -10px and +10px. With
        // counts 5 over 1000ms, each swing takes 200ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    /**
     * Holds only the suffixes, so filtering and replaceText work on suffixes, while getView adds
     * the name part for display.
     */
    private class EmailAutoCompleteAdapter extends ArrayAdapter<String> {

        public EmailAutoCompleteAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row when there is one and inflates a new row only when convertView
            // is null.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_dropdown_item_1line, null);
            }
            String item = getItem(position);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // ArrayAdapter has no getText, so this reads the enclosing field's text. Each row
            // therefore shows the current name part, for example "bob" + "@qq.com".
            String curText = getText().toString();
            int pos = curText.indexOf("@");
            if (pos != -1) {
                curText = curText.substring(0, pos);
            }
            textView.setText(curText + item);
            return view;
        }
    }

}
