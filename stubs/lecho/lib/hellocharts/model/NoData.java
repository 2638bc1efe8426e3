/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.model;

/** The notice a chart shows over its area when it has no data. */
public class NoData {
    private String content;
    private int textColor;
    private int textSize = 14;
    private int strokeWidth;
    private boolean visible;

    public NoData setContent(String content) {
        this.content = content;
        return this;
    }

    public String getContent() {
        return content;
    }

    /** A colour value or a colour resource id; the chart resolves an id when it draws. */
    public NoData setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public NoData setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public int getTextSize() {
        return textSize;
    }

    public NoData setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public NoData setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }
}
