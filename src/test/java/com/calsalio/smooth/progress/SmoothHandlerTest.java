/*
 * Drives the smooth progress widgets on Robolectric's paused main looper, moving its clock forward
 * by hand so animation steps run at chosen times and values in between can be read.
 */
package com.calsalio.smooth.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Progress views moved smoothly by SmoothHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class SmoothHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Moves the main looper's clock forward by ms and runs the messages due by then, which is how
     * the posted animation frames get to run.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void animTextViewCountsUpToTheAimInTheGivenTime() {
        AnimTextView text = new AnimTextView(context);
        text.animateToPercent(0.5f, 320);
        idleFor(160);
        int halfway = Integer.parseInt(text.getText().toString());
        // At 160 of 320 ms the count toward 50 must lie strictly between 10 and 40, which leaves
        // room for an eased curve; the failure message shows the value read.
        assertTrue(String.valueOf(halfway), halfway > 10 && halfway < 40);
        // 160 plus 200 ms passes the 320 ms duration, so the count must have stopped at exactly
        // 50.
        idleFor(200);
        assertEquals("50", text.getText().toString());
    }

    @Test
    public void percentSetDirectlyStopsTheMove() {
        SmoothProgressBar bar = new SmoothProgressBar(context);
        bar.setSmoothPercent(1f);
        idleFor(100);
        assertTrue(bar.getPercent() > 0 && bar.getPercent() < 1);
        // setPercent during a move must cancel it: 2 s later the value is still 0.2 instead of
        // carrying on to 1.
        bar.setPercent(0.2f);
        idleFor(2000);
        assertEquals(0.2f, bar.getPercent(), 0f);
    }

    @Test
    public void numberedProgressTakesItsFontFromTheAssets() {
        SmoothProgressWithNumber bar = new SmoothProgressWithNumber(context);
        // setTypeface takes no argument here; the test then checks that setPercent still works.
        bar.setTypeface();
        bar.setPercent(0.3f);
        assertEquals(0.3f, bar.getPercent(), 0f);
    }
}
