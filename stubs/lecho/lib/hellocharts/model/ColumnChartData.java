/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/** The columns of a column chart; column i stands at x = i. */
public class ColumnChartData extends AbstractChartData {
    private List<Column> columns = new ArrayList<>();

    public ColumnChartData(List<Column> columns) {
        if (columns != null) {
            this.columns = columns;
        }
    }

    public List<Column> getColumns() {
        return columns;
    }
}
