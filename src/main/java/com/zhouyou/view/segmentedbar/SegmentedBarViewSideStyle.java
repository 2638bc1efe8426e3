/*
 * Holds int constants for a side style: NONE (0), LINE (1) and DASHED (2).
 */
package com.zhouyou.view.segmentedbar;

public class SegmentedBarViewSideStyle {
    public static final int NONE = 0;
    public static final int LINE = 1;
    public static final int DASHED = 2;
}
