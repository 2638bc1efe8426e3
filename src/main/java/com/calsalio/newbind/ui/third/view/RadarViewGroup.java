/*
 * Draws a radar screen that has up to sixteen target slots placed around a circular RadarView
 * child, and fills randomly chosen slots with device entries. startScanning first adds sixteen
 * TargetView children with slot indexes 0 to 15 and marks every slot free. addDevice or addInfo
 * then removes a random free index, maps it to an Info and requests layout. Each layout pass
 * places the circle and derives centerX, centerY and radius from it. It then positions every
 * TargetView at its slot and shows only the slots that hold an Info. Slots 5 to 15 take their
 * positions from lower slots, so slots must be computed in index order.
 */
package com.calsalio.newbind.ui.third.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.third.bean.Info;
import com.calsalio.newbind.ui.third.callback.IRadarClickListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements RadarView.IScanningListener so the circle child can report scan progress and the end
 * of a scan back to this group.
 */
public class RadarViewGroup extends ViewGroup implements RadarView.IScanningListener {
    /**
     * Caps both the number of slot children that initTargets creates and the number of entries
     * that addInfo accepts; computePosition has a case for each index below it.
     */
    public static final int MAX_TARGET_COUNT = 16;

    /**
     * Last clicked TargetView; onScanFinished resets it to defaultView.
     */
    private View activeView;
    /**
     * Holds the smaller of the measured width and height; onMeasure gives measuredHeight the same
     * value.
     */
    private int diameter;
    private int measuredHeight;
    private View defaultView;
    /**
     * Selects which slot's TargetView becomes defaultView; nothing in this class assigns it, so it
     * stays 0.
     */
    private int defaultIndex;

    public void setiRadarClickListener(IRadarClickListener radarClickListener) {
        this.radarClickListener = radarClickListener;
    }

    private IRadarClickListener radarClickListener;

    /**
     * Latest progress per scan line index, filled by updateScanProgress.
     */
    private SparseArray<Float> scanProgress = new SparseArray<Float>();
    /**
     * Maps a slot index to the Info shown there; a slot with no entry is laid out GONE.
     */
    private Map<Integer, Info> infoMap = new HashMap<Integer, Info>();
    /**
     * Cached top-left offsets per slot index; computePosition writes them and reads earlier slots
     * back to derive mirrored ones.
     */
    private Map<Integer, PointF> positionMap = new HashMap<Integer, PointF>();
    /**
     * Slot indexes without an Info; initTargets fills it with 0 to 15 and takeRandomFreeIndex
     * removes from it.
     */
    private List<Integer> freeIndexes = new LinkedList<Integer>();

    private int targetCount;

    /**
     * Circle geometry set in onLayout from the RadarView's width and diameter and used by
     * computePosition.
     */
    private int centerX;
    private int centerY;

    private int radius;

    public RadarViewGroup(Context context) {
        this(context, null);
    }

