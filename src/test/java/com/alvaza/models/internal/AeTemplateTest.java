/*
 * Checks the template model: FragmentInfoImpl built from a LottieComposition, the LayerInfoImpl
 * layers it classifies and orders, their timelines, and AeFragment's trimmed view of it. Layers
 * get their type from their names in classifyLayers, then categorizeLayers orders them and builds
 * the editable list, so the tests call the two in that order before reading layers back. Timeline
 * positions are fractions of the template length and read back in seconds. Copies of a fragment
 * are expected to carry its settings and hold fresh layer objects.
 */
package com.alvaza.models.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AEFragmentInfo.LayerType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import animation.LottieComposition;

@RunWith(RobolectricTestRunner.class)
public class AeTemplateTest {
    /** A 720x1280 template of 150 frames at 30 fps: 5 seconds. */
    private static LottieComposition composition() {
        return new LottieComposition(new Rect(0, 0, 720, 1280), 0, 150, 30, 30,
                new ArrayList(), new HashMap(), new HashMap(), 0);
    }

    /**
     * Builds a layer with one timeline spanning the fractions start to end of a 5-second template,
     * so 0.4 and 0.8 read back as 2 and 4 seconds.
     */
    private static LayerInfoImpl layer(String name, String refId, float start, float end) {
        LayerInfoImpl layer = new LayerInfoImpl(name, refId, 5);
        layer.addTimeLine(new LayerInfoImpl.TimeLineImpl(start, end, 5));
        return layer;
    }

    @Test
    public void layers_are_typed_by_name_ordered_by_time_and_found_by_ref_id() {
        FragmentInfoImpl info = new FragmentInfoImpl(composition());
        LayerInfoImpl photo = layer("Photo 1", "image_0", 0.4f, 0.8f);
        LayerInfoImpl back = layer("\u80cc\u666f", "image_1", 0f, 1f);
        LayerInfoImpl frame = layer("Background copy", "image_2", 0.2f, 0.5f);
        // The second argument selects the naming rule; under 1 a plain "Photo" name is enough for
        // a layer to be editable.
        info.classifyLayers(new ArrayList(Arrays.asList(photo, back, frame)), 1);
        info.categorizeLayers();

        assertEquals(LayerType.EDIT, photo.getLayerType());
        assertEquals(LayerType.NONE_EDIT, back.getLayerType());
        assertEquals(LayerType.NONE_EDIT, frame.getLayerType());
        // The order is by start time, not by the order given: back at 0 s, frame at 0.2 × 5 = 1 s,
        // photo at 0.4 × 5 = 2 s.
        assertEquals(Arrays.asList(back, frame, photo), info.getLayers());
        assertEquals(Arrays.asList(photo), info.getEditableLayers());
        assertSame(frame, info.findLayer("image_2"));
        // An unknown ref id gives null rather than throwing.
        assertNull(info.findLayer("image_9"));
        assertEquals(2f, photo.getStartTime(), 1e-4);
        assertEquals(4f, photo.getEndTime(), 1e-4);

        // Templates with several like frames only open the layers marked replaceable.
        LayerInfoImpl text = layer("ReplaceableText1", "image_3", 0f, 0.5f);
        LayerInfoImpl pic = layer("clip_fromPic", "image_4", 0f, 0.5f);
        LayerInfoImpl plain = layer("Photo 2", "image_5", 0f, 0.5f);
        LayerInfoImpl typed = layer("Photo 3", "image_6", 0f, 0.5f);
        // A type set beforehand survives classification, although "Photo 3" by its name alone
        // would stay fixed under rule 2.
        typed.setLayerType(LayerType.EDIT);
        info.classifyLayers(new ArrayList(Arrays.asList(text, pic, plain, typed)), 2);
        assertEquals(LayerType.EDIT, text.getLayerType());
        assertEquals(LayerType.EDIT, pic.getLayerType());
        assertEquals(LayerType.NONE_EDIT, plain.getLayerType());
        assertEquals(LayerType.EDIT, typed.getLayerType());
    }

