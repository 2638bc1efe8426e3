/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.model;

/** A tick on an axis; without a label its value is shown. */
public class AxisValue {
    private float value;
    private String label;

    public AxisValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public AxisValue setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        if (label != null) {
            return label;
        }
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
