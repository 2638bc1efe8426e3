/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.gesture;

/** Which axes a chart may zoom along. */
public enum ZoomType {
    HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
}
