/*
 * Draws one month as a seven-column grid under a weekday header row and turns taps on day cells
 * into a selection. The constructor reads the mode attribute, fixes the cell size from the screen
 * width and calls updateDays. updateDays fills dayGrid and sets the firstDayOffset to
 * monthEndIndex range of valid cell indexes, which onMeasure, onDraw, onTouch and the drawing
 * helpers all read. In mode 0, setDate moves to any year and month, and onDraw shows the selection
 * and filter-approved days. In mode 1, setMarkedDays resets to the current month and stores the
 * marked days, and onDraw styles past days, today and later days differently. Any change to year,
 * month or calendar needs updateDays before the next draw.
 */
package com.calsalio.audioskin.widget.calendarview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calsalio.audioskin.R;

import java.util.Calendar;

/**
 * 日历控件 
 *
 */
public class CalendarView extends View implements View.OnTouchListener, ICalendarView {
    /**
     * Holds six rows of seven cells. Cells outside the month range are not reset between months,
     * and the drawing helpers skip them.
     */
    private int[] dayGrid = new int[42];            // 日历格子对应的天数
    private int firstDayOffset;                     // 当前月份第一天的索引号
    private int todayIndex = -1;                    // 今天的索引号
    /**
     * Exclusive end of the month's cells: firstDayOffset plus the number of days, e.g. 3 + 31 =
     * 34.
     */
    private int monthEndIndex;
    /**
     * Indexed directly by day of month 1..31, so slot 0 is unused; only setMarkedDays fills it.
     */
    private boolean[] markedDays = new boolean[32];
    /**
     * A tap counts only if ACTION_UP lands in the same cell that ACTION_DOWN stored here.
     */
    private int pressedIndex = -1;                  // 按了的索引号
    /**
     * -1 means no selection, and getDay then returns -1.
     */
    private int selectedIndex = -1;                 // 选择索引号
    private int defaultColor = 0xff000000;          // 设置天数字体颜色(默认为黑色)
    private int backgroundColor = 0xffffffff;       // 设置天日历背景颜色(默认为白色)
    private String[] weekTexts;                     // 设置星期字体
    private Paint weekTextPaint;
    private Paint whitePaint;
    private Paint blackPaint;
    private Paint todayPaint;
    private Paint selectedPaint;
    private Paint selectedTextPaint;
    private Paint markPaint;
    private Paint grayPaint;
    private Paint dayTextPaint;

    private int year;      // 年份
    private int month;     // 月份
    private Calendar calendar;
    boolean initialized = false;              // 初始化标志
    private OnItemClickListener itemClickListener;
    private OnFilterListener filterListener;
    private OnRefreshListener refreshListener;
    /**
     * Screen width minus 48dp, fixed at construction; onMeasure uses it as the width whatever the
     * parent allows.
     */
    private int viewWidth;

