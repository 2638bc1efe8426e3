/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.renderer;

/** The renderer of a combo chart: its columns are drawn by a column renderer, lines over them. */
public class ComboLineColumnChartRenderer {
    private final ColumnChartRenderer columnChartRenderer = new ColumnChartRenderer();

    public ColumnChartRenderer getColumnChartRenderer() {
        return columnChartRenderer;
    }
}
