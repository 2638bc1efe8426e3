/*
 * A ScrollView that passes each scroll position change to a single listener. It does this by
 * overriding onScrollChanged and forwarding the new and old offsets.
 */
package scene.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class ObservableScrollView extends ScrollView {

    private OnScollChangedListener mOnScollChangedListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps one listener only; each call replaces the last one, and null stops the reports.
     */
    public void setOnScollChangedListener(OnScollChangedListener listener) {
        mOnScollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call comes first, so the view has handled the change before the listener sees
        // it.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mOnScollChangedListener != null) {
            // Passes this view as well, so one listener can tell several scroll views apart.
            mOnScollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface OnScollChangedListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
