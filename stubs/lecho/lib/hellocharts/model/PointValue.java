/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.model;

/** One point of a line, with its own label and point style. */
public class PointValue {
    private float x;
    private float y;
    private String label;
    private boolean drawPoint = true;
    private boolean hasLabel;
    private int pointRadius = -1;
    private int pointColor;
    private int labelColor;
    private int labelBackgroundColor;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public PointValue setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public PointValue setDrawPoint(boolean drawPoint) {
        this.drawPoint = drawPoint;
        return this;
    }

    public boolean isDrawPoint() {
        return drawPoint;
    }

    public PointValue setHashLable(boolean hasLabel) {
        this.hasLabel = hasLabel;
        return this;
    }

    public boolean hasLabel() {
        return hasLabel;
    }

    public PointValue setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
        return this;
    }

    public int getPointRadius() {
        return pointRadius;
    }

    public PointValue setPointColor(int pointColor) {
        this.pointColor = pointColor;
        return this;
    }

    public int getPointColor() {
        return pointColor;
    }

    public PointValue setLableColor(int labelColor) {
        this.labelColor = labelColor;
        return this;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public PointValue setLableBackgroundColor(int labelBackgroundColor) {
        this.labelBackgroundColor = labelBackgroundColor;
        return this;
    }

    public int getLabelBackgroundColor() {
        return labelBackgroundColor;
    }
}
