/*
 * Checks how RecorderAEFragmentCtrlImpl places a 3-second template (90 frames at 30 fps) on the
 * preview clock. By default it runs from 0 to 3 s without looping. setParameters then moves it to
 * the given range and sets the loop flag.
 */
package com.alvaza.recorder.modal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.alvaza.models.internal.FragmentInfoImpl;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import animation.LottieComposition;

@RunWith(RobolectricTestRunner.class)
public class RecorderAEFragmentCtrlImplTest {
    @Test
    public void the_parameters_place_the_template_on_the_preview_clock() {
        FragmentInfoImpl info = new FragmentInfoImpl(new LottieComposition(new Rect(0, 0, 720, 720),
                0, 90, 30, 30, new ArrayList(), new HashMap(), new HashMap(), 0));
        RecorderAEFragmentCtrlImpl ctrl = new RecorderAEFragmentCtrlImpl(info);
        assertEquals(0f, ctrl.getStartTime(), 0);
        assertEquals(3f, ctrl.getEndTime(), 1e-4);
        assertFalse(ctrl.isLooping());

        // Parameters setters return the builder, so range and looping chain in one expression.
        ctrl.setParameters(new RecorderAEFragmentCtrl.Parameters().setTimeRange(1, 2.5f).setLooping(true));
        assertEquals(1f, ctrl.getStartTime(), 0);
        assertEquals(2.5f, ctrl.getEndTime(), 1e-4);
        assertTrue(ctrl.isLooping());

        // Without an end the template shows for its own length.
        ctrl.setParameters(new RecorderAEFragmentCtrl.Parameters().setTimeRange(1, 0));
        // With an end of 0, the end is the start plus the template length: 1 + 3 = 4 s.
        assertEquals(4f, ctrl.getEndTime(), 1e-4);
    }
}
