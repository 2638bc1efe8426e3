/*
 * A custom view that draws a list as a five-row wheel and handles its own dragging. A drag moves
 * all rows by mOffsetY; on release the offset is rounded to whole rows and select() makes that row
 * current. select() then loads new data into every joined wheel, keyed by the new item's text, and
 * calls the listener. onMeasure fixes the height at five rows and takes the width from setWidth or
 * from the parent.
 */
package scene.ui.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滚轮选择控件：显示 WHEEL_SIZE 行，中间一行为选中项（右侧可带单位文字）。
 * 上下拖动按行滚动，松手停在最近一行并回调 OnWheelItemSelectedListener；
 * join/joinDatas 关联的滚轮随选中项切换数据（数据按选中项文字从 Map 中取）。
 */
public class WheelView extends View {

    /**
     * The measured height is this many rows of 40 dp each.
     */
    private static final int WHEEL_SIZE = 5;

    private ArrayWheelAdapter mWheelAdapter;
    /**
     * Never null once setWheelData has run, because null is replaced by an empty list.
     */
    private List mList = new ArrayList();
    private int mCurrentPosition;
    private String mExtraText;
    private WheelViewStyle mStyle;
    private OnWheelItemSelectedListener mOnWheelItemSelectedListener;
    /** 关联的滚轮及其数据，按 join 的先后 */
    private List<WheelView> mJoinWheels = new ArrayList<>();
    /**
     * For each joined wheel, maps the text of an item in this wheel to the list that wheel should
     * then show.
     */
    private Map<WheelView, Map<String, List<String>>> mJoinDatas = new HashMap<>();

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastY;
    /**
     * Distance dragged in pixels since the last select; positive means the finger moved down.
     */
    private float mOffsetY;
    /**
     * −1 means no fixed width was set, so the width comes from the parent's measure spec.
     */
    private int mWidthDp = -1;
    private int mWidthRatio = 1;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStyle = new WheelViewStyle(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWheelAdapter(ArrayWheelAdapter adapter) {
        mWheelAdapter = adapter;
        invalidate();
    }

    /**
     * 新数据：选中项超出范围时回到第一项
     */
    public void setWheelData(List list) {
        mList = list == null ? new ArrayList() : list;
        // The current index is kept when it still fits the new list; otherwise it falls back to 0,
        // so getSelectionItem never indexes past the end. No listener is called here.
        if (mCurrentPosition >= mList.size()) {
            mCurrentPosition = 0;
        }
        mOffsetY = 0;
        invalidate();
    }

    public List getmList() {
        return mList;
    }

    public void setExtraText(String extraText) {
        mExtraText = extraText;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        invalidate();
    }

    /**
     * 宽度为 dp * ratio
     */
    public void setWidth(int dp, int ratio) {
        mWidthDp = dp;
        mWidthRatio = ratio;
        requestLayout();
    }

    /**
     * 选中一项（超出范围的位置不处理）
     */
    public void setSelection(int position) {
        // Out-of-range positions are ignored without calling the listener; on an empty list every
        // position is out of range.
        if (position < 0 || position >= mList.size()) {
            return;
        }
        select(position);
    }

    public int getSelection() {
        return mCurrentPosition;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public Object getSelectionItem() {
        // Returns null for an empty list rather than throwing.
        return mList.isEmpty() ? null : mList.get(mCurrentPosition);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        mOnWheelItemSelectedListener = listener;
    }

    /**
     * 关联滚轮，随后 joinDatas 给出它的数据
     */
    public void join(WheelView wheelView) {
        // Duplicates are not checked, so a wheel joined twice is updated twice on each select.
        mJoinWheels.add(wheelView);
    }

    /**
     * 最近一次 join 的滚轮的数据：选中项文字 -> 该滚轮的数据
     */
    public void joinDatas(Map<String, List<String>> map) {
        if (!mJoinWheels.isEmpty()) {
            // The map is tied to the most recently joined wheel; before any join the call does
            // nothing, and a second call for the same wheel replaces the first map.
            mJoinDatas.put(mJoinWheels.get(mJoinWheels.size() - 1), map);
        }
    }

    private void select(int position) {
        mCurrentPosition = position;
        mOffsetY = 0;
        invalidate();
        Object item = getSelectionItem();
        for (WheelView wheel : mJoinWheels) {
            Map<String, List<String>> datas = mJoinDatas.get(wheel);
            // A joined wheel whose map lacks the selected text keeps its current data.
            if (datas != null && item != null && datas.containsKey(item.toString())) {
                wheel.setWheelData(datas.get(item.toString()));
                // setSelection(0) runs the joined wheel's own select, so changes flow on to that
                // wheel's joined wheels and its listener fires too.
                wheel.setSelection(0);
            }
        }
        if (mOnWheelItemSelectedListener != null) {
            // Fires on every select, including a release that lands back on the same row.
            mOnWheelItemSelectedListener.onItemSelected(position, item);
        }
    }

    private float itemHeight() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * WHEEL_SIZE);
        // The width is dp × ratio in dp, so setWidth(50, 2) gives 100 dp.
        int width = mWidthDp > 0
                ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mWidthDp * mWidthRatio, getResources().getDisplayMetrics())
                : MeasureSpec.getSize(widthMeasureSpec);
        // resolveSize lets the parent's exact or at-most limits override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mList.size(); i++) {
            // Rows are placed relative to the current one. With h = 120 px, the current row at 1
            // and row i = 3, row 3 sits 240 px below the center, then is moved by the drag offset.
            float y = centerY + (i - mCurrentPosition) * h + mOffsetY;
            // Rows more than one row height outside the view are skipped.
            if (y < -h || y > getHeight() + h) {
                continue;
            }
            boolean selected = i == mCurrentPosition;
            mPaint.setColor(selected ? mStyle.selectedTextColor : mStyle.textColor);
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    selected ? mStyle.selectedTextSize : mStyle.textSize, getResources().getDisplayMetrics()));
            String text = mWheelAdapter != null ? mWheelAdapter.getItemText(mList.get(i)) : String.valueOf(mList.get(i));
            // The baseline is shifted by half of ascent plus descent, so the text's visual middle
            // sits on y.
            canvas.drawText(text, getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
            if (selected && mExtraText != null) {
                // With center alignment, this x places the unit text half its own width to the
                // right of the item text.
                canvas.drawText(mExtraText, getWidth() / 2f + mPaint.measureText(text) / 2 + mPaint.measureText(mExtraText),
                        y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data, touches are not consumed, so they pass to views beneath.
        if (mList.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffsetY += event.getY() - mLastY;
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 向下拖动为往前的行；停在最近一行
                int position = mCurrentPosition - Math.round(mOffsetY / itemHeight());
                position = Math.max(0, Math.min(mList.size() - 1, position));
                select(position);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 文字颜色与大小（sp）
     */
    public static class WheelViewStyle {
        /**
         * Sizes are in sp and are turned into pixels in onDraw on each draw.
         */
        public int selectedTextColor = Color.BLACK;
        public int textColor = Color.GRAY;
        public int selectedTextSize = 16;
        public int textSize = 14;

        public WheelViewStyle(Context context) {
        }
    }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object o);
    }
}
