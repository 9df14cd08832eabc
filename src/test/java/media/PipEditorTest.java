package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.EffectClip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import binding.DrawBindingHost;
import geometry.ImageBounds;

/**
 * The order of the objects laid over a video, and what an effect is bound to.
 */
@RunWith(RobolectricTestRunner.class)
public class PipEditorTest {
    private static DewatermarkObject region(float value) {
        return new DewatermarkObject(DewatermarkObject.Type.mosaic, new RectF(0, 0, 0.5f, 0.5f), value, 0, 2);
    }

    @Test
    public void objectsKeepTheirLevelsAndHiddenOnesAreNotBuilt() {
        PipEditor editor = new PipEditor(new DrawBindingHost(null, null));
        DewatermarkObject a = region(1);
        DewatermarkObject b = region(2);
        DewatermarkObject c = region(3);
        assertTrue(editor.addObject(a));
        assertTrue(editor.addObject(c));
        assertTrue(editor.insertObject(b, null, 1, false, 0, true));
        // Listed once only.
        assertFalse(editor.addObject(a));
        assertEquals(Arrays.<Pip>asList(a, b, c), editor.getPips());
        assertEquals(2, editor.getLevel(c));
        assertEquals(-1, editor.getLevel(region(4)));
        // Nothing is built yet, so there is no layer to insert at, even inside the list.
        assertNull(editor.getPipAt(1));
        assertNull(editor.getAnchorAt(5));

        editor.hidePip(b, true);
        assertEquals(Arrays.<Pip>asList(a, c), editor.getPipList());
        assertEquals(3, editor.getPips().size());
        editor.hidePip(b, false);
        assertEquals(3, editor.getPipList().size());

        assertTrue(editor.removeObject(a, true));
        assertEquals(0, editor.getLevel(b));
    }

    @Test
    public void aHiddenObjectStaysHiddenWhenUpdatedOrAddedAgain() {
        PipEditor editor = new PipEditor(new DrawBindingHost(null, null));
        DewatermarkObject a = region(1);
        editor.addObject(a);
        editor.hidePip(a, true);
        editor.updateDewatermark(a, null, true);
        assertFalse(editor.addObject(a));
        assertTrue(editor.getPipList().isEmpty());
    }

    @Test
    public void anEffectIsBoundToItsClipAndACopiedClipKeepsItsData() {
        EffectInfo info = new EffectInfo(new VisualFilterConfig(12, 0.8f));
        info.setFilterId(12);
        info.setTimelineRange(1f, 3f);
        info.setDuration(0.5f);
        EffectClip clip = new EffectClip(info);
        assertSame(clip, info.getBindObject());
        assertEquals(500, clip.getSingleDurationMs());
        assertEquals(12, clip.getFilterId());

        short[] pattern = {3, 7};
        clip.setData(pattern);
        EffectClip copy = clip.copy();
        // A rebuild of the copied effect reuses the stored pattern.
        assertSame(pattern, copy.getData());
        assertEquals(1f, copy.getStartTime(), 0);
        assertEquals(3f, copy.getEndTime(), 0);
    }

    @Test
    public void cornerPointsArePlacedInTheFrame() {
        ImageBounds bounds = new ImageBounds(new RectF(0, 0, 200, 100), new PointF(0.1f, 0.2f),
                new PointF(0.9f, 0.1f), new PointF(0.2f, 0.9f), new PointF(0.8f, 1f));
        assertEquals(new RectF(20, 10, 180, 100), bounds.getShowRect());
    }

    @Test
    public void aParticleAddedInPipModeTakesALevel() {
        VirtualVideo video = new VirtualVideo();
        video.enablePIPMode(true);
        Particle particle = new Particle(new ParticleEffect.ParticleConfig(), 0, 1, new PointF(0.5f, 0.5f));
        assertTrue(video.addParticle(particle));
        assertEquals(0, video.getPipLevel(particle));
    }
}
