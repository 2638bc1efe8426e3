/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.model;

/** How a line's points are drawn. */
public enum ValueShape {
    CIRCLE, SQUARE, RING
}
