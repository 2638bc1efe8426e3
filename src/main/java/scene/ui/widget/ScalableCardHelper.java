/*
 * Turns a horizontal RecyclerView into a paged card strip. attachToRecyclerView adds a
 * LinearSnapHelper so that scrolling settles on one card, plus a scroll listener. The listener
 * rescales the visible cards on every scroll step and, once scrolling goes idle, reports the card
 * nearest the center if it has changed. It must be attached before getCurrentPosition means
 * anything.
 */
package scene.ui.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向卡片列表：滚动停下时居中的卡片为当前卡片（回调 OnPageChangeListener），
 * 两侧卡片按离中心的距离缩小
 */
public class ScalableCardHelper {

    private static final float MIN_SCALE = 0.85f;

    private final OnPageChangeListener mListener;
    private RecyclerView mRecyclerView;
    /**
     * Starts at 0, so settling on the first card at start-up is not reported as a change.
     */
    private int mCurrentPosition;

    public ScalableCardHelper(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The snap helper is what makes scrolling stop with one card centered; without it the idle
        // position could fall between two cards.
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Only the idle state is checked, so no selection is reported while dragging or
                // during a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = centerPosition();
                    // NO_POSITION (no children, or a layout manager that is not linear) and a
                    // repeat of the same card are both skipped, so the listener fires only on a
                    // real change.
                    if (position != RecyclerView.NO_POSITION && position != mCurrentPosition) {
                        mCurrentPosition = position;
                        if (mListener != null) {
                            mListener.onPageSelected(position);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Runs on every scroll step, so card sizes track the finger smoothly rather than
                // jumping when scrolling stops.
                scaleCards();
            }
        });
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * 离列表中心最近的卡片
     */
    private int centerPosition() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        // Returns NO_POSITION for any layout manager that is not a LinearLayoutManager, or when no
        // child is laid out.
        if (!(lm instanceof LinearLayoutManager) || lm.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        float center = mRecyclerView.getWidth() / 2f;
        View nearest = null;
        float min = Float.MAX_VALUE;
        for (int i = 0; i < lm.getChildCount(); i++) {
            View child = lm.getChildAt(i);
            // The distance from each child's horizontal midpoint to the center of the list; the
            // smallest distance wins, and on a tie the earlier child is kept.
            float d = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            if (d < min) {
                min = d;
                nearest = child;
            }
        }
        return mRecyclerView.getChildAdapterPosition(nearest);
    }

    private void scaleCards() {
        float center = mRecyclerView.getWidth() / 2f;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            float d = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            // The offset is measured in card widths and capped at 1. For a 300 px card whose
            // center is 150 px off, fraction = 0.5 and scale = 1 − 0.15 × 0.5 = 0.925; at 300 px
            // or more the scale is 0.85. A child of zero width is left at full size.
            float fraction = child.getWidth() == 0 ? 0 : Math.min(1f, d / child.getWidth());
            float scale = 1f - (1f - MIN_SCALE) * fraction;
            // Only the height is scaled, so cards keep their width and the spacing between them
            // stays the same.
            child.setScaleY(scale);
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
