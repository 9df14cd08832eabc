/*
 * Builds a CirclePopupWindow with the application context and a listener that records the id of
 * each clicked view. It checks that exactly one sort mark is visible: the date mark at first, and
 * the size mark after onClickSize. A click on a row is expected to reach the listener with that
 * row's view.
 */
package com.fenvavan.popupWindow;

import static org.junit.Assert.assertEquals;

import android.view.View;
import com.fenvavan.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CirclePopupWindowTest {
    @Test
    public void one_sort_order_is_marked_and_rows_reach_the_listener() {
        List<Integer> clicked = new ArrayList<>();
        CirclePopupWindow popup = new CirclePopupWindow(RuntimeEnvironment.getApplication(), v -> clicked.add(v.getId()));
        View root = popup.getContentView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_date).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.iv_name).getVisibility());

        popup.onClickSize();
        assertEquals(View.GONE, root.findViewById(R.id.iv_date).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_size).getVisibility());

        root.findViewById(R.id.rl_name).performClick();
        // The list holds only rl_name's id, so the row click reached the listener exactly once.
        assertEquals(List.of(R.id.rl_name), clicked);
    }
}