    /**
     * One seventh of viewWidth; cellHeight is 0.9 of it and is also the height of the weekday
     * header row.
     */
    private float cellWidth;
    private float cellHeight;
    /**
     * The only values with behaviour in updateDays, onDraw, setDate and setMarkedDays are 0 and 1.
     */
    private int mode;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here: the cell sizes must exist before the text sizes are derived, and
     * calendar must sit on day 1 before updateDays reads its weekday.
     */
    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.CalendarView);
        // Defaults to 1 when the attribute is absent.
        mode = ta.getInt(R.styleable.CalendarView_mode, 1);
        ta.recycle();

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);                  // 得到年
        month = calendar.get(Calendar.MONTH) + 1;            // 得到月,月份从0开始,所以得到月份数要加1
        // Day 1 makes DAY_OF_WEEK later report the weekday the month starts on.
        calendar.set(Calendar.DAY_OF_MONTH, 1);              // 设置每个月的第一天

        weekTextPaint = RenderUtil.createPaint(defaultColor);
        whitePaint = RenderUtil.createPaint(0xffffffff);
        blackPaint = RenderUtil.createPaint(0xff000000);
        todayPaint = RenderUtil.createPaint(0xff7cb4f6);
        selectedPaint = RenderUtil.createPaint(0xff7cb4f6);
        selectedTextPaint = RenderUtil.createPaint(0xffffffff);
        markPaint = RenderUtil.createPaint(0xff5c9eed);
        grayPaint = RenderUtil.createPaint(0xffc8c8c8);
        dayTextPaint = RenderUtil.createPaint(defaultColor);

        initialized = true; // 初始化完成

        // 计算控件的宽高
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Example: a 1080-pixel-wide screen at density 3 gives 1080 - 144 = 936 pixels, so cells
        // of about 133.7 by 120.3.
        viewWidth = ((dm.widthPixels) - dipToPx(48));
        cellWidth = (viewWidth / 7.0f);
        cellHeight = (cellWidth * 0.9f);

        // 设置背景颜色
        setBackgroundColor(backgroundColor);
        // 设置默认的日历星期字体样式
        weekTexts = getResources().getStringArray(R.array.calendarview_weektext);

        this.setOnTouchListener(this);
        // Text is 35% of cellHeight; the size-scale setters later replace this with cellHeight *
        // 0.5 * scale.
        dayTextPaint.setTextSize(cellHeight * 0.35f);
        weekTextPaint.setTextSize(cellHeight * 0.35f);
        // A stroked todayPaint makes the mode 0 filter marks draw as rings rather than filled
        // discs.
        todayPaint.setStrokeWidth(3);
        todayPaint.setStyle(Paint.Style.STROKE);
        selectedTextPaint.setTextSize(cellHeight * 0.35f);

        updateDays(); // 刷新天
    }

    /**
     * dp转为像素
     */
    public static int dipToPx(float dip) {
        // Uses the system display density rather than this view's context, and adds 0.5 before
        // truncating to round, e.g. 48dp at density 2.75 gives 132.5, which becomes 132.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 计算控件的宽高
        int widthMode = MeasureSpec.EXACTLY;
        // The incoming specs are replaced: the width is always viewWidth and the height depends on
        // how many week rows the month needs.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, widthMode);
        int heightMode = MeasureSpec.EXACTLY;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(calcGridHeight(), heightMode);

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 显示设置日历的高度
    private int calcGridHeight() {
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
        int daysInMonth = getDaysInMonth();

        int plusOne;
        int gridHeight;
        int restDays = -1;

        // restDays counts the days left after the first row. A month starting Monday (2) fills 8 -
        // 2 = 6 cells there, because Sunday takes column 0.
        if (firstDay >= Calendar.MONDAY && firstDay <= Calendar.SATURDAY) {
            restDays = daysInMonth - (8 - firstDay);
        } else if (firstDay == Calendar.SUNDAY) {
            restDays = daysInMonth - 7;
        }
        // The row count includes the weekday header row. Example: a 31-day month starting
        // Wednesday (4) gives restDays = 31 - 4 = 27, then 27 / 7 + 2 = 5, plus 1 for the
        // remainder, so 6 rows of cellHeight.
        gridHeight = restDays / 7 + 2;
        plusOne = ((restDays % 7 == 0) ? 0 : 1);
        gridHeight = plusOne + gridHeight;
        // Truncated to whole pixels.
        return (int) (gridHeight * cellHeight);
    }

    /**
     * 根据年月,刷新天数 void
     */
    private void updateDays() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives a column 0..6
        // with Sunday first, the same order the weekday labels are drawn in.
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (firstDay >= Calendar.SUNDAY && firstDay <= Calendar.SATURDAY) {
            firstDay--; // 取得当前日期月份的第一天的星期
        } else {
            firstDay = -1;
        }
        firstDayOffset = firstDay;
        dayGrid[firstDay] = 1;                       // 设置每个月的第一天索引号为1
        int days = getDaysInMonth();                 // 取得年月所包含的天数

        // Example: a 30-day month starting Tuesday has firstDay 2, so cells 2..31 hold days 1..30
        // and monthEndIndex becomes 32.
        for (int i = 1; i < days; i++) {
            dayGrid[firstDay + i] = i + 1;           // 设置每个月的天数的索引号
        }
        monthEndIndex = firstDay + days;

        // Mode 1 takes today's day of month without checking year or month; setMarkedDays is what
        // keeps calendar on the current month.
        if (mode == 1) {
            todayIndex = firstDay + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;              // 获取当前日期到本月时的索引号(一号索引号为1)
        } else if (mode == 0) {
            // Mode 0 marks today only when the shown year and month equal the current ones.
            if (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                    && calendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
                todayIndex = firstDay + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;              // 获取当前日期到本月时的索引号(一号索引号为1)
            } else {
                todayIndex = -1;                 // 如果不是本月设置-1
            }
        }

    }

    /**
     * 根据坐标点的y判断是否是星期栏以下
     */
    private boolean isBelowHeader(float y) {
        // The first cellHeight pixels hold the weekday header.
        return y > cellHeight;
    }

    /**
     * 根据坐标点的x, y获取索引号 int
     */
    private int cellIndexAt(float x, float y) {
        // Example: with cells 130 by 117, x = 300 and y = 400 give col 3 and row floor(283 / 117)
        // = 2, so the index is 3 + 14 - 1 = 16, the third column of the third day row.
        final int col = (int) (Math.floor(x / cellWidth) + 1.0);
        final int row = ((int) (Math.floor((y - cellHeight) / cellHeight) + 1.0) - 1);
        return col + 7 * row - 1;
    }

    // 是否在日历范围内
    private boolean isInMonth(int index) {
        return !isOutOfMonth(index);
    }

    // 是否在月份外
    private boolean isOutOfMonth(int index) {
        // Indexes are zero-based across the whole grid; days run from firstDayOffset inclusive to
        // monthEndIndex exclusive.
        return index < firstDayOffset || index >= monthEndIndex;
    }

    /**
     * Both return 1-based positions, and the drawing code subtracts 1 again.
     */
    private int columnOf(int index) {
        return index % 7 + 1;
    }

    private int rowOf(int index) {
        return index / 7 + 1;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Baseline that centres the labels vertically in the header row, shared by all seven.
        float weekTextBottom = RenderUtil.verticalCenter(0, cellHeight, weekTextPaint);
        // 画日历的星期
        for (int i = 0; i < 7; i++) {
            float centerX = cellWidth * i + (cellWidth * 0.5f);
            float textX = RenderUtil.horizontalCenter(centerX, weekTextPaint, weekTexts[i]);
            canvas.drawText(weekTexts[i],
                    textX, weekTextBottom, weekTextPaint);
        }

        // Filter-approved days get a todayPaint ring. The selected day gets a filled selectedPaint
        // disc with selectedTextPaint text, and other days get plain text.
        if (mode == 0) {
            for (int i = firstDayOffset; i < monthEndIndex; i++) {
                if (filterListener != null && filterListener.onFilter(dayGrid[i])) {
                    drawMarkCircle(canvas, i, todayPaint, cellHeight * 0.3f);
                    drawDayText(canvas, i, dayTextPaint, "" + dayGrid[i]);
                }
                // 画出选中的日期
                if (i == selectedIndex) {
                    drawMarkCircle(canvas, i, selectedPaint, cellHeight * 0.3f);
                    drawDayText(canvas, i, selectedTextPaint, "" + dayGrid[i]);
                } else {
                    drawDayText(canvas, i, dayTextPaint, "" + dayGrid[i]);
                }
            }
        } else if (mode == 1) {
            // 如果是已经过去的日期画灰色，如果今天打过卡，画蓝色，如果今天没打卡，画灰色
            for (int i = firstDayOffset; i < monthEndIndex; i++) {
                if (i < todayIndex) {
                    // dayGrid[i] is a day 1..31, so it indexes markedDays directly.
                    if (markedDays[dayGrid[i]]) {
                        drawMarkCircle(canvas, i, markPaint, cellHeight * 0.37f);
                        drawMarkCircle(canvas, i, whitePaint, cellHeight * 0.31f);
                        drawMarkCircle(canvas, i, blackPaint, cellHeight * 0.1f);
                    } else {
                        drawMarkCircle(canvas, i, grayPaint, cellHeight * 0.1f);
                    }
                } else if (i == todayIndex) {
                    if (markedDays[dayGrid[i]]) {
                        drawMarkCircle(canvas, i, markPaint, cellHeight * 0.37f);
                        drawMarkCircle(canvas, i, whitePaint, cellHeight * 0.31f);
                        drawMarkCircle(canvas, i, blackPaint, cellHeight * 0.1f);
                    } else {
                        drawMarkCircle(canvas, i, grayPaint, cellHeight * 0.37f);
                        drawMarkCircle(canvas, i, whitePaint, cellHeight * 0.31f);
                        drawMarkCircle(canvas, i, blackPaint, cellHeight * 0.1f);
                    }
                } else {
                    drawDayText(canvas, i, dayTextPaint, "" + dayGrid[i]);
                }
            }
        }

    }

    public void setOnFilterListener(OnFilterListener l) {
        filterListener = l;
    }

    // 画日历的天数
    private void drawDayText(Canvas canvas, int index,
                             Paint paint, String text) {
        // Cells outside the month are skipped, so callers may pass any index.
        if (isOutOfMonth(index)) {
            return;
        }
        int column = columnOf(index);
        int row = rowOf(index);
        // Rows start below the header row, which is why one cellHeight is added.
        float top = cellHeight + (row - 1) * cellHeight;
        float bottom = top + cellHeight;
        float y = RenderUtil.verticalCenter(top, bottom, paint);
        float centerX = (column - 1) * cellWidth + (cellWidth * 0.5f);
        float x = RenderUtil.horizontalCenter(centerX, paint, text);
        canvas.drawText(text, x, y, paint);
    }

    // 画带颜色的圆圈作为标记
    private void drawMarkCircle(Canvas canvas, int index,
                                Paint paint, float radius) {
        if (isOutOfMonth(index)) {
            return;
        }
        int column = columnOf(index);
        int row = rowOf(index);
        float centerX = (column - 1) * cellWidth + (cellWidth * 0.5f);
        // Adds the header row height, then half a cell to reach the cell centre.
        float centerY = cellHeight + (row - 1) * cellHeight + cellHeight * 0.5f;
        canvas.drawCircle(centerX, centerY, radius, paint);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            // Clears selectedIndex; the view is redrawn only when ACTION_UP calls invalidate.
            case MotionEvent.ACTION_DOWN:
                if (isBelowHeader(y)) {
                    int i = cellIndexAt(x, y);
                    if (!isInMonth(i)) {
                        break;
                    }
                    pressedIndex = i;
                    selectedIndex = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isBelowHeader(y)) {
                    int i = cellIndexAt(x, y);
                    if (!isInMonth(i)) {
                        break;
                    }
                    // Only a release in the pressed cell selects it; releasing over a different
                    // cell selects nothing.
                    if (pressedIndex == i) {
                        selectedIndex = i;
                        pressedIndex = -1;
                        int day = dayGrid[i];
                        if (itemClickListener != null) {
                            // The listener receives the day of month, not the cell index.
                            itemClickListener.onItemClick(day);
                        }
                        boolean result;
                        // With no filter every tap redraws. With a filter, a false result skips
                        // invalidate, so the new selectedIndex is stored but not shown yet.
                        if (filterListener != null) {
                            result = filterListener.onFilter(day);
                        } else {
                            result = true;
                        }
                        if (result) {
                            // 刷新日历
                            invalidate();
                        }

                    }
                }
                break;
        }
        // Consuming every event keeps the ACTION_UP for a press coming to this listener.
        return true;
    }

    // 判断是否为闰年
    private static int isLeapYear(int year) {
        // Returns 1 or 0 so the result can index the leap-year row of the days table; a year
        // divisible by 100 but not by 400 gives 0.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? 1 : 0;
    }

    /**
     * 获取当月总天数 如二月份为28或29天
     */
    @Override
    public int getDaysInMonth() {
        // Indexes the table with the 1-based month as it is.
        return CalendarConstant.DAYS_OF_MONTH[isLeapYear(year)][month];
    }


    /**
     * 获取年
     */
    @Override
    public int getYear() {
        return year;
    }


    /**
     * 获取月
     */
    @Override
    public int getMonth() {
        return month;
    }


    /*
     * 设置点击日期
     * void
     */
    @Override
    public void setOnItemClickListener(
            OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置日历显示当前的日期
     */
    @Override
    public void setDate(int year,
                        int month) {
        // Ignored in mode 1. month is 1-based here and is converted to Calendar's 0-based month
        // below.
        if (mode == 0) {
            this.year = year;
            this.month = month;
            // Selection is cleared because cell indexes shift with the new month's first weekday.
            selectedIndex = -1;
            calendar.set(Calendar.YEAR, this.year);
            calendar.set(Calendar.MONTH, this.month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            // Must run before invalidate so onDraw uses the new offsets.
            updateDays();
            invalidate();
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }

    }

    /**
     * 获取日期
     */
    public int getDay() {
        // Returns the selected day of month, or -1 when nothing is selected.
        return (selectedIndex > -1)
                ? dayGrid[selectedIndex] : selectedIndex;
    }

    /**
     * 设置选中索引号 int
     */
    public void setSelectedIndex(int index) {
        // index is a zero-based day position, so 0 selects day 1.
        selectedIndex = firstDayOffset + index;
        invalidate();
    }

    /**
     * 设置本月打卡的日期(仅mode==1时有效)
     */
    @Override
    public void setMarkedDays(boolean[] days) {
        // Acts only in mode 1, and always switches back to the current month, dropping any year
        // and month set before.
        if (mode == 1) {
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);                  // 得到年
            month = calendar.get(Calendar.MONTH) + 1;            // 得到月,月份从0开始,所以得到月份数要加1
            calendar.set(Calendar.DAY_OF_MONTH, 1);     // 设置每个月的第一天

            // days is indexed by day of month; entries past its length count as unmarked and slot
            // 0 is ignored. Slots after this month's last day keep their old values, and
            // getMarkedCount does not count them.
            for (int i = 1; i <= getDaysInMonth(); i++) {
                markedDays[i] = (i < days.length && days[i]);
            }
            updateDays();
            invalidate();
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

    /**
     * 设置日历模式(0或1)
     */
    @Override
    public void setMode(int mode) {
        // Other values are ignored; this neither recomputes todayIndex nor redraws.
        if (mode == 1 || mode == 0) {
            this.mode = mode;
        }
    }

    /**
     * 设置日历星期字体样式,暴露给开发者的自定义设置星期的字体 方法描述
     */
    @Override
    public void setWeekTextStyle(int id) {
        // The array needs at least seven entries, Sunday first, to match onDraw.
        weekTexts = getResources().getStringArray(id);
    }

    /**
     * 设置日历星期的字体颜色 void
     */
    @Override
    public void setWeekTextColor(int weekTextColor) {
        weekTextPaint.setColor(weekTextColor);
    }

    /**
     * 设置日历内的天数字体颜色 void
     */
    @Override
    public void setCalendarTextColor(int dayTextColor) {
        dayTextPaint.setColor(dayTextColor);
    }

    /**
     * 设置日历星期字体大小,自类控制范围为(0~1) void
     */
    @Override
    public void setWeekTextSizeScale(float scale) {
        // A scale outside 0..1 is ignored. At 1 the text is half the cell height, larger than the
        // 0.35 set in the constructor.
        if (scale >= 0 && scale <= 1) {
            weekTextPaint.setTextSize(cellHeight * 0.5f * scale);
        }
    }

    /**
     * 设置日历天数字体大小,自类控制范围为(0~1) void
     */
    @Override
    public void setTextSizeScale(float scale) {
        if (scale >= 0 && scale <= 1) {
            // Selected text is scaled the same so the selected day matches the other days.
            dayTextPaint.setTextSize(cellHeight * 0.5f * scale);
            selectedTextPaint.setTextSize(cellHeight * 0.5f * scale);
        }
    }

    /**
     * 设置选中日期字体颜色 void
     */
    @Override
    public void setSelectedDayTextColor(int selectedTextColor) {
        selectedTextPaint.setColor(selectedTextColor);
    }

    /**
     * 设置选中日期背景颜色 void
     */
    @Override
    public void setSelectedDayBgColor(int selectedBackgroundColor) {
        selectedPaint.setColor(selectedBackgroundColor);
    }

    /**
     * 设置今天标记的背景颜色 void
     */
    @Override
    public void setTodayBgColor(int todayBgColor) {
        todayPaint.setColor(todayBgColor);
    }

    /*
     * 获取日历
     */
    @Override
    public Calendar getCalendar() {
        // Returns the live instance set to day 1 of the shown month; the grid is not rebuilt if a
        // caller changes it.
        return calendar;
    }

    /*
     * 重新布局日历的监听
     * void
     */
    @Override
    public void setOnRefreshListener(OnRefreshListener l) {
        refreshListener = l;
    }

    /*
     * getMarkedCount:获取日历打卡的总天数
     */
    @Override
    public int getMarkedCount() {
        // Counts the days 1..getDaysInMonth() flagged by setMarkedDays.
        int sum = 0;
        for (int i = 1; i <= getDaysInMonth(); i++) {
            sum += (markedDays[i] ? 1 : 0);
        }
        return sum;
    }

}
