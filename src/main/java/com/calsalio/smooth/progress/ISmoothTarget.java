/*
 * Percent contract for views set directly, smoothly, or by timed animation.
 */
package com.calsalio.smooth.progress;

public interface ISmoothTarget {
    float getPercent();

    void setPercent(float value);

    void setSmoothPercent(float value);

    void animateToPercent(float value, long timeSpan);
}
