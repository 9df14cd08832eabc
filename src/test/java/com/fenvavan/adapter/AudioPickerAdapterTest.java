/*
 * Checks AudioPickerAdapter's selection callbacks on four rows inside a bare RecyclerView. show
 * builds the adapter with its mode flags, fills it, and records each callback as the tapped
 * position followed by the current selection list. Each tap clicks a laid-out row and then lays
 * the list out again, so rebound rows are current for the next lookup.
 */
package com.fenvavan.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ContextThemeWrapper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.entity.Audio;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioPickerAdapterTest {
    /**
     * The AppCompat theme wrapper gives the inflated rows a theme to resolve their attributes
     * against.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
    private final List<String> taps = new ArrayList<>();
    private RecyclerView list;

    private AudioPickerAdapter show(boolean multi, boolean three, boolean stereoMerge) {
        AudioPickerAdapter adapter = new AudioPickerAdapter(context, multi, three, stereoMerge, false);
        ArrayList<Audio> audios = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            audios.add(new Audio(i, "t" + i, null, null, "/a/" + i + ".mp3", i + ".mp3", null, null, 0, null, 61000, false, 0));
        }
        adapter.addAudioList(audios);
        // Each callback is stored as "position [selection]" so a whole tap sequence can be
        // compared as one list.
        adapter.setOnItemClickListener((curPos, positions, view) -> taps.add(curPos + " " + positions));
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        layout();
        return adapter;
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    private void tap(int row) {
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        layout();
    }

    @Test
    public void single_select_picks_and_drops_a_row() {
        show(false, false, false);
        tap(2);
        tap(1);
        tap(1);
        // Tapping the selected row again deselects it: the callback then reports -1 and an empty
        // list, while a new tap replaces the old pick.
        assertEquals(List.of("2 [2]", "1 [1]", "-1 []"), taps);
    }

    @Test
    public void multi_select_keeps_the_pick_order_up_to_its_limit() {
        show(true, false, true);
        tap(3);
        tap(0);
        tap(1);
        // With multi and stereoMerge set, a third pick is refused with the max_2_sound toast and
        // no callback, so the limit is two.
        assertEquals(context.getString(R.string.max_2_sound), ShadowToast.getTextOfLatestToast());
        tap(3);
        // The selection keeps pick order (3 before 0), and deselecting 3 leaves [0] with position
        // -1.
        assertEquals(List.of("3 [3]", "0 [3, 0]", "-1 [0]"), taps);
    }
}
