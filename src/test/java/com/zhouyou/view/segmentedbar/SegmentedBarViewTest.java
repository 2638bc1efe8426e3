package com.zhouyou.view.segmentedbar;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The segmented result bar draws its segments, their tags and descriptions, and the value.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentedBarViewTest {

    /** Keeps the texts drawn with their x, and the colour of the last circle. */
    static class RecordingCanvas extends Canvas {
        final Map<String, Float> texts = new LinkedHashMap<>();
        float circleX;
        int circleColor;

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.put(text, x);
        }

        @Override
        public void drawRect(android.graphics.RectF rect, Paint paint) {
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circleX = cx;
            circleColor = paint.getColor();
        }
    }

    @Test
    public void drawsSegmentsTagsDescriptionsAndValue() {
        SegmentedBarView bar = new SegmentedBarView(RuntimeEnvironment.getApplication());
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        List<Segment> segments = new ArrayList<>();
        segments.add(new Segment(0, 40, "", colors[0]).setTag("00").setDescriptionText("dry"));
        segments.add(new Segment(40, 60, "", colors[1]).setTag("40%&60%").setDescriptionText("normal"));
        segments.add(new Segment(60, 100, "", colors[2]).setTag("99.9%").setDescriptionText("wet"));
        bar.setSegments(segments);
        bar.setValue(55f);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1012, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 1012, bar.getMeasuredHeight());

        // the bar runs from x 6 to 1006 (the marker's radius in from each side)
        RecordingCanvas canvas = new RecordingCanvas();
        bar.onDraw(canvas);
        assertEquals(6f, canvas.texts.get("00"), 0.01f);
        assertEquals(406f, canvas.texts.get("40%"), 0.01f);
        assertEquals(606f, canvas.texts.get("60%"), 0.01f);
        assertEquals(1006f, canvas.texts.get("99.9%"), 0.01f);
        assertEquals(206f, canvas.texts.get("dry"), 0.01f);
        assertEquals(506f, canvas.texts.get("normal"), 0.01f);
        assertEquals(556f, canvas.circleX, 0.01f);
        assertEquals(colors[1], canvas.circleColor);

        // a value on a border belongs to the next segment; one past the end stays at the end
        bar.setValue(60f);
        bar.onDraw(canvas);
        assertEquals(colors[2], canvas.circleColor);
        bar.setValue(150f);
        bar.onDraw(canvas);
        assertEquals(1006f, canvas.circleX, 0.01f);
    }
}
