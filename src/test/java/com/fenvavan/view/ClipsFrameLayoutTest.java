/*
 * Checks that ClipsFrameLayout, given the ids of its two ClipsMarkerTextView children through
 * attributes, lays them over a 1000-pixel strip, shows the end marker's time once a maximum is
 * set, and moves the start marker in whole seconds as touches arrive. The touches are dispatched
 * to the layout, not to a marker, so the layout itself must find and drag the marker under the
 * finger.
 */
package com.fenvavan.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvavan.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipsFrameLayoutTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a one-pointer event at height 50, the middle of the 100-pixel strip, and recycles it
     * once dispatched, since obtained events come from a shared pool.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragging_a_marker_moves_its_second_and_tells_its_listener() {
        ClipsFrameLayout strip = new ClipsFrameLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.clip_startId, "@id/cmtvStart").addAttribute(R.attr.clip_endId, "@id/cmtvEnd")
                .addAttribute(R.attr.clip_clipsMinSecond, "10").build());
        ClipsMarkerTextView start = new ClipsMarkerTextView(context), end = new ClipsMarkerTextView(context);
        start.setId(R.id.cmtvStart);
        end.setId(R.id.cmtvEnd);
        strip.addView(start, new ViewGroup.LayoutParams(20, 100));
        strip.addView(end, new ViewGroup.LayoutParams(20, 100));
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 100);
        // With a maximum of 100 the end marker sits at 100 seconds, which it shows as 1:40.
        strip.setMaxProgress(100);
        assertEquals(100, strip.getEndClips());
        assertEquals("1:40", end.getText().toString());

        List<Integer> heard = new ArrayList<>();
        // ArrayList.add always returns true, so the listener records each second it is told and
        // returns false.
        strip.setStartClipsTouchListener((v, e) -> !heard.add(((ClipsMarkerTextView) v).getSecond()));
        touch(strip, MotionEvent.ACTION_DOWN, 5);
        // Moving to 300 of the 1000 pixels at a maximum of 100 gives the heard 30.
        touch(strip, MotionEvent.ACTION_MOVE, 300);
        // Releasing at 1200, past the right edge, would pass the end; the heard 90 is the end of
        // 100 less the least length of 10 set in the attributes.
        touch(strip, MotionEvent.ACTION_UP, 1200);
        // the start stops short of the end by the least length
        assertEquals(List.of(0, 30, 90), heard);
        assertEquals(90, strip.getStartClips());
    }
}