    @Test
    public void a_layer_spans_its_timelines() {
        // The third argument is the template length in seconds; with no timeline yet, the start
        // reads as that length, 10, and there is no first timeline.
        LayerInfoImpl layer = new LayerInfoImpl("photo", "image_0", 10);
        assertEquals(10f, layer.getStartTime(), 1e-4);
        assertNull(layer.getFirstTimeLine());
        layer.addTimeLine(new LayerInfoImpl.TimeLineImpl(0.4f, 0.9f, 10));
        layer.addTimeLine(new LayerInfoImpl.TimeLineImpl(0.2f, 0.5f, 10));
        layer.addTimeLine(new LayerInfoImpl.TimeLineImpl(0.2f, 0.3f, 10));
        // The span takes the earliest start and the latest end: 0.2 × 10 = 2 s and 0.9 × 10 = 9 s.
        assertEquals(2f, layer.getStartTime(), 1e-4);
        assertEquals(9f, layer.getEndTime(), 1e-4);
        // Of the two timelines starting at 2 s, the first is the one ending at 3 s, although it
        // was added last.
        assertEquals(3f, ((AEFragmentInfo.TimeLine) layer.getFirstTimeLine()).getEndTime(), 1e-4);
        // 4 to 9 s and 2 to 5 s share 4 to 5 s.
        assertTrue(layer.hasOverlap());

        LayerInfoImpl touching = new LayerInfoImpl("photo", "image_0", 10);
        touching.addTimeLine(new LayerInfoImpl.TimeLineImpl(-0.5f, 0.2f, 10));
        touching.addTimeLine(new LayerInfoImpl.TimeLineImpl(0.2f, 1.5f, 10));
        // Timelines that only meet at 2 s do not count as overlapping.
        assertFalse(touching.hasOverlap());
        // Times are clamped to the template: -0.5 × 10 = -5 s reads as 0, and 1.5 × 10 = 15 s
        // reads as 10.
        assertEquals(0f, touching.getStartTime(), 1e-4);
        assertEquals(10f, touching.getEndTime(), 1e-4);
    }

    @Test
    public void a_fragment_shows_its_trimmed_range_and_copies_keep_the_settings() {
        LottieComposition composition = composition();
        FragmentInfoImpl info = new FragmentInfoImpl(composition);
        // 150 frames at 30 fps give 5 s, and 720 / 1280 = 0.5625.
        assertEquals(5f, info.getDuration(), 1e-4);
        assertEquals(0.5625f, info.getAspectRatio(), 1e-4);
        // The duration is read from the composition on each call, so 90 frames at 30 fps now give
        // 3 s.
        composition.setDuration(90);
        assertEquals(3f, info.getDuration(), 1e-4);

        // A fragment placed at 2 s with zero trims spans the whole 3-second template.
        assertEquals(3f, new AeFragment(info, 2, 0, 0, false).getDuration(), 1e-4);
        AeFragment trimmed = new AeFragment(info, 2, 0.5f, 2.5f, false);
        // Trimming to 0.5 through 2.5 leaves 2 s, which, placed at 2 s, ends at 4 s.
        assertEquals(2f, trimmed.getDuration(), 1e-4);
        assertEquals(4f, trimmed.getEndTime(), 1e-4);
        assertEquals(4f, trimmed.getKeepEndTime(), 1e-4);
        assertEquals(720, trimmed.getFrameSize().getWidth());

        info.setTrimStart(0.5f);
        info.setTrimEnd(2.5f);
        info.setRenderType(1);
        // The copy is expected to keep render type 1, so the call with 7 does not replace it.
        info.setRenderType(7);
        info.setUseAllScene(true);
        info.classifyLayers(new ArrayList(Arrays.asList(layer("Photo", "image_0", 0f, 1f))), 1);
        info.categorizeLayers();
        FragmentInfoImpl copy = (FragmentInfoImpl) info.copy();
        assertEquals(0.5f, copy.getTrimStart(), 0);
        assertEquals(2.5f, copy.getTrimEnd(), 0);
        assertEquals(1, copy.getRenderType());
        assertTrue(copy.isUseAllScene());
        List copied = copy.getLayers();
        assertEquals(1, copied.size());
        // The copy holds its own layer objects, yet finds them by the same ref id.
        assertNotSame(info.getLayers().get(0), copied.get(0));
        assertEquals("image_0", copy.findLayer("image_0").getRefId());
    }
}
