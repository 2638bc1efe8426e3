package com.calsalio.ui.sdk.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Abstract wheel adapter that shows its items as text.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
    // Text settings
    public static final int DEFAULT_TEXT_COLOR = 0xFFB6B6B6;
    public static final int DEFAULT_LABEL_COLOR = 0xFF700070;
    public static final int DEFAULT_TEXT_SIZE = 17;
    // Constants
    public static final int DEFAULT_TEXT_VIEW = -1;
    // Layout params
    protected static final int NO_VIEW = 0;


    // Current context
    protected Context context;
    // Layout inflater
    protected LayoutInflater layoutInflater;


    // Text view resource. Used as a default view for adapter
    protected int itemResource;
    // Text view resource. Used to inflate view
    protected int itemTextResource;
    // Empty items resource. Used to inflate view
    protected int emptyItemResource;
    // Text settings
    private int textColor = DEFAULT_TEXT_COLOR;
    /**
     * Applied only by configureTextView; getItemView sets 15 or 17 sp itself.
     */
    private int textSize = DEFAULT_TEXT_SIZE;
    // Wheel Values
    private int itemHeight;

    private int padding = 0;

    /**
     * Used for every item's text in getItemView, so it must be a string Color.parseColor accepts,
     * such as "#RRGGBB"; otherwise it throws IllegalArgumentException.
     */
    private String textColorHex = "#b6b6b6";

    /**
     * Constructor
     *
     * @param context      the current context
     * @param itemResource the resource ID for a layout file containing a TextView to use when instantiating views
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itextResource) {
        // itemResource picks the item view: DEFAULT_TEXT_VIEW (-1) builds a plain TextView,
        // NO_VIEW (0) builds none, anything else is a layout id. itextResource is the TextView id
        // inside that layout, or NO_VIEW when the item view is itself the TextView.
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itextResource;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setTextColorHex(String textColorHex) {
        this.textColorHex = textColorHex;
    }

    public int getItemHeight() {
        return this.itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public int getPadding() {
        return this.padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }


    /**
     * Constructor
     *
     * @param context the current context
     */
    protected AbstractWheelTextAdapter(Context context) {
        // Defaults to a code-built TextView with no inner text id.
        this(context, DEFAULT_TEXT_VIEW);
    }

    protected AbstractWheelTextAdapter(Context cont, int resource) {
        this(cont, resource, NO_VIEW);
    }

    /**
     * Gets text color
     *
     * @return the text color
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Sets text color
     *
     * @param textColor the text color to set
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Gets text size
     *
     * @return the text size
     */
    public int getTextSize() {
        return textSize;
    }

    /**
     * Sets text size
     *
     * @param textSize the text size to set
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Gets resource Id for text view item
     *
     * @return the item text resource Id
     */
    public int getItemResource() {
        return itemResource;
    }

    /**
     * Sets resource Id for text view item
     *
     * @param itemResource the text view resource Id to set
     */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public int getItemTextResource() {
        return itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * Gets resource Id for empty items views
     *
     * @return the empty item resource Id
     */
    public int getEmptyItemResource() {
        return emptyItemResource;
    }

    /**
     * Sets resource Id for empty items views
     *
     * @param emptyItemResource the empty text view resource Id to set
     */
    public void setEmptyItemResource(int emptyItemResource) {
        this.emptyItemResource = emptyItemResource;
    }

    /**
     * @see WheelViewAdapter#getItemView(int, View, ViewGroup)
     */
    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        // An index outside 0..getItemsCount()-1 returns null and drops any convertView passed in.
        if (index >= 0 && index < getItemsCount()) {
            if (convertView == null) {
                // createItemView returns null when itemResource is NO_VIEW.
                convertView = createItemView(itemResource, parent);
            }
            TextView textView = findTextView(convertView, itemTextResource);
            if (textView != null) {
                CharSequence text = getItemText(index);

                if (text == null) {
                    text = "";
                }

                textView.setTextColor(Color.parseColor(textColorHex));
                // Longer labels shrink: a 7-character item is drawn at 15 sp, a 6-character one at
                // 17 sp.
                if (text.length() > 6) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }

                textView.setText(text);

                // For code-built TextViews configureTextView runs last, so its textColor and
                // textSize replace the hex color and sp size set above.
                if (itemResource == DEFAULT_TEXT_VIEW) {
                    configureTextView(textView);
                }
            }
        } else {
            convertView = null;
        }

        return convertView;
    }

    /**
     * @see WheelViewAdapter#getItemView(View, ViewGroup)
     */
    @Override
    public View getItemView(View convertView, ViewGroup parent) {
        // Empty items use emptyItemResource, which starts at 0 (NO_VIEW); until it is set, a null
        // convertView stays null here.
        if (convertView == null) {
            convertView = createItemView(emptyItemResource, parent);
        }
        if (emptyItemResource == DEFAULT_TEXT_VIEW && convertView instanceof TextView) {
            configureTextView((TextView) convertView);
        }

        return convertView;
    }

    /**
     * Configures text view. Is called for the DEFAULT_TEXT_VIEW views.
     *
     * @param view the text view to be configured
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        // Padding is vertical, with a third of it on each side: padding 30 gives 10 left and
        // right, 30 top and bottom. Zero keeps the view's own padding.
        if (padding != 0) {
            view.setPadding(padding / 3, padding, padding / 3, padding);
        }
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    /**
     * Loads a text view from view
     *
     * @param view      the text view or layout containing it
     * @param textResId the text resource Id in the layout
     * @return the loaded text view
     */
    private TextView findTextView(View view, int textResId) {
        try {
            TextView tv;
            // NO_VIEW as the text id means the item view itself is the TextView. An id not found
            // in the layout gives null and the item gets no text.
            if (textResId == NO_VIEW && view instanceof TextView) {
                tv = (TextView) view;
            } else if (textResId != NO_VIEW) {
                tv = (TextView) view.findViewById(textResId);
            } else {
                tv = null;
            }
            return tv;
        } catch (ClassCastException e) {
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
    }

    /**
     * Loads a text view from resource
     *
     * @param resource the resource Id
     * @param parent   the optional parent ID
     * @return the loaded text view
     */
    private View createItemView(int resource, ViewGroup parent) {
        // Layout ids are inflated against parent for layout params but not attached; the wheel
        // adds them itself.
        switch (resource) {
            case NO_VIEW:
                return null;
            case DEFAULT_TEXT_VIEW:
                return new TextView(context);
            default:
                return layoutInflater.inflate(resource, parent, false);
        }
    }

    /**
     * Returns text for specified item
     *
     * @param index the item index
     * @return the text of specified items
     */
    protected abstract CharSequence getItemText(int index);
}
