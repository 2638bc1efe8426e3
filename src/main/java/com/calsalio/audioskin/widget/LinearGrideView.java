/*
 * Lays out a BaseAdapter's item views as a grid of rows inside a vertical LinearLayout, with
 * optional dividers, an outer border, per-column weights and cycling row background colours.
 * populateItems does all the building: it empties the inner container, computes the row count,
 * then for each row builds a horizontal LinearLayout and fills it with adapter views or Space
 * fillers and divider ImageViews as the flags require. Setters only store values, and the grid
 * shows them at the next setAdapter, populateItems or refresh. Clicks on item views go to the
 * OnItemClickListener with the item, its index and its row and column.
 */
package com.calsalio.audioskin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.calsalio.audioskin.R;

@SuppressLint("NewApi")
public class LinearGrideView extends LinearLayout {

    /**
     * Vertical child that holds every row and horizontal divider; populateItems empties and
     * refills it, so views added to it from outside are lost on each rebuild.
     */
    private LinearLayout container;
    private BaseAdapter adapter;
    private int numColumns = 3;
    /**
     * Cell index populateItems last visited; it is overwritten for every cell, and the four is...
     * queries below read it.
     */
    private int position;
    private OnItemClickListener onItemClickListener;

    // divider
    private int dividerColor = Color.GRAY;
    private boolean showHorizonalDivider = false;
    private boolean showVerticalDivider = false;
    private int dividerHeight = 1;
    private boolean isHashborder = false;

    /**
     * Rows built by the last populateItems: the item count divided by numColumns, rounded up.
     */
    private int rowCount;
    /**
     * Relative column widths, applied only when the array length equals numColumns.
     */
    private float[] weights;
    /**
     * Row backgrounds are picked by row index modulo the array length.
     */
    private int[] multipleBgColors;

    private boolean itemClickAble = true;
    /**
     * Zero keeps whatever background the adapter gave each view.
     */
    private int itemBackgroundResId;


