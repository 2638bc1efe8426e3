/*
 * Manages one shared popup bubble that offers a delete button and an optional copy button, placed
 * just above or below an anchor view. init must run before show, because show uses the window and
 * container that init builds. release drops them, so init has to run again before the next show.
 * The menu layout is inflated again only when the requested side changes or the container is
 * empty. Button clicks and dismissal are passed to the one registered listener.
 */
package com.calsalio.hisap.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.hisap.R;

/**
 * 删除气泡窗
 */
public class DeleteBubblePopManager
{
    /**
     * The view passed to onDelete and onCopy is the button that was tapped, not the anchor given
     * to show.
     */
    public interface OnDeleteBubbleListener
    {
        void onDelete(View anchor, PopupWindow popup);

        void onCopy(View anchor, PopupWindow popup);

        void onDismiss(PopupWindow popup);
    }

    public static DeleteBubblePopManager getInstance()
    {
        return SingleInstance.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created when getInstance first runs, and class initialisation
     * makes sure that happens only once.
     */
    private static class SingleInstance
    {
        private static final DeleteBubblePopManager INSTANCE = new DeleteBubblePopManager();
    }

    private PopupWindow popupWindow;

    private RelativeLayout bubbleLayout;
    private View menuView;

    /**
     * Records which side's layout is inflated at present, so show can reuse it.
     */
    private boolean isAbove = false;
    private boolean showCopy = false;

    private OnDeleteBubbleListener listener;

    private DeleteBubblePopManager()
    {
    }


    /**
     * Calling it again builds a new window and drops the previous one.
     */
    public void init(Context context)
    {
        createPopup(context);
    }

    private void createPopup(Context context)
    {
        View rootView = View.inflate(context, R.layout.layout_delete_bubble_pop, null);

        bubbleLayout = (RelativeLayout) rootView.findViewById(R.id.root_delete_bubble_pop);

        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        // Focusable plus outside-touchable lets a tap outside close the bubble. On older Android
        // versions an outside tap dismisses only when a background drawable is set, hence the
        // transparent one.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 显示气泡窗
     *
     * @param anchor        气泡窗所指向的控件
     * @param isAnchorAbove 为true时气泡窗显示在控件上方，否则显示在下方
     * @param showCopy      是否显示复制按钮
     */
    public void show(View anchor, boolean isAnchorAbove, boolean showCopy)
    {
        // The child-count test covers the first show after init, when isAbove is still false and
        // so cannot signal a change on its own.
        if (isAbove != isAnchorAbove || bubbleLayout.getChildCount() == 0)
        {
            inflateMenu(isAnchorAbove);
        }

        isAbove = isAnchorAbove;
        this.showCopy = showCopy;

        // The copy button and its divider line are shown or hidden together.
        menuView.findViewById(R.id.tv_delete_bubble_copy).setVisibility(showCopy ? View.VISIBLE : View.GONE);
        menuView.findViewById(R.id.v_diver_line).setVisibility(showCopy ? View.VISIBLE : View.GONE);

        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);

        // Passing 0 for both dimensions means UNSPECIFIED, so the bubble reports its natural
        // wrap-content size before it is shown.
        bubbleLayout.measure(0, 0);

        // Centres the bubble on the anchor. For an anchor at x=100 that is 200 px wide, with an 80
        // px bubble: 100 + 0.5 × 120 = 160.
        int xOffset = (int) (loc[0] + 0.5 * (anchor.getMeasuredWidth() - bubbleLayout.getMeasuredWidth()));
        // A 4 dp gap sits between bubble and anchor. Above an anchor at y=500, with a 60 px bubble
        // and a 12 px gap: 500 − 60 − 12 = 428.
        int yOffset = isAnchorAbove ? loc[1] - bubbleLayout.getMeasuredHeight() - DensityUtils.dip2px(bubbleLayout.getContext(), 4) : loc[1] + anchor.getMeasuredHeight() + DensityUtils.dip2px(bubbleLayout.getContext(), 4);

        // Gravity 0 means the offsets are counted from the top-left corner, matching the screen
        // coordinates computed above.
        popupWindow.showAtLocation(anchor, 0, xOffset, yOffset);

        // The listener is set again on every show, which replaces the earlier one.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                notifyDismiss();
            }
        });
    }

    final void notifyDismiss()
    {
        if (listener != null)
        {
            listener.onDismiss(popupWindow);
        }
    }

    private void inflateMenu(boolean isAnchorAbove)
    {
        bubbleLayout.removeAllViews();
        // Showing above uses the layout named _down, otherwise _up. Because attachToRoot is true,
        // inflate returns bubbleLayout itself, so menuView refers to the container.
        menuView = LayoutInflater.from(bubbleLayout.getContext()).inflate(isAnchorAbove ? R.layout.layout_delete_bubble_pop_down : R.layout.layout_delete_bubble_pop_up, bubbleLayout, true);
        menuView.findViewById(R.id.tv_delete_bubble_copy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCopyClick(v);
            }
        });

        menuView.findViewById(R.id.tv_delete_bubble_delete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDeleteClick(v);
            }
        });
    }

    private void onCopyClick(View v)
    {
        if (listener != null)
        {
            listener.onCopy(v, popupWindow);
        }
    }

    private void onDeleteClick(View v)
    {
        if (listener != null)
        {
            listener.onDelete(v, popupWindow);
        }
    }

    /**
     * 关闭气泡窗
     */
    public void dismiss()
    {
        // Does nothing before init, after release, or while the bubble is hidden.
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
    }


    public void setListener(OnDeleteBubbleListener listener)
    {
        this.listener = listener;
    }

    public void release()
    {
        if (popupWindow != null)
        {
            // The dismiss callback is cleared first so it stops calling the listener.
            popupWindow.setOnDismissListener(null);
            popupWindow = null;
            bubbleLayout = null;
            menuView = null;
        }
    }
}
