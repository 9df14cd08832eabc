package com.alvaza.recorder;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParticleEffectControllerTest {
    @Test
    public void progress_follows_the_particle_timeline() {
        RecorderPreviewUtil previewUtil = new RecorderPreviewUtil(RuntimeEnvironment.getApplication(),
                null, null, new Handler(Looper.getMainLooper()));
        Particle particle = new Particle(new ParticleEffect.ParticleConfig(), 0.5f, 2.5f, new PointF(0.5f, 0.5f));
        ParticleEffectController ctrl = (ParticleEffectController) previewUtil.getOverlayLayer().createEffect(particle);
        ctrl.updatePosition(1500);
        assertEquals(0.5f, ctrl.getEffectCtrl().getProgress(), 1e-4);
    }
}