    public LinearGrideView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Every constructor calls init. The container that populateItems fills is created only there.
     */
    public LinearGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LinearGrideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The attribute defaults replace the field initialisers: without attributes dividerColor
     * becomes 0 (transparent) and dividerHeight 0 pixels, so dividers take no space until set;
     * numColumns still defaults to 3.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.linear_gride_layout);
        dividerColor = ta.getColor(R.styleable.linear_gride_layout_dividerColor, 0);
        isHashborder = ta.getBoolean(R.styleable.linear_gride_layout_isHashborder, false);
        showHorizonalDivider = ta.getBoolean(R.styleable.linear_gride_layout_showHorizonalDivider, false);
        showVerticalDivider = ta.getBoolean(R.styleable.linear_gride_layout_showVerticalDivider, false);
        dividerHeight = ta.getDimensionPixelSize(R.styleable.linear_gride_layout_dividerHeight, 0);
        numColumns = ta.getInt(R.styleable.linear_gride_layout_numColumns, 3);
        ta.recycle();

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        this.addView(container, params);
    }

    /**
     * Only stores the value; existing rows keep their layout until populateItems runs again.
     */
    public void setNumColumns(int numColumns) {
        if (numColumns != this.numColumns) {
            this.numColumns = numColumns;
        }
    }

    /**
     * Rebuilds at once, so passing null here makes populateItems throw.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        populateItems();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Needs a non-null adapter and numColumns above zero, because the row count divides by it.
     */
    public void populateItems() {

        container.removeAllViews();

        if (adapter == null) {
            throw new RuntimeException(" adapter is null !!!!!!!!!!");
        }

        int count = adapter.getCount();

        // Ceiling division: 7 items over 3 columns gives 7 % 3 = 1, so 7 / 3 + 1 = 3 rows; 6 items
        // give exactly 2, and 0 items give no rows, leaving only border dividers.
        rowCount = (count % numColumns == 0) ? count / numColumns :count/numColumns+1;

        // With a border, one horizontal divider goes above the first row and another below the
        // last.
        if (isHashborder()) {
            addHorizontalDivider();
        }

        for (int row = 0; row < rowCount; row++) {
            LinearLayout itemContainer = new LinearLayout(getContext());
            itemContainer.setOrientation(LinearLayout.HORIZONTAL);
            itemContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            itemContainer.setGravity(Gravity.CENTER);

            if (multipleBgColors != null) {
                // With two colours, rows 0, 2 and 4 take the first and rows 1 and 3 the second.
                itemContainer.setBackgroundColor(multipleBgColors[row %multipleBgColors.length]);
            }

            // Horizontal dividers go between rows only, never above row 0; the top edge is left to
            // the border.
            if (row != 0   & isShowHorizonalDivider() ) {
                addHorizontalDivider();
            }

            for (int i = 0; i < numColumns; i++) {

                // Row-major index: in a 3-column grid, row 2 column 1 is position 7.
                position = i + row * numColumns;
                // Left border bar before a row's first cell; that cell always holds an item, since
                // row * numColumns < count for every row below rowCount.
                if (position < count && i == 0 && isHashborder()) {
                    addVerticalDivider(itemContainer);
                }

                float weight = 1.0f;


                // A weights array of the wrong length is ignored and every cell gets weight 1,
                // giving equal widths.
                if (weights != null) {
                    if (weights.length == numColumns) {
                        weight = weights[i];
                    }
                }

                if (position < count) {
                    // No convertView is passed, so the adapter creates a fresh view for every cell
                    // on each rebuild.
                    View view = adapter.getView(position, null, this);
                    int layoutHeight=LayoutParams.WRAP_CONTENT;

                    // Width 0 with a weight makes the row split its width by weight alone,
                    // whatever width the view asked for.
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, layoutHeight,weight);
                    view.setLayoutParams(itemParams);

                    // Copied into locals because the field changes for every later cell; the
                    // listener must capture this cell's index and item, not the last one visited.
                    final int position = this.position;
                    final Object item = adapter.getItem(this.position);
                    if (itemBackgroundResId != 0) {
                        // Applied after getView, so it overrides any background the adapter set.
                        view.setBackgroundResource(itemBackgroundResId);
                    }
                    itemContainer.addView(view);

                    // The flag is read while building; changing it later takes effect only after a
                    // rebuild.
                    if (itemClickAble) {
                        final int rowIndex = row;
                        final int colIndex = i;
                        view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onItemClick(v, item, position, rowIndex, colIndex);
                                }
                            }
                        });
                    }
                } else {
                    // Empty cells of the last row get a Space of the same weight so real items
                    // keep the column widths of full rows; with 7 items in 3 columns, positions 7
                    // and 8 become Spaces.
                    Space view = new Space(getContext());
                    int layoutHeight=LayoutParams.MATCH_PARENT;
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0
                            ,layoutHeight,weight);
                    view.setLayoutParams(itemParams);
                    itemContainer.addView(view);
                }

                // Inner vertical dividers follow only real items and never the last column, so
                // none appear between trailing Spaces.
                if (position < count) {
                    if (i < numColumns - 1 && isShowVerticalDivider()) {
                        addVerticalDivider(itemContainer);
                    }
                }
                // Right border bar after the last column of every row, filler or not.
                if (i == numColumns - 1 && isHashborder()) {
                    addVerticalDivider(itemContainer);
                }
            }

            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            container.addView(itemContainer, lp);
        }

        if (isHashborder()) {
            addHorizontalDivider();
        }

    }

    /**
     * Vertical bar whose width is dividerHeight and whose height fills the row it is added to.
     */
    private void addVerticalDivider(LinearLayout parent) {

        ImageView view = new ImageView(getContext());
        view.setBackgroundColor(getDividerColor());
        view.setLayoutParams(new LayoutParams(getDividerHeight(), LayoutParams.MATCH_PARENT));
        parent.addView(view);

    }

    /**
     * Full-width bar dividerHeight pixels tall, appended to the container after whatever rows are
     * already there.
     */
    private void addHorizontalDivider() {

        ImageView view = new ImageView(getContext());
        view.setBackgroundColor(getDividerColor());
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getDividerHeight()));
        container.addView(view);

    }


    /**
     * These four compare the shared position field, which after populateItems on a grid with at
     * least one row holds numColumns * rowCount - 1, the last cell visited.
     */
    public boolean isFirstItem() {
        return position == 0;
    }



    public boolean isLastColumn() {
        return position == numColumns - 1;
    }


    public boolean isFirstInLastRow() {
        return position == numColumns * rowCount - numColumns;
    }


    public boolean isLastItem() {
        return position == numColumns * rowCount - 1;
    }


    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public boolean isShowVerticalDivider() {
        return showVerticalDivider;
    }

    public void setShowVerticalDivider(boolean showVerticalDivider) {
        this.showVerticalDivider = showVerticalDivider;
    }

    public boolean isShowHorizonalDivider() {
        return showHorizonalDivider;
    }

    public void setShowHorizonalDivider(boolean showHorizonalDivider) {
        this.showHorizonalDivider = showHorizonalDivider;
    }

    public boolean isHashborder() {
        return isHashborder;
    }

    public void setIsHashborder(boolean isHashborder) {
        this.isHashborder = isHashborder;
    }

    /**
     * set parts of Widths  for  BaseAdapter  Item
     *
     * @param weights
     */
    public void setWeights(float[] weights) {
        this.weights = weights;
    }

    /**
     * multiple background
     *
     * @param bgColors
     */
    public void setMultipleBg(int[] bgColors) {
        this.multipleBgColors = bgColors;
    }

    /**
     * Unlike populateItems, returns quietly when no adapter is set.
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        container.removeAllViews();
        populateItems();
    }

    public void setItemClickAble(boolean itemClickAble) {
        this.itemClickAble = itemClickAble;
    }

    public void setItemBackgroundResId(int itemBackgroundResId) {
        this.itemBackgroundResId = itemBackgroundResId;
    }

    /**
     * Declared generic, but populateItems passes the item as Object through a raw reference, so
     * the type argument is not checked.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position, int row, int col);
    }
}
