/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/** A column of bars, drawn side by side at its index on x. */
public class Column {
    private List<SubcolumnValue> values = new ArrayList<>();
    private boolean hasLabels;
    private boolean hasLabelsOnlyForSelected;

    public Column(List<SubcolumnValue> values) {
        if (values != null) {
            this.values = values;
        }
    }

    public List<SubcolumnValue> getValues() {
        return values;
    }

    public Column setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public Column setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }
}
