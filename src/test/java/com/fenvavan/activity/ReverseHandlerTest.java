package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenvavan.util.ReverseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The picker's reverse mode (1004): a ReverseHandler on the picker reverses the picked file.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseHandlerTest {

    @Test
    public void theReversedSoundIsSavedInTheMediaStoreAndOpensInTheAudition() throws Exception {
        EditScreens.start();
        File ramp = EditScreens.wav(new File(Environment.getExternalStorageDirectory(), "Sounds/ramp.wav"), 1,
                EditScreens.RATE / 2);
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        new ReverseHandler(picker).reverse(ramp.getPath(), ramp.getName());
        EditScreens.waitFor(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult audition = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(AuditionActivity.class.getName(), audition.intent.getComponent().getClassName());
        assertEquals(669, audition.requestCode);
        ContentValues saved = EditScreens.MediaStoreFake.rows.get(0);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1", audition.intent.getStringExtra("_path"));
        assertEquals(Integer.valueOf(0), saved.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        int[] reversed = EditScreens.samples(new File(saved.getAsString(MediaStore.MediaColumns.DATA)));
        assertEquals(EditScreens.RATE / 2, reversed.length);
        assertEquals(EditScreens.RATE / 2 - 1, reversed[0]);
        assertEquals(0, reversed[reversed.length - 1]);
    }
}
