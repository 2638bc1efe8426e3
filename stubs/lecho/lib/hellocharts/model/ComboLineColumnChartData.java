/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.model;

/** Columns with lines drawn over them. */
public class ComboLineColumnChartData extends AbstractChartData {
    private ColumnChartData columnChartData;
    private LineChartData lineChartData;

    public ComboLineColumnChartData(ColumnChartData columnChartData, LineChartData lineChartData) {
        this.columnChartData = columnChartData;
        this.lineChartData = lineChartData;
    }

    public ColumnChartData getColumnChartData() {
        return columnChartData;
    }

    public LineChartData getLineChartData() {
        return lineChartData;
    }
}
