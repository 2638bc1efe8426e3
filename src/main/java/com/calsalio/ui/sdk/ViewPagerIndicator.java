/*
 * Shows one circular dot per page of a ViewPager's adapter, plus a separately drawn selected dot
 * that slides over the row as pages scroll. A horizontal LinearLayout holds the unselected dots,
 * and the selected dot is added after it as a sibling so it draws on top, starting at x=0 over the
 * first dot. setUpViewPager must be called after the pager has an adapter. It syncs the dot count,
 * registers an observer that re-syncs on data changes, and installs a page listener that moves the
 * slider. The dots share two ShapeDrawables and draw them in ImageShapeView.onDraw.
 */
package com.calsalio.ui.sdk;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Description :ViewPagerIndicator
 */

public class ViewPagerIndicator extends RelativeLayout {
    /**
     * Default sizes are in dp and are multiplied by the integer density below.
     */
    private static final int defaultMargin = 10;
    private static final int defaultItemWidth = 6;
    private static final int defaultChooseColor = Color.parseColor("#FF4B91F6");
    private static final int defaultUnchooseColor = Color.parseColor("#FFFFFFFF");
    private int chooseColor;//选中颜色
    private int unchooseColor;//没有选中颜色
    private int itemWidth;///宽度
    private int itemMargin;
    /**
     * Density is cut to an int, e.g. 2.75 becomes 2, so the default width is 12px rather than
     * 16.5px.
     */
    private int density;
    private ShapeDrawable chooseDrawable;//选中背景
    private ShapeDrawable unchooseDrawable;//没有选中背景
    private ImageView slider;//滑动者
    private Context context;
    private PagerAdapter adapter;

    private LinearLayout indicatorContainer;//子view载体 按钮载体
    private Resources resources;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resources = this.context.getResources();
        density = (int) (resources.getDisplayMetrics().density);//获取像素密度
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        // Without the attribute the width is density times 6, e.g. 18px at density 3; the same
        // value is used for the dot height.
        itemWidth = (int) typedArray.getDimension(R.styleable.ViewPagerIndicator_item_width, density * defaultItemWidth);////宽度
        itemMargin = (int) typedArray.getDimension(R.styleable.ViewPagerIndicator_item_margin, density * defaultMargin);//设置间隔
        chooseColor = typedArray.getColor(R.styleable.ViewPagerIndicator_item_choose_color, defaultChooseColor);
        unchooseColor = typedArray.getColor(R.styleable.ViewPagerIndicator_item_unchoose_color, defaultUnchooseColor);

        indicatorContainer = new LinearLayout(this.context);
        // The container is as tall as one dot, so the row is exactly one dot high.
        indicatorContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemWidth));//设置指示器的高度
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);//水平线性布局
        addView(indicatorContainer);//载体加入
        chooseDrawable = createDot(chooseColor);//得到背景
        unchooseDrawable = createDot(unchooseColor);
        // The drawables must exist before this call because createChooseView uses chooseDrawable;
        // adding the slider after the container makes it draw over the dots.
        slider = createChooseView();
        addView(slider);//添加指示器
        typedArray.recycle();
    }

    //创建指示器的背景相当于选中的图片背景
    private ShapeDrawable createDot(int color) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setShape(new OvalShape());//设置形状为圆形
        drawable.getPaint().setColor(color);//设置颜色
        drawable.getPaint().setStyle(Paint.Style.FILL);//填充
        drawable.getPaint().setAntiAlias(true);
        // The bounds are fixed to itemWidth, so the circle's size does not change with the size of
        // the view that draws it.
        drawable.setBounds(new Rect(0, 0, itemWidth, itemWidth));//也是宽和高设置为一样的
        return drawable;
    }

    //创建未被选中的view
    private ImageShapeView createUnchooseView() {
        ImageShapeView view = new ImageShapeView(context, unchooseDrawable);
        view.setLayoutParams(createItemLayoutParams());
        return view;
    }

    //创建被选中的view
    private ImageShapeView createChooseView() {
        ImageShapeView view = new ImageShapeView(context, chooseDrawable);
        // The slider has no margin, so its translationX alone decides where it sits.
        view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemWidth));
        return view;
    }

    //设置布局属性
    private LinearLayout.LayoutParams createItemLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        // Only a right margin is added, so dot i's left edge is i times (itemWidth + itemMargin).
        layoutParams.rightMargin = itemMargin;//右边空出
        return layoutParams;
    }

    public void setUpViewPager(ViewPager viewPager) {
        adapter = viewPager.getAdapter();
        if (adapter == null) {
            // Thrown when the pager has no adapter yet.
            throw new NullPointerException("Adapter must be set before the method setupViewPager!!");
        }
        updateItems();//更新指示器
        // After notifyDataSetChanged, updateItems adds or removes dots to match the new page
        // count.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override//表示改变就更新
            public void onChanged() {
                super.onChanged();
                updateItems();
            }
        });
        //设置监听器
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override//页面滚动调用
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                View view = indicatorContainer.getChildAt(position);
                if (view != null) {
                    // The slider sits at the current dot plus the offset times one dot pitch, e.g.
                    // width 18, margin 30, position 1, offset 0.5: left 48 plus 48*0.5 gives 72.
                    moveSlider(slider, view.getLeft() + (itemMargin + itemWidth) * positionOffset);//按滚动偏移移动slider
                }
            }

            // Selection is not handled here; the slider moves only through onPageScrolled.
            @Override//页面选中调用
            public void onPageSelected(int position) {

            }

            @Override//滑动状态改变调用
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //更新指示器中的选择按钮
    private void updateItems() {
        // A negative delta adds dots and a positive one removes them from the end, e.g. 5 dots and
        // 3 pages removes indices 4 then 3.
        int delta = indicatorContainer.getChildCount() - adapter.getCount();//背景图个数差
        if (delta < 0) {
            for (int i = 0; i < Math.abs(delta); i++) {
                indicatorContainer.addView(createUnchooseView());
            }
        } else if (delta > 0) {
            int count = indicatorContainer.getChildCount();
            for (int i = 0; i < delta; i++) {
                indicatorContainer.removeViewAt(count - i - 1);
            }
        }
        // With zero or one page the indicator is INVISIBLE, so it keeps its layout space.
        if (adapter.getCount() <= 1) {
            setVisibility(INVISIBLE);//如果个数不大于1就不显示指示器
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * A zero-length animation sets translationX at once, so the slider follows the finger with no
     * lag.
     */
    private void moveSlider(View slider, float distance) {
        //along x to distance in 0 seconds
        ObjectAnimator.ofFloat(slider, "translationX", distance).setDuration(0).start();
    }

    /**
     * Draws only its shared ShapeDrawable; onDraw does not call super, so ImageView's own image
     * drawing is skipped.
     */
    class ImageShapeView extends ImageView {
        ShapeDrawable shape;

        public ImageShapeView(Context context, ShapeDrawable shape) {
            super(context);
            this.shape = shape;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The shape's bounds were fixed in createDot, so it draws at 0,0 with size itemWidth.
            shape.draw(canvas);
        }
    }
}
