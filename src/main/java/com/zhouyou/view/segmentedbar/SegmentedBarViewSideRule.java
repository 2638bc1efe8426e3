/*
 * Holds two int constants, START (0) and END (1), and no state.
 */
package com.zhouyou.view.segmentedbar;

public class SegmentedBarViewSideRule {
    public static final int START = 0;
    public static final int END = 1;

}
