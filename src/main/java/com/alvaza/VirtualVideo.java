package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import provider.PipOps;
import provider.ProviderHelper;
import provider.ProviderOps;

import com.alvaza.annotation.Option;
import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.exception.SnapshotOnMainThreadException;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.EditorView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ExportConfig;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.listener.MeasureLabelCallback;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BaseVisualFilterConfig;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.AeFragment;
import com.alvaza.models.internal.AudioFilterParams;
import com.alvaza.models.internal.CaptionBase;
import com.alvaza.models.internal.EffectClip;
import com.alvaza.models.internal.FragmentInfoImpl;
import com.alvaza.models.internal.TimelineItem;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;

import binding.DrawBindingHost;
import binding.EffectOps;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media3.AeTimelineHandler;
import app.media3.AudioObjectFactory;
import app.media3.DataHelper;
import app.media3.MediaImageBinder;
import app.media3.MediaUtils;
import media.PipEditor;
import app.media3.PipMediaBuildHelper;
import media.SceneEditor;
import app.media3.SceneEffects;
import app.media3.SingleMediaResolver;
import app.media3.TimelineBuilder;
import app.media3.TimelineCanvasUtils;

import timeline.PipBuilder;

import app.caption.CaptionConverter;
import app.caption.CaptionSeoFactory;

/**
 * Facade over the DrawBindingHost held in extVirtual: the scene list, audio filter parameters and
 * filter list live in the host, while the lists declared here feed the timeline and renderer each
 * time build, getSnapshot, measureLabel or export runs.
 */
public final class VirtualVideo extends BaseVirtual<DrawBindingHost, MediaObject> {
    public static final float CAPTION_STATIC_SHOW_MIN_DURATION = 2.0F;
    public static int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;
    /**
     * Created on the first setEndMedia call and emptied before each later one, so it holds only
     * the latest end media; buildEditorTimeline reads its first entry.
     */
    private PipMediaBuildHelper endMediaHolder;
    /**
     * Entries are released and the list emptied in clearAllElements; collectClips also empties it
     * at the start of every clip collection.
     */
    private List pendingObjects;
    /**
     * Clip list of the last playback build; buildPreview replaces it and passes it to the
     * SceneEditor, and clearAllElements empties it.
     */
    private List builtObjects;
    /**
     * The TimelineBuilder created by the most recent collectClips call; each build replaces it.
     */
    public TimelineBuilder helper;
    /**
     * AE fragments in the order they were added, by addAEFragmentInternal and by
     * buildAEFragmentMedia; clearTimelineAE releases their timelines before emptying the list.
     */
    private List aeFragments = new ArrayList();
    /**
     * Converted by collectVisualMedia into image or video objects that are placed at the front of
     * the clip list on every build.
     */
    private List backgroundMedia;
    /**
     * DataHelper of the last playback build; updateRenderer reapplies filter changes to it and
     * does nothing while it is null.
     */
    private DataHelper renderer;
    /**
     * Set by collectClips to its forPreview argument; when true, clearAllElements leaves the image
     * bindings of scene media in place.
     */
    private boolean keepMediaBindings = false;
    /**
     * Starts true and is recomputed by setFilterConfigs as "more than one filter config";
     * exportWithConfig passes it to SingleMediaResolver.
     */
    private boolean multiScene;
    /**
     * Drawing object built by buildTimeline when custom draws or AE fragments exist; it also
     * receives the visual filter parameters.
     */
    private CustomDrawM customDraw;
    /**
     * Monitor used only by prepareSnapshot and onSceneReady to wait for the asynchronous AE
     * fragment load.
     */
    private final Object waitLock = new Object();
    /**
     * Created at the end of buildPreview; addScene with an index, updateScene, removeScene and
     * updateSceneTimeline return false while it is null.
     */
    private SceneEditor sceneEditor;
    /**
     * -1 until exportWithConfig copies the export aspect ratio in; passed to each new
     * TimelineBuilder in collectClips.
     */
    private float aspectRatio = -1;
    /**
     * Taken from the export config and turned off by buildEditorTimeline when
     * MediaUtils.fixOutputSize returns true; exportWithConfig writes the final value back to the
     * config.
     */
    private boolean hwEncoderEnabled = true;
    /**
     * Transition objects produced by getSceneMedia during a playback build; clearAllElements
     * releases each one before emptying the list.
     */
    private List extraMediaList;
    // set once built for playback; such an instance cannot be exported
    private boolean playbackActive;
    /**
     * Loads the fragment for an MV id and prepares, refreshes and releases the timelines of the
     * entries in aeFragments.
     */
    private AeTimelineHandler timelineHelper;
    /**
     * Caller-added custom draw objects; buildTimeline folds their time ranges, media groups and
     * original audios into the build.
     */
    private List customDraws;
    /**
     * musicAudios, audioObjects and musicList are filled together by VirtualAudio.addMusicToLists;
     * buildTimeline also appends the original audios of custom draws and AE fragments to
     * audioObjects.
     */
    private List musicAudios;
    private List audioObjects;
    private List musicList;
    /**
     * Emptied by setMV, so blend effects must be added after the MV id is chosen.
     */
    private List mvEffects;
    /**
     * Clips from the latest collectClips call; getSceneMedia uses them to build scene transitions.
     */
    private final List sceneObjects = new ArrayList();
    /**
     * Background objects built by the current collectVisualMedia call, emptied at its start.
     */
    private final List mediaGroupsList = new ArrayList();
    /**
     * Wraps overlayProvider so that overlay updates and removals go through one helper.
     */
    private ProviderHelper overlayHelper;

    public VirtualVideo() {
        pendingObjects = new ArrayList();
        backgroundMedia = new ArrayList();
        multiScene = true;
        extraMediaList = new ArrayList();
        customDraws = new ArrayList();
        musicAudios = new ArrayList();
        audioObjects = new ArrayList();
        musicList = new ArrayList();
        animationEffects = new ArrayList();
        titlingAndSpEffectOuter = true;
        mvEffects = new ArrayList();
        currentMVId = 0;
        enabled = false;
        timelineHelper = new AeTimelineHandler();

        // The host must exist first: each PipMediaBuildHelper and the PipEditor are built on it,
        // and pipManager needs internalEditor, so these lines only work in this order.
        DrawBindingHost host = new DrawBindingHost(this, layoutHelper);
        extVirtual = host;
        effectsProvider = new PipMediaBuildHelper(host);
        overlayProvider = new PipMediaBuildHelper(extVirtual);
        subtitleProvider = new PipMediaBuildHelper(extVirtual);
        overlayHelper = new ProviderHelper(overlayProvider, this);
        internalEditor = new PipEditor(extVirtual);
        pipManager = new PipBuilder(internalEditor, this);
    }

    public static Scene createScene() {
        return new Scene();
    }

    /**
     * Returns the duration computed by MediaUtils.getMediaDuration; faster and softDecode are
     * passed through unchanged.
     */
    public static float getMediaInfo(String path, VideoConfig config, boolean faster, boolean softDecode) {
        return MediaUtils.getMediaDuration(path, config, faster, softDecode);
    }

    /**
     * Applies transitions across the host's scenes using the clips in sceneObjects, so it must run
     * after collectClips has filled that list.
     */
    private List getSceneMedia() {
        return SceneEffects.applyTransitions(((DrawBindingHost) extVirtual).getScenes(), sceneObjects);
    }

    /**
     * Appends one AeFragment per scene that has fragments, moving the fragment's start by the
     * summed duration of earlier scenes; e.g. with scene durations 3 and 5 and a fragment starting
     * at 1 in the second scene, the new fragment starts at 4.
     */
    private void buildAEFragmentMedia() {
        float currentDuration = 0;
        int size = ((DrawBindingHost) extVirtual).getScenes().size();
        for (int i = 0; i < size; i++) {
            Scene scene = (Scene) ((DrawBindingHost) extVirtual).getScenes().get(i);
            List aeFragmentList = scene.getAllAEFragmentList();
            if (aeFragmentList != null) {
                // only the first AE fragment of each scene is used
                for (int j = 0, c = Math.min(1, aeFragmentList.size()); j < c; j++) {
                    // Math.min(1, size) makes the loop run zero times for an empty fragment list
                    // and once otherwise.
                    AeFragment mfObject = (AeFragment) aeFragmentList.get(j);
                    // The copy keeps the fragment info, uses 0 as trim start and the fragment
                    // duration as trim end, and is never marked as covering all scenes.
                    AeFragment fragment = new AeFragment(mfObject.getFragmentInfo(), mfObject.getStartTime() + currentDuration, 0, mfObject.getDuration(), false);
                    aeFragments.add(fragment);
                }
            }
            currentDuration += scene.getDuration();
        }
    }

    public static boolean isVideoAllKeyFrame(String videoPath) {
        return EnhanceVideoEditor.isAllKeyFrame(videoPath);
    }

    /**
     * Timelines are released while the fragments are still listed, because the handler needs the
     * list to find them.
     */
    private void clearTimelineAE() {
        timelineHelper.releaseTimeLines(aeFragments);
        aeFragments.clear();
    }

    /**
     * Only empties the four effect lists; callers that hold released effects, such as
     * clearEffects, release them before calling this.
     */
    private VirtualVideo clearEffectLists() {
        overlayEffects.clear();
        outEffects.clear();
        inEffects.clear();
        pipEffects.clear();
        return this;
    }

