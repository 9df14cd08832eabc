/*
 * Holds the editable layers of a composition: captions, caption templates, doodles, de-watermark
 * areas, animation effects and particles. Each add, update or delete goes one of two ways. In pip
 * mode the object is handed to internalEditor. Otherwise it is kept in this object's own lists and
 * bound to the preview view through extVirtual or the view itself. findInsertAt walks a fixed
 * chain of layer types to pick the model a new model is inserted before, which keeps the layers
 * stacked in order. clearAllElements releases and empties the layer lists, and subclasses supply
 * snapshots, reset, the view and the operations typed by X.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.caption.CaptionConverter;
import app.caption.MGroupVisitor;
import app.caption.VisualListener;
import app.media3.CaptionSequenceBuilder;
import app.media3.CoreConfigStore;
import app.media3.MediaObjectBuilder;
import app.media3.MediaUtils;
import media.PipLayerEditor;
import app.media3.PipMediaBuildHelper;
import app.media3.SceneEffects;
import render.LayerProvider;
import render.RenderHelper;
import timeline.PipBuilder;
import timeline.WatermarkBinder;

import com.alvaza.annotation.Keep;
import com.alvaza.annotation.Option;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.MediaEditorApi;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.BindingHolder;
import com.alvaza.models.internal.CaptionItem;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;

import ext.PipEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * E is the editor type that getExtVirtual casts extVirtual to. X is the media type taken by the
 * abstract overlay, pip and watermark operations that subclasses implement.
 */
public abstract class BaseVirtual<E extends PipEditor, X> implements VisualFilterInterface, LayerProvider {
    /**
     * Set once in the static block. While it is true, the null assertion in addCaptionLiteObject
     * is skipped.
     */
    private static final boolean assertionsOff;

    static {
        assertionsOff = true;
    }

    /**
     * Playback first frame
     */
    public static final int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;
    /**
     * Playback frame rate
     */
    public static final int INFO_WHAT_PLAYBACK_FPS = 3;
    /**
     * Preparing
     */
    public static final int INFO_WHAT_PLAYBACK_PREPARING = 2;
    public static int INFO_WHAT_GET_VIDEO_HIGHTLIGHTS = 0xC9;
    public static final int INFO_WHAT_RESTART_WHILE_AUTO_REPEAT = 0xCA;

    public static final int RESULT_APPVERIFY_ERROR = -401;
    /**
     * Never assigned in this class, so it holds Java's default of 0.
     */
    public static int RESULT_SUCCESS;
    public static final int RESULT_CORE_ERROR_UNKNOWN = -257;
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;

    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;

    public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;
    public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;
    public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;
    public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;

    public static final int RESULT_CORE_ERROR_WRITE_FILE = -272;
    public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;
    public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;
    public static final int RESULT_CORE_ERROR_LOW_DISK = -281;

    public static final int RESULT_EDITOR_NO_MEDIA = -9;

    public static final int WHAT_INVALID_OPERATION = -2;

    public static final int WHAT_INVALID_PARAM = -4;

    public static final int WHAT_CORE_API_CALL_FAILED = -7;

    public static int WHAT_EXPORT_CANCEL = -8;

    /**
     * Alias of RESULT_EDITOR_NO_MEDIA, so both report -9.
     */
    public static final int WHAT_EDITOR_NO_MEDIA = RESULT_EDITOR_NO_MEDIA;
    public static final int WHAT_EDITOR_NO_INITIALIZED = -10;

    public static final int WHAT_CODE_BUILD_FAILED = -11;

    /**
     * Alias of RESULT_APPVERIFY_ERROR, so an authentication failure reports -401.
     */
    public static final int WHAT_CODE_AUTH_FAILED = RESULT_APPVERIFY_ERROR;

    public static final int WHAT_CODE_CORE_INTERNAL = -101;

    /**
     * Minimum display duration of a static caption, in seconds
     */
    public static final float CAPTION_STATIC_SHOW_MIN_DURATION = 2.0f;

    int currentMVId = 0;
    int mvMixFactor = 100;

    boolean enabled = false;
    /**
     * Stays 0 until setPreviewAspectRatio is called.
     */
    float previewAspectRatio = 0.0f;
    EnhanceVideoEditor previewEditor;
    /**
     * Released and set back to null by releaseExportEditor. While it is null, cancelExport does
     * nothing.
     */
    EnhanceVideoEditor exportEditor;
    /**
     * Outside pip mode, binds, rebinds and removes caption models between the caption objects,
     * captionSeoList and the view. getExtVirtual returns it cast to E.
     */
    PipEditor extVirtual;
    /**
     * Receives every object added in pip mode. It also gives the first and last insertion
     * references of layer type 4 in findInsertAt and getInsertAtAfter.
     */
    PipLayerEditor internalEditor;
    Watermark watermark;
    /**
     * When set, applyWatermark builds a new Watermark from it and ignores the watermark field.
     */
    WatermarkBuilder watermarkBuilder;
    /**
     * Layer 9 in findInsertAt and getInsertAtAfter.
     */
    PipMediaBuildHelper overlayProvider;
    /**
     * Layer 10, the last layer of the chain. When it has no models, findInsertAt returns null.
     */
    PipMediaBuildHelper subtitleProvider;
    PipBuilder pipManager;
    /**
     * Layer 2. updateEffects rebuilds it through updateAll before it rebuilds pip and overlay
     * effects.
     */
    PipMediaBuildHelper effectsProvider;
    Trailer trailer;
    /**
     * Starts at 0 x 0. It is used to bind de-watermarks, to convert captions and to configure the
     * preview surface in applyCanvasSize.
     */
    Size canvasSize = new Size(0, 0);
    /**
     * Layer 0, the bottom of the insertion chain. Only its field initializer creates it.
     */
    List videoEffects = new ArrayList();
    /**
     * Switching it changes only where later calls route. Objects already stored in the lists or in
     * internalEditor stay where they are.
     */
    boolean pipMode = false;
    boolean mvFilterEnabled;
    /**
     * Visuals that receive every entry of filterConfigs in applyFilterConfigs.
     */
    List visualFilters;
    List filterConfigs;
    /**
     * When true, findInsertAt orders the upper layers as 4, 6, 7, 8, 5, 9, 10 instead of 4, 5, 6,
     * 7, 9, 10, so captions stack above titles, de-watermarks and doodles.
     */
    boolean titlingAndSpEffectOuter;
    /**
     * Layer 6, which can be null-checked in findInsertAt and getInsertAtAfter.
     */
    List titleEffects;
    /**
     * Layer 3. updateEffects fills it from outEffects.
     */
    List overlayEffects;
    /**
     * Layer 1. updateEffects fills it from inEffects.
     */
    List pipEffects;
    /**
     * Layer 5. It holds the SEO or CaptionSeo bindings created by extVirtual for the entries of
     * captions.
     */
    List captionSeoList;
    /**
     * Layer 7. It holds the visual of each de-watermark whose binding is a BindingHolder.
     */
    List dewatermarkVisuals;
    /**
     * Source effects that updateEffects wraps into overlayEffects. They are never inserted into
     * the view directly.
     */
    List outEffects;
    /**
     * Source effects that updateEffects wraps into pipEffects.
     */
    List inEffects;
    /**
     * Layer 8. Each doodle contributes its doodle object as the layer's model.
     */
    List doodles;
    List dewatermarks;
    /**
     * Holds the animation bindings of de-watermarks. unbindDewatermark and clearAllElements
     * release them.
     */
    List animationEffects;
    /**
     * Non-pip captions in stacking order. Transparent templates are kept ahead of the first
     * non-transparent template by addSubTemplate.
     */
    List captions;
    /**
     * Lite captions applied by mask, kept apart from captions. clearAllElements unbinds them.
     */
    List maskedSubtitles;
    CaptionSequenceBuilder layoutHelper;
    RenderHelper helper;
    List particles;
    /**
     * Used by the methods that take no view argument. Most of them return early when it is null.
     */
    BaseVirtualView virtualView;

