/*
 * Holds one segment's data: a color, an optional min/max range, a title, a description text and a
 * tag. Four constructors set different subsets of these, and any field can be changed later
 * through its setter. Only setDescriptionText and setTag return this, so only they can be chained.
 * toString reports the description, color and range, but not the title or tag.
 */
package com.zhouyou.view.segmentedbar;

/**
 * Segment：分割
 */
public class Segment {
    private String descriptionText;
    private int color;
    /**
     * The -1 default survives only with the (title, descriptionText, color) constructor, because
     * every other constructor assigns both bounds.
     */
    private float minValue = -1;
    private float maxValue = -1;
    private String title;
    private String tag;

    public Segment(float minValue, float maxValue, int color) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.color = color;
    }

    public Segment(float minValue, float maxValue, String descriptionText, int color) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.descriptionText = descriptionText;
        this.color = color;
    }

    public Segment(float minValue, float maxValue, String title, String descriptionText, int color) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.title = title;
        this.descriptionText = descriptionText;
        this.color = color;
    }

    /**
     * Leaves minValue and maxValue at -1 and tag at null, so callers reading the range get -1
     * unless they call the setters.
     */
    public Segment(String title, String descriptionText, int color) {
        this.title = title;
        this.descriptionText = descriptionText;
        this.color = color;
    }

    public String getDescriptionText() {
        return this.descriptionText;
    }

    public int getColor() {
        return this.color;
    }

    public float getMinValue() {
        return this.minValue;
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns this so the call can be chained, for example new Segment(0, 10,
     * color).setDescriptionText(text).setTag(tag).
     */
    public Segment setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
        return this;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public String getTag() {
        return tag;
    }

    public Segment setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String toString() {
        // Title and tag are left out, so two segments that differ only in those print the same.
        return "Segment{" +
                "descriptionText='" + descriptionText + '\'' +
                ", color=" + color +
                ", minValue=" + minValue +
                ", maxValue=" + maxValue +
                '}';
    }
}
