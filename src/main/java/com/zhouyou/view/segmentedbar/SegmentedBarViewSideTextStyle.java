/*
 * Holds int constants for a side text weight: NORMAL (0) and BOLD (1).
 */
package com.zhouyou.view.segmentedbar;

public class SegmentedBarViewSideTextStyle {
    public static final int NORMAL = 0;
    public static final int BOLD = 1;
}
