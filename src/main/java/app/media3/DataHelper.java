/*
 * Passes the objects of a video project (visuals, audio, effects, captions, picture-in-picture
 * items and doodles) to an editing sink, one object at a time. Every path ends in addToEditor,
 * which hands each non-null object to the EditorDelegate if one was given and otherwise to the
 * EnhanceVideoEditor. The constructor used decides the sink, and the other field stays null.
 * addTimeline records totalDuration as the latest visual end. addMvObjects reads that value to
 * stretch audio that has no timeline, so addTimeline must run before addAllObjects for that
 * stretching to happen.
 */
package app.media3;

import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.CoreHelper;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.EffectClip;
import com.alvaza.models.internal.BindingHolder;

import app.caption.CaptionSeoFactory;
import delegate.EditorDelegate;
import app.theme.EffectTimeline;
import app.theme.MvManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataHelper {
    /**
     * Largest timeline end among the visuals passed to addTimeline. It stays 0 until then, and 0
     * turns off audio stretching.
     */
    private int totalDuration;
    private EnhanceVideoEditor editor;
    private EditorDelegate delegate;

    /**
     * Editor-backed helper: delegate stays null, so every object goes to editor.addDataSource.
     */
    public DataHelper(EnhanceVideoEditor editor) {
        this.editor = editor;
    }

    private void addMvObjects(int mvEffectId, List<M> timelineList, boolean addAudio, int mvMixFactor, boolean setTv, List baseTemplateInfoList,
                              List<BlendVisualM> blendVisualMList, List<BlendVisualM> mBlendLayerList, List<AnimationEffects> mvOverOverlap, List list) {
        // Id 0 builds a fresh timeline from baseTemplateInfoList. Any other id is looked up, and a
        // null result skips the MV objects while the blend and overlap lists below are still
        // added.
        EffectTimeline currentMV = mvEffectId == 0 ? new EffectTimeline() : CoreHelper.getCurrentMV(mvEffectId);
        if (mvEffectId == 0) {
            MvManager.getInstance().loadTemplates(currentMV, baseTemplateInfoList);
        }
        if (currentMV != null) {
            List<M> mvObjectList = currentMV.getObjects(true, addAudio, mvMixFactor);
            if (mvObjectList != null) {
                timelineList.addAll(mvObjectList);
                // Walks the whole timelineList, including entries it held before this call, not
                // only the objects just appended.
                for (M mediaObject : timelineList) {
                    // audio without a timeline is stretched over the whole video
                    if (mediaObject instanceof AudioObject && totalDuration > 0 && mediaObject.getTimelineStart() == mediaObject.getTimelineEnd() && mediaObject.getTimelineEnd() == 0) {
                        mediaObject.setTimeline(0, totalDuration);
                    }
                    addToEditor(mediaObject);
                }
                // The last argument is the list of VisualFilterConfig objects, applied to each
                // visual in timelineList.
                applyVisualFilters(setTv, timelineList, list);
            }
        }
        for (BlendVisualM blendVisualM : blendVisualMList) {
            addToEditor(blendVisualM);
        }
        for (BlendVisualM blendVisualM : mBlendLayerList) {
            addToEditor(blendVisualM);
        }
        for (AnimationEffects mvOverOverlap1 : mvOverOverlap) {
            addToEditor(mvOverOverlap1);
        }
    }


    private void applyDoodle(Doodle doodle, float width, float height) {
        addToEditor(doodle.getDoodleObject());
        doodle.setPreviewSize(width, height);
        doodle.refreshConfig(true);
    }

    /**
     * imgOverlap is true only when called from addPipList. Only then is the mask caption of the
     * media added.
     */
    private void addMediaObject(MediaObject mediaObject, float width, float height, BaseVirtual baseVirtual, BaseVirtualView vv, boolean imgOverlap) {
        // The media's group is added only when the media sits in no scene.
        if (mediaObject.getInternalObj().getScene() == null) {
            addToEditor(mediaObject.getInternalObj().getGroup());
        }
        if (imgOverlap) {
            MaskObject maskObject = mediaObject.getMaskObject();
            if (maskObject != null) {
                CaptionExtObject captionExtObject = maskObject.getCaption();
                if (captionExtObject != null) {
                    // If the caption rejects the video or timeline with InvalidArgumentException,
                    // the error is swallowed and the caption is still added below.
                    try {
                        captionExtObject.setVirtualVideo(baseVirtual, vv);
                        captionExtObject.setTimeline(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
                    } catch (InvalidArgumentException invalidArgumentException) {
                    }
                    // Width and height are cut to int here, so 719.8 becomes 719.
                    addCaptionSeo(CaptionSeoFactory.create(captionExtObject, new BaseVirtual.Size((int) width, (int) height), !hasDelegate(), true));
                }

            }
        }
        Doodle doodle = mediaObject.getDoodle();
        if (doodle != null) {
            applyDoodle(doodle, width, height);
        }
    }

    /**
     * Adds the mask caption first, then the captions, then the labels. The SEO lists go through
     * addSeo, which drops entries with an empty timeline.
     */
    private void addCaptionSeo(CaptionSeo captionSeo) {
        addSeoList(captionSeo.getMaskCaption());
        addSeoList(captionSeo.getCaptionList());
        addLabelList(captionSeo.getLabelObjectList());
    }

    private void addAudioList(List<AudioObject> list) {
        if (list == null) {
            return;
        }
        for (AudioObject audio : list) {
            addToEditor(audio);
        }
    }

    /**
     * Sends each pip to the sink by its runtime type, tested in the order written, so
     * PEImageObject is matched before MediaObject and adds its internal media. The list must not
     * be null. Types that match no branch are only logged.
     */
    private void addPipList(List<Pip> list, float width, float height, BaseVirtual vv, BaseVirtualView vvv) {
        for (Pip pip : list) {
            if (pip instanceof PEImageObject) {
                addMediaObject(((PEImageObject) pip).getInternal(), width, height, vv, vvv, true);
            } else if (pip instanceof MediaObject) {
                addMediaObject((MediaObject) pip, width, height, vv, vvv, true);
            } else if (pip instanceof CaptionLiteObject) {
                CaptionLiteObject captionLiteObject = (CaptionLiteObject) pip;
                List<SEO> bindInternalObject = captionLiteObject.getBindInternalObject();
                List<AudioObject> bindInternalAudioList = captionLiteObject.getBindInternalAudioList();
                addSeoList(bindInternalObject);
                addAudioList(bindInternalAudioList);
            } else if (pip instanceof CaptionObject) {
                // Only the values of the map are used; each keyed list is added in map iteration
                // order.
                for (Map.Entry<String, List<SEO>> entry : ((CaptionObject) pip).getBindInternalObject().entrySet()) {
                    addSeoList(entry.getValue());
                }
            } else if (pip instanceof CaptionExtObject) {
                addCaptionSeo(((CaptionExtObject) pip).getBindInternalObject());
            } else {
                // The bound object is either a BindingHolder, whose visual is added, or an
                // AnimationEffects. Any other bound object is ignored.
                if (pip instanceof DewatermarkObject) {
                    Object bindObject = pip.getBindObject();
                    if (bindObject instanceof BindingHolder) {
                        addToEditor(((BindingHolder) bindObject).getVisual());
                    } else if (bindObject instanceof AnimationEffects) {
                        addToEditor((AnimationEffects) bindObject);
                    }
                } else if (pip instanceof EffectInfo) {
                    Object bindObject = pip.getBindObject();
                    if (bindObject instanceof EffectClip) {
                        addToEditor(((EffectClip) bindObject).getInsertAtImp());
                    }
                } else if (pip instanceof EffectMultiple) {
                    Object bindObject = pip.getBindObject();
                    if (bindObject instanceof List) {
                        List bindList = (List) bindObject;
                        final int size = bindList.size();
                        for (int i = 0; i < size; i++) {
                            // Every element of the bound list must be an EffectClip; any other element
                            // throws ClassCastException.
                            EffectClip effectClip = (EffectClip) bindList.get(i);
                            addToEditor(effectClip.getInsertAtImp());
                        }

                    }
                } else if (pip instanceof Particle) {
                    addToEditor(((Particle) pip).getEffect(hasDelegate()));
                } else if (pip instanceof Doodle) {
                    // Same three steps as applyDoodle: add the object, set the preview size, then
                    // refresh the config.
                    Doodle doodle = (Doodle) pip;
                    addToEditor(doodle.getDoodleObject());
                    doodle.setPreviewSize(width, height);
                    doodle.refreshConfig(true);
                } else {
                    Log.e("DataHelper", "addPipList: " + pip);
                }
            }
        }
    }

    private void addLabelList(List<LabelObject> list) {
        if (list == null) {
            return;
        }
        for (LabelObject labelObject : list) {
            addToEditor(labelObject);
        }
    }

    private void addSeoList(List<SEO> list) {
        if (list == null) {
            return;
        }
        for (SEO seo : list) {
            addSeo(seo);
        }
    }

    /**
     * Elements that are neither SEO nor CaptionSeo are skipped without a log.
     */
    private void addSeoAndCaptionList(List list) {
        if (list == null) {
            return;
        }
        for (Object obj : list) {
            if (obj instanceof SEO) {
                addSeo((SEO) obj);
            } else if (obj instanceof CaptionSeo) {
                addCaptionSeo((CaptionSeo) obj);
            }
        }
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    /**
     * Null objects are dropped. A delegate, when present, takes priority over the editor.
     */
    public void addToEditor(M object) {
        if (object != null) {
            if (delegate != null) {
                delegate.addObject(object);
            } else {
                editor.addDataSource(object);
            }
        }
    }

    /**
     * The raw list is cast unchecked, so any element that is not a Doodle throws
     * ClassCastException during iteration.
     */
    public void applyDoodleList(List list, float width, float height) {
        for (Doodle doodle : (List<Doodle>) list) {
            applyDoodle(doodle, width, height);
        }
    }

    /**
     * Only a positive span is added. Start 200 and end 500 passes, while 0 to 0 or 500 to 300 is
     * dropped.
     */
    private void addSeo(SEO seo) {
        if (seo.getTimelineStart() < seo.getTimelineEnd()) {
            addToEditor(seo);
        }
    }

    /**
     * Unlike addAudioList, both lists must be non-null and hold only AudioObject.
     */
    public void addAudioLists(List list1, List list2) {
        for (AudioObject audio : (List<AudioObject>) list1) {
            addToEditor(audio);
        }
        for (AudioObject audio : (List<AudioObject>) list2) {
            addToEditor(audio);
        }
    }

    /**
     * Objects reach the sink in this order: visuals (list1), particle effects (list4), list2
     * effects, media without mask captions (list), list3 effects, pips, then the custom draw. With
     * visual ends 3000, 5000 and 4000, totalDuration becomes 5000. An empty list1 resets it to 0.
     */
    public void addTimeline(List list1, List list2, List list, List list3, CustomDrawM customDrawM, List list4, List pips, float width, float height, BaseVirtual vv, BaseVirtualView vvv) {
        int timelineEnd = 0;
        for (VisualM visualM : (List<VisualM>) list1) {
            addToEditor(visualM);
            timelineEnd = Math.max(visualM.getTimelineEnd(), timelineEnd);
        }
        totalDuration = timelineEnd;
        Iterator iterator = list4.iterator();
        while (iterator.hasNext()) {
            addToEditor(((Particle) iterator.next()).getEffect(hasDelegate()));
        }
        for (AnimationEffects animationEffects : (List<AnimationEffects>) list2) {
            addToEditor(animationEffects);
        }
        for (MediaObject mediaObject : (List<MediaObject>) list) {
            addMediaObject(mediaObject, width, height, vv, vvv, false);
        }
        for (AnimationEffects animationEffects : (List<AnimationEffects>) list3) {
            addToEditor(animationEffects);
        }
        addPipList(pips, width, height, vv, vvv);
        if (customDrawM != null) {
            addToEditor(customDrawM);
        }
    }

    /**
     * addSeoAndCaption changes only the order: true adds the MV objects before the SEO and caption
     * list, false adds them after. Transitions, media and wallpapers always follow. applyFilter is
     * passed on as the setTv argument of addMvObjects.
     */
    public void addAllObjects(boolean addSeoAndCaption, int mvEffectId, boolean addAudio, int mvMixFactor, List timeList, boolean applyFilter, List baseTemplateInfoList,
                              List visualFilterConfigList, List mvOverOverlap, List blendVisualMList, List blendLayerObject,
                              List seoAndCaptionList, List transitionPosition, List mediaObject, List wallpapers) {
        if (addSeoAndCaption) {
            addMvObjects(mvEffectId, timeList, addAudio, mvMixFactor, applyFilter, baseTemplateInfoList, blendVisualMList, blendLayerObject, mvOverOverlap, visualFilterConfigList);
            addSeoAndCaptionList(seoAndCaptionList);
        } else {
            addSeoAndCaptionList(seoAndCaptionList);
            addMvObjects(mvEffectId, timeList, addAudio, mvMixFactor, applyFilter, baseTemplateInfoList, blendVisualMList, blendLayerObject, mvOverOverlap, visualFilterConfigList);
        }
        for (T transition : (List<T>) transitionPosition) {
            addToEditor(transition);
        }
        for (MediaObject item : (List<MediaObject>) mediaObject) {
            addToEditor(item.getInsertAtImp());
        }
        for (MediaObject wallpaper : (List<MediaObject>) wallpapers) {
            addToEditor(wallpaper.getInsertAtImp());
        }
    }

    /**
     * Sets every config, in list order, on each VisualM, passing true only for index 0. With
     * configs A and B, each visual gets A with true, then B with false, then setFirstFrame.
     * visualFilterConfigs must be non-null whenever filtering runs. An empty config list still
     * calls setFirstFrame.
     */
    public void applyVisualFilters(boolean applyFilter, List timelineMediaObjects, List visualFilterConfigs) {
        if (applyFilter && timelineMediaObjects != null && timelineMediaObjects.size() > 0) {
            for (M mediaObject : (List<M>) timelineMediaObjects) {
                if (mediaObject instanceof VisualM) {
                    VisualM visualM = (VisualM) mediaObject;
                    for (int i = 0; i < visualFilterConfigs.size(); i++) {
                        VisualFilterConfig visualFilterConfig = (VisualFilterConfig) visualFilterConfigs.get(i);
                        visualM.setFilterParams(visualFilterConfig.getId(), visualFilterConfig.build(), i == 0);
                    }
                    visualM.setFirstFrame();
                }
            }
        }
    }

    public boolean hasDelegate() {
        return delegate != null;
    }

    /**
     * Delegate-backed helper: editor stays null, so every object goes to delegate.addObject.
     */
    public DataHelper(EditorDelegate delegate) {
        this.delegate = delegate;
    }

}
