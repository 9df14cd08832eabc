/*
 * Turns an effect clip into animation effects by one of two routes: a FilterEffectGenerator built
 * from the clip's filter settings, or a factory looked up by effect type in a static map. The
 * static block fills that map once, when the class loads. buildEffects picks the route and
 * buildEffect runs the filter route, writing the first effect and its native id back onto the
 * clip. The static matrix is shared scratch space that factories reset before each use.
 */
package app.media3;

import android.graphics.Matrix;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.internal.EffectClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AnimationEffectBuilder {
    /**
     * Shared scratch matrix. Callers such as TrembleEffectFactory reset and rescale it before each
     * mapping, so no state carries between calls.
     */
    static Matrix matrix = new Matrix();
    /**
     * Raw map from EffectType to AnimationEffectFactory. It is filled only by the static block,
     * and a second registration of the same type would replace the first.
     */
    private static Map effectFactories = new HashMap();

    static {
        registerFactory(EffectType.AWAKENE, new StepMoveEffectGenerator());
        registerFactory(EffectType.HEARTBEAT, new ScaleKeyframeEffectGenerator());
        registerFactory(EffectType.TREMBLE, new TrembleEffectFactory());
        registerFactory(EffectType.SPOTLIGHT, new RandomEffectGenerator());
    }

    /**
     * Returns null when the filter id is -1, when the span is empty or inverted, or when the factory yields
     * nothing. Otherwise only the first effect is kept and stored back on the clip.
     */
    public static AnimationEffects buildEffect(EffectClip effectClip) {
        if (effectClip.getFilterId() == -1) {
            return null;
        }
        // The generator is built before the span is checked, so it is created even for clips that
        // then return null.
        AnimationEffectFactory factory = new FilterEffectGenerator(effectClip.getFilterId(), effectClip.getEffectIndex(), effectClip.getFilterConfig(), effectClip.getApplyRange(), effectClip.getPipMediaObject(), (ArrayList) effectClip.getEffectResources(), effectClip.getFilterPresets(), effectClip.getPresetInfo());
        if (effectClip.getStartTime() < effectClip.getEndTime()) {
            List createEffects = factory.createEffects(effectClip.getStartTime(), effectClip.getEndTime(), effectClip);
            if (createEffects.size() > 0) {
                AnimationEffects animationEffects = (AnimationEffects) createEffects.get(0);
                // The clip's effect index is overwritten with the native id of the kept effect.
                effectClip.setEffectIndex(animationEffects.getNativeId());
                effectClip.setEffect(animationEffects);
                return animationEffects;
            }
        }
        return null;
    }

    public static List buildEffects(EffectClip effectClip) {
        // Only typed clips whose filter id is -1 use a registered factory. Everything else goes through
        // buildEffect and gets an empty list rather than null when nothing is built.
        if (effectClip.getEffectType() != null && effectClip.getFilterId() == -1) {
            AnimationEffectFactory animationEffectFactory = (AnimationEffectFactory) effectFactories.get(effectClip.getEffectType());
            // An empty or inverted span, or a type with no registered factory, gives null on this
            // route. The filter route below gives an empty list instead.
            if (effectClip.getStartTime() >= effectClip.getEndTime() || animationEffectFactory == null) {
                return null;
            }
            List createEffects = animationEffectFactory.createEffects(effectClip.getStartTime(), effectClip.getEndTime(), effectClip);
            // Only the first effect's native id is stored on the clip, but the whole list is
            // returned.
            effectClip.setEffectIndex(((AnimationEffects) createEffects.get(0)).getNativeId());
            return createEffects;
        }
        ArrayList effects = new ArrayList();
        AnimationEffects buildEffect = buildEffect(effectClip);
        if (buildEffect != null) {
            effects.add(buildEffect);
        }
        return effects;
    }

    public static void applyEffectInfo(EffectInfo effectInfo) {
        buildEffect(new EffectClip(effectInfo));
    }

    public static void applyEffectMultiple(EffectMultiple effectMultiple) {
        if (effectMultiple != null && effectMultiple.hasData()) {
            // Clips are collected in the order of the multiple's list, whether or not buildEffect
            // produced an effect for them. They are then bound to the multiple in one call.
            ArrayList clips = new ArrayList();
            for (int i = 0; i < effectMultiple.getList().size(); i++) {
                EffectClip effectClip = new EffectClip((EffectInfo) effectMultiple.getList().get(i));
                buildEffect(effectClip);
                clips.add(effectClip);
            }
            effectMultiple.bindInternalObject(clips);
        }
    }

    private static void registerFactory(EffectType effectType, AnimationEffectFactory animationEffectFactory) {
        effectFactories.put(effectType, animationEffectFactory);
    }

    /**
     * Builds the effects for the span from startTime to endTime. TrembleEffectFactory reads these
     * times as seconds and multiplies them by 1000.
     */
    public interface AnimationEffectFactory {
        List createEffects(float startTime, float endTime, EffectResourceStore effectResourceStore);
    }
}
