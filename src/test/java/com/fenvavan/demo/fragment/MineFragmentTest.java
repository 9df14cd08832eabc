/*
 * Exercises the Mine page of MainActivity against the fake media store from EditScreens. setUp
 * registers two audio files: one in the app's own audio folder and one in another folder, and the
 * tests expect only the first to be listed. The helpers share the main field: openMine sets it,
 * list() lays out the RecyclerView at a fixed size so that view holders exist, and names(),
 * tapFirst() and menu() read or click rows through it, so openMine must run first. Menu entries
 * are picked by index: 0 renames and 1 deletes, as the first test uses them.
 */
package com.fenvavan.demo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.activity.AuditionActivity;
import com.fenvavan.activity.CropActivity;
import com.fenvavan.activity.EditScreens;
import com.fenvavan.demo.MainActivity;
import com.fenvavan.entity.Audio;
import com.fenvavan.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The Mine page: the app's own files in the media store, with their menu and edit popup. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * Set by openMine; it is null until then, so every helper that reads it must be called after
     * openMine.
     */
    private MainActivity main;

    @Before
    public void setUp() throws IOException {
        // EditScreens.start runs before any file is added to its MediaStoreFake.
        EditScreens.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This file is in the app's own audio folder and is the one the page should list; the
        // second file, under Other, is outside that folder.
        file(new File(FileUtils.getAudioPath(), "song.wav"));
        file(new File(Environment.getExternalStorageDirectory(), "Other/elsewhere.wav"));
    }

    /**
     * Writes a two-byte file, creating its parent folders, and adds it to the fake store with 100
     * as the second argument.
     */
    private static void file(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2});
        EditScreens.MediaStoreFake.addAudio(file, 100);
    }

    private void openMine() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setUp has granted the permissions, so this click goes straight to the Mine page.
        main.findViewById(com.fenvavan.demo.R.id.rbMine).performClick();
    }

    private RecyclerView list() {
        RecyclerView list = main.findViewById(R.id.rvMyAudio);
        // The list is measured exactly at 720 by 2000 pixels and then laid out, which makes the
        // RecyclerView bind its rows; without this, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    private List<String> names() {
        RecyclerView list = list();
        List<String> names = new ArrayList<>();
        // Every adapter position is read, so every row must fit in the 2000-pixel height; a row
        // outside it has no view holder and causes a NullPointerException.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private void tapFirst(int id) {
        // Always acts on row 0, the first file in the list.
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(id).performClick();
    }

    private void menu(int item) {
        tapFirst(R.id.ivMore);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item is clicked by its position in the dialog's list; the view argument is null and
        // the id equals the position.
        menu.getListView().performItemClick(null, item, item);
    }

    @Test
    public void lists_the_apps_files_and_renames_and_deletes_them() {
        // rename and delete are offered before Android 10, where the app works on the file paths
        int sdk = Build.VERSION.SDK_INT;
        // The real value is saved first and restored in finally, so later tests in the same JVM
        // see the true SDK level even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            openMine();
            assertEquals(List.of("song.wav"), names());

            menu(0);
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.choosepage_edittext)).setText("tune");
            // Only the base name "tune" is typed; the .wav extension is kept, so the file becomes
            // tune.wav.
            rename.findViewById(R.id.choosepage_sure).performClick();
            File tune = new File(FileUtils.getAudioPath(), "tune.wav");
            assertTrue(tune.exists());
            assertFalse(new File(FileUtils.getAudioPath(), "song.wav").exists());
            assertEquals(List.of("tune.wav"), names());

            menu(1);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // After the delete is confirmed, idling the main looper runs the posted deletion
            // before the file and the list are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(tune.exists());
            assertEquals(List.of(), names());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void the_edit_popup_opens_crop_with_the_file() {
        openMine();
        tapFirst(R.id.ivEdit);
        // The edit icon opens a PopupWindow rather than a dialog, so it is reached through the
        // application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ivCrop).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The "CROP" extra carries an Audio parcelable whose local path is the listed file.
        Audio audio = crop.intent.getParcelableExtra("CROP");
        assertEquals(new File(FileUtils.getAudioPath(), "song.wav").getPath(), audio.getLocalPath());
    }

    @Test
    public void a_files_play_then_set_as_makes_it_the_ringtone_and_alarm() {
        openMine();
        tapFirst(R.id.rl_audio);
        ShadowActivity.IntentForResult play = shadowOf(main).getNextStartedActivityForResult();
        // WRITE_SETTINGS is granted before the audition screen is built, so setting the ringtone
        // is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        AuditionActivity audition = Robolectric.buildActivity(AuditionActivity.class, play.intent).setup().get();
        audition.findViewById(R.id.ivRingTone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both check boxes are ticked, so confirming with sure sets the ringtone and the alarm
        // sound together.
        dialog.findViewById(R.id.cbox_ringtoness).performClick();
        dialog.findViewById(R.id.cbox_alarm_ring).performClick();
        dialog.findViewById(R.id.sure).performClick();
        // song.wav is the first row of the media store
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(audition, RingtoneManager.TYPE_RINGTONE);
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(audition, RingtoneManager.TYPE_ALARM);
        assertEquals("1", ringtone.getLastPathSegment());
        // The same URI is stored for both types, because one file was chosen for both.
        assertEquals(ringtone, alarm);
        // The toast must be the set_ring3 string, looked up through the screen so that it follows
        // the resources.
        assertEquals(audition.getString(R.string.set_ring3), ShadowToast.getTextOfLatestToast());
    }
}
