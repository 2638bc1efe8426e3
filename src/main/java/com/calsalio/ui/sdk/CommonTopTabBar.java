/*
 * Stacks a tab row over a thin strip that holds a single indicator line, and keeps the line under
 * the selected tab. Titles passed to setData go to the BaseTabBar, and updateIndicator then runs.
 * Tab clicks come back through onTabItemClick, which runs updateIndicator before passing the
 * position on to the external callback. On its first call updateIndicator waits for the next
 * pre-draw pass, when the strip has a width, and then creates the line. Later calls slide the line
 * to the slot given by tabBar.selectedPosition, and every call recolours all tab texts.
 */
package com.calsalio.ui.sdk;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import com.calsalio.ui.sdk.BaseTabBar.OnTabBarItemClick;

import java.util.List;

/**
 * 顶部将tab和指示线分开 形成子view的组合
 *  Description : 顶部的标题栏
 */

public class CommonTopTabBar extends LinearLayout implements BaseTabBar.OnTabBarItemClick {
    private BaseTabBar tabBar;
    private int lineColor;
    private LinearLayout indicatorContainer;
    private View indicatorLine;
    private Context context;
    private OnTabBarItemClick callBack;

    public CommonTopTabBar(Context context) {
        this(context, null);
    }

    public CommonTopTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        this.context = context;
        // Line colour starts as color12 and is replaced by the tab_line_color attribute only when
        // attrs are present.
        lineColor = this.context.getResources().getColor(R.color.color12);
        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.TabBar);
            lineColor = t.getColor(R.styleable.TabBar_tab_line_color, this.context.getResources().getColor(R.color.color12));
            t.recycle();
        }
        setOrientation(LinearLayout.VERTICAL);//设置垂直
        // A weight sum of 1 makes the children's weights of 0.95 and 0.05 split the height, so the
        // indicator strip gets 5 percent of it.
        setWeightSum(1);//设置权重
        initTabBar(attrs);
    }
    /**
     * 初始化标题的布局
     * @param attrs
     */
    private void initTabBar(AttributeSet attrs) {
        tabBar = new BaseTabBar(context, attrs);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.95f);//第三个参数是权重,总和为1
        tabBar.setLayoutParams(layoutParams);
        // Registering this view as the listener routes every tab click through onTabItemClick, and
        // so through updateIndicator.
        tabBar.setOnTabBarItemClick(this);//设置监听
        addView(tabBar, 0, layoutParams);//第二个参数表示在子view中的位置
        indicatorContainer = new LinearLayout(context);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.05f);
        indicatorContainer.setLayoutParams(layoutParams2);//设置底下选择按钮的线
        //布局
        addView(indicatorContainer, 1, layoutParams2);
    }

    /**
     * 更新底部的标识线
     */
    private void updateIndicator() {
        if (indicatorLine == null) {//如果底部的标识为空就去画线
            //需要获取到这个view绘制的信息
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener here makes it run once; returning false cancels this
                    // frame's draw so the line is added before anything is shown.
                    getViewTreeObserver().removeOnPreDrawListener(this);//绘制前去掉他
                    initIndicator();//初始化底部的线
                    return false;
                }
            });
        } else if (tabBar.getTitles().size() > 0) {
            //然后进动画
            int itemWidth = indicatorContainer.getWidth() / tabBar.getTitles().size();//实现平均的效果
            // Each slot is the strip width divided by the title count, e.g. 300px over 3 tabs
            // gives 100, so selecting index 2 animates translationX to 200 over 200 ms.
            ObjectAnimator.ofFloat(indicatorLine, "translationX", itemWidth * tabBar.selectedPosition).setDuration(200).start();
        }
        // Every tab gets its selected state and text colour: color6 for the selected index and
        // color4 for all others.
        if (tabBar.getTitles() != null) {//这里是改变tab选中的效果
            for (int i = 0; i < tabBar.getTitles().size(); i++) {
                if (i == tabBar.selectedPosition) {//被选中的tab
                    tabBar.setItemSelected(true, i);
                    tabBar.setItemTextColor(getResources().getColor(R.color.color6), i);
                } else {
                    tabBar.setItemSelected(false, i);
                    tabBar.setItemTextColor(getResources().getColor(R.color.color4), i);
                }
            }
        }
    }


    /**
     * 初始化底部线设置
     */
    private void initIndicator() {
        // With no titles the method returns before creating the line, so indicatorLine stays null
        // and the next updateIndicator schedules another pre-draw attempt.
        if (tabBar.getTitles().size() == 0) {
            return;
        }
        int itemWidth = indicatorContainer.getWidth() / tabBar.getTitles().size();//宽度
        indicatorLine = new View(context);
        indicatorLine.setBackgroundColor(lineColor);//设置底线的颜色
        LayoutParams layoutParams = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        // The left margin puts the line at its slot and the right margin fills the rest, e.g.
        // width 300, 3 tabs, index 1: left 100, right 300-100-100=100.
        layoutParams.setMargins(itemWidth * tabBar.selectedPosition, 0, getWidth() - (itemWidth * tabBar.selectedPosition) - itemWidth, 0);
        indicatorLine.setLayoutParams(layoutParams);
        indicatorContainer.addView(indicatorLine);
    }

    /**
     * 给tab传值 实现tab
     *
     * @param data
     */
    public void setData(List<String> data) {
        tabBar.setData(data);
        updateIndicator();
    }

    /**
     * The colour is stored for a line not yet created and is also applied at once to an existing
     * line.
     */
    public void setSelectColor(int color) {
        lineColor = color;
        if (indicatorLine != null) {
            indicatorLine.setBackgroundColor(color);
        }
    }

    public void setContentViewColor(int color) {
        tabBar.setBackgroundColor(color);
    }

    /**
     * 设置点击回调接口
     * @param callBack
     */
    public void setCallBack(OnTabBarItemClick callBack) {
        this.callBack = callBack;
    }

    /**
     * The indicator and the tab colours follow tabBar.selectedPosition; the position argument is
     * only passed on to the callback.
     */
    @Override//点击后改变底线的位置
    public void onTabItemClick(int position) {
        updateIndicator();
        if (callBack != null) {
            callBack.onTabItemClick(position);
        }
    }
}
