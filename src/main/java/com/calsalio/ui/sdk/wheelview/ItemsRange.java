/*
 * Holds an inclusive run of item numbers, given by its first number and a count.
 */
package com.calsalio.ui.sdk.wheelview;

/**
 * A run of item numbers, first to first + count - 1.
 */
public class ItemsRange {
    private int first;
    private int count;

    public ItemsRange(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public int getFirst() {
        return first;
    }

    /**
     * The last number is inclusive: first 3 with count 4 gives 6. A count of zero gives first - 1,
     * so contains is false for every index.
     */
    public int getLast() {
        return first + count - 1;
    }

    public int getCount() {
        return count;
    }

    public boolean contains(int index) {
        return index >= getFirst() && index <= getLast();
    }
}