    public RadarViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static int dp2px(Context context, float dpValue) {
        // Rounds to the nearest pixel, e.g. 50 dp at density 2.0 gives 50 * 2 + 0.5 = 100.5,
        // truncated to 100.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        diameter = getMeasuredWidth();// 设定直径
        measuredHeight = getMeasuredHeight();
        // Makes the size square, e.g. an exact width of 1080 with an AT_MOST height of 1920
        // measures as 1080 by 300, so both fields become 300.
        diameter = measuredHeight = Math.min(diameter, measuredHeight); // 取最小值设为直径, 获取尺寸

        // Children are measured with the incoming specs, not with the squared size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // The circle is looked up by id on every measure pass; whenever entries exist, its
            // scan is started again, sized to the entry count.
            if (child.getId() == R.id.id_scan_circle) {
                ((RadarView) child).setScanningListener(this);
                if (infoMap != null && infoMap.size() > 0) {
                    ((RadarView) child).setMaxScanItemCount(infoMap.size());
                    ((RadarView) child).startScan();
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 布置itemView
        int count = getChildCount();

        View circleView = findViewById(R.id.id_scan_circle);
        if (circleView != null) {
            if (circleView instanceof RadarView) {
                RadarView cicle = (RadarView) circleView;
                int width = cicle.getMeasuredWidth();
                int height = cicle.getMeasuredHeight();

                // The vertical extent comes from the radar diameter rather than the measured height.
                // centerY and radius are derived from it below.
                height = cicle.getDiameter();
                int maxHeight = height;
                int maxWidth = width;

                // Example: a width of 1080 and a diameter of 900 give centerX 540, centerY 450 and
                // radius 450, with the circle occupying a 1080 by 900 box at the top-left.
                centerY = maxHeight / 2;
                centerX = width / 2;

                radius = maxHeight / 2;

                int top = 0;
                int left = 0;
                int bottom = top + maxHeight;
                int right = left + maxWidth;
                circleView.layout(left, top, right, bottom);
            } else {
                // A circle that is not a RadarView keeps its measured size and leaves centerX,
                // centerY and radius as they were.
                int top = 0;
                int left = 0;
                int bottom = top + circleView.getMeasuredHeight();
                int right = left + circleView.getMeasuredWidth();

                circleView.layout(left, top, right, bottom);
            }

        }

        // Targets are placed after the circle so that computePosition uses the center and radius
        // from this pass.
        layoutTargets(count);
    }

    /**
     * Skips the circle and any non-TargetView child, then lays out each slot at its offset and
     * sets its visibility and label from infoMap.
     */
    private void layoutTargets(int count) {
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.id_scan_circle) {
                continue;
            }
            if (!(child instanceof TargetView)) {
                continue;
            }

            final TargetView targetView = (TargetView) child;
            final int width = targetView.getMeasuredWidth();
            final int height = targetView.getMeasuredHeight();

            final Info info;

            // 计算布置位置
            if (infoMap.isEmpty() || !positionMap.containsKey(targetView.getIndex())) {
                // While infoMap is empty, positions are recomputed on every pass; once any entry
                // exists, a slot already in positionMap keeps its cached position.
                int targetIndex = targetView.getIndex();
                computePosition(width, height, targetIndex, targetView);
            }

            int cx = (int) targetView.getDisX() + diameter / 2;
            int cy = (int) targetView.getDisY() + measuredHeight / 2;

            int r = (int) targetView.getDisX() + targetView.getMeasuredWidth();
            int b = (int) targetView.getDisY() + targetView.getMeasuredHeight();
            // Offsets are relative to this group's top-left, and the child keeps its measured
            // size.
            targetView.layout((int) targetView.getDisX(), (int) targetView.getDisY(), r, b);

            info = infoMap.get(targetView.getIndex());
            if (info != null) {
                targetView.setVisibility(VISIBLE);

                // A null MAC adds nothing, so the label is just the name.
                targetView.setText(info.getName() + (info.getMac() == null ? "" : info.getMac().toLowerCase()));
            } else {
                targetView.setVisibility(GONE);
            }

            // The listener receives it minus one.
            final int childIndex = i;
            // i counts every child, including the circle, so it is not the slot index; info is
            // captured from this pass, and each relayout replaces the listener.
            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeView = targetView;
                    if (radarClickListener != null)
                        radarClickListener.onRadarItemClick(childIndex - 1, info);
                }
            });
        }
    }

    /**
     * Picks a top-left for the slot from its index and stores it in the TargetView and in
     * positionMap; indexes above 15 get (0, 0).
     */
    private void computePosition(int width, int height, int targetIndex, TargetView targetView) {
        float x = 0, y = 0;
        if (targetIndex == 0) {// 自己
            // Centered horizontally, fifty dp below the top.
            x = centerX - width / 2;
            y = dp2px(getContext(), 50);
        } else if (targetIndex == 1) {// 左
            x = 0;
            y = radius - height / 2;
        } else if (targetIndex == 2) {// 下
            x = centerX - width / 2;
            y = radius * 2 - height;
        } else if (targetIndex == 3) {// 右
            x = centerX * 2 - width;
            y = radius - height / 2;
        } else if (targetIndex == 4) {// 左上
            // Places the slot one and a half widths left of center, on the circle's upper edge.
            // For example, radius 450, width 200 and centerX 540 give x 240 and y = (int)(450 -
            // sqrt(202500 - 90000)) = 114.
            x = centerX - width / 2 - width;
            y = (int) (radius - Math.sqrt(radius * radius - (width / 2 + width) * (width / 2 + width)));
        } else if (targetIndex == 5) {// 左上2
            // Two and a half widths left of center, clamped at the left edge, and one height below
            // slot 4, so slot 4 must already be cached.
            x = centerX - width / 2 - width * 2;
            if (x < 0) {
                x = 0;
            }
            PointF lastPointF = positionMap.get(targetIndex - 1);
            y = lastPointF.y + height;
        } else if (targetIndex == 6) {// 左上3
            // Starts at the quarter point and is pushed right or down if it would overlap slot 5
            // horizontally or slot 4 vertically, e.g. x 170 against slot 5 at x 40 with width 200
            // gives disX -70, so x becomes 240.
            x = centerX / 2 - width / 2;
            y = radius / 2 - height / 2;

            float disX = x - positionMap.get(targetIndex - 1).x - width;
            if (disX < 0) {
                x = Math.abs(disX) + x;
            }

            float disY = y - positionMap.get(targetIndex - 2).y - height;
            if (disY < 0) {
                y = Math.abs(disY) + y;
            }
        } else if (targetIndex == 7) {// 左下1
            // Slots 7 to 9 mirror slots 4 to 6 across the horizontal center line, e.g. radius 450,
            // y 114 and height 100 give 900 - 114 - 100 = 686.
            PointF pointF = positionMap.get(4);
            x = pointF.x;
            y = radius * 2 - pointF.y - height;
        } else if (targetIndex == 8) {// 左下2
            PointF pointF = positionMap.get(5);
            x = pointF.x;
            y = radius * 2 - pointF.y - height;
        } else if (targetIndex == 9) {// 左下3
            PointF pointF = positionMap.get(6);
            x = pointF.x;
            y = radius * 2 - pointF.y - height;
        } else if (targetIndex == 10) {// 右上1
            // Slots 10 to 12 mirror slots 4 to 6 across the vertical center line, e.g. 1080 - 240
            // - 200 = 640.
            PointF pointF = positionMap.get(4);
            x = centerX * 2 - pointF.x - width;
            y = pointF.y;
        } else if (targetIndex == 11) {// 右上2
            PointF pointF = positionMap.get(5);
            x = centerX * 2 - pointF.x - width;
            y = pointF.y;
        } else if (targetIndex == 12) {// 右上3
            PointF pointF = positionMap.get(6);
            x = centerX * 2 - pointF.x - width;
            y = pointF.y;
        } else if (targetIndex == 13) {// 右下1
            // Slots 13 to 15 mirror slots 10 to 12 vertically, the same way slots 7 to 9 mirror 4
            // to 6.
            PointF pointF = positionMap.get(10);
            x = pointF.x;
            y = radius * 2 - pointF.y - height;
        } else if (targetIndex == 14) {// 右下2
            PointF pointF = positionMap.get(11);
            x = pointF.x;
            y = radius * 2 - pointF.y - height;
        } else if (targetIndex == 15) {// 右下3
            PointF pointF = positionMap.get(12);
            x = pointF.x;
            y = radius * 2 - pointF.y - height;
        }

        targetView.setDisX(x);
        targetView.setDisY(y);

        positionMap.put(targetIndex, new PointF(x, y));
    }

    private int measureSize(int measureSpec) {
        int result = 0;
        // Falls back to 300 px. EXACTLY uses the given size, AT_MOST caps 300 at the limit (a
        // limit of 250 gives 250), and UNSPECIFIED gives 300.
        int size = 300;

        int mode = MeasureSpec.getMode(measureSpec);
        int value = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = value;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(size, value);
                break;
            default:
                result = size;
                break;
        }

        return result;
    }

    /**
     * Adds one TargetView per slot with a placeholder label, records each index as free and keeps
     * the child at defaultIndex as defaultView.
     */
    public void initTargets() {
        targetCount = MAX_TARGET_COUNT;
        for (int i = 0; i < targetCount; i++) {
            // 初始化itemView
            TargetView itemView = new TargetView(getContext());
            itemView.setText(i + "-测试测试测试");
            itemView.setIndex(i);

            freeIndexes.add(i);

            if (defaultIndex == i) {
                defaultView = itemView;
            }
            addView(itemView);
        }
    }

    /**
     * 建好全部目标位并开始转动扫描圈
     */
    public void startScanning() {
        // Slots must exist before the circle scans, because infoMap entries are shown only through
        // these children.
        initTargets();
        View circleView = findViewById(R.id.id_scan_circle);
        if (circleView instanceof RadarView) {
            ((RadarView) circleView).startScan();
        }
    }

    public boolean addInfo(Info info) {
        boolean result = false;
        // Fails on null input or when no free slot remains, e.g. once sixteen entries have been
        // added, and then leaves infoMap unchanged.
        if (info != null && freeIndexes.size() != 0 && infoMap.size() < MAX_TARGET_COUNT) {

            int index = takeRandomFreeIndex(freeIndexes.size());
            infoMap.put(index, info);

            // The new entry becomes visible only on the next layout pass.
            requestLayout();
            result = true;
        }

        return result;
    }

    /**
     * 从空闲索引的列表中随机抽取(移除)出一个索引值
     */
    private int takeRandomFreeIndex(int freeIndexCount) {
        // Math.random is below 1, so the position stays in range, e.g. count 5 and 0.93 give 4.
        int randPos = (int) (Math.random() * freeIndexCount);
        return freeIndexes.remove(randPos).intValue();
    }

    // 扫描线
    @Override
    public void updateScanProgress(int scanLineIndex, float progress) {
        // A progress of 0 is stored as 1 rather than 0.
        if (progress == 0) {
            scanProgress.put(scanLineIndex, 1f);
        } else {
            scanProgress.put(scanLineIndex, progress);
        }
        requestLayout();
    }

    @Override
    public void onScanFinished() {
        // A finished scan reverts the active selection to the default slot.
        activeView = defaultView;
    }

    public boolean addDevice(DeviceProductBean deviceProductBean) {
        boolean addSucess = false;
        if (deviceProductBean != null) {
            Info info = new Info();
            info.setName(deviceProductBean.getProductName());
            String ssid = deviceProductBean.getApSsid();
            // Only SSIDs longer than four characters set the MAC, to their last four characters;
            // shorter ones leave it null, so the label shows the name alone.
            if (ssid.length() > 4) {
                ssid = ssid.substring(ssid.length() - 4, ssid.length());
                info.setMac(ssid);
            }
            info.setData(deviceProductBean);
            addSucess = addInfo(info);
        } else {
            addSucess = false;
        }
        return addSucess;
    }
}