    /**
     * Only logs when the core is not initialized; construction continues either way. It creates
     * every layer list except videoEffects, which its field initializer sets.
     */
    BaseVirtual() {
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("BaseVirtual", "AlvaZa  not be initialized....");
        }
        currentMVId = 0;
        mvMixFactor = 100;
        enabled = false;
        layoutHelper = new CaptionSequenceBuilder();
        visualFilters = new ArrayList();
        filterConfigs = new ArrayList();
        titleEffects = new ArrayList();
        overlayEffects = new ArrayList();
        pipEffects = new ArrayList();
        captionSeoList = new ArrayList();
        dewatermarkVisuals = new ArrayList();
        outEffects = new ArrayList();
        inEffects = new ArrayList();
        doodles = new ArrayList();
        dewatermarks = new ArrayList();
        animationEffects = new ArrayList();
        captions = new ArrayList();
        maskedSubtitles = new ArrayList();
        particles = new ArrayList();
    }

    /**
     * Create Music instance
     *
     * @param path String
     * @return Music instance
     *
     * @see Music
     */
    public static Music createMusic(String path) {
        // Wraps the path in a Music instance without any check.
        return new Music(path);
    }

    /**
     * Delegates with delay set to false. The value returned is whatever
     * MediaUtils.getMediaDuration gives for the path.
     */
    public static float getMediaInfo(String filePath, VideoConfig config) {
        return getMediaInfo(filePath, config, false);
    }

    /**
     * Changes the caller's destSize when one side is 0, then fits it to the scenes with fixed
     * false and mode 2. For example 0 x 720 becomes 720 x round(720 / 16 * 9) = 720 x 405.
     */
    public static float getMediaObjectOutSize(List<Scene> mediaSizeList,
                                              float projectRatio, Size destSize) {
        // A missing side is derived from the larger one with a 16:9 ratio
        if (destSize.width == 0 || destSize.height == 0) {
            destSize.width = Math.max(destSize.width, destSize.height);
            // For example, 1920 x 0 becomes 1920 x round(1920 / 16 * 9) = 1920 x 1080. 0 x 0
            // stays 0 x 0.
            destSize.height = Math.round((destSize.width / 16.0f) * 9);
        }
        return getMediaObjectOutSize(mediaSizeList, projectRatio, destSize, false, 2);
    }

    public static boolean getSnapShot(String path, float tm, Bitmap bitmap) {
        // The time is multiplied by 1000 and truncated before the file snapshot is taken without
        // hardware decoding. For example 1.5 becomes 1500.
        return EnhanceVideoEditor.takeSnapshotFile(path, bitmap, (int) (tm * 1000), false);
    }

    /**
     * Replaces the whole config list. A null list leaves it empty, and an element that is not a
     * VisualFilterConfig fails the cast. applyFilterConfigs reads the new list.
     */
    void setFilterConfigs(List list, boolean applyAll) {
        filterConfigs.clear();
        int i = 0;
        while (list != null && i < list.size()) {
            filterConfigs.add((VisualFilterConfig) list.get(i));
            i++;
        }
    }

    /**
     * Outside pip mode the caption is only appended, with no duplicate check, and is not bound to
     * the view until updateCaption runs. It returns this so calls can be chained.
     */
    public BaseVirtual<E, X> addCaption(CaptionObject gifObject) {
        if (pipMode) {
            internalEditor.addObject(gifObject);
        } else {
            captions.add(gifObject);
        }
        return this;
    }

    public void addCaptionLiteObject(CaptionLiteObject subtitleObject) {
        if (!assertionsOff && subtitleObject == null) {
            throw new AssertionError();
        }
        // A caption with an empty path is dropped with a warning, in either mode.
        if (!TextUtils.isEmpty(subtitleObject.getPath())) {
            if (pipMode) {
                internalEditor.addObject(subtitleObject);
            } else {
                // Masked subtitles go to their own list, so they never take part in caption
                // ordering or collectCaptions.
                if (subtitleObject.isAppliedByMask()) {
                    maskedSubtitles.add(subtitleObject);
                } else {
                    captions.add(subtitleObject);
                }
            }
        } else {
            Log.w("BaseVirtual", "Add subtitle failed,path not exists.");
        }
    }

    /**
     * Outside pip mode this only records the object. Its binding is made later by
     * updateDewatermark or collectDewatermarkBindings.
     */
    public void addDewatermark(DewatermarkObject dewatermarkObject) {
        if (pipMode) {
            internalEditor.addObject(dewatermarkObject);
        } else {
            dewatermarks.add(dewatermarkObject);
        }
    }

    /**
     * @param doodle Doodle
     * @return true if the doodle was newly added
     */
    public final boolean addDoodle(Doodle doodle) {
        // In pip mode the result comes from internalEditor rather than from the duplicate check
        // below.
        if (pipMode) {
            return internalEditor.addObject(doodle);
        }

        // Doodles are compared with contains, so adding one twice leaves a single entry and
        // returns false. updateDoodle relies on this to add the model to the view only once.
        if (!doodles.contains(doodle)) {
            doodles.add(doodle);
            return true;
        }
        return false;
    }

    public void addPip(Pip pip) {
        // Same as addPip(pip, null, false), with no insert reference.
        pipManager.addPip(pip, null, false);
    }

    /**
     * Add a caption template. Transparent templates are placed before the first non-transparent one.
     *
     * @param captionEx CaptionExtObject
     */
    public final BaseVirtual<E, X> addSubTemplate(CaptionExtObject captionEx) {
        // In pip mode the template goes straight to internalEditor and no ordering is applied.
        if (pipMode) {
            internalEditor.addObject(captionEx);
        } else {
            // A template already in the list is left where it is. updateCaptionExtObject depends
            // on this, since it calls this method for templates that may already be present.
            if (captions.contains(captionEx)) {
                return this;
            }
            // Only template entries are checked for transparency; lite and plain captions are
            // passed over. For example, with [T1, N1, L] where T is transparent and N is not,
            // adding T2 gives [T1, T2, N1, L]. With no non-transparent template present, it is
            // appended.
            if (captionEx.isTransparent()) {
                for (int i = 0; i < captions.size(); i++) {
                    Object captionObj = captions.get(i);
                    if (captionObj instanceof CaptionExtObject) {
                        if (!((CaptionExtObject) captionObj).isTransparent()) {
                            captions.add(i, captionEx);
                            return this;
                        }
                    }
                }
            }
            captions.add(captionEx);
        }
        return this;
    }

    /**
     * Clearing the field keeps a second call from releasing the same editor again and makes
     * cancelExport a no-op afterwards.
     */
    void releaseExportEditor() {
        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }
    }

    /**
     * Every public getSnapshot overload ends here. The subclass decides how the frame is rendered
     * into bitmap.
     */
    abstract boolean getSnapshot(Context context, float skipFrame, Bitmap bitmap,
                                 boolean accurate, boolean enableViewBGHolder, int bkColor);

    /**
     * Requires internalEditor to be set. Each list is released item by item before it is emptied.
     * videoEffects, pipEffects, overlayEffects, inEffects, outEffects and canvasSize are left
     * untouched.
     */
    void clearAllElements() {
        // Clean up all data
        internalEditor.clear();
        if (visualFilters != null) {
            visualFilters.clear();
        }
        filterConfigs.clear();

        if (titleEffects != null) {
            titleEffects.clear();
        }

        for (Doodle doodleObject : (List<Doodle>) doodles) {
            doodleObject.recycle();
        }
        doodles.clear();

        for (AnimationEffects animationEffect : (List<AnimationEffects>) animationEffects) {
            animationEffect.release();
        }
        animationEffects.clear();

        for (DewatermarkObject watermark : (List<DewatermarkObject>) dewatermarks) {
            watermark.recycle();
        }
        dewatermarks.clear();
        for (VisualM visualM : (List<VisualM>) dewatermarkVisuals) {
            visualM.release();
        }
        dewatermarkVisuals.clear();

        // Captions are only unbound from their internal objects, not recycled, so the caller's
        // caption objects can be added again later. For a template, each of its lite captions is
        // unbound.
        for (CaptionItem obj : (List<CaptionItem>) captions) {
            if (obj instanceof CaptionLiteObject) {
                CaptionLiteObject lite = (CaptionLiteObject) obj;
                lite.bindInternalObject(null);

            } else if (obj instanceof CaptionObject) {
                CaptionObject lite = (CaptionObject) obj;
                lite.bindInternalObject(null);
            } else if (obj instanceof CaptionExtObject) {
                CaptionExtObject extObject = (CaptionExtObject) obj;
                List<CaptionLiteObject> subs = extObject.getCaptionLiteList();
                for (CaptionLiteObject sub : subs) {
                    sub.bindInternalObject(null);
                }
            }
        }

        captions.clear();

        // Bindings are released according to their type in recycleBinding; entries of any other
        // type are skipped.
        for (Object captionSeo : captionSeoList) {
            recycleBinding(captionSeo);
        }
        captionSeoList.clear();
        for (CaptionLiteObject object : (List<CaptionLiteObject>) maskedSubtitles) {
            object.bindInternalObject(null);
        }
        maskedSubtitles.clear();
        for (Particle particle : (List<Particle>) particles) {
            particle.recycle();
        }
        particles.clear();
    }

    public void cancelExport() {
        if (exportEditor != null) {
            exportEditor.cancelExport();
        }
    }

    /**
     * Both arguments must be non-null. Outside pip mode the caption leaves the list first, then
     * unbindAll drops its bindings from captionSeoList and the view.
     */
    public void deleteCaption(BaseVirtualView baseVirtualView, CaptionObject captionObject) {
        if (captionObject == null || baseVirtualView == null) {
            return;
        }

        if (pipMode) {

            internalEditor.removeObject(captionObject, true);
        } else {
            if (captions.contains(captionObject)) {
                captions.remove(captionObject);
            }
            this.extVirtual.unbindAll(baseVirtualView.getExtVirtualView(), captionObject, captionSeoList);
        }
    }

    /**
     * Delete the mask of a caption added by {@link BaseVirtual#addSubTemplate(CaptionExtObject)}
     *
     * @param subTemplate {@link CaptionExtObject}
     */
    public final void deleteCaptionMask(CaptionExtObject subTemplate) {
        // Outside pip mode the binding is found by matching template id against captionSeoList,
        // and only the first match is changed. In pip mode the template's own bound CaptionSeo is
        // used.
        if (subTemplate == null) {
            return;
        }
        if (!pipMode) {
            for (Object captionSeo : captionSeoList) {
                if (captionSeo instanceof CaptionSeo) {
                    CaptionSeo seo = ((CaptionSeo) captionSeo);
                    if (subTemplate.getId().equals(seo.getId())) {
                        seo.setMaskCaption(null);
                        break;
                    }
                }
            }
        } else {
            CaptionSeo seo = subTemplate.getBindInternalObject();
            if (seo != null) {
                seo.setMaskCaption(null);
            }
        }
        // The mask is removed through the scene group when the template is applied to a scene, and
        // through the view otherwise.
        VisualListener visualListener = resolveTarget(subTemplate);
        this.extVirtual.removeMaskCaption(visualListener, subTemplate);
    }

    /**
     * Outside pip mode the view may be null. unbindDewatermark then still releases the binding but
     * removes nothing from a view.
     */
    public void deleteDewatermark(BaseVirtualView baseVirtualView,
                                  DewatermarkObject dewatermarkObject) {
        if (dewatermarkObject == null) {
            return;
        }
        if (pipMode) {
            internalEditor.removeObject(dewatermarkObject, true);
        } else {
            dewatermarks.remove(dewatermarkObject);
            unbindDewatermark(baseVirtualView, dewatermarkObject);
        }
    }

    /**
     * Works on the doodles list and the stored view in either mode. The doodle is removed and
     * recycled only when it has an inserted model, but the view is refreshed in every
     * non-early-return case.
     */
    public final void deleteDoodle(Doodle doodle) {
        if (doodle == null || virtualView == null) {
            return;
        }
        VisualM doodleObject = doodle.getInsertAtImp();
        if (doodleObject != null) {
            virtualView.getExtVirtualView().removeModel(doodleObject, false);
            doodle.recycle();
            doodles.remove(doodle);
        }
        virtualView.refresh();
    }

    public void deletePIP(Pip pip, boolean removable) {
        // removable is passed through unchanged to the pip manager.
        pipManager.hidePip(pip, removable);
    }

    public void deleteSubtitleObject(CaptionLiteObject subtitleObject) {
        // Uses the stored virtualView as the target view.
        deleteSubtitleObject(virtualView, subtitleObject);
    }

    public BaseVirtual<E, X> enablePIPMode(boolean enable) {
        this.pipMode = enable;
        return this;
    }

    /**
     * Does nothing in pip mode.
     */
    public final void fastCaptionExtObject(CaptionExtObject subtitleObject) {
        if (!pipMode) {
            VisualListener visualListener = resolveTarget(subtitleObject);
            this.extVirtual.attachExtCaption(visualListener, subtitleObject);
        }
    }

    public void fastCaptionLite(CaptionLiteObject subtitleObject) {
        // Both fast methods pass false as the flag argument to extVirtual.
        this.extVirtual.rebindCaption(subtitleObject, false);
    }

    public void fastCaptionLiteRect(CaptionLiteObject subtitleObject) {
        this.extVirtual.unbindCaption(subtitleObject, false);
    }

    /**
     * Ends in reset through release. super.finalize runs even if release throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public int getCurrentMVId() {
        return this.currentMVId;
    }

    /**
     * Unchecked cast: the caller's E must match the type actually stored in extVirtual.
     */
    public E getExtVirtual() {
        return (E) extVirtual;
    }

    @Override
    public final VisualM getInsertAt(int i) {
        // Passing false skips layer i's own models and returns the first model of the next
        // non-empty layer in the chain. Inserting before that result places a new model at the end
        // of layer i. For example getInsertAt(5) with titlingAndSpEffectOuter false checks layers
        // 6, 7, 9 and 10 in that order, returning null if all are empty.
        return findInsertAt(i, false);
    }

    /**
     * Get the last object of the given layer
     *
     * @param layerType int
     * @return the last object of the layer, or null
     */
    public final VisualM getInsertAtAfter(int layerType) {
        // Unlike findInsertAt, it never falls back to a neighbouring layer. An empty layer or an
        // unknown type such as 11 gives null. For layer 5, a CaptionSeo entry yields its
        // after-insert model rather than the entry itself.
        VisualM object = null;
        if (layerType == 0) {
            if (videoEffects.size() > 0) {
                return (VisualM) videoEffects.get(videoEffects.size() - 1);
            }
        } else if (layerType == 1) {
            if (pipEffects.size() > 0) {
                return (VisualM) pipEffects.get(pipEffects.size() - 1);
            }
        } else if (layerType == 2) {
            return effectsProvider.getLastInsertAt();
        } else if (layerType == 4) {
            return internalEditor.getLastInsertAt();
        } else if (layerType == 3) {
            if (overlayEffects.size() > 0) {
                return (VisualM) overlayEffects.get(overlayEffects.size() - 1);
            }
        } else if (layerType == 6) {
            if (titleEffects != null && titleEffects.size() > 0) {
                return (VisualM) titleEffects.get(titleEffects.size() - 1);
            }
        } else if (layerType == 7) {
            if (dewatermarkVisuals.size() > 0) {
                return (VisualM) dewatermarkVisuals.get(dewatermarkVisuals.size() - 1);
            }
        } else if (layerType == 8) {
            if (doodles.size() > 0) {
                return ((Doodle) doodles.get(doodles.size() - 1)).getDoodleObject();
            }
        } else if (layerType == 5) {
            if (captionSeoList.size() > 0) {
                Object obj = captionSeoList.get(captionSeoList.size() - 1);
                if (obj instanceof SEO) {
                    return (SEO) obj;
                } else if (obj instanceof CaptionSeo) {
                    return ((CaptionSeo) obj).getAfterInsertAt();
                }
            }
        } else if (layerType == 9) {
            return overlayProvider.getLastInsertAt();
        } else if (layerType == 10) {
            return subtitleProvider.getLastInsertAt();
        }
        return object;
    }

    /**
     * Get pip layer level
     *
     * @param pip Pip
     * @return int
     *
     * @see Pip
     */
    public int getPipLevel(Pip pip) {
        // The level is whatever internalEditor reports for the pip.
        return internalEditor.getLevel(pip);
    }

    public boolean getSnapshot(Context context, float captureTimeMS, Bitmap bitmap) {
        // Uses the overload chain that takes a background color and passes accurate as false.
        return getSnapshot(context, captureTimeMS, bitmap, false);
    }

    /**
     * Synchronized, like the other overloads that reach the abstract getSnapshot, so snapshot
     * calls on one instance run one at a time.
     */
    public synchronized boolean getSnapshot(Context context, final float captureTimeMS, Bitmap bitmap, boolean enableViewBGHolder) {
        return getSnapshot(context, captureTimeMS, bitmap, enableViewBGHolder, -16777216);
    }

    public boolean isEnablePipMode() {
        return pipMode;
    }

    public boolean isEnableTitlingAndSpEffectOuter() {
        return titlingAndSpEffectOuter;
    }

    public boolean isMVFilterEnabled() {
        return mvFilterEnabled;
    }

    public void release() {
        // Subclasses control the whole teardown through reset. finalize also reaches it.
        reset();
    }

    /**
     * Set the player background from the configured holder path, if the view enables it.
     *
     * @param baseVirtualView BaseVirtualView
     * @param size size
     */
    public final void setBGFame(BaseVirtualView baseVirtualView, Size size) {

        // Needs both a non-empty configured holder path and the view's holder flag. The image
        // fills a rectangle of the given size. A failed MediaObject creation is printed and the
        // view background stays as it was.
        String holderPath = CoreConfigStore.getPlayerBgHolderPath();
        if (!TextUtils.isEmpty(holderPath) && baseVirtualView.isEnableViewBGHolder()) {
            try {
                MediaObject bgObj = new MediaObject(baseVirtualView.getContext(), holderPath);
                bgObj.setClearImageDefaultAnimation(true);
                Rect rect = new Rect(0, 0, size.width, size.height);
                VisualM m = MediaObjectBuilder.createImageObject(
                        false, bgObj, rect, new Rect(rect), 0, false);
                RectF rectF = new RectF();
                MiscUtils.fixShowRectByExpanding(m.getEndSecondsInt() * 1.0f / m.getStartSecondsInt(),
                        size.width, size.height, rectF);
                m.setCropRectsF(rectF);
                m.setBackground(true);
                baseVirtualView.getExtVirtualView().setBackground(m);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void setEnableTitlingAndSpEffectOuter(boolean isWeChatMode) {
        // Only stores the flag. findInsertAt reads it on each call, so it changes where later
        // inserts go, not models already inserted.
        this.titlingAndSpEffectOuter = isWeChatMode;
    }

    public BaseVirtual<E, X> setMVFilterEnabled(boolean enabled) {
        // Returns this so calls can be chained.
        this.mvFilterEnabled = enabled;
        return this;
    }

    public void setPreviewAspectRatio(float aspectRatio) {
        previewAspectRatio = aspectRatio;
    }

    public void syncRendererData(CaptionLiteObject subtitleObject, RectF contentRect, int w, float fontSizeAdj) {
        // Forwards the rectangle, width and font size adjustment to extVirtual unchanged.
        this.extVirtual.transformCaption(subtitleObject, contentRect, w, fontSizeAdj);
    }

    /**
     * Both arguments must be non-null. In pip mode the caption is moved by the pip manager with no
     * insert reference and the engine flag set.
     */
    public void updateCaption(BaseVirtualView baseVirtualView, CaptionObject updateCaption) {
        if (updateCaption == null || baseVirtualView == null) {
            return;
        }

        if (pipMode) {
            updatePIPInsertAt(updateCaption, null, true);
        } else {
            // The caption is added only if missing. Unbinding first keeps captionSeoList from
            // holding two bindings for it, and rebinding before getInsertAt(5) puts it at the end
            // of the caption layer.
            if (!captions.contains(updateCaption)) {
                captions.add(updateCaption);
            }
            this.extVirtual.unbindAll(baseVirtualView.getExtVirtualView(), updateCaption, captionSeoList);
            this.extVirtual.bindAll(baseVirtualView.getExtVirtualView(), updateCaption,
                    captionSeoList, getInsertAt(5));
        }
    }

    /**
     * Needs virtualView, because resolveTarget falls back to it.
     */
    public final void updateCaptionExtObject(CaptionExtObject caption, boolean imFromEngine, int position) {
        if (caption == null || virtualView == null) {
            return;
        }
        int pos = -1;
        // In pip mode an explicit position of 0 or more wins. Otherwise the template's level in
        // internalEditor is used, read before addSubTemplate runs.
        if (pipMode) {
            if (position >= 0) {
                pos = position;
            } else {
                pos = internalEditor.getLevel(caption);
            }
        }
        addSubTemplate(caption);
        VisualListener visualListener = resolveTarget(caption);
        if (pipMode) {
            if (pos >= 0) {
                // The template is placed before the object one level above it. When there is none,
                // it goes before the first model after the pip layer.
                VisualM visualM = internalEditor.getInsertAt(pos + 1);
                if (visualM == null) {
                    visualM = getInsertAt(4);
                }
                internalEditor.updateCaptionExt(visualListener, caption, visualM, imFromEngine);
            } else {
                internalEditor.insertObject(caption, null, -1, false, 0, imFromEngine);
            }
        } else {
            VisualM insertAt = null;
            // When the update comes from the engine, the existing binding is kept and only synced
            // at the end of the caption layer.
            if (!imFromEngine) {
                this.extVirtual.removeExtCaption(visualListener, caption, captionSeoList);
                if (caption.isTransparent()) {
                    if (captionSeoList.size() > 0) {
                        // Count the leading transparent templates to find their insertion position
                        int count = -1;
                        for (int i = 0; i < captions.size(); i++) {
                            Object captionObj = captions.get(i);
                            if (captionObj instanceof CaptionExtObject) {
                                if (!((CaptionExtObject) captionObj).isTransparent()) {
                                    break;
                                }
                            }
                            count++;
                        }
                        if (count < captionSeoList.size()) {
                            count = Math.max(0, count);
                            Object captionSeo = captionSeoList.get(count);
                            if (captionSeo instanceof CaptionSeo) {
                                insertAt = ((CaptionSeo) captionSeo).getInsertAt();
                            }
                        }
                    }
                }
            }
            // Falls back to the end of the caption layer for non-transparent templates, engine
            // updates, or when no binding was found.
            if (insertAt == null) {
                insertAt = getInsertAt(5);
            }
            this.extVirtual.syncCaptionExt(visualListener, caption, captionSeoList, insertAt, imFromEngine);
        }
    }

    /**
     * Outside pip mode only the first binding with a matching id is changed. In pip mode nothing
     * happens when the template has no bound CaptionSeo.
     */
    public final void updateCaptionMask(CaptionExtObject subTemplateEx) {
        if (subTemplateEx == null) {
            return;
        }
        if (!pipMode) {
            for (Object captionSeo : captionSeoList) {
                if (captionSeo instanceof CaptionSeo) {
                    CaptionSeo seo = ((CaptionSeo) captionSeo);
                    String id = subTemplateEx.getId();
                    // The mask is bound relative to that binding's own insert model, so it stacks
                    // with its caption rather than at the end of the layer.
                    if (id.equals(seo.getId())) {
                        VisualListener visualListener = resolveTarget(subTemplateEx);
                        VisualM ref = seo.getInsertAt();
                        this.extVirtual.bindMaskCaption(visualListener, subTemplateEx, seo, ref);
                        break;
                    }
                }
            }
        } else {
            CaptionSeo seo = subTemplateEx.getBindInternalObject();
            if (seo != null) {
                VisualListener visualListener = resolveTarget(subTemplateEx);
                VisualM ref = seo.getInsertAt();
                this.extVirtual.bindMaskCaption(visualListener, subTemplateEx, seo, ref);
            }
        }
    }

    /**
     * Both arguments must be non-null.
     */
    public void updateDewatermark(BaseVirtualView baseVirtualView,
                                  DewatermarkObject dewatermarkObject) {
        if (dewatermarkObject == null || baseVirtualView == null) {
            return;
        }
        int pos = -1;
        // The level is read before addObject, so a level of 0 or more means the object was already
        // known to internalEditor.
        if (pipMode) {
            pos = internalEditor.getLevel(dewatermarkObject);
        }
        if (pipMode) {
            internalEditor.addObject(dewatermarkObject);
            if (pos >= 0) {
                VisualM visualM =
                        internalEditor.getInsertAt(pos + 1);
                // Falls back to the first model after the pip layer when no object sits one level
                // above.
                if (visualM == null)
                    visualM = getInsertAt(4);
                internalEditor.updateDewatermark(dewatermarkObject, visualM, true);
            } else {
                internalEditor.insertObject(dewatermarkObject, null, -1, false, 0, true);
            }
        } else {
            // The old binding is removed from the view and released before a new one is made from
            // the current canvasSize, so repeated updates do not stack models.
            unbindDewatermark(baseVirtualView, dewatermarkObject);
            if (!dewatermarks.contains(dewatermarkObject)) {
                dewatermarks.add(dewatermarkObject);
            }
            WatermarkBinder.bindWatermark(dewatermarkObject, canvasSize);

            Object bound = dewatermarkObject.getBindObject();
            if (bound instanceof BindingHolder) {
                BindingHolder binding = (BindingHolder) bound;
                dewatermarkVisuals.add(binding.getVisual());
                M model = binding.getModel();
                // The visual is recorded in dewatermarkVisuals even when its time range is empty,
                // but it is inserted into the view only when start is before end.
                if (model.getTimelineStart() < model.getTimelineEnd()) {
                    baseVirtualView.getExtVirtualView().insertModel(binding.getVisual(), getInsertAt(7), false, false);
                }
            } else if (bound instanceof AnimationEffects) {
                AnimationEffects effects = (AnimationEffects) bound;
                animationEffects.add(effects);
                // Animation bindings are inserted at the end of layer 7 with no time-range check.
                baseVirtualView.getExtVirtualView().insertModel(effects, getInsertAt(7), false,
                        false);
            }
        }
    }

    /**
     * Needs virtualView. The preview size is set before the doodle is added, so its model is sized
     * for the view when first added.
     */
    public final void updateDoodle(Doodle doodle) {
        if (doodle == null || virtualView == null) {
            return;
        }
        doodle.setPreviewSize(this.virtualView.getPreviewWidth(),
                this.virtualView.getPreviewHeight());
        // The model is added to the view only when addDoodle reports a new doodle, so repeated
        // updates only refresh the doodle. In pip mode that report comes from internalEditor.
        if (addDoodle(doodle)) {
            virtualView.getExtVirtualView().addModel(doodle.getDoodleObject(), false);
        }
        doodle.refreshConfig(false);
        doodle.refresh(false, true);
        virtualView.refresh();
    }

    /**
     * Rebuild the pip and overlay effects and insert them into the view.
     *
     * @param baseVirtualView BaseVirtualView
     */
    public void updateEffects(BaseVirtualView baseVirtualView) {
        // Old pip and overlay effects are removed from the view and released before the new ones
        // are built, so no model is left orphaned.
        effectsProvider.updateAll();
        for (AnimationEffects effect : (List<AnimationEffects>) pipEffects) {
            baseVirtualView.getExtVirtualView().removeModel(effect, false);
            effect.release();
        }
        pipEffects.clear();

        for (AnimationEffects effect : (List<AnimationEffects>) overlayEffects) {
            baseVirtualView.getExtVirtualView().removeModel(effect, false);
            effect.release();
        }
        overlayEffects.clear();

        List effects = wrapEffects(inEffects);
        if (effects.size() > 0) {
            // The new effects are added to pipEffects before insertion, but getInsertAt(1) skips
            // layer 1 anyway. Each effect goes before the same first model of layer 2 onward, so
            // they keep list order at the end of the layer.
            pipEffects.addAll(effects);
            for (AnimationEffects effect : (List<AnimationEffects>) effects) {
                baseVirtualView.getExtVirtualView().insertModel(effect, getInsertAt(1), false, false);
            }
        }
        effects = wrapEffects(outEffects);
        if (effects.size() > 0) {
            overlayEffects.addAll(effects);
            for (AnimationEffects effect : (List<AnimationEffects>) effects) {
                baseVirtualView.getExtVirtualView().insertModel(effect, getInsertAt(3), false, false);
            }
        }
        baseVirtualView.refresh();
    }

    /**
     * The mosaic is kept as the first doodle.
     *
     * @param doodle Doodle
     */
    @Deprecated
    public final void updateMosaic(Doodle doodle) {

        // Needs virtualView.
        if (doodle == null || virtualView == null) {
            return;
        }
        doodle.setPreviewSize(this.virtualView.getPreviewWidth(),
                this.virtualView.getPreviewHeight());
        // The reference is taken before the doodle is put at index 0, so it is the previous first
        // doodle (or the next layer's first model). The mosaic therefore ends up below every other
        // doodle.
        if (!doodles.contains(doodle)) {
            VisualM ref = findInsertAt(8, true);
            doodles.add(0, doodle);
            this.virtualView.getExtVirtualView().insertModel(doodle.getDoodleObject(), ref, false, false);
        }
        doodle.refreshConfig(false);
        // Unlike updateDoodle, this passes true as the first refresh argument.
        doodle.refresh(true, true);
        virtualView.refresh();
    }

    public synchronized boolean updatePIPInsertAt(Pip pip, Pip insert,
                                                  boolean fromEngine) {
        // Synchronized. The move itself and its result come from the pip manager.
        return pipManager.movePip(pip, insert, fromEngine);
    }

    public void updatePip(Pip pip) {
        pipManager.updatePip(pip);
    }

    public void updateSubtitleObject(CaptionLiteObject subtitleObject) {
        updateSubtitleObject(virtualView, subtitleObject);
    }

    public static float getMediaInfo(String path, VideoConfig config, boolean delay) {
        // Passes the caller's delay flag and false as the last argument to
        // MediaUtils.getMediaDuration.
        return MediaUtils.getMediaDuration(path, config, delay, false);
    }

    public static boolean getSnapShot(String srcFile, float seekTimeMS, Bitmap bitmap, boolean useHW) {
        // The time is multiplied by 1000 and truncated before the call. For example 2.25 becomes
        // 2250, and useHW picks hardware decoding.
        return EnhanceVideoEditor.takeSnapshotFile(srcFile, bitmap, (int) (seekTimeMS * 1000), useHW);
    }

    public static boolean getSnapShot(String src, String dst, float timeMS, int w, int h) {
        // Saves the frame at timeMS from src to dst at w x h through SceneEffects.
        return SceneEffects.saveFrameToFile(src, dst, timeMS, w, h);
    }

    public boolean addPip(Pip pip, Pip insert, boolean fromRange) {
        // Returns the pip manager's result. The one-argument addPip passes null and false, and the
        // two-argument form passes true.
        return pipManager.addPip(pip, insert, fromRange);
    }

    public synchronized boolean getSnapshot(Context context, final float captureTimeMS,
                                            Bitmap bitmap, boolean enableViewBGHolder, int bkColor) {
        // Always passes accurate as false. Use the overload ending in a boolean to ask for
        // accurate capture.
        return getSnapshot(context, captureTimeMS, bitmap, false, enableViewBGHolder, bkColor);
    }

    public synchronized boolean getSnapshot(Context context, float captureTimeMS, Bitmap bitmap,
                                            boolean enableViewBGHolder, boolean accurate) {
        // The arguments are reordered to match the abstract signature, with the same default
        // background color as the other overloads.
        return getSnapshot(context, captureTimeMS, bitmap, accurate, enableViewBGHolder, -16777216);
    }

    /**
     * Applies every stored config, in list order, to every visual in visualFilters. Call
     * setFilterConfigs first, since this reads whatever list is current.
     */
    void applyFilterConfigs() {
        // Only the first config of each visual passes true as the third argument. The filters are
        // committed once per visual, even when filterConfigs is empty.
        for (VisualM visualM : (List<VisualM>) visualFilters) {
            for (int i = 0; i < filterConfigs.size(); i++) {
                VisualFilterConfig config = (VisualFilterConfig) filterConfigs.get(i);
                visualM.setFilterParams(config.getId(), config.build(), i == 0);
            }
            visualM.setFirstFrame();
        }
    }

    public static float getMediaObjectOutSize(List<Scene> mediaSizeList, float projectRatio,
                                              Size destSize, boolean fixed, int mode) {
        // All output size logic is in MediaUtils.fitSizeToScenes, and destSize is passed through.
        return MediaUtils.fitSizeToScenes(mediaSizeList, projectRatio, destSize, fixed, mode);
    }

    public void updatePip(Pip pip, boolean b) {
        // The flag is forwarded unchanged to refreshPip.
        pipManager.refreshPip(pip, b);
    }

    /**
     * Both arguments must be non-null.
     */
    public void updateSubtitleObject(BaseVirtualView baseVirtualView,
                                     CaptionLiteObject captionLiteObject) {
        if (captionLiteObject == null || baseVirtualView == null) {
            return;
        }

        if (pipMode) {
            // In pip mode the caption goes before the object one level above it, or before the
            // first model after the pip layer. It is updated when internalEditor reports a level
            // of 0 or more, and inserted otherwise.
            int pos = internalEditor.getLevel(captionLiteObject);
            VisualM ref = null;
            if (pos >= 0) {
                ref = internalEditor.getInsertAt(pos + 1);
            }
            if (ref == null) {
                ref = getInsertAt(4);
            }
            if (pos >= 0) {
                internalEditor.updateCaptionLite(captionLiteObject, ref, true);
            } else {
                internalEditor.insertObject(captionLiteObject, ref, -1, false, 0, true);
            }
        } else {

            // Outside pip mode the caption is added if missing, its old binding released, then
            // rebound at the end of the caption layer, so captionSeoList holds one binding per
            // caption.
            if (!captions.contains(captionLiteObject)) {
                captions.add(captionLiteObject);
            }

            this.extVirtual.releaseCaption(baseVirtualView.getExtVirtualView(), captionLiteObject, captionSeoList);
            this.extVirtual.bindCaption(baseVirtualView.getExtVirtualView(), captionLiteObject, captionSeoList, getInsertAt(5));
        }
    }

    public boolean addPip(Pip mediaObject, Pip insert) {
        // Defaults fromRange to true, unlike addPip(Pip), which passes false.
        return addPip(mediaObject, insert, true);
    }

    /**
     * Needs virtualView, since resolveTarget may fall back to it. The binding is removed before
     * the template leaves captions.
     */
    public final void deleteSubtitleObject(CaptionExtObject updateCaption) {
        if (updateCaption == null || virtualView == null) {
            return;
        }
        if (pipMode) {
            internalEditor.removeObject(updateCaption, true);
        } else {
            VisualListener visualListener = resolveTarget(updateCaption);
            this.extVirtual.removeExtCaption(visualListener, updateCaption, captionSeoList);
            captions.remove(updateCaption);
        }
    }

    protected void applyCanvasSize(BaseVirtualView baseVirtualView) {
        // The larger side sets the preview size, and the ratio is computed in float. For example
        // 1280 x 720 gives 1280 and about 1.78. A 0 height gives Infinity or NaN instead of
        // throwing.
        int previewSize = this.canvasSize.max();
        baseVirtualView.configureSurface(previewSize, canvasSize.width * 1.0f / canvasSize.height, false);
    }

    /**
     * Outside pip mode the caption is dropped from captions and its binding is released from the
     * given view and captionSeoList.
     */
    public void deleteSubtitleObject(BaseVirtualView baseVirtualView,
                                     CaptionLiteObject subtitleObject) {
        if (subtitleObject == null) {
            return;
        }

        if (pipMode) {
            internalEditor.removeObject(subtitleObject, true);
        } else {
            captions.remove(subtitleObject);
            this.extVirtual.releaseCaption(baseVirtualView.getExtVirtualView(), subtitleObject, captionSeoList);
        }
    }

    List collectCaptions(boolean sort) {
        // Converts the current captions against canvasSize, so canvasSize must be set before this
        // is called for a meaningful layout.
        return CaptionConverter.convertList(captions, canvasSize, layoutHelper, sort);
    }

    // Captions bound to a scene render into that scene's group, others into the view
    private VisualListener resolveTarget(CaptionExtObject caption) {
        Scene scene = caption.getApplyScene();
        if (scene != null) {
            // A new group visitor is made on every call, so nothing is cached between calls.
            return new MGroupVisitor(scene.getExtScene().getMGroup());
        }
        return virtualView.getExtVirtualView();
    }

    /**
     * The object's binding is cleared first so it no longer points at a binding being released. A
     * null view skips only the view removal; the binding is still released and dropped from its
     * list.
     */
    private void unbindDewatermark(BaseVirtualView baseVirtualView, DewatermarkObject dewatermarkObject) {
        Object bound = dewatermarkObject.getBindObject();
        dewatermarkObject.bindInternalObject(null);
        if (bound instanceof AnimationEffects) {
            AnimationEffects effects = (AnimationEffects) bound;
            animationEffects.remove(effects);
            if (baseVirtualView != null) {
                baseVirtualView.getExtVirtualView().removeModel(effects, false);
            }
            effects.release();
        } else if (bound instanceof BindingHolder) {
            BindingHolder binding = (BindingHolder) bound;
            if (baseVirtualView != null) {
                baseVirtualView.getExtVirtualView().removeModel(binding.getVisual(), false);
            }
            dewatermarkVisuals.remove(binding.getVisual());
            binding.release();
        }
    }

    /**
     * The parameter dewatermarkVisuals shadows the field, so visuals go into the caller's list,
     * not the field. Every de-watermark is rebound with the current canvasSize, and its binding is
     * sorted by type into the two lists.
     */
    protected void collectDewatermarkBindings(List dewatermarkVisuals,
                                              List animations) {
        final int count = dewatermarks.size();
        for (int j = 0; j < count; j++) {
            DewatermarkObject dewatermarkObject = (DewatermarkObject) dewatermarks.get(j);
            WatermarkBinder.bindWatermark(dewatermarkObject, canvasSize);
            Object bindObject = dewatermarkObject.getBindObject();
            if (bindObject instanceof BindingHolder) {
                dewatermarkVisuals.add(((BindingHolder) bindObject).getVisual());
            } else if (bindObject instanceof AnimationEffects) {
                animations.add((AnimationEffects) bindObject);
            }
        }
    }

    private List wrapEffects(List effects) {
        // Every wrapped effect comes from SceneEffects, and the input list is passed through.
        return SceneEffects.collectEffectsFromList(effects);
    }

    // Walks the layer chain from the given layer type and returns the first insertion reference found
    final VisualM findInsertAt(int now, boolean se) {
        // When se is false the method skips the given layer's own models. Recursive calls pass
        // true, so the next layer with a model is returned.
        VisualM ref = null;
        if (now == 0) {
            if (se && (videoEffects.size() > 0)) {
                return (VisualM) videoEffects.get(0);
            }
            return findInsertAt(1, true);
        } else if (now == 1) {
            if (se && (pipEffects.size() > 0)) {
                return (VisualM) pipEffects.get(0);
            }
            return findInsertAt(2, true);
        } else if (now == 2) {
            if (se) {
                ref = effectsProvider.getFirstInsertAt();
            }
            if (ref != null) {
                return ref;
            }
            return findInsertAt(3, true);
        } else if (now == 3) {
            if (se && (overlayEffects.size() > 0)) {
                return (VisualM) overlayEffects.get(0);
            }
            return findInsertAt(4, true);
        } else if (now == 4) {
            if (se) {
                ref = internalEditor.getFirstInsertAt();
            }
            if (ref != null) {
                return ref;
            }
            // Layer 4 is followed by titles (6) when titlingAndSpEffectOuter is set, and by
            // captions (5) otherwise.
            if (titlingAndSpEffectOuter) {
                return findInsertAt(6, true);
            }
            return findInsertAt(5, true);
        } else if (now == 6) {
            if (se && ((titleEffects != null) && (titleEffects.size() > 0))) {
                return (VisualM) titleEffects.get(0);
            }
            return findInsertAt(7, true);
        } else if (now == 7) {
            if (se && (dewatermarkVisuals.size() > 0)) {
                return (VisualM) dewatermarkVisuals.get(0);
            }
            // Layer 7 leads to doodles (8) only in outer mode. Otherwise doodles are skipped and
            // the chain goes on to layer 9.
            if (titlingAndSpEffectOuter) {
                return findInsertAt(8, true);
            }
            return findInsertAt(9, true);
        }else if (now == 8) {
            if (se && (doodles.size() > 0)) {
                return ((Doodle) doodles.get(0)).getDoodleObject();
            }
            // In outer mode doodles are followed by captions. Otherwise they are followed by layer
            // 9.
            if (titlingAndSpEffectOuter) {
                return findInsertAt(5, true);
            }
            return findInsertAt(9, true);
        } else if (now == 5) {
            // The caption layer continues to 9 in outer mode, because titles were already visited,
            // and to 6 otherwise.
            if (!se || (captionSeoList.size() <= 0)) {
                if (titlingAndSpEffectOuter) {
                    return findInsertAt(9, true);
                }
                return findInsertAt(6, true);
            }
            Object obj = captionSeoList.get(0);
            if (obj instanceof SEO) {
                return (SEO) obj;
            }
            if (obj instanceof CaptionSeo) {
                // A CaptionSeo contributes its insert model, so the first caption's start point is
                // returned.
                return ((CaptionSeo) obj).getInsertAt();
            }
            if (titlingAndSpEffectOuter) {
                return findInsertAt(9, true);
            }
            return findInsertAt(6, true);
        } else if (now == 9) {
            if (se) {
                ref = overlayProvider.getFirstInsertAt();
            }
            if (ref != null) {
                return ref;
            }
            return findInsertAt(10, true);
        } else if (now == 10) {
            if (se) {
                ref = subtitleProvider.getFirstInsertAt();
            }
            if (ref != null) {
                return ref;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * A builder takes precedence over the watermark field. Its view is saved to its path first,
     * then either gravity with offsets or a show rectangle is copied. The trailer is added whether
     * or not a watermark was set, and editorUsed must also be a MediaEditorApi for that cast.
     */
    void applyWatermark(EnhanceVideoEditor editorUsed) {
        if (watermarkBuilder != null) {
            MediaUtils.saveViewAsWatermark(
                    watermarkBuilder.getView(), watermarkBuilder.getPath());
            Watermark mark = new Watermark(watermarkBuilder.getPath());
            if (watermarkBuilder.isGravityMode()) {
                mark.setGravity(watermarkBuilder.getGravity());
                mark.setXAdj(watermarkBuilder.getXAdj());
                mark.setYAdj(watermarkBuilder.getYAdj());
            } else {
                mark.setShowRect(watermarkBuilder.getShowRect());
            }
            mark.setStartTime(watermarkBuilder.getStartTime());
            mark.setEndTime(watermarkBuilder.getEndTime());
            applyWatermarkTo(mark, editorUsed);
        } else if (this.watermark != null) {
            applyWatermarkTo(this.watermark, editorUsed);
        }
        if (this.trailer != null) {
            applyTrailer((MediaEditorApi) editorUsed);
        }
    }

    void applyTrailer(MediaEditorApi editorUsed) {
        SceneEffects.addTrailer(editorUsed, this.trailer);
    }

    void applyWatermarkTo(Watermark watermarkCfg, EnhanceVideoEditor ve) {
        // The last argument is true for every subclass other than VirtualVideo.
        SceneEffects.addWatermark(watermarkCfg, ve, canvasSize, extVirtual.getRenderConfig(),
                !(this instanceof VirtualVideo));
    }

    private void recycleBinding(Object object) {
        // SEO entries are released and CaptionSeo entries are recycled. Other types are ignored.
        if (object instanceof SEO) {
            ((SEO) object).release();
        } else if (object instanceof CaptionSeo) {
            ((CaptionSeo) object).recycle();
        }
    }

    /**
     * Overlay, pip and watermark handling for the media type X is left to subclasses.
     */
    public abstract void addOverLayMediaObject(X mediaObject);

    public abstract void addPIPMediaObject(X mediaObject);

    public abstract void deleteOverLayMediaObject(X watermark);

    public abstract void deletePIPMediaObject(X mediaObject);

    public abstract void setWatermark(X watermarkPoster);

    public abstract void updateOverLayMediaObject(X overlayObject);

    public abstract void updateOverLayMediaObject(X mediaObject, boolean applyAll);

    /**
     * Returns whether the media object was moved, as decided by the subclass.
     */
    public abstract boolean updatePIPMediaInsertAt(X mediaObject, X insertAt,
                                                   boolean applyImmediately);

    public abstract void updatePIPMediaObject(X object);

    public abstract void updatePIPMediaObject(X mediaObject, @Option int clipListTimeMode, boolean applyImmediately);

    public abstract void updatePIPMediaObject(X mediaObject, boolean applyImmediately);

    /**
     * Called by release and by finalize, so it may run more than once.
     */
    abstract public void reset();


    /**
     * Each subclass supplies the view that the layer operations insert models into.
     */
    @Override
    public abstract BaseVirtualView getVirtualView();


    /**
     * Integer frame size whose width and height fields come from EnhanceVideoEditor.FrameSize and
     * can be changed in place through set.
     */
    @Keep
    public static class Size extends EnhanceVideoEditor.FrameSize {
        /**
         * Copies the two sides, so later changes to the source size do not reach this one.
         */
        protected Size(EnhanceVideoEditor.FrameSize size) {
            this(size.width, size.height);
        }

        public Size(int w, int h) {
            super(w, h);
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Used by applyCanvasSize as the preview size, for example 1920 for 1920 x 1080.
         */
        public int max() {
            return Math.max(this.width, this.height);
        }

        /**
         * Ignores a side that is not positive. For example 0 x 720 gives 720 and 1280 x 720 gives
         * 720, while two non-positive sides return height.
         */
        public int min() {
            if (width > 0 && height > 0) {
                return Math.min(width, height);
            }
            return width > 0 ? width : height;
        }

        public void set(int w, int h) {
            this.width = w;
            this.height = h;
        }

        @Override
        public String toString() {
            return "Size w:" + width + ",h:" + height;
        }
    }

    /**
     * Float size that can be passed through a Parcel. The CREATOR rebuilds it with the Parcel
     * constructor.
     */
    @Keep
    public static class SizeF implements Parcelable {
        public static final Parcelable.Creator<SizeF> CREATOR = new Parcelable.Creator<SizeF>() {
            @Override
            public SizeF createFromParcel(Parcel source) {
                return new SizeF(source);
            }

            @Override
            public SizeF[] newArray(int size) {
                return new SizeF[size];
            }
        };
        private float width;
        private float height;

        public SizeF(float w, float h) {
            this.width = w;
            this.height = h;
        }

        public float getHeight() {
            return height;
        }

        public float getWidth() {
            return width;
        }

        public float max() {
            return Math.max(this.width, this.height);
        }

        public void set(float w, float h) {
            this.width = w;
            this.height = h;
        }

        @Override
        public String toString() {
            // Starts with Object.toString, so the text also carries the class name and hash code.
            return super.toString() + " w:" + width + ",h:" + height;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order, width then height, must match the read order in the Parcel constructor,
         * or the two sides swap.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.width);
            dest.writeFloat(this.height);
        }

        /**
         * Copies both floats from the given size, which must not be null.
         */
        public SizeF(SizeF size) {
            this.width = size.width;
            this.height = size.height;
        }

        protected SizeF(Parcel in) {
            this.width = in.readFloat();
            this.height = in.readFloat();
        }
    }
}
