package com.calsalio.ui.sdk.wheelview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 滚轮支持
 */
public class WheelScroller {


    /**
     * Scrolling listener interface
     */
    public interface ScrollingListener {
        /**
         * Scrolling callback called when scrolling activity
         * @param delta
         */
        void onScroll2(int delta);

        /**
         * Starting callback called when scrolling started
         */
        void onScrollStarts();

        /**
         * Ending callback called when scrolling ended
         */
        void onScrollEnds();

        /**
         * Callback called when the scroll motion has finished
         */
        void onFinished();
    }

    /** Scrolling duration */
    private static final int DEFAULT_DURATION = 400;


    /** Last touch Y position */
    private float lastTouchY;

    private Context context;
    /**
     * Current scrolling listener
     */
    private ScrollingListener listener;

    private boolean isScrolling;
    private int lastY;

    private final int stepValue = 1;


    /**
     * Constructor
     *
     * @param context
     * @param listener the scrolling listener
     */
    public WheelScroller(Context context, ScrollingListener listener) {
        // Long-press is turned off so a slow drag that pauses still reaches onFling on release.
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);

        this.listener = listener;
        this.context = context;
    }

    /**
     * Set the the specified scrolling interpolator
     *
     * @param interpolator the interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        // Replacing the Scroller discards the running animation, so it is stopped first.
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    /**
     * Scroll the wheel
     *
     * @param distance 定位到某一点的距离
     * @param time     scrolling duration
     */
    public void startScroll(int distance, int time) {
        // A time of 0 means DEFAULT_DURATION (400 ms). lastY restarts at 0 to match the scroller's
        // start Y; since the handler reports lastY minus current Y, a distance of 100 is delivered
        // as deltas summing to -100.
        scroller.forceFinished(true);
        lastY = 0;
        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : DEFAULT_DURATION);
        scheduleMessage(MESSAGE_SCROLL);
        notifyScrollStart();
    }

    /**
     * Stops scrolling
     */
    public void stop() {
        scroller.forceFinished(true);
    }

    private GestureDetector gestureDetector;
    private Scroller scroller;

    /**
     * Handles Touch event
     *
     * @param event
     * @return
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or scroll animation and drops pending messages.
                lastTouchY = event.getY();
                scroller.forceFinished(true);
                clearMessages();
                break;

            case MotionEvent.ACTION_MOVE:
                // perform scrolling
                int distance = (int) (event.getY() - lastTouchY);
                if (distance != 0) {
                    notifyScrollStart();
                    listener.onScroll2(distance);
                    lastTouchY = event.getY();
                }
                break;
        }

        // If the detector does not consume ACTION_UP (no fling), finishing starts here; a fling
        // instead runs through onFling and the MESSAGE_SCROLL loop.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            onScrollFinished();
        }

        return true;
    }

    // Messages
    private final int MESSAGE_SCROLL = 0;
    public static final int MESSAGE_FINISH = 1;

    /**
     * Each message advances the scroller one step, forwards the Y change and reposts itself until
     * the scroller is done. The no-argument Handler binds to the creating thread's Looper, so this
     * class must be built on a thread that has one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            scroller.computeScrollOffset();

            int currY = scroller.getCurrY();

            int delta = lastY - currY;
            lastY = currY;
            if (delta != 0) {
                listener.onScroll2(delta);
            }

            // scrolling is not finished when it comes to final Y
            // so, finish it manually
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
                currY = scroller.getFinalY();
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                handler.sendEmptyMessage(msg.what);
            } else if (msg.what == MESSAGE_SCROLL) {
                onScrollFinished();
            } else {
                notifyScrollEnd();
            }
        }
    };

    /**
     * Schedule a message
     *
     * @param message the message to be scheduled
     */
    private void scheduleMessage(int message) {
        // At most one message is queued; a new one replaces whatever was pending.
        clearMessages();
        handler.sendEmptyMessage(message);
    }

    /**
     * Clears scheduled messages
     */
    private void clearMessages() {
        handler.removeMessages(MESSAGE_SCROLL);
        handler.removeMessages(MESSAGE_FINISH);
    }

    /**
     * Handles scrolling finished message
     */
    private void onScrollFinished() {
        listener.onFinished();
        scheduleMessage(MESSAGE_FINISH);
    }

    /**
     * Handles scrolling start message
     */
    private void notifyScrollStart() {
        // Start and end callbacks fire once per scroll session, however many moves or handler
        // passes occur.
        if (!isScrolling) {
            isScrolling = true;
            listener.onScrollStarts();
        }
    }

    /**
     * Notifies listeners about ending scrolling
     */
    void notifyScrollEnd() {
        if (isScrolling) {
            listener.onScrollEnds();
            isScrolling = false;
        }
    }

    /**
     * 手势控制
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Drags are reported from the ACTION_MOVE branch of onTouchEvent, not from here.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastY = 0;
            // The fling range is unbounded. Velocity is negated and the handler reports lastY
            // minus current Y, so a downward fling gives positive deltas, matching a downward
            // drag.
            scroller.fling(0, lastY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            scheduleMessage(MESSAGE_SCROLL);
            return true;
        }
    };
}
