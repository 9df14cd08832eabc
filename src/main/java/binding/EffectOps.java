/*
 * Rebuilds one effect after its settings change. The clip bound to the effect is taken out of the
 * inside and outside lists, and a new clip is put in the list its apply range names. The shown
 * effects are then redrawn through the virtual.
 */
package binding;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.internal.EffectClip;

import java.util.List;

/**
 * Effects of a video that change after it was built.
 */
public final class EffectOps {
    private EffectOps() {
    }

    /**
     * Replaces the effect's clip by one made from its current settings, in the list its apply
     * range names (1 inside the media, 0 over the whole video), and rebuilds the shown effects.
     */
    public static void applyEffectUpdate(BaseVirtual virtual, BaseVirtualView view, EffectInfo effect,
                                         List inEffects, List outEffects, List pipEffects,
                                         List overlayEffects) {
        Object old = effect.getBindObject();
        // The clip is removed from both lists because the range may have changed since it was
        // added.
        inEffects.remove(old);
        outEffects.remove(old);
        EffectClip clip = new EffectClip(effect);
        // Any apply range other than 1 or 0 leaves the new clip in neither list, so the effect
        // stops showing.
        if (effect.getApplyRange() == 1) {
            inEffects.add(clip);
        } else if (effect.getApplyRange() == 0) {
            outEffects.add(clip);
        }
        // Without a view, only the lists change.
        if (view != null) {
            virtual.updateEffects(view);
        }
    }
}
