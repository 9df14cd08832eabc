package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.entity.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The merge screen as the picker opens it (802, "MERGE" and "MERGES"): the ticked rows, each with
 * its own range, one after another, and the export the licence check refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditScreens.ExportRecorder.class)
public class MergeActivityTest {
    private static final int RATE = EditScreens.RATE;

    private static Audio song(String name, int value) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Sounds/" + name);
        return EditScreens.audio(EditScreens.wav(file, RATE, 1, 4 * RATE, (f, c) -> value), 4000);
    }

    private static void tap(Activity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.rvMergeAudio);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    private static RecyclerView scrolled(Activity activity, int dy) {
        RecyclerView list = activity.findViewById(R.id.rvMergeAudio);
        for (int i = 0; i <= Math.abs(dy) / 400; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1200);
            list.scrollBy(0, Integer.signum(dy) * 400);
        }
        return list;
    }

    @Test
    public void merge_plays_the_ticked_rows_one_after_another_each_in_its_range() throws Exception {
        Context app = EditScreens.start();
        ArrayList<Audio> songs = new ArrayList<>(List.of(song("a.wav", 1000), song("b.wav", 3000)));
        Intent intent = new Intent(app, MergeActivity.class).putExtra("MERGE", songs)
                .putIntegerArrayListExtra("MERGES", new ArrayList<>(List.of(0, 1)));
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class, intent).setup().get();
        // a.wav from 1 s, b.wav up to 2 s; b.wav ticked first
        tap(merge, 0, R.id.ivstartSAdd);
        tap(merge, 1, R.id.ivEndSReduce);
        tap(merge, 1, R.id.ivEndSReduce);
        tap(merge, 1, R.id.ivDelete);
        tap(merge, 0, R.id.ivDelete);
        EditScreens.export(merge.findViewById(R.id.cvMerge));

        assertEquals(app.getString(R.string.merge_dialog_title) + app.getString(R.string.failed),
                ShadowToast.getTextOfLatestToast());
        int[] out = EditScreens.samples(EditScreens.render(EditScreens.ExportRecorder.exports.get(0)));
        assertEquals(5 * 44100, out.length);
        // b.wav's first 2 s, then a.wav from its second 1
        assertEquals(3000, out[44100 / 10]);
        assertEquals(3000, out[19 * 44100 / 10]);
        assertEquals(1000, out[21 * 44100 / 10]);
        assertEquals(1000, out[49 * 44100 / 10]);
    }

    /** The merge screen with eight one-second rows, all ticked. */
    private static MergeActivity eightRows() throws Exception {
        Context app = EditScreens.start();
        ArrayList<Audio> songs = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            songs.add(song(i + ".wav", 1000));
        }
        Intent intent = new Intent(app, MergeActivity.class).putExtra("MERGE", songs)
                .putIntegerArrayListExtra("MERGES", new ArrayList<>(List.of(0, 1, 2, 3, 4, 5, 6, 7)));
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class, intent).setup().get();
        return merge;
    }

    @Test
    public void a_row_scrolled_into_view_keeps_its_own_range() throws Exception {
        MergeActivity merge = eightRows();
        // a list three rows high: the first row from 1 s, then the list scrolled to its end
        RecyclerView list = scrolled(merge, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivstartSAdd).performClick();
        scrolled(merge, 4000);
        for (int row = 5; row < 8; row++) {
            assertEquals("0:00", ((TextView) list.findViewHolderForAdapterPosition(row).itemView
                    .findViewById(R.id.tvStartTime)).getText().toString());
        }
    }

    @Test
    public void rows_scrolled_while_one_plays_show_their_tracks_and_the_stop_icon_stays() throws Exception {
        MergeActivity merge = eightRows();
        // the first row played, then the list scrolled to its end and back
        RecyclerView list = scrolled(merge, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPlay).performClick();
        scrolled(merge, 4000);
        assertEquals("7.wav", ((TextView) list.findViewHolderForAdapterPosition(7).itemView
                .findViewById(R.id.tvAudioName)).getText().toString());
        scrolled(merge, -4000);
        ImageView play = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPlay);
        assertEquals(R.drawable.btn_stop_red, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void a_rows_volume_stays_with_that_row() throws Exception {
        Context app = EditScreens.start();
        ArrayList<Audio> songs = new ArrayList<>(List.of(song("a.wav", 1000), song("b.wav", 3000)));
        Intent intent = new Intent(app, MergeActivity.class).putExtra("MERGE", songs)
                .putIntegerArrayListExtra("MERGES", new ArrayList<>(List.of(0, 1)));
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class, intent).setup().get();
        // a.wav at 50%, b.wav as loaded
        tap(merge, 0, R.id.ivDelete);
        SeekBar volume = merge.<RecyclerView>findViewById(R.id.rvMergeAudio).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.seebarVolume);
        volume.setProgress(25);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        tap(merge, 1, R.id.ivDelete);
        EditScreens.export(merge.findViewById(R.id.cvMerge));

        int[] out = EditScreens.samples(EditScreens.render(EditScreens.ExportRecorder.exports.get(0)));
        assertEquals(500, out[44100]);
        assertEquals(3000, out[6 * 44100]);
    }

    @Test
    public void a_fade_switched_on_fades_its_own_row() throws Exception {
        Context app = EditScreens.start();
        ArrayList<Audio> songs = new ArrayList<>(List.of(song("a.wav", 1000), song("b.wav", 3000)));
        Intent intent = new Intent(app, MergeActivity.class).putExtra("MERGE", songs)
                .putIntegerArrayListExtra("MERGES", new ArrayList<>(List.of(0, 1)));
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class, intent).setup().get();
        // b.wav fades (in and out, 3 s each by default); nothing else was touched before
        tap(merge, 1, R.id.switchFadeIn);
        tap(merge, 0, R.id.ivDelete);
        tap(merge, 1, R.id.ivDelete);
        EditScreens.export(merge.findViewById(R.id.cvMerge));

        int[] out = EditScreens.samples(EditScreens.render(EditScreens.ExportRecorder.exports.get(0)));
        assertEquals(8 * 44100, out.length);
        assertEquals(1000, out[44100 / 10]);
        assertEquals(1000, out[39 * 44100 / 10]);
        assertTrue(out[41 * 44100 / 10] < 300);
    }
}
