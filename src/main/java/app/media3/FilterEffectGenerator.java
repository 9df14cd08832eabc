/*
 * Turns one filter assignment into an animation effect over a time span given in seconds and
 * converted to whole milliseconds. createEffects takes the first available of three sources: an
 * explicit VisualFilterConfig (static or keyframed); a non-empty preset list together with a
 * preset store, whose keyframes come from EffectKeyFrames; or the raw effect id, index and
 * resource list. Every result passes through addEffect, which either marks the effect as linked or
 * attaches it to the target media's child group.
 */
package app.media3;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.models.internal.FilterPresetInfo;
import uniform.ParamBuilder;

import java.util.ArrayList;
import java.util.List;

class FilterEffectGenerator implements AnimationEffectBuilder.AnimationEffectFactory {
    private int effectId;
    private int effectIndex;
    private VisualFilterConfig filterConfig;
    private ArrayList effectResources;
    private List presetList;
    private FilterPresetInfo effectStore;
    private int reverseMode;
    private MediaObject targetMedia;

    public FilterEffectGenerator(int effectId, int effectIndex, VisualFilterConfig config, int reverseMode, MediaObject object, ArrayList effectResourceList, List filterConfigList, FilterPresetInfo effectStore) {
        this.effectId = effectId;
        this.effectIndex = effectIndex;
        this.filterConfig = config;
        this.reverseMode = reverseMode;
        this.targetMedia = object;
        this.effectResources = effectResourceList;
        this.presetList = filterConfigList;
        this.effectStore = effectStore;
    }

    /**
     * With reverseMode 1 the effect is only marked as linked. Otherwise it is unlinked and, when
     * the target media has a child group, bound to that group and registered on the media. In
     * every case the effect is added to the returned list.
     */
    private void addEffect(AnimationEffects effect, List list) {
        if (reverseMode == 1) {
            effect.setLinked(true);
        } else {
            effect.setLinked(false);
            if (targetMedia != null && targetMedia.getInternalObj().getChildGroup() != null) {
                effect.setLinkedVisual(targetMedia.getInternalObj().getChildGroup());
                targetMedia.getInternalObj().addAnimationEffect(effect);
            }
        }
        list.add(effect);
    }

    @Override
    public List createEffects(float effectStart, float effectEnd, EffectResourceStore effectResourceStore) {
        List list = new ArrayList();
        if (this.filterConfig != null) {
            List<VisualFilterConfigKeyFrame> keyFrameList = this.filterConfig.getKeyFrames();
            // Without keyframes the config is built once, and its params.index becomes the effect
            // id.
            if (keyFrameList == null || keyFrameList.size() == 0) {
                VisualM.FilterParams params = this.filterConfig.build();
                addEffect(new AnimationEffects(params.index, params, (int) (effectStart * 1000.0f), (int) (effectEnd * 1000.0f)), list);
                return list;
            }
            // Keyframes are laid out over the span length in seconds; for example, 1.5 to 3.25
            // gives 1.75.
            List builtKeyFrames = FilterKeyFrameBuilder.buildFilterKeyFrames(keyFrameList, effectEnd - effectStart, this.filterConfig);
            addEffect(new AnimationEffects(builtKeyFrames, (int) (effectStart * 1000.0f), (int) (effectEnd * 1000.0f)), list);
        } else if (this.presetList == null || this.presetList.size() == 0 || this.effectStore == null) {
            // The effect is built from the id alone only when the index is not positive and there
            // are no resources. A positive index or any resource sends the build through
            // ParamBuilder.
            if (this.effectIndex <= 0) {
                if (this.effectResources == null || this.effectResources.size() <= 0) {
                    addEffect(new AnimationEffects(this.effectId, (int) (effectStart * 1000.0f), (int) (effectEnd * 1000.0f)), list);
                    return list;
                }
            }
            VisualM.FilterParams params = ParamBuilder.buildParams(this.effectIndex, this.effectResources);
            addEffect(new AnimationEffects(this.effectId, params, (int) (effectStart * 1000.0f), (int) (effectEnd * 1000.0f)), list);
        } else {
            // The preset store is only tested for null here. The keyframes come from the id, the
            // preset list and the span length.
            addEffect(new AnimationEffects(EffectKeyFrames.buildKeyFrames(this.effectId, this.presetList, effectEnd - effectStart), (int) (effectStart * 1000.0f), (int) (effectEnd * 1000.0f)), list);
        }
        return list;
    }
}
