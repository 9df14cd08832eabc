/*
 * Tests CaptionLiteObject, one timed picture caption, and CaptionObject, which groups such
 * captions. The tests cover the group's time span, copying and parcelling, which animation slots
 * are kept, and moving the picture into a draft folder. caption builds the same 200 x 100 sticker
 * on a given timeline range. assertSameSettings compares the fields a copy must keep and reads the
 * second frame and the first time entry, so its objects need at least two frames and one time
 * entry.
 */
package com.alvaza.models.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.Parcel;

import com.alvaza.models.FlipType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptionLiteObjectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static CaptionLiteObject caption(float start, float end) {
        // setTimelineRange returns the object, which lets construction and range share one
        // expression.
        return new CaptionLiteObject("/sdcard/sticker.png", 200, 100).setTimelineRange(start, end);
    }

    private static void assertSameSettings(CaptionLiteObject expected, CaptionLiteObject actual) {
        assertEquals(expected.getPath(), actual.getPath());
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getShowRectF(), actual.getShowRectF());
        assertEquals(expected.getAngle(), actual.getAngle());
        assertEquals(expected.getAlpha(), actual.getAlpha(), 0);
        assertEquals(expected.getTimelineStart(), actual.getTimelineStart(), 0);
        assertEquals(expected.getTimelineEnd(), actual.getTimelineEnd(), 0);
        assertEquals(expected.getFadeOutTime(), actual.getFadeOutTime(), 0);
        assertEquals(expected.getFlipType(), actual.getFlipType());
        assertEquals(expected.isAppliedByMask(), actual.isAppliedByMask());
        assertEquals(expected.getNinePatchRect(), actual.getNinePatchRect());
        assertEquals(expected.getFrames().get(1).time, actual.getFrames().get(1).time);
        assertEquals(expected.getTimeList().get(0).getEnd(), actual.getTimeList().get(0).getEnd());
    }

    @Test
    public void a_caption_object_spans_its_parts() {
        CaptionObject object = new CaptionObject();
        // An empty object spans 0 to 0.
        assertEquals(0f, object.getTimelineStart(), 0);
        assertEquals(0f, object.getTimelineEnd(), 0);
        object.getList().add(caption(2, 6));
        object.getList().add(caption(1, 3));
        assertEquals(1f, object.getTimelineStart(), 0);
        // The span runs from the earliest start, 1, to the latest end, 6, whatever the order of
        // the list.
        assertEquals(6f, object.getTimelineEnd(), 0);
        assertEquals(2, object.copy().getList().size());
    }

    @Test
    public void copies_and_parcels_keep_the_settings_but_not_the_binding() {
        CaptionLiteObject lite = caption(1.5f, 4f).setFadeInOut(0.5f, 0.75f)
                .setFlipType(FlipType.FLIP_TYPE_VERTICAL).setAppliedByMask(true);
        lite.setShowRectF(new RectF(0.1f, 0.2f, 0.5f, 0.6f));
        lite.setAngle(-30);
        lite.setAlpha(0.4f);
        lite.setNinePatch(new RectF(10, 10, 190, 90), 200, 100);
        lite.addMediaFilePath(0, "/sdcard/sticker.png");
        // The second frame at 0.25 s is stored as 250 ms, which is checked on the copy below.
        lite.addMediaFilePath(0.25f, "/sdcard/sticker2.png");
        lite.setTimeList(new ArrayList<>(Arrays.asList(new TimeArray(0, 500))));
        // A binding is set only so the test can show that copies and parcels drop it.
        lite.bindInternalObject(new ArrayList<>());

        CaptionLiteObject copy = lite.copy();
        assertSameSettings(lite, copy);
        assertEquals(250, copy.getFrames().get(1).time);
        assertNull(copy.getBindInternalObject());

        Parcel parcel = Parcel.obtain();
        lite.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CaptionLiteObject restored = CaptionLiteObject.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertSameSettings(lite, restored);
        assertNull(restored.getBindInternalObject());
    }

    @Test
    public void only_in_out_and_loop_animations_are_kept() {
        CaptionLiteObject lite = caption(0, 3);
        assertFalse(lite.existsAnimation());
        // Slot 4 stores nothing, slot 1 keeps id 12, and setting id 0 clears slot 1.
        lite.setAnimation(4, 12, 1, 0);
        assertFalse(lite.existsAnimation());
        lite.setAnimation(1, 12, 1, 0);
        assertEquals(12, lite.getAnimation(1).getAnimId());
        lite.setAnimation(1, 0, 1, 0);
        assertNull(lite.getAnimation(1));

        lite.setCaptionAnimation(null);
        lite.setAnimationList(new ArrayList<>());
        // With neither a caption animation nor any list entries, the list-based animation type is
        // off.
        assertFalse(lite.isAnimTypeByAnimationList());
    }

    @Test
    public void moving_to_the_draft_folder_gives_a_copy_with_the_new_path() throws Exception {
        File picture = folder.newFile("sticker.png");
        File draft = folder.newFolder("draft");
        CaptionLiteObject lite = new CaptionLiteObject(picture.getPath(), 200, 100).setTimelineRange(1, 2);

        // A draft folder that does not exist gives null.
        assertNull(lite.moveToDraft(new File(folder.getRoot(), "missing").getPath()));
        CaptionLiteObject moved = lite.moveToDraft(draft.getPath());
        assertNotNull(moved);
        // The moved copy gets the same file name inside draft. The original keeps its own path,
        // and the file now exists in the folder.
        assertEquals(new File(draft, "sticker.png").getPath(), moved.getPath());
        assertEquals(picture.getPath(), lite.getPath());
        assertTrue(new File(draft, "sticker.png").exists());
        // Other settings, such as the timeline end, carry over to the moved copy.
        assertEquals(2f, moved.getTimelineEnd(), 0);
        // Already in the folder: a plain copy.
        assertEquals(moved.getPath(), moved.moveToDraft(draft.getPath()).getPath());
    }
}