    /**
     * True when any fragment covers all scenes; playback and editor builds then skip collecting
     * scene clips and transitions.
     */
    private boolean hasAllSceneFragment() {
        for (AeFragment fragment : (List<AeFragment>) aeFragments) {
            if (fragment.getFragmentInfo().isUseAllScene()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the fragment at offset 0 without the all-scene flag of the internal path.
     */
    public VirtualVideo addAEFragment(AEFragmentInfo mfObject) {
        return addAEFragmentInternal(mfObject, 0, false);
    }

    public VirtualVideo addSubtitle(CaptionLiteObject subtitle) {
        addCaptionLiteObject(subtitle);
        return this;
    }

    /**
     * No null check; a null entry reaches collectVisualMedia, which reads its media type.
     */
    public synchronized VirtualVideo addBackgroundMedia(MediaObject bgObject) {
        backgroundMedia.add(bgObject);
        return this;
    }

    /**
     * Null objects are ignored; the canvas binding is reset with nulls before the object joins the
     * list that buildTimeline reads.
     */
    public void addCustomDraw(CustomDrawObject customDrawObject) {
        if (customDrawObject != null) {
            customDrawObject.bindCanvasObjectInternal(null, null);
            customDraws.add(customDrawObject);
        }
    }

    /**
     * Needs a filter id other than -1 or a non-null effect type; apply range 1 goes to inEffects,
     * 0 to outEffects, and any other range is dropped without error even though the signature
     * declares InvalidArgumentException.
     */
    public VirtualVideo addEffect(EffectInfo info) throws InvalidArgumentException {
        if (info != null && (info.getFilterId() != -1 || info.getEffectType() != null)) {
            EffectClip effect = new EffectClip(info);
            if (info.getApplyRange() == 1) {
                inEffects.add(effect);
            } else if (info.getApplyRange() == 0) {
                outEffects.add(effect);
            }
        }
        return this;
    }

    public void addMVEffect(BlendEffectObject effect) {
        mvEffects.add(effect);
    }

    /**
     * Goes through the five-argument overload into addMusicInternal, where startTime and duration
     * become the trim range; e.g. addMusic(p, 2, 10, 50) trims 2 to 10, leaves the timeline range
     * at 0 to 0 and uses speed 1.
     */
    public Music addMusic(String filePath, float startTime, float duration, int mixFactor)
            throws InvalidArgumentException {
        return addMusic(filePath, startTime, duration, mixFactor, MusicFilterType.MUSIC_FILTER_NORMAL);
    }

    /**
     * In pip mode the particle goes to the PipEditor. Otherwise the list refuses an entry already
     * contained, and updateParticle uses the false result to tell an existing particle from a new
     * one.
     */
    public boolean addParticle(Particle effect) {
        if (pipMode) {
            return internalEditor.addObject(effect);
        }
        if (!particles.contains(effect)) {
            particles.add(effect);
            return true;
        }
        return false;
    }

    /**
     * Once two scenes are present, a nonzero result from AlvaZaAuth.enableEditorBase stops further
     * scenes from being added; the failure is only logged and the method still returns this.
     */
    public synchronized VirtualVideo addScene(Scene scene) {
        int size = ((DrawBindingHost) extVirtual).getScenes().size();
        if (size >= 2 && AlvaZaAuth.enableEditorBase() != 0) {
            Log.e("AlvaZa(VirtualVideo)", "addScene: AlvaZa Auth failed");
        } else {
            ((DrawBindingHost) extVirtual).addScene(scene);
        }
        return this;
    }

    /**
     * Throws when the view or callback is null or no scene exists. With an MV id set, the size is
     * sent from the load callback using the fragment aspect ratio, or computed here at once with
     * aspect 0 when loadAeFragment returns true.
     */
    public void asyncGetPreviewSize(VirtualVideoView videoView, PreviewSizeCallBack callBack)
            throws InvalidArgumentException {
        if (videoView == null || callBack == null || ((DrawBindingHost) extVirtual).getScenes().size() == 0) {
            throw new InvalidArgumentException("asyncGetPreviewSize, param is null");
        }
        if (currentMVId != 0) {
            // Across this class, a true return from loadAeFragment means the caller goes on
            // itself, while false leaves the rest of the work to the callback.
            boolean b = timelineHelper.loadAeFragment(videoView.getContext(), currentMVId, ((DrawBindingHost) extVirtual).getScenes(),
                    info -> sendPreviewSize(videoView, callBack, info));
            if (b) {
                BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
                // The size starts at the view's maximum preview edge with height 0, then
                // getMediaObjectOutSize works it out from the scenes with aspect 0, align mode 2
                // and no fixing.
                size.set(videoView.getPreviewMaxWH(), 0);
                BaseVirtual.getMediaObjectOutSize(((DrawBindingHost) extVirtual).getScenes(), 0, size, false, 2);
                callBack.onPreviewSize(size);
            }
        } else {
            BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
            size.set(videoView.getPreviewMaxWH(), 0);
            BaseVirtual.getMediaObjectOutSize(((DrawBindingHost) extVirtual).getScenes(), 0, size, false, 2);
            callBack.onPreviewSize(size);
        }
    }

    public ArrayList<PointF> bitmapToPath(Bitmap bitmap, int i) {
        return MiscUtils.bitmapToPath(bitmap, i);
    }

    /**
     * Same as building with seek progress 0.
     */
    public synchronized void build(VirtualVideoView videoView) throws InvalidStateException {
        build(videoView, 0);
    }

    /**
     * Resets the object for reuse: it releases audio objects, effects, pending objects, editors,
     * the custom draw, the end media and transitions, empties the provider media, and clears
     * playbackActive so export is allowed again afterwards.
     */
    @Override
    synchronized void clearAllElements() {
        super.clearAllElements();
        watermark = null;
        watermarkBuilder = null;
        trailer = null;
        aspectRatio = -1;
        previewAspectRatio = 0;
        playbackActive = false;
        enabled = false;
        currentMVId = 0;

        mvEffects.clear();
        // builtObjects stays null until the first playback build, hence the check.
        if (builtObjects != null) {
            builtObjects.clear();
        }
        for (Object obj : audioObjects) {
            ((AudioObject) obj).release();
        }
        audioObjects.clear();
        for (Object obj : musicAudios) {
            ((AudioObject) obj).release();
        }
        musicAudios.clear();
        for (Object obj : overlayEffects) {
            ((AnimationEffects) obj).release();
        }
        overlayEffects.clear();
        outEffects.clear();
        for (Object obj : pipEffects) {
            ((AnimationEffects) obj).release();
        }
        pipEffects.clear();
        inEffects.clear();
        // Music entries are only unbound from their audio objects, which the loops above have
        // already released.
        for (Object obj : musicList) {
            ((Music) obj).bindAudioObject(null);
        }
        musicList.clear();

        clearEffectLists();

        for (Object obj : pendingObjects) {
            ((M) obj).release();
        }
        pendingObjects.clear();
        // keepMediaBindings is true only when the last collectClips call was a snapshot build
        // (forPreview true). After a playback or export build the image bindings of every scene's
        // media are cleaned here.
        if (!keepMediaBindings) {
            int size = ((DrawBindingHost) extVirtual).getScenes().size();
            for (int i = 0; i < size; i++) {
                Scene scene = (Scene) ((DrawBindingHost) extVirtual).getScenes().get(i);
                List objects = scene.getAllMedia();
                if (objects != null) {
                    for (int j = 0, c = objects.size(); j < c; j++) {
                        MediaObject object = ((MediaObject) objects.get(j));
                        object.cleanBindImageObjectInternal();
                    }
                }
            }
        }
        // Releasing and nulling exportEditor is also what lets the next export call pass its
        // "Exporting" check.
        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }
        if (previewEditor != null) {
            previewEditor.release();
            previewEditor = null;
        }

        backgroundMedia.clear();
        titlingAndSpEffectOuter = true;
        clearTimelineAE();
        if (customDraw != null) {
            customDraw.release();
            customDraw = null;
        }
        if (endMediaHolder != null) {
            endMediaHolder.clearMedia();
            endMediaHolder = null;
        }

        effectsProvider.clearMedia();
        overlayProvider.clearMedia();
        subtitleProvider.clearMedia();
        ((DrawBindingHost) extVirtual).resetHost();
        if (customDraws != null) {
            customDraws.clear();
        }
        sceneEditor = null;

        if (extraMediaList != null && !extraMediaList.isEmpty()) {
            for (Object o : extraMediaList) {
                T transition2 = (T) o;
                transition2.release();
            }
            extraMediaList.clear();
        }
        System.gc();
    }

    /**
     * Filter id 0 still stores a single config, but passes false as the second argument to
     * setFilterConfigs; returns false only when that call throws InvalidArgumentException.
     */
    public boolean changeFilter(final int filterId) {
        List filterConfigs = new ArrayList();
        boolean enable = filterId != 0;
        filterConfigs.add(new VisualFilterConfig(filterId));
        try {
            if (false) {
                throw (InvalidArgumentException) null;
            }
            setFilterConfigs(filterConfigs, enable);
            return true;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The whole list replaces the current filters and is applied with true as the second argument.
     */
    @Override
    public void changeFilterList(List<VisualFilterConfig> filterConfigList) throws InvalidArgumentException {
        setFilterConfigs(filterConfigList, true);
    }

    /**
     * Returns this without changing any list; removal by type is not handled here.
     */
    @Deprecated
    public VirtualVideo clearEffect(EffectType type) {
        return this;
    }

    public VirtualVideo clearEffects(VirtualVideoView videoView) {
        return clearEffects(videoView, false);
    }

    /**
     * Empties the three music lists; unlike clearAllElements it calls no release or unbind on
     * their entries.
     */
    public VirtualVideo clearMusic() {
        audioObjects.clear();
        musicAudios.clear();
        musicList.clear();

        return this;
    }

    /**
     * Builds a new instance and copies scenes, particles, doodles, captions, masked subtitles,
     * dewatermarks, in/out effects, background media, the MV id and custom draws via each
     * element's copy(). Music, filter configs, watermark, trailer, AE fragments and provider media
     * are not carried over.
     */
    public VirtualVideo copy() {
        VirtualVideo cloneVirtual = new VirtualVideo();
        int i, size = ((DrawBindingHost) extVirtual).getScenes().size();
        if (size > 0) {
            for (i = 0; i < size; i++) {
                ((DrawBindingHost) cloneVirtual.extVirtual).getScenes().add(((Scene) ((DrawBindingHost) extVirtual).getScenes().get(i)).copy());
            }
        }
        size = particles.size();
        if (size > 0) {
            for (i = 0; i < size; i++) {
                cloneVirtual.particles.add(((Particle) particles.get(i)).copy());
            }
        }
        size = doodles.size();
        if (size > 0) {
            for (i = 0; i < size; i++) {
                cloneVirtual.doodles.add(((Doodle) doodles.get(i)).copy());
            }
        }

        // Captions of any other runtime type are left out of the copy.
        for (Object obj : captions) {
            if (obj instanceof CaptionLiteObject) {
                cloneVirtual.captions.add(((CaptionLiteObject) obj).copy());
            } else if (obj instanceof CaptionObject) {
                cloneVirtual.captions.add(((CaptionObject) obj).copy());
            } else if (obj instanceof CaptionExtObject) {
                cloneVirtual.captions.add(((CaptionExtObject) obj).copy());
            }
        }

        size = maskedSubtitles.size();
        if (size > 0) {
            for (i = 0; i < size; i++) {
                cloneVirtual.maskedSubtitles.add(((CaptionLiteObject) maskedSubtitles.get(i)).copy());
            }
        }
        size = dewatermarks.size();
        if (size > 0) {
            for (i = 0; i < size; i++) {
                cloneVirtual.dewatermarks.add(((DewatermarkObject) dewatermarks.get(i)).copy());
            }
        }
        size = outEffects.size();
        if (size > 0) {
            for (i = 0; i < size; i++) {
                cloneVirtual.outEffects.add(((EffectClip) outEffects.get(i)).copy());
            }
        }
        size = inEffects.size();
        if (size > 0) {
            for (i = 0; i < size; i++) {
                cloneVirtual.inEffects.add(((EffectClip) inEffects.get(i)).copy());
            }
        }
        size = backgroundMedia.size();
        if (size > 0) {
            for (i = 0; i < size; i++) {
                cloneVirtual.backgroundMedia.add(((MediaObject) backgroundMedia.get(i)).copy());
            }
        }

        // setMV on the clone also empties its mvEffects, so blend effects of this object do not
        // travel with the MV id.
        cloneVirtual.setMV(currentMVId);

        size = customDraws.size();
        if (size > 0) {
            for (i = 0; i < size; i++) {
                CustomDrawObject tmp = ((CustomDrawObject) customDraws.get(i));
                tmp = tmp.copy();
                // A custom draw whose copy returns null is left out instead of adding null to the
                // clone's list.
                if (tmp != null) {
                    cloneVirtual.customDraws.add(tmp);
                }
            }
        }
        return cloneVirtual;
    }

    /**
     * In pip mode the particle is hidden through pipManager. Otherwise nothing happens before a
     * build, because the effect must be removed from the view before it is recycled and dropped
     * from the list.
     */
    public final void deleteParticle(Particle effect) {
        if (pipMode) {
            pipManager.hidePip(effect, true);
        } else {
            if (effect != null && virtualView != null) {
                virtualView.getExtVirtualView().removeEffect(effect.getEffect(), false);
                effect.recycle();
                particles.remove(effect);
                virtualView.refresh();
            }
        }
    }

    /**
     * Checks run in this order: engine initialized (end code -10), not used for playback (throws),
     * no export running (end code -2), then licence (end code -401 only when both checks return
     * nonzero). The timeline is built once the MV fragment is ready, either here or in the load
     * callback.
     */
    public VirtualVideo export(Context context, String filePath, VideoConfig exportConfig, ExportListener listener) {
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa not be initialized.................");
            if (listener != null)
                listener.onExportEnd(-10, 0, "AlvaZa not be initialized");
            return this;
        }
        if (playbackActive) {
            throw new IllegalArgumentException("Current object using for playback,Please create new one!");
        }
        if (exportEditor != null) {
            Log.e("AlvaZa(VirtualVideo)", "Exporting.");
            if (listener != null) {
                listener.onExportEnd(-2, 0, "Exporting");
            }
            return this;
        }

        // exportEditor is assigned before the licence check, so it already marks an export as
        // running while the rest of the set-up happens.
        exportEditor = new EnhanceVideoEditor();
        exportEditor.reset();
        int auth;
        if ((auth = AlvaZaAuth.enableEditorBase()) != 0 && AlvaZaAuth.enablePEAdv() != 0) {
            Log.e("AlvaZa(VirtualVideo)", "Export auth failed,result:" + auth);
            if (listener != null) {
                listener.onExportEnd(-401, auth, "AlvaZa auth failed");
            }
            return this;
        }
        AlvaZaAuth.checkExport();

        // When loading finishes at once the export starts here; otherwise exportAfterPrepare
        // starts it from the callback after adding the loaded fragment.
        if (timelineHelper.loadAeFragment(context, currentMVId, ((DrawBindingHost) extVirtual).getScenes(),
                info -> exportAfterPrepare(filePath, exportConfig, listener, info))) {
            exportWithConfig(filePath, exportConfig, listener);
        }
        return this;
    }

    /**
     * Uses 0.5 as the minimum time between cadence points.
     */
    public void getCadenceTime(VirtualAudio.CadenceTimeCallback callback) {
        getCadenceTime(0.5f, callback);
    }

    /**
     * Duration comes from the host's scene timeline only; music, custom draws and AE fragments do
     * not extend it.
     */
    public float getDuration() {
        return SceneEffects.getTimelineDuration(((DrawBindingHost) extVirtual).getScenes());
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        return filterConfigs;
    }

    /**
     * Must run off the main thread. The first call builds the preview editor sized to the target
     * bitmap, and later calls reuse it without rebuilding, so the first bitmap's size sets the
     * canvas.
     */
    @Override
    public synchronized boolean getSnapshot(Context context, float timeSec, Bitmap targetBitmap,
                                            boolean fastMode, boolean syncMode, int clearColor) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w("AlvaZa(VirtualVideo)", "Snapshot on main thread.");
            throw new SnapshotOnMainThreadException("Snapshot on main thread.");
        }

        if (previewEditor == null) {
            if (context != null) {
                try {
                    prepareSnapshot(context, syncMode, clearColor, targetBitmap.getWidth(), targetBitmap.getHeight());
                } catch (InvalidStateException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                Log.w("AlvaZa(VirtualVideo)", "Context is null while snapshot`s not built.");
                return false;
            }
        }
        // Clears the listener that measureLabel may have installed, so plain snapshots do not
        // trigger label callbacks.
        previewEditor.setMediaReadyListener((EnhanceVideoEditor.OnMediaReadyListener) null);
        // timeSec is turned into milliseconds before the snapshot; e.g. 1.5 becomes 1500.
        return previewEditor.takeSnapshot(MiscUtils.s2ms(timeSec), targetBitmap, fastMode);
    }

    @Override
    public BaseVirtualView<?> getVirtualView() {
        return virtualView;
    }

    void applyAEFragments() {
        if (timelineHelper != null) {
            timelineHelper.setStartOnZero(aeFragments);
        }
    }

    /**
     * Adds a scene holding one blank ARGB bitmap of the measuring size to this object, builds the
     * preview editor in sync mode with a black background, then renders one frame so label objects
     * report through the callback. The scene stays in the scene list afterwards.
     */
    public void measureLabel(Context context, int measureWidth, int measureHeight, MeasureLabelCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w("AlvaZa(VirtualVideo)", "measureLabel on main thread.");
            throw new SnapshotOnMainThreadException("measureLabel on main thread.");
        }
        Scene empty = createScene();
        Bitmap newBitmap = Bitmap.createBitmap(measureWidth, measureHeight, Bitmap.Config.ARGB_8888);
        try {
            empty.addMedia(new MediaObject(newBitmap));
        } catch (InvalidArgumentException e) {
            throw new RuntimeException(e);
        }
        addScene(empty);
        if (previewEditor == null) {
            if (context != null) {
                try {
                    prepareSnapshot(context, true, Color.BLACK, measureWidth, measureHeight);
                } catch (InvalidStateException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                Log.w("AlvaZa(VirtualVideo)", "Context is null while snapshot`s not built.");
                return;
            }
        }
        // The listener forwards only when the ready media is a LabelObject, so other media
        // becoming ready produces no callback.
        previewEditor.setMediaReadyListener(media -> notifyLabelMeasured(callback, media));
        Bitmap target = Bitmap.createBitmap(measureWidth, measureHeight, Bitmap.Config.ARGB_8888);
        // Snapshot times are in milliseconds (see getSnapshot), so this renders the frame at 10
        // ms; both bitmaps are recycled right after the call returns.
        previewEditor.takeSnapshot(10, target, false);
        target.recycle();
        newBitmap.recycle();
    }

    void restoreAEFragments() {
        if (timelineHelper != null && aeFragments != null) {
            timelineHelper.refreshTimeLines(aeFragments);
        }
    }

    /**
     * Stores the flag that assembleRender passes to the renderer next to currentMVId and
     * mvMixFactor.
     */
    public void removeMVMusic(boolean enabled_) {
        enabled = enabled_;
    }

    /**
     * Works only after a playback build. For a non-null scene, the binding of its first media is
     * cleared before the SceneEditor removes it, which assumes the scene holds at least one media.
     */
    public boolean removeScene(Scene scene) {
        if (virtualView == null || sceneEditor == null) {
            Log.e("AlvaZa(VirtualVideo)", "removeScene while not build: " + virtualView + "," + sceneEditor);
            return false;
        }
        if (scene != null) {
            PipOps.clearBinding((MediaObject) scene.getAllMedia().get(0));
        }
        return sceneEditor.removeScene(scene, true);
    }

    /**
     * The snapshot request goes to the preview editor before clearAllElements releases it.
     */
    @Override
    public void reset() {
        if (previewEditor != null) {
            previewEditor.requestSnapshot();
        }
        clearAllElements();
    }

    /**
     * The value is stored in the host's audio filter parameters, and applyMusicFilter then pushes
     * the full parameter set to every video, audio and music object.
     */
    public VirtualVideo setApulsatorDB(float db) {
        ((DrawBindingHost) extVirtual).getAudioFilterParams().setApulsatorDB(db);
        applyMusicFilter();
        return this;
    }

    /**
     * Null is ignored and the previous end media stays; otherwise the holder is emptied first so
     * it holds only the new media.
     */
    public VirtualVideo setEndMedia(MediaObject mediaObject) {
        if (mediaObject != null) {
            if (endMediaHolder == null) {
                endMediaHolder = new PipMediaBuildHelper(extVirtual);
            } else {
                endMediaHolder.clearMedia();
            }
            endMediaHolder.addMedia(mediaObject);
        }
        return this;
    }

    public void setExtraDrawListener(ExtraDrawFrameListener listener) {
        ((DrawBindingHost) extVirtual).setExtraDrawListener(listener);
    }

    /**
     * Stores the filter string in the host parameters and reapplies the music filter on all audio
     * sources.
     */
    public VirtualVideo setFFmpegFitler(String ffmpegFilterParams) {
        ((DrawBindingHost) extVirtual).getAudioFilterParams().setFFmpegFilter(ffmpegFilterParams);
        applyMusicFilter();
        return this;
    }

    /**
     * With keepTrimRange true, buildTimeline uses each fragment's keep-end time instead of its end
     * time when working out the custom draw length.
     */
    public void setIsZishuo(boolean keepTrimRange) {
        timelineHelper.setKeepTrimRange(keepTrimRange);
    }

    /**
     * Changing the MV id drops all blend effects; id 0 makes asyncGetPreviewSize skip fragment
     * loading.
     */
    public void setMV(int mvid) {
        currentMVId = mvid;
        mvEffects.clear();
    }

    /**
     * Negative factors become 0, e.g. -5 gives 0; only the audio entries of titleEffects are
     * updated right away, while the stored value reaches the renderer at the next build.
     */
    public void setMVFactor(int imvFactor) {
        mvMixFactor = Math.max(imvFactor, 0);
        if (titleEffects != null) {
            for (Object obj : titleEffects) {
                if (obj instanceof AudioObject) {
                    ((AudioObject) obj).setMixFactor(mvMixFactor);
                }
            }
        }
    }

    public VirtualVideo setMusicFilter(String name, MusicFilterType type) {
        setMusicFilter(name, type, 0);
        return this;
    }

    /**
     * Changes only music added through the music lists; original video audio is handled by
     * setOriginalMixFactor.
     */
    public void setMusicMixFactor(int iMixFactor) {
        for (int i = 0; i < musicAudios.size(); i++) {
            ((AudioObject) musicAudios.get(i)).setMixFactor(iMixFactor);
        }
    }

    /**
     * Sets the factor on the host, on every entry of audioObjects and on the audio entries of
     * titleEffects, so it overwrites a value set earlier by setMVFactor on those entries.
     */
    public void setOriginalMixFactor(int iMixFactor) {
        ((DrawBindingHost) extVirtual).setOriginalMixFactor(iMixFactor);
        for (int i = 0; i < audioObjects.size(); i++) {
            ((AudioObject) audioObjects.get(i)).setMixFactor(iMixFactor);
        }
        if (titleEffects != null) {
            for (int i = 0, size = titleEffects.size(); i < size; i++) {
                M mvObject = ((M) titleEffects.get(i));
                if (mvObject instanceof AudioObject) {
                    ((AudioObject) mvObject).setMixFactor(iMixFactor);
                }
            }
        }
    }

    /**
     * The trailer is applied to the player at the end of a playback build and passed to
     * SingleMediaResolver during export.
     */
    public VirtualVideo setTrailer(Trailer object) {
        trailer = object;
        return this;
    }

    /**
     * Refused in pip mode and for null effects, which are only logged; otherwise EffectOps updates
     * the matching clip across all four effect lists and the view.
     */
    public void updateEffects(EffectInfo effect) {
        if (effect != null && !pipMode) {
            EffectOps.applyEffectUpdate(this, virtualView, effect, inEffects, outEffects, pipEffects, overlayEffects);
        } else {
            Log.e("AlvaZa(VirtualVideo)", "updateEffects: " + pipMode + " :" + effect);
        }
    }

    /**
     * The view's audio list is rebuilt from scratch, audioObjects first and then musicAudios, so
     * the view matches the current lists after music is added or removed.
     */
    public synchronized void updateMusic(VirtualVideoView videoView) {
        int i;
        if (videoView == null) {
            Log.e("AlvaZa(VirtualVideo)", "updateMusic: videoView is null");
            return;
        }
        videoView.getExtVirtualView().clearAudios();
        for (i = 0; i < audioObjects.size(); i++) {
            AudioObject musicObject = ((AudioObject) audioObjects.get(i));
            videoView.getExtVirtualView().addAudio(musicObject);
        }
        for (i = 0; i < musicAudios.size(); i++) {
            AudioObject musicObject = ((AudioObject) musicAudios.get(i));
            videoView.getExtVirtualView().addAudio(musicObject);
        }
    }

    /**
     * In pip mode pipManager updates the particle. Otherwise a particle not yet in the list is
     * added to the view, an existing one only refreshes its config, and the view is refreshed in
     * both cases.
     */
    public final void updateParticle(final Particle effect) {
        if (pipMode) {
            pipManager.updatePip(effect);
        } else {
            if (effect != null && virtualView != null) {
                if (addParticle(effect)) {
                    virtualView.getExtVirtualView().addEffect(effect.getEffect(), false);
                } else {
                    effect.refreshConfig();
                }
                virtualView.refresh();
            }
        }
    }

    /**
     * Same as updateScene with automatic duration reset on.
     */
    public boolean updateScene(Scene scene) {
        return updateScene(scene, true);
    }

    /**
     * Works only after a playback build; the SceneEditor does the timeline change.
     */
    public boolean updateSceneTimeline(Scene scene, boolean separate) {
        if (virtualView == null || sceneEditor == null) {
            Log.e("AlvaZa(VirtualVideo)", "updateSceneTimeline while not build: " + virtualView + "," + sceneEditor);
            return false;
        }
        return sceneEditor.updateSceneTimeline(scene, separate);
    }

    /**
     * Prepares the AE timelines, then works out one time range over all custom draws and AE
     * fragments while appending their media groups to bindings and their audio to audioObjects. A
     * CustomDrawM of that length then draws whatever is active at each frame and receives the
     * current visual filters.
     */
    private void buildTimeline(Context context, List bindings, boolean editorMode) {
        List<TimelineItem> timelines = new ArrayList<>();
        timelineHelper.prepareTimeLines(context, aeFragments, canvasSize.max(), editorMode, canvasSize);
        float minStart = Float.MAX_VALUE;
        // Both bounds start at extreme values so the first custom draw or fragment sets them.
        float maxEnd = Float.MIN_VALUE;

        for (CustomDrawObject object : (List<CustomDrawObject>) customDraws) {
            minStart = Math.min(object.getTimelineFrom(), minStart);
            maxEnd = Math.max(object.getTimelineTo(), maxEnd);
            object.fixMediaList(canvasSize);
            bindings.addAll(object.getMGroupList());
            audioObjects.addAll(object.getOriginalAudios());
        }
        for (Object object : aeFragments) {
            AeFragment mfObject = ((AeFragment) object);
            minStart = Math.min(minStart, mfObject.getStartTime());
            // setIsZishuo decides which end time counts for each fragment.
            if (timelineHelper.isKeepTrimRange()) {
                maxEnd = Math.max(maxEnd, mfObject.getKeepEndTime());
            } else {
                maxEnd = Math.max(maxEnd, mfObject.getEndTime());
            }
            timelines.add(mfObject);
            bindings.addAll(mfObject.getGroupList());
            audioObjects.addAll(mfObject.getAudioList());
        }
        // Nothing is created when there are no custom draws or fragments, and customDraw keeps its
        // earlier value.
        if (timelines.size() > 0 || customDraws.size() > 0) {
            // e.g. a custom draw from 1 to 4 and a fragment from 0 to 6 give minStart 0, maxEnd 6,
            // duration 6 and a draw length of 6000 ms.
            final float duration = maxEnd - minStart;
            int i1 = (int) (duration * 1000);
            LogUtil.i("AlvaZa(VirtualVideo)", "buildCustomDraw: " + i1 + " " + timelines);
            // draws the custom draw objects and the AE fragments active at the current time
            (customDraw = new CustomDrawM(i1) {
                Paint paint = new Paint();

                @Override
                public void onDraw(Canvas canvas, float progress) {
                    paint.setAntiAlias(true);
                    paint.setColor(Color.WHITE);
                    // Progress is scaled by the whole duration; e.g. progress 0.5 with duration 6
                    // gives time 3.
                    float curTimeSec = progress * duration;
                    Rect clipBounds = canvas.getClipBounds();
                    for (CustomDrawObject object : (List<CustomDrawObject>) VirtualVideo.this.customDraws) {
                        // Custom objects are drawn only when their duration is positive and the
                        // time is in the half-open range from their start to their end.
                        if (object.getDuration() > 0 && object.getTimelineFrom() <= curTimeSec
                                && curTimeSec < object.getTimelineTo()) {
                            TimelineCanvasUtils.drawCustomDrawObject(canvas, (DrawBindingHost) VirtualVideo.this.extVirtual, object, curTimeSec,
                                    clipBounds, paint);
                        }
                    }
                    for (int i = 0; i < timelines.size(); i++) {
                        TimelineItem mfObject = timelines.get(i);
                        // Fragments use a half-open range too, except on the final frame where
                        // progress 1 and a time equal to the end still draw, so a fragment ending
                        // at the total duration appears on the last frame.
                        if ((curTimeSec >= mfObject.getStartTime() && curTimeSec < mfObject.getEndTime()) ||
                                (progress == 1f && curTimeSec == mfObject.getEndTime())) {
                            TimelineCanvasUtils.drawTimeline(canvas, mfObject, curTimeSec, clipBounds, paint);
                        } else {
                            // Once the time is more than 10 past a fragment's end, its start flag
                            // is reset to whether it starts at 0.
                            if (curTimeSec > (mfObject.getEndTime() + 10)
                                    && mfObject instanceof AeFragment) {
                                ((AeFragment) mfObject)
                                        .setStartFlag(mfObject.getStartTime() == 0);
                            }
                        }
                    }
                }
            }).setRange(0, i1);
            // Only the first config is sent with true as the third argument; later ones pass
            // false.
            int size = filterConfigs.size();
            VisualM.FilterParams param;
            for (int i = 0; i < size; i++) {
                param = ((VisualFilterConfig) filterConfigs.get(i)).build();
                customDraw.setFilterParams(param.index, param, i == 0);
            }
            customDraw.setFirstFrame();
            ((DrawBindingHost) extVirtual).setCustomDraw(customDraw);
        }
    }

    /**
     * Reads the current host parameters and applies them to the host's video objects, to every
     * entry of audioObjects (each gets its own newly created shape) and to every Music entry with
     * its filter, reverb, pulsator and FFmpeg settings.
     */
    private void applyMusicFilter() {
        AudioFilterParams param = ((DrawBindingHost) extVirtual).getAudioFilterParams();
        MusicFilterType type = param.getFilterType();
        List tmpList = ((DrawBindingHost) extVirtual).getVideoObjects();
        for (int i = 0; i < tmpList.size(); i++) {
            ((VideoObject) tmpList.get(i)).setAudioShape(type.ordinal(), AudioObjectFactory.createShapeFromParams(param));
        }
        for (int i = 0; i < audioObjects.size(); i++) {
            ((AudioObject) audioObjects.get(i)).setShape(type.ordinal(), AudioObjectFactory.createShapeFromParams(param));
        }
        for (int i = 0; i < musicList.size(); i++) {
            Music music = ((Music) musicList.get(i));
            music.setMusicFilter(type, param.getFilterValue(), param.getReverbOptions(), param.getExtraReverbOptions());
            music.setApulsatorDB(param.getApulsatorDB());
            music.setFFmpegFilter(param.getFFmpegFilter());
        }
    }

    /**
     * Same filter loop as buildTimeline, run again after filter changes; does nothing when no
     * custom draw exists.
     */
    private void refreshVisualFilters() {
        VisualM.FilterParams param;
        if (customDraw != null) {
            for (int i = 0; i < filterConfigs.size(); i++) {
                param = ((VisualFilterConfig) filterConfigs.get(i)).build();
                customDraw.setFilterParams(param.index, param, i == 0);
            }
            customDraw.setFirstFrame();
        }
    }

    /**
     * Pushes the MV filter flag, title effects and filter configs to the renderer of the last
     * playback build.
     */
    private void updateRenderer() {
        if (renderer != null) {
            renderer.applyVisualFilters(mvFilterEnabled, titleEffects, filterConfigs);
        }
    }

    private List buildBlendVisuals() {
        return CaptionConverter.buildBlendVisuals(maskedSubtitles, canvasSize);
    }

    public VirtualVideo addAEFragment(AEFragmentInfo mfObject, float offsetTime) {
        return addAEFragmentInternal(mfObject, offsetTime, false);
    }

    /**
     * degree and timeOffsetSec become the trim range, the timeline range stays 0 to 0 and the
     * speed is 1.
     */
    public Music addMusic(String audioPath, float degree, float timeOffsetSec, int mixFactor,
                          MusicFilterType type) throws InvalidArgumentException {
        return addMusicInternal(audioPath, degree, timeOffsetSec, 0, 0, mixFactor, 1, type, 0, false);
    }

    @Override
    public synchronized void addOverLayMediaObject(MediaObject object) {
        overlayProvider.addMedia(object);
    }

    /**
     * In pip mode the media goes to the PipEditor; otherwise it joins the provider that
     * assembleRender lays out and passes to the renderer.
     */
    @Override
    public synchronized void addPIPMediaObject(MediaObject object) {
        if (pipMode) {
            internalEditor.addPipMedia(object);
        } else {
            effectsProvider.addMedia(object);
        }
    }

    /**
     * Returns quietly for a null view and reports -10 to the view if the engine is not
     * initialized. Otherwise it binds this object and its host to the view, then builds once the
     * MV fragment is ready, either here or in the load callback.
     */
    public synchronized void build(VirtualVideoView videoView, final float atTimeProgress)
            throws InvalidStateException {
        if (videoView == null) {
            return;
        }
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            videoView.reportError(-10, 0, "AlvaZa  not be initialized");
            return;
        }

        LogUtil.d("AlvaZa(VirtualVideo)", "build: " + videoView);
        virtualView = videoView;
        pipManager.setView(videoView);
        videoView.bindHost((DrawBindingHost) extVirtual);

        boolean aeLoaded = timelineHelper.loadAeFragment(videoView.getContext(), currentMVId, ((DrawBindingHost) extVirtual).getScenes(), new AeTimelineHandler.AeLoadCallback() {
            @Override
            public void onLoaded(FragmentInfoImpl info) {
                VirtualVideo.this.virtualView.setPreviewFrameRate(timelineHelper.getFrameRate());
                if (info != null) {
                    videoView.setPreviewAspectRatio(info.getAspectRatio());
                    // Marking the loaded info as covering all scenes makes hasAllSceneFragment
                    // true, so buildPreview skips scene clips; adding it with useAll true keeps
                    // currentMVId unchanged.
                    info.setUseAllScene(true);
                    addAEFragmentWithTrim(info, 0, 0, true);
                }
                buildPreview(videoView, atTimeProgress);
            }
        });
        if (aeLoaded) {
            buildPreview(videoView, atTimeProgress);
        }
    }

    /**
     * Only effects whose bound object is an EffectClip are removed, from both the in and out
     * lists.
     */
    public VirtualVideo clearEffect(EffectInfo effect) {
        Object object = effect.getBindObject();
        if (object instanceof EffectClip) {
            outEffects.remove(object);
            inEffects.remove(object);
        }
        return this;
    }

    /**
     * With a view, each overlay and pip effect is removed from it and released. Without one, the
     * lists are still emptied but their entries are not released. The view is refreshed only when
     * isReset is true.
     */
    public VirtualVideo clearEffects(VirtualVideoView videoView, boolean isReset) {
        if (videoView != null) {
            AnimationEffects effect;
            for (Object aOverlayEffect : overlayEffects) {
                effect = ((AnimationEffects) aOverlayEffect);
                videoView.removeEffect(effect, false);
                effect.release();
            }
        }
        if (videoView != null) {
            for (Object pipEffect : pipEffects) {
                AnimationEffects effect = ((AnimationEffects) pipEffect);
                videoView.removeEffect(effect, false);
                effect.release();
            }
        }

        clearEffectLists();
        if (videoView != null && isReset) {
            videoView.refresh();
        }
        return this;
    }

    @Override
    public synchronized void deleteOverLayMediaObject(MediaObject object) {
        overlayHelper.removeOverlay(object);
    }

    /**
     * Deletes only this object; other media are not removed.
     */
    @Override
    public synchronized void deletePIPMediaObject(MediaObject object) {
        deletePIPMediaObject(object, false);
    }

    public void getCadenceTime(float minTime, VirtualAudio.CadenceTimeCallback callback) {
        VirtualAudio.collectCadenceTimes(musicList, minTime, callback);
    }

    /**
     * This chain ends in SceneEffects.applyMusicFilter, which takes a filter name and reaches
     * video objects and audioObjects but does not change the host's audio filter parameters used
     * by applyMusicFilter.
     */
    public VirtualVideo setMusicFilter(String filterName, MusicFilterType type, float pitch) {
        return setMusicFilter(filterName, type, pitch, null, null);
    }

    /**
     * Only stored; builds apply it through applyWatermark.
     */
    public VirtualVideo setWatermark(Watermark watermark) {
        this.watermark = watermark;
        return this;
    }

    /**
     * Moves an existing provider media next to atObject, or to the end when atObject is null. The
     * media is taken out first, so the target index is looked up in the shortened list; e.g.
     * moving C onto A in [A, B, C] gives [C, A, B].
     */
    @Override
    public synchronized boolean updatePIPMediaInsertAt(MediaObject object, MediaObject atObject,
                                                       boolean rearward) {
        if (object == null || virtualView == null || object == atObject) {
            return false;
        }
        if (pipMode) {
            return updatePIPInsertAt(object, atObject, rearward);
        }
        int index = effectsProvider.indexOfMedia(object);
        if (index < 0) {
            Log.e("AlvaZa(VirtualVideo)", "updatePIPMediaInsertAt: " + index + " " + object);
            return false;
        }
        // Removing before the lookup keeps the later insert from counting the moved object twice
        // in the index.
        effectsProvider.getMediaObjects().remove(object);

        boolean ret;
        VisualM insertAt;
        if (atObject != null) {
            index = effectsProvider.indexOfMedia(atObject);
            insertAt = atObject.getInsertAtImp();
        } else {
            // Without a neighbour, the insert position comes from getInsertAt(2) and the object is
            // appended.
            insertAt = getInsertAt(2);
            index = -1;
        }
        ret = effectsProvider.updateInsertAt(object, insertAt, false, rearward);
        if (index >= 0) {
            effectsProvider.getMediaObjects().add(index, object);
        } else {
            effectsProvider.getMediaObjects().add(object);
        }
        return ret;
    }

    /**
     * Works only after a playback build; the mask of the scene's first media is refreshed before
     * the SceneEditor updates the scene.
     */
    public boolean updateScene(Scene scene, boolean autoResetDuration) {
        if (virtualView == null || sceneEditor == null) {
            Log.e("AlvaZa(VirtualVideo)", "updateScene while not build: " + virtualView + "," + sceneEditor);
            return false;
        }
        ((MediaObject) scene.getAllMedia().get(0)).refreshMask();
        return sceneEditor.updateScene(scene, autoResetDuration);
    }

    /**
     * The show duration is written into the caller's info as trim end before the fragment is
     * created, so the info object is changed.
     */
    public VirtualVideo addAEFragment(AEFragmentInfo mfObject, float offsetTime, float showDuration) {
        mfObject.setTrimEnd(showDuration);
        addAEFragmentInternal(mfObject, offsetTime, false);
        return this;
    }

    public Music addMusic(String audioPath, float degree, float timeOffsetSec, int mixFactor,
                          MusicFilterType type, float pitch) throws InvalidArgumentException {
        return addMusicInternal(audioPath, degree, timeOffsetSec, 0, 0, mixFactor, 1, type, pitch, false);
    }

    /**
     * Null is ignored. In pip mode the PipEditor deletes it, otherwise PipOps removes it from the
     * provider.
     */
    public synchronized void deletePIPMediaObject(MediaObject object, boolean removeOthers) {
        if (object == null) {
            return;
        }
        if (pipMode) {
            internalEditor.deletePipMedia(object, removeOthers);
        } else {
            PipOps.removeFromProvider(this, effectsProvider, object);
        }
    }

    public VirtualVideo setMusicFilter(String filterName, MusicFilterType type, float pitch,
                                       MusicFilterType.MusicReverbOption[] option0, MusicFilterType.MusicReverbOption[] option1) {

        setMusicFilter(filterName, type, pitch, option0, option1, 0);
        return this;
    }

    /**
     * Stored for SingleMediaResolver during export.
     */
    public VirtualVideo setWatermark(WatermarkBuilder sceneAsset) {
        this.watermarkBuilder = sceneAsset;
        return this;
    }

    @Override
    public synchronized void updateOverLayMediaObject(MediaObject object) {
        updateOverLayMediaObject(object, true);
    }

    /**
     * Creates the Music, sets trim range, timeline range, mix factor, speed and filter, then adds
     * it through addMusic so it lands in all three music lists.
     */
    private Music addMusicInternal(String path, float trimStart, float trimEnd, float timelineFrom, float timelineTo,
                                   int mixFactor, float speed, MusicFilterType type, float pitch, boolean inSerial)
            throws InvalidArgumentException {
        Music music = BaseVirtual.createMusic(path);
        music.setTimeRange(trimStart, trimEnd);
        music.setTimelineRange(timelineFrom, timelineTo);
        music.setMixFactor(mixFactor);
        music.setSpeed(speed);
        music.setMusicFilter(type, pitch);
        addMusic(music, inSerial);
        return music;
    }

    /**
     * Goes through the seven-argument overload, where timelineFrom and timelineTo become the
     * timeline range with no trim; e.g. 5 and 20 place the music from 5 to 20.
     */
    public Music addMusic(String audioPath, float timelineFrom, float timelineTo, int mixFactor, float speed,
                          boolean inSerial) throws InvalidArgumentException {
        return addMusic(audioPath, timelineFrom, timelineTo, mixFactor, speed, MusicFilterType.MUSIC_FILTER_NORMAL, inSerial);
    }

    /**
     * cutTime is passed on as the insertion index, and the duration is reset automatically.
     */
    public boolean addScene(Scene scene, int cutTime) {
        return addScene(scene, cutTime, true);
    }

    public VirtualVideo setMusicFilter(String filterName, MusicFilterType type, float pitch,
                                       MusicFilterType.MusicReverbOption[] reverbOptions0, MusicFilterType.MusicReverbOption[] reverbOptions1, float apulsator_dB) {
        return setMusicFilter(filterName, type, pitch, reverbOptions0, reverbOptions1, apulsator_dB, null);
    }

    /**
     * The watermark media goes into the subtitle provider, which assembleRender lays out with the
     * overlays.
     */
    @Override
    public void setWatermark(MediaObject object) {
        ProviderOps.setSubtitle(this, subtitleProvider, object);
    }

    /**
     * Removes and releases the media's current animation effects from the view, reapplies its
     * aspect ratio, wraps its effect list again and adds each new effect at getInsertAt(3).
     * videoView must not be null.
     */
    public void updateEffects(VirtualVideoView videoView, MediaObject object) {
        List list = object.getInternalObj().getAnimationEffects();
        if (list != null) {
            AnimationEffects effect;
            for (Object anEffect : list) {
                effect = ((AnimationEffects) anEffect);
                videoView.removeEffect(effect, false);
                effect.release();
            }
            object.getInternalObj().setAnimationEffects((List) null);
        }
        object.getInternalObj().applyAspectRatio();
        list = wrapEffects(object.getInternalObj().getEffectList());
        // The wrapped list is stored only when it has entries; otherwise the media keeps the null
        // set above.
        if (list.size() > 0) {
            object.getInternalObj().setAnimationEffects(list);
        }

        for (Object obj : list) {
            AnimationEffects effect = ((AnimationEffects) obj);
            videoView.addEffect(effect, getInsertAt(3), false, false);
        }
        videoView.refresh();
    }

    @Override
    public synchronized void updateOverLayMediaObject(MediaObject object, boolean postLayout) {
        overlayHelper.updateOverlay(object, 0, postLayout);
    }

    @Override
    public synchronized void updatePIPMediaObject(MediaObject object) {
        updatePIPMediaObject(object, true);
    }

    /**
     * degree and timeOffsetSec fill the timeline range with trim 0 to 0; volume goes into the
     * speed slot and autoRemoveTimeline into inSerial of addMusicInternal.
     */
    public Music addMusic(String audioPath, float degree, float timeOffsetSec, int mixFactor,
                          float volume, MusicFilterType type, boolean autoRemoveTimeline) throws InvalidArgumentException {
        return addMusicInternal(audioPath, 0, 0, degree, timeOffsetSec, mixFactor, volume, type, 0, autoRemoveTimeline);
    }

    /**
     * Needs a build. With object1 in the provider, the new media is inserted at object1's index
     * and visual; otherwise index is -1 and the insert position comes from getInsertAt(2).
     */
    public synchronized boolean addPIPMediaObject(MediaObject object, MediaObject object1) {
        if (object == null || virtualView == null) {
            return false;
        }
        int index = -1;
        VisualM insertAt = null;
        if (object1 != null) {
            index = effectsProvider.indexOfMedia(object1);
            insertAt = object1.getInternalObj().getVisualM();
        }
        if (insertAt == null) {
            insertAt = getInsertAt(2);
        }
        effectsProvider.insertMedia(object, insertAt, index, false, true, false);
        return true;
    }

    /**
     * Works only after a playback build; otherwise it logs and returns false.
     */
    public boolean addScene(Scene scene, int index, boolean autoResetDuration) {
        if (virtualView != null && sceneEditor != null) {
            return sceneEditor.addScene(scene, index, autoResetDuration);
        }
        Log.e("AlvaZa(VirtualVideo)", "addScene while not built: " + virtualView + " >" + sceneEditor);
        return false;
    }

    /**
     * A single config with the given parameters replaces the filter list; filter id 0 passes false
     * as the second argument.
     */
    @Override
    public void changeFilter(int filterId, float... params) throws InvalidArgumentException {
        BaseVisualFilterConfig filter = new VisualFilterConfig(filterId, params);
        List filterConfigs = new ArrayList();
        filterConfigs.add(filter);
        try {
            if (false) {
                throw (InvalidArgumentException) null;
            }
            setFilterConfigs(filterConfigs, filter.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the named filter to the host's video objects and to audioObjects; entries that exist
     * only in musicList are not passed in.
     */
    public VirtualVideo setMusicFilter(String filterName, MusicFilterType type, float pitch,
                                       MusicFilterType.MusicReverbOption[] reverbOptions0, MusicFilterType.MusicReverbOption[] reverbOptions1, float apulsator_dB,
                                       String ffmpegFilter) {
        SceneEffects.applyMusicFilter(((DrawBindingHost) extVirtual).getVideoObjects(), audioObjects, filterName, type, pitch, reverbOptions0, reverbOptions1, apulsator_dB, ffmpegFilter);
        return this;
    }

    @Override
    public synchronized void updatePIPMediaObject(MediaObject object, boolean postLayout) {
        updatePIPMediaObject(object, 0, postLayout);
    }

    public Music addMusic(String audioPath, float trimStart, float trimEnd, float timelineFrom, float timelineTo,
                          int mixFactor, float speed, boolean inSerial) throws InvalidArgumentException {
        return addMusicInternal(audioPath, trimStart, trimEnd, timelineFrom, timelineTo, mixFactor, speed, MusicFilterType.MUSIC_FILTER_NORMAL, 0, inSerial);
    }

    /**
     * Uses 0.5 as the pitch value.
     */
    public VirtualVideo setMusicFilter(MusicFilterType type) {
        setMusicFilter(type, 0.5f);
        return this;
    }

    /**
     * In pip mode a known pip is reinserted before the next one in the list, or at getInsertAt(4)
     * when it is the last, and an unknown one is added as a new pip. Outside pip mode PipOps
     * updates it in the provider.
     */
    @Override
    public synchronized void updatePIPMediaObject(MediaObject object, @Option int moveFlag, boolean postLayout) {
        if (object == null || virtualView == null) {
            return;
        }
        if (pipMode) {
            int superindex = internalEditor.indexOfPip(object);
            if (superindex >= 0) {
                VisualM insertAt = internalEditor.getPipAt(superindex + 1);
                if (insertAt == null) {
                    insertAt = getInsertAt(4);
                }
                internalEditor.updatePipMedia(object, insertAt, false, moveFlag, postLayout);
            } else {
                addPip(object, null);
            }
        } else {
            PipOps.updatePipMedia(this, effectsProvider, object, moveFlag, postLayout);
        }
    }

    public VirtualVideo addMusic(Music myMusic) throws InvalidArgumentException {
        return addMusic(myMusic, false);
    }

    public VirtualVideo setMusicFilter(MusicFilterType type, float pitch) {
        setMusicFilter(type, pitch, null, null);
        return this;
    }

    /**
     * VirtualAudio sorts the music into audioObjects, musicAudios and musicList according to
     * inSerial.
     */
    public VirtualVideo addMusic(final Music music, boolean inSerial) throws InvalidArgumentException {
        VirtualAudio.addMusicToLists(music, inSerial, audioObjects,
                musicAudios, musicList, "AlvaZa(VirtualVideo)");
        return this;
    }

    public VirtualVideo setMusicFilter(MusicFilterType type, float pitch,
                                       MusicFilterType.MusicReverbOption[] reverbOptions0, MusicFilterType.MusicReverbOption[] reverbOptions1) {

        setMusicFilter(type, pitch, reverbOptions0, reverbOptions1, null, null);
        return this;
    }

    /**
     * A null type falls back to the normal filter. Pitch is clamped to 0..1 and custom values are
     * stored only for the custom type; e.g. pitch 1.7 becomes 1 and -0.2 becomes 0. Other types
     * keep the custom values stored before.
     */
    public VirtualVideo setMusicFilter(MusicFilterType type, float pitch,
                                       MusicFilterType.MusicReverbOption[] reverbOptions0, MusicFilterType.MusicReverbOption[] reverbOptions1,
                                       int[] freq, float[] vol) {
        if (type == null) {
            type = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        AudioFilterParams param = ((DrawBindingHost) extVirtual).getAudioFilterParams();
        param.setFilterType(type);
        if (type == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            pitch = Math.min(1, Math.max(0, pitch));
            param.setCustomValues(pitch, reverbOptions0, reverbOptions1, freq, vol);
        }
        applyMusicFilter();
        return this;
    }

    /**
     * A single config replaces the filter list; a config with id 0 passes false as the second
     * argument.
     */
    @Override
    public void changeFilter(VisualFilterConfig filter) throws InvalidArgumentException {
        List filterConfigs = new ArrayList();
        filterConfigs.add(filter);
        try {
            if (false) {
                throw (InvalidArgumentException) null;
            }
            setFilterConfigs(filterConfigs, filter.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty paths are ignored; audio objects are matched by exact path string, so the same
     * file under another path form is not changed.
     */
    public void setOriginalMixFactor(String audioPath, int factorTempo) {
        if (audioPath == null || audioPath.isEmpty()) {
            return;
        }
        ((DrawBindingHost) extVirtual).setOriginalMixFactor(audioPath, factorTempo);
        for (int i = 0; i < audioObjects.size(); i++) {
            AudioObject object = ((AudioObject) audioObjects.get(i));
            if (audioPath.equals(object.getPath())) {
                object.setMixFactor(factorTempo);
            }
        }
    }

    /**
     * After the base class stores the configs, the new filters are pushed in order to the host,
     * the playback renderer, the custom draw and the base class's own apply step.
     */
    @Override
    void setFilterConfigs(List configs, boolean applyToAll) {
        super.setFilterConfigs(configs, applyToAll);
        // e.g. one config gives false and two give true; a null list gives false.
        multiScene = configs != null && configs.size() > 1;
        ((DrawBindingHost) extVirtual).setFilters(filterConfigs);
        updateRenderer();
        refreshVisualFilters();
        applyFilterConfigs();
    }

    private static void notifyLabelMeasured(MeasureLabelCallback callback, M media) {
        if (!(media instanceof LabelObject)) {
            return;
        }
        if (callback != null) {
            callback.onStatusUpdated();
        }
    }

    /**
     * Throws when the engine is not initialized. Otherwise it creates or resets the preview
     * editor, sets the canvas to the requested size, and in sync mode waits until the MV fragment
     * is loaded before configuring the editor. Outside sync mode no fragment is loaded.
     */
    private void prepareSnapshot(Context context, boolean sync, int clearColor, int width, int height)
            throws InvalidStateException {
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            throw new InvalidStateException("AlvaZa  not be initialized.");
        }
        if (previewEditor == null) {
            previewEditor = new EnhanceVideoEditor();
        } else {
            previewEditor.reset();
        }
        canvasSize.set(width, height);
        if (sync) {
            boolean aeLoaded = timelineHelper.loadAeFragment(context, currentMVId, ((DrawBindingHost) extVirtual).getScenes(), info -> onSceneReady(info));
            if (!aeLoaded) {
                // wait until the AE fragment callback has run
                synchronized (waitLock) {
                    try {
                        // An interrupt only prints the stack trace and continues to
                        // configureEditor without the fragment.
                        waitLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        configureEditor(sync, clearColor);
    }

    /**
     * Runs as the load callback of prepareSnapshot; the notify must come after the fragment is
     * added so the waiting thread sees it in aeFragments.
     */
    private void onSceneReady(FragmentInfoImpl info) {
        if (info != null) {
            info.setUseAllScene(true);
            addAEFragmentWithTrim(info, 0, 0, true);
        }

        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    /**
     * Takes the preview aspect ratio from the first AE fragment only, builds the editor timeline,
     * applies the watermark, then builds the editor, preferring a fast build in fast mode or when
     * any scene uses COMBINATION_MODE.
     */
    private void configureEditor(boolean fast, int clearColor) {
        for (Object object : aeFragments) {
            AeFragment mfObject = ((AeFragment) object);
            // Adding 0f forces float division; e.g. 1080 by 1920 gives 0.5625. With no fragments
            // previewAspectRatio keeps its earlier value.
            previewAspectRatio = mfObject.getFragmentInfo().getWidth() / (mfObject.getFragmentInfo().getHeight() + 0f);
            break;
        }

        // Snapshot build: not last, not export, fromPreview follows the fast flag, no software
        // codec, align mode 2.
        buildEditorTimeline(previewEditor, previewAspectRatio, false, false, fast, false, 2);
        applyWatermark(previewEditor);
        boolean combination = fast;
        if (!combination) {
            for (Object mScene : ((DrawBindingHost) extVirtual).getScenes()) {
                if (((Scene) mScene).getPermutationMode() == PermutationMode.COMBINATION_MODE) {
                    combination = true;
                    break;
                }
            }
        }
        previewEditor.setPreferFastBuild(combination);
        previewEditor.setMaxDimension(canvasSize.max());
        // The aspect ratio passed is width over height of the canvas, e.g. 720 by 1280 gives
        // 0.5625.
        previewEditor.buildWithOptions(true, (float) canvasSize.width / canvasSize.height, combination, false, false, clearColor);
    }

    /**
     * Adds the loaded MV fragment as one that covers all scenes before building the export, like
     * the playback and snapshot callbacks do.
     */
    private void exportAfterPrepare(String filePath, VideoConfig exportConfig, ExportListener listener, FragmentInfoImpl info) {
        if (info != null) {
            info.setUseAllScene(true);
            addAEFragmentWithTrim(info, 0, 0, true);
        }
        exportWithConfig(filePath, exportConfig, listener);
    }

    /**
     * Without fragment info the aspect stays 0, which is the same value the non-MV path of
     * asyncGetPreviewSize uses.
     */
    private void sendPreviewSize(VirtualVideoView videoView, PreviewSizeCallBack callBack, FragmentInfoImpl fragmentInfo) {
        float aspectRatio = 0;
        if (fragmentInfo != null) {
            aspectRatio = fragmentInfo.getAspectRatio();
        }
        BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
        size.set(videoView.getPreviewMaxWH(), 0);
        BaseVirtual.getMediaObjectOutSize(((DrawBindingHost) extVirtual).getScenes(), aspectRatio, size, false, 2);
        callBack.onPreviewSize(size);
    }

    /**
     * Sets canvas size, aspect ratio and encoder choice from the config and builds the export
     * timeline, then writes the possibly changed encoder flag and size back to the config. After
     * that it either copies a single source file or runs the encoder.
     */
    private void exportWithConfig(String filePath, VideoConfig exportConfig, ExportListener listener) {
        canvasSize.set(exportConfig.getVideoWidth(), exportConfig.getVideoHeight());
        LogUtil.i("AlvaZa(VirtualVideo)", "Export config: " + exportConfig + " out:" + canvasSize);
        aspectRatio = exportConfig.getAspectRatio();
        hwEncoderEnabled = exportConfig.isEnableHWEncoder();
        // Codec mode 2 selects the HEVC mime type in buildEditorTimeline instead of AVC.
        boolean softCode = exportConfig.getVideoConfiguration().getCodecMode() == 2;

        buildEditorTimeline(exportEditor, exportConfig.getAspectRatio(), hwEncoderEnabled, true, false, softCode, exportConfig.getAlignSize());
        exportConfig.enableHWEncoder(hwEncoderEnabled);
        exportConfig.setVideoSize(canvasSize.getWidth(), canvasSize.getHeight());
        String deviceInfo = " model:" + Build.MODEL + "  manufacturer:"
                + Build.MANUFACTURER + " sdk: " + Build.VERSION.SDK_INT
                + " release:" + Build.VERSION.RELEASE;
        LogUtil.i("AlvaZa(VirtualVideo)", "Export  fixed config: " + softCode + " "
                + hwEncoderEnabled + " " + exportConfig
                + " \ndevice:" + deviceInfo + " , " + CoreHelper.getVersion());

        applyWatermark(exportEditor);

        ExportConfig config = exportConfig.getVideoConfiguration();
        // The path is checked only after the timeline has been built; an empty path throws here.
        if (TextUtils.isEmpty(filePath))
            throw new IllegalArgumentException("Export filepath is null.");
        // Missing parent folders are created; a path with no parent skips this step.
        File dest = new File(filePath).getParentFile();
        if (dest != null && !dest.exists()) {
            dest.mkdirs();
        }
        MediaObject media = SingleMediaResolver.resolveSingleMedia(exportConfig.getAspectRatio(), exportConfig.getVideoWidth(),
                currentMVId, multiScene, musicList, watermarkBuilder, trailer, ((DrawBindingHost) extVirtual).getScenes(), captions,
                maskedSubtitles, dewatermarks, mvEffects, overlayEffects, outEffects, aeFragments, customDraws, inEffects);
        // Any picture-in-picture media in the provider turns off the single-file copy.
        if (effectsProvider.hasMedia()) {
            media = null;
        }
        LogUtil.i("AlvaZa(VirtualVideo)", "Export :" + filePath + ">> " + media);
        // a single source file without further processing is copied instead of re-encoded
        if (media != null && !TextUtils.isEmpty(media.getMediaPath())
                && media.getMediaPath().startsWith("/")) {
            if (listener != null) {
                listener.onExportStart();
            }
            // The copy reports through the same listener as encoding: an error is reported as a
            // cancel, and each progress step can stop the copy by returning true.
            FileUtils.AsyncCopyFile(new File(media.getMediaPath()), new File(filePath), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    VirtualVideo.this.releaseExportEditor();
                    if (listener != null) {
                        listener.onExportEnd(BaseVirtual.WHAT_EXPORT_CANCEL, 0, "Export cancel");
                    }
                }

                @Override
                public boolean onProgress(int progress, int max) {
                    // Below max the copy is still running and may be cancelled by the listener or
                    // by the licence check; reaching max releases the editor and reports success.
                    if (progress < max) {
                        if (listener != null) {
                            if (!listener.onExporting(progress, max)) {
                                VirtualVideo.this.releaseExportEditor();
                                listener.onExportEnd(BaseVirtual.WHAT_EXPORT_CANCEL, 0, "Export cancel");
                                return true;
                            }
                        }
                        if (!AlvaZaAuth.exportEnable()) {
                            VirtualVideo.this.releaseExportEditor();
                            if (listener != null) {
                                listener.onExportEnd(-401, 0, AlvaZaAuth.exportFailedMsg());
                            }
                            return true;
                        }
                    } else {
                        VirtualVideo.this.releaseExportEditor();
                        if (listener != null) {
                            listener.onExportEnd(BaseVirtual.RESULT_SUCCESS, 0, null);
                        }
                    }
                    return false;
                }

            });
        } else {
            runExport(filePath, exportConfig, config, listener);
        }
    }

    /**
     * Sets the codec buffer size for the frame size, starts the encoder and maps its results to
     * listener codes. A failure returned at once by export is reported in the same way as one
     * reported later in onExportDone.
     */
    private void runExport(String filePath, VideoConfig exportConfig, ExportConfig config,
                           final ExportListener listener) {
        config.setBufferSize(MediaUtils.getHighFrameRateLimit(config.getCodecMode(), config.getVideoWidth(),
                config.getVideoHeight()));
        int result = exportEditor.export(filePath, config, exportConfig.getAudioConfiguration(), new EnhanceVideoEditor.ExportListener2() {
            private boolean mCancelled;

            @Override
            public void onExportStart(EnhanceVideoEditor editor) {
                if (listener != null) {
                    listener.onExportStart();
                }
            }

            @Override
            public void onExportProgress(EnhanceVideoEditor editor, int percent, int time) {
                // Once cancelled, later progress calls return early so cancelExport is not called
                // again.
                if (mCancelled)
                    return;
                if (listener != null && !listener.onExporting(percent, time)) {
                    mCancelled = true;
                    VirtualVideo.this.exportEditor.cancelExport();
                }
                // The licence is checked on every progress step and stops the export as soon as it
                // is no longer enabled.
                if (!AlvaZaAuth.exportEnable()) {
                    mCancelled = true;
                    VirtualVideo.this.exportEditor.cancelExport();
                }
            }

            @Override
            public void onExportDone(EnhanceVideoEditor editor, int result) {
                VirtualVideo.this.releaseExportEditor();
                if (result < BaseVirtual.RESULT_SUCCESS) {
                    Log.i("AlvaZa(VirtualVideo)", "onExportPost: " + result + " , " + CoreHelper.getVersion());
                }
                // Recoverable results are passed through as the end code; others are reported as
                // -101 with the raw result as the second value, and a failed licence check ends
                // with -401.
                if (AlvaZaAuth.exportEnable()) {
                    if (listener != null) {
                        if (MediaUtils.isRecoverableResult(result)) {
                            listener.onExportEnd(result, 0, null);
                        } else {
                            listener.onExportEnd(-101, result, null);
                        }
                    }
                } else {
                    android.util.Log.e("AlvaZa(VirtualVideo)", "onSavePost: " + AlvaZaAuth.exportFailedMsg());
                    if (listener != null) {
                        listener.onExportEnd(-401, 0, AlvaZaAuth.exportFailedMsg());
                    }
                }
            }
        }, -1, false, exportConfig.getVideoDescription());
        // A result below success means the export did not start, so the editor is freed at once to
        // let a new export pass the "Exporting" check.
        if (result < BaseVirtual.RESULT_SUCCESS) {
            releaseExportEditor();
            if (listener != null) {
                if (MediaUtils.isRecoverableResult(result)) {
                    listener.onExportEnd(result, 0, null);
                } else {
                    listener.onExportEnd(-101, result, null);
                }
            }
        }
    }

    /**
     * Playback build. It sizes the canvas from the view, collects clips and transitions unless a
     * fragment covers all scenes, adds background media, AE fragments and the custom draw, feeds
     * everything to a new DataHelper, applies watermark and trailer, then seeks and creates the
     * SceneEditor.
     */
    private void buildPreview(VirtualVideoView videoView, float atTimeProgress) {
        videoView.reset();
        // Height 0 leaves the height to getMediaObjectOutSize, which also returns the aspect ratio
        // stored in previewAspectRatio.
        canvasSize.set(videoView.getPreviewMaxWH(), 0);

        previewAspectRatio = BaseVirtual.getMediaObjectOutSize(((DrawBindingHost) extVirtual).getScenes(), videoView.getPreviewAspectRatio(),
                canvasSize);

        // A new list is always made, so with an all-scene fragment the build starts from an empty
        // clip list.
        builtObjects = new ArrayList();
        extraMediaList.clear();
        if (!hasAllSceneFragment()) {
            builtObjects = collectClips(videoView, false, false, false);
            sceneObjects.addAll(builtObjects);
            List list = getSceneMedia();
            if (!list.isEmpty()) {
                extraMediaList.addAll(list);
            }
        }

        ((DrawBindingHost) extVirtual).setSize(canvasSize);
        // setBGFame runs after the host size is set, so it sees the final canvas size.
        setBGFame(videoView, canvasSize);
        collectVisualMedia(videoView.getContext(), builtObjects, false);
        buildAEFragmentMedia();
        buildTimeline(videoView.getContext(), builtObjects, false);

        renderer = new DataHelper(videoView.getExtVirtualView());
        assembleRender(videoView.getContext(), renderer, builtObjects, extraMediaList, false);

        applyWatermark(videoView.getInternalView().getPlayer());
        if (trailer != null) {
            applyTrailer(videoView.getInternalView());
        }
        videoView.releaseExtView();
        // A negative seek progress is clamped, e.g. -1 becomes 0.
        videoView.seekTo(Math.max(atTimeProgress, 0));
        videoView.setBuildVirtualVideo(this);
        sceneEditor = new SceneEditor(this, this.extVirtual, videoView, builtObjects, videoView.getExtVirtualView());
        // From here on export throws until clearAllElements clears this flag.
        playbackActive = true;
    }

    /**
     * Builds one image or video object per background media and places them, in their original
     * order, at the front of the accumulator; e.g. clips [c1, c2] and backgrounds [b1, b2] give
     * [b1, b2, c1, c2]. Media of any other type are skipped.
     */
    private void collectVisualMedia(Context context, List accumulator,
                                    boolean editorMode) {
        int timeMs;
        mediaGroupsList.clear();
        for (Object bgAdd : backgroundMedia) {
            MediaObject bg = ((MediaObject) bgAdd);
            ImageObject bgImage;
            MediaType type = bg.getMediaType();
            if (type == MediaType.MEDIA_IMAGE_TYPE) {
                // Image duration is converted to milliseconds; e.g. 2.5 becomes 2500.
                bgImage = new ImageObject(bg.getMediaPath(),
                        (int) (bg.getMotionIntrinsicDuration() * 1000), bg.getWidthInternal(),
                        bg.getHeightInternal());
            } else if (type == MediaType.MEDIA_VIDEO_TYPE) {
                timeMs = (int) (bg.getIntrinsicDuration() * 1000f);

                bgImage = new VideoObject(bg.getMediaPath(), timeMs, bg.getWidthInternal(), bg
                        .getHeightInternal(), bg.isHasAudio());
            } else
                continue;
            // Play and crop rectangles both cover the whole canvas, so each background is fitted
            // to the full output.
            Rect playRect = new Rect(0, 0, canvasSize.width, canvasSize.height);
            Rect cropRect = new Rect(playRect);
            MediaImageBinder.applyMediaToImage(context, bgImage, bg, editorMode, playRect, cropRect, false, false);

            if (type == MediaType.MEDIA_VIDEO_TYPE) {
                VideoObject videoObject = (VideoObject) bgImage;
                timeMs = videoObject.getMaxDuration();
                // loop the background when the source is longer than its clip
                if (timeMs > 0 && timeMs > (videoObject.getClipEnd() - videoObject.getClipStart())) {
                    videoObject.setLooping(true);
                }
                // Trim is applied only when end is after start; equal values such as 0 and 0 leave
                // the clip range unchanged.
                if (bg.getTrimEnd() > bg.getTrimStart()) {
                    videoObject.setClipTime(
                            MiscUtils.s2ms(bg.getTrimStart()),
                            MiscUtils.s2ms(bg.getTrimEnd()));
                }
                // Likewise a timeline is set only for a non-empty range.
                if (bg.getTimelineTo() > bg.getTimelineFrom()) {
                    videoObject.setTimeline(MiscUtils.s2ms(bg.getTimelineFrom()),
                            MiscUtils.s2ms(bg.getTimelineTo()));
                }
                videoObject.setMuted(bg.isAudioMute());
                videoObject.setMixFactor(bg.getMixFactor());
                videoObject.setMixFactorPoints(AudioObjectFactory.convertPoints(bg.getMixFactorPoints()));
                videoObject.setSpeed(bg.getSpeed(), bg.getSpeedHoldPitch());
                videoObject.setSpeedCurve(bg.getSpeedCurvePoints());
                videoObject.setFlagged(bg.isForceSWDecoder());
                // Independent mix factor maps to 2, otherwise 0.
                videoObject.setAudioFactor(bg.isIndependentMixFactor() ? 2 : 0);
            }
            mediaGroupsList.add(bgImage);
        }
        accumulator.addAll(0, mediaGroupsList);
    }

    /**
     * Shared by snapshot and export builds. A missing canvas size is resolved from the aspect
     * ratio, the scenes or the AE fragments, export output size is fixed for the encoder, clips
     * and media are collected as in buildPreview, and the end media is placed and added to the
     * editor.
     */
    @SuppressWarnings("unchecked")
    private synchronized void buildEditorTimeline(EnhanceVideoEditor editor,
                                                  float aspectRatio, final boolean isLast, boolean isExport,
                                                  boolean fromPreview, boolean softCode, int alignEnum) {
        LogUtil.i("AlvaZa(VirtualVideo)", "build: " + isExport + " " + isLast + " " + aspectRatio
                + "  " + canvasSize);
        if (canvasSize.width <= 0 || canvasSize.height <= 0) {
            // Export with a known aspect ratio only fills the missing dimension; other builds work
            // the size out from scenes, or from fragments when there are no scenes. Size fixing is
            // requested only for non-export builds marked last.
            if (isExport && aspectRatio > 0) {
                MediaUtils.fillMissingSize(aspectRatio, isLast, canvasSize, alignEnum);
            } else {
                if (((DrawBindingHost) extVirtual).getScenes().isEmpty()) {
                    resolveOutputSize(aspectRatio, canvasSize, !isExport && isLast, alignEnum);
                } else {
                    BaseVirtual.getMediaObjectOutSize(((DrawBindingHost) extVirtual).getScenes(), aspectRatio, canvasSize, !isExport && isLast, alignEnum);
                }

            }
        }
        LogUtil.i("AlvaZa(VirtualVideo)", "build: " + canvasSize);

        if (isExport) {
            String mimetype = softCode ? "video/hevc" : "video/avc";
            // When the size had to be adjusted for the chosen encoder, hardware encoding is turned
            // off.
            if (MediaUtils.fixOutputSize(canvasSize, isLast,
                    mimetype, alignEnum))
                hwEncoderEnabled = false;
            LogUtil.i("AlvaZa(VirtualVideo)", "build:" + isLast + " aspectRatio:"
                    + aspectRatio + " mOutputSize:" + canvasSize);
        }

        List clips = new ArrayList();
        List bindings = new ArrayList();
        if (!hasAllSceneFragment()) {
            // forPreview is true for snapshots, so scene image bindings survive clearAllElements
            // after a snapshot build.
            clips = collectClips(editor, !isExport, fromPreview, isExport);
            sceneObjects.addAll(clips);
            bindings = getSceneMedia();
        }
        collectVisualMedia(EnhanceVideoEditor.getAppContext(), clips, !isExport);

        buildAEFragmentMedia();
        buildTimeline(EnhanceVideoEditor.getAppContext(), clips, isExport);

        DataHelper rendered = new DataHelper(editor);

        int duration = assembleRender(EnhanceVideoEditor.getAppContext(), rendered, clips, bindings, isExport);

        if (endMediaHolder != null) {
            final MediaObject object = endMediaHolder.getFirstMedia();
            if (object != null) {
                // without a valid timeline range the end media is placed after the content
                if (!(object.getTimelineFrom() >= 0 && object
                        .getTimelineFrom() < object.getTimelineTo())) {
                    // e.g. render duration 12000 ms and custom draw duration 15000 give a start of
                    // 15, and the end media runs from 15 to 15 plus its own duration.
                    float start;
                    if (customDraw != null) {
                        start = MiscUtils.ms2s(Math
                                .max(duration, customDraw.getDuration()));
                    } else {
                        start = MiscUtils.ms2s(duration);
                    }
                    object.setTimelineRange(start, start
                            + object.getDuration());
                }
                // Laid out on the final canvas size, then each end media's visual is added to the
                // editor as an extra data source.
                endMediaHolder.layoutAll(EnhanceVideoEditor.getAppContext(), canvasSize, false, isExport);
                for (MediaObject media : (List<MediaObject>) endMediaHolder
                        .getMediaObjects()) {
                    editor.addDataSource(media.getInsertAtImp());
                }
            }
        }
    }

    /**
     * Assembles the renderer input: wrapped in-effects and out-effects, pip media and pips, the
     * clip timeline, doodles, captions (from scene masks, pip media masks and the caption list),
     * dewatermarks, overlays and subtitles, then audio and caption audio. Returns the renderer's
     * total duration in milliseconds.
     */
    @SuppressWarnings("unchecked")
    private int assembleRender(Context context, DataHelper renderer, List clips,
                               List bindings, boolean isExport) {
        // Wrapped in-effects join pipEffects and out-effects join overlayEffects, which
        // clearEffects and clearAllElements later release.
        List<AnimationEffects> inEffectList = wrapEffects(inEffects);
        if (inEffectList.size() > 0) {
            pipEffects.addAll(inEffectList);
        }
        effectsProvider.layoutAll(context, canvasSize, false, isExport);

        List<AnimationEffects> outEffectList = wrapEffects(outEffects);
        if (outEffectList.size() > 0) {
            overlayEffects.addAll(outEffectList);
        }
        // The last argument is true when the renderer has no delegate, the same flag the caption
        // factories receive below.
        internalEditor.buildPips(context, canvasSize, false, layoutHelper, !renderer.hasDelegate());

        renderer.addTimeline(clips, pipEffects, effectsProvider.getMediaObjects(), overlayEffects, customDraw,
                particles, internalEditor.getPipList(), canvasSize.width, canvasSize.height, this, (VirtualVideoView) virtualView);
        renderer.applyDoodleList(doodles, canvasSize.width, canvasSize.height);

        // The caption list is rebuilt on each assembly so captions from an earlier build are not
        // drawn twice.
        captionSeoList.clear();
        for (Object obj : ((DrawBindingHost) extVirtual).getScenes()) {
            Scene scene = ((Scene) obj);
            // Only the first media of each scene is checked for a mask caption.
            MediaObject background = (MediaObject) scene.getAllMedia().get(0);
            MaskObject mask = background.getMaskObject();
            if (mask != null) {
                CaptionExtObject caption = mask.getCaption();
                if (caption != null) {
                    try {
                        caption.setVirtualVideo(this, virtualView);

                        // A scene caption follows its scene group's start and end, converted from
                        // milliseconds to seconds; without a group it keeps its own timeline.
                        M group = scene.getExtScene().getMGroup();
                        if (group != null) {
                            caption.setTimeline(MiscUtils.ms2s(group.getTimelineStart()), MiscUtils.ms2s(group.getTimelineEnd()));
                        }
                    } catch (InvalidArgumentException e) {
                    }

                    captionSeoList.add(CaptionSeoFactory
                            .create(caption, canvasSize, !renderer.hasDelegate(), true));
                }
            }
        }
        for (Object obj : effectsProvider.getMediaList()) {
            MediaObject object = ((MediaObject) obj);
            MaskObject mask = object.getMaskObject();
            if (mask != null) {
                CaptionExtObject caption = mask.getCaption();
                if (caption != null) {
                    try {
                        caption.setVirtualVideo(this, virtualView);
                        // Captions on pip media masks follow that media's timeline range.
                        caption.setTimeline(object.getTimelineFrom(), object.getTimelineTo());
                    } catch (InvalidArgumentException e) {
                    }
                    captionSeoList.add(CaptionSeoFactory
                            .create(caption, canvasSize, !renderer.hasDelegate(), true));
                }
            }
        }

        captionSeoList.addAll(collectCaptions(!renderer.hasDelegate()));

        dewatermarkVisuals.clear();
        this.animationEffects.clear();
        // Dewatermark visuals and animation effects are rebuilt into freshly emptied lists on each
        // assembly.
        collectDewatermarkBindings(dewatermarkVisuals, this.animationEffects);

        overlayProvider.layoutAll(context, canvasSize, false, isExport);
        subtitleProvider.layoutAll(context, canvasSize, false, isExport);

        renderer.addAllObjects(titlingAndSpEffectOuter, currentMVId,
                enabled, mvMixFactor, titleEffects, mvFilterEnabled,
                mvEffects, filterConfigs, this.animationEffects,
                dewatermarkVisuals, buildBlendVisuals(),
                captionSeoList, bindings, overlayProvider.getMediaObjects(),
                subtitleProvider.getMediaObjects());
        renderer.addAudioLists(audioObjects, musicAudios);

        List list;
        AudioObject object;
        // Audio bound to CaptionLiteObject captions is added to the editor one by one; other
        // caption types add no audio.
        for (Object anAobject : captions) {
            CaptionBase tmp = ((CaptionBase) anAobject);
            if (tmp instanceof CaptionLiteObject && (list = ((CaptionLiteObject) tmp).getBindInternalAudioList()) != null) {
                for (Object aList : list) {
                    object = (AudioObject) aList;
                    renderer.addToEditor(object);
                }
            }
        }
        applyFilterConfigs();
        return renderer.getTotalDuration();
    }

    /**
     * Resets sceneObjects and pendingObjects, creates a new TimelineBuilder from the current
     * canvas size, aspect ratio, encoder flag and out-effects, and returns its clip list. The
     * source may be the playback view or an editor.
     */
    private List collectClips(Object source, boolean forPreview,
                              boolean expForCover, boolean isExport) {
        keepMediaBindings = forPreview;
        sceneObjects.clear();
        pendingObjects.clear();

        EditorView editor = null;
        if (source instanceof VirtualVideoView) {
            editor = ((VirtualVideoView) source).getInternalView();
        } else if (source instanceof EnhanceVideoEditor) {
            editor = (EditorView) source;
        }

        // The builder is also stored in the public field helper, so the latest build's builder
        // stays reachable.
        TimelineBuilder builder = helper = new TimelineBuilder(canvasSize, aspectRatio, hwEncoderEnabled, timelineHelper, outEffects, extVirtual, isExport);
        try {
            return builder.buildTimeline(keepMediaBindings, expForCover);
        } finally {
            // The finally block binds the editor even if buildTimeline throws; playback and export
            // builds always bind, snapshot builds only when building for a cover.
            if (!forPreview || expForCover) {
                ((DrawBindingHost) extVirtual).bindEditor(editor);
            }
        }
    }

    private List wrapEffects(List effects) {
        return SceneEffects.collectEffectsFromList(effects);
    }

    /**
     * Writes the show duration into the info as trim end before adding; the callers here pass 0.
     */
    private VirtualVideo addAEFragmentWithTrim(AEFragmentInfo mfObject, float offsetTime, float showDuration, boolean useAll) {
        mfObject.setTrimEnd(showDuration);

        addAEFragmentInternal(mfObject, offsetTime, useAll);
        return this;
    }

    /**
     * Logs a nonzero licence result and then adds the fragment with its offset and trim range
     * either way. An info marked as covering all scenes, added from outside the MV load path,
     * resets currentMVId to 0.
     */
    private VirtualVideo addAEFragmentInternal(AEFragmentInfo mfObject, float offsetTime, boolean useAll) {
        int authResult = AlvaZaAuth.enableEditorBase();
        if (authResult != 0) {
            Log.e("AlvaZa(VirtualVideo)", "addAEFragment: AlvaZa Auth failed");
        }
        aeFragments.add(new AeFragment((FragmentInfoImpl) mfObject, offsetTime, mfObject.getTrimStart(), mfObject.getTrimEnd(), useAll));
        if (mfObject.isUseAllScene() && !useAll) {
            currentMVId = 0;
        }
        return this;
    }

    /**
     * Scenes take priority and decide the size. Otherwise AE fragments set the shape from a base
     * edge of outSize.min(), or 540 when that is 0: e.g. a 1920 by 1080 fragment gives 960 by 540,
     * and a given ratio of 0.75 with base 720 gives 720 by 960. Without fragments the current size
     * gives the ratio, or 540 by 540 with ratio 1 is used.
     */
    private float resolveOutputSize(float aspectRatio, BaseVirtual.Size outSize, boolean fix, int alignEnum) {
        if (!((DrawBindingHost) extVirtual).getScenes().isEmpty()) {
            return BaseVirtual.getMediaObjectOutSize(((DrawBindingHost) extVirtual).getScenes(), aspectRatio, outSize, fix, alignEnum);
        }

        if (!aeFragments.isEmpty()) {
            int outWidth, outHeight;
            outWidth = outHeight = outSize.min() > 0 ? outSize.min() : 540;
            if (aspectRatio <= 0) {
                AeFragment mfObject = ((AeFragment) aeFragments.get(0));
                AEFragmentInfo aeFragmentInfo = mfObject.getFragmentInfo();
                float r1 = aeFragmentInfo.getWidth()
                        / (aeFragmentInfo.getHeight() + 0f);
                // Landscape stretches the width and portrait stretches the height, so the base
                // edge stays the shorter side.
                if (r1 >= 1) {
                    outWidth = (int) (outHeight * r1);
                } else {
                    outHeight = (int) (outWidth / r1);
                }
                outSize.set(outWidth, outHeight);
                aspectRatio = r1;
            } else {
                if (aspectRatio >= 1) {
                    outWidth = (int) (outHeight * aspectRatio);
                } else {
                    outHeight = (int) (outWidth / aspectRatio);
                }
                outSize.set(outWidth, outHeight);
            }
        } else if (outSize.max() > 0) {
            aspectRatio = outSize.getWidth() / (outSize.getHeight() + 0f);
        } else {
            aspectRatio = 1;
            outSize.set(540, 540);
        }
        return aspectRatio;
    }

    /**
     * Receives the size worked out by asyncGetPreviewSize, either at once or from the fragment
     * load callback.
     */
    public interface PreviewSizeCallBack {
        void onPreviewSize(BaseVirtual.Size size);
    }

}
