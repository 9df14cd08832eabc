/*
 * Metadata comes from Robolectric's ShadowMediaMetadataRetriever: video registers duration, size,
 * rotation and an audio flag for a path, so MediaObject and Scene read fixed values with no real
 * file. The tests check reading and refusing media, how a 90-degree rotation swaps the shown width
 * and height, how a linear scene adds up its media, that duration and timeline range are
 * independent, a picture made from an in-memory bitmap, and copies and parcels that keep their
 * settings without sharing objects.
 */
package com.alvaza.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;

import com.alvaza.exception.InvalidArgumentException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.Collections;

/**
 * The rules of the video timeline models that the dubbing job rests on: a scene's media read from
 * their files, the scene's length, and copies that keep their settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    /** What the platform's metadata reader reports for a video file. */
    private static String video(String path, int durationMs, int width, int height, int rotation,
                                boolean audio) {
        // Durations are registered as millisecond strings, and MediaObject reports them in
        // seconds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        // Registering null for the audio key gives a video without audio, as the check on b.mp4
        // shows.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, audio ? "yes" : null);
        return path;
    }

    @Test
    public void addMediaReadsTheVideoAndTheSceneLastsAsLongAsItsMedia() throws Exception {
        Scene scene = new Scene();
        MediaObject portrait = scene.addMedia(video("/sdcard/DCIM/a.mp4", 4000, 1920, 1080, 90, true));
        scene.addMedia(video("/sdcard/DCIM/b.mp4", 2500, 640, 360, 0, false));

        assertEquals(MediaType.MEDIA_VIDEO_TYPE, portrait.getMediaType());
        // 4000 ms reads as 4 s.
        assertEquals(4f, portrait.getIntrinsicDuration(), 0);
        assertTrue(portrait.isHasAudio());
        // Recorded turned by 90: decoded 1920x1080, shown 1080x1920 (the dubbing export's ratio).
        assertEquals(1920, portrait.getWidthInternal());
        assertEquals(1080, portrait.getHeightInternal());
        assertEquals(1080, portrait.getWidth());
        assertEquals(1920, portrait.getHeight());
        assertFalse(scene.getAllMedia().get(1).isHasAudio());
        // Linear scenes play their media one after another.
        assertEquals(6.5f, scene.getDuration(), 1e-4);
        assertEquals(2, scene.getAllMedia().size());
    }

    @Test
    public void mediaThatCannotBeReadIsRefused() {
        try {
            // A path with no registered metadata cannot be read, so the constructor throws
            // InvalidArgumentException.
            new MediaObject(RuntimeEnvironment.getApplication(), "/sdcard/DCIM/missing.mp4");
            fail();
        } catch (InvalidArgumentException expected) {
        }
        try {
            // Null media is refused with the same exception.
            new Scene().addMedia((MediaObject) null);
            fail();
        } catch (InvalidArgumentException expected) {
        }
    }

    @Test
    public void durationIsTheSourceLengthAndTheTimelineRangeIsSeparate() throws Exception {
        MediaObject media = new MediaObject(video("/sdcard/DCIM/c.mp4", 3000, 640, 360, 0, true));
        media.setTimelineRange(2f, 7f);
        // The place on the timeline does not change how long the media plays.
        assertEquals(3f, media.getDuration(), 0);
        // The line duration is the width of the range, 7 - 2 = 5, while the source still lasts 3
        // s.
        assertEquals(5f, media.getLineDuration(), 0);
        assertEquals(2f, media.getTimelineFrom(), 0);
    }

    @Test
    public void aPictureInMemoryKeepsItsPixelsAndShowsForThreeSeconds() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff102030);
        MediaObject media = new MediaObject(bitmap);
        assertEquals(MediaType.MEDIA_IMAGE_TYPE, media.getMediaType());
        // 4 x 3 ARGB_8888 pixels at 4 bytes each make 48 bytes.
        assertEquals(4 * 3 * 4, media.getBytes().length);
        assertEquals(MediaObject.IMAGE_DURATION, media.getDuration(), 0);
        // The shown aspect ratio is width over height, 4 / 3.
        assertEquals(4f / 3, media.getShowAsp(), 1e-4);
    }

    @Test
    public void copiesKeepTheSettingsAndShareNoState() throws Exception {
        Scene scene = new Scene();
        MediaObject media = scene.addMedia(video("/sdcard/DCIM/d.mp4", 5000, 1280, 720, 0, true));
        media.setMixFactor(0);
        media.setTimelineRange(1f, 6f);
        media.changeFilterList(Collections.singletonList(new VisualFilterConfig(7, 0.5f, 2f)));

        // The copy must clone each media and filter, which the assertNotSame checks below confirm.
        Scene copy = scene.copy();
        MediaObject copied = copy.getAllMedia().get(0);
        assertNotSame(media, copied);
        assertEquals(0, copied.getMixFactor());
        assertEquals(1f, copied.getTimelineFrom(), 0);
        assertEquals(6f, copied.getTimelineTo(), 0);
        assertEquals(scene.getDuration(), copy.getDuration(), 0);
        VisualFilterConfig filter = copied.getFilterList().get(0);
        assertNotSame(media.getFilterList().get(0), filter);
        assertEquals(7, filter.getId());
        // The cloned filter still builds the same index as the original.
        assertEquals(media.getFilterList().get(0).build().index, filter.build().index);

        // The copy is changed on its own.
        copied.setMixFactor(100);
        assertEquals(0, media.getMixFactor());

        // A parcelled media (a scene background) comes back with the same settings.
        Parcel parcel = Parcel.obtain();
        media.writeToParcel(parcel, 0);
        // Rewinds to the start, because createFromParcel reads from the current data position.
        parcel.setDataPosition(0);
        MediaObject read = MediaObject.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(media.getMediaPath(), read.getMediaPath());
        assertEquals(0, read.getMixFactor());
        assertEquals(5f, read.getDuration(), 0);
        // The 5 s source and the 1-to-6 timeline range both give 5, and both survive the parcel.
        assertEquals(5f, read.getLineDuration(), 0);
        assertTrue(read.isHasAudio());
    }
}
