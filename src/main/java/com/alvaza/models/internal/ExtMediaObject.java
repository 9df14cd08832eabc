/*
 * Wraps a MediaObject with the runtime state the editor attaches to it while building a timeline:
 * bound image layers, groups, audio objects, animation effects and per-effect clips. setLines
 * stores the item's timeline range and rebuilds the effect clips from the media's own effect list,
 * while applyEffects rebuilds them from a caller's list and then hands the collected layers to
 * MediaUtils.applyFiltersToImages. As a BroadcastReceiver it listens on BroadcastHub for
 * extra-draw intents whose action names come from its layers' native ids. setDrawListener starts
 * that registration through updateExtraDraw, and reset removes it. isPlainMedia and hasNoOverlays
 * report whether the media carries none of a fixed set of edits or overlays.
 */
package com.alvaza.models.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.FlipType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.media3.AudioObjectFactory;
import app.media3.BroadcastHub;
import app.media3.MediaBindingApplier;
import app.media3.MediaUtils;

/**
 * One instance can be registered on the hub under several action filters at once, one per layer,
 * and onReceive tells those layers apart by the intent's action.
 */
public final class ExtMediaObject extends BroadcastReceiver {
    private final MediaObject mediaObject;
    private Scene scene;
    /**
     * The image and audio links are transient, so Java serialization skips them and they must be
     * rebuilt at runtime.
     */
    private transient ImageObject primaryImage;
    private transient ImageObject secondaryImage;
    private transient List audioObjects;
    private ExtraDrawFrameListener drawListener;
    private List extraList;
    /**
     * Starts as the unit rectangle and is replaced by a copy in setCoreShowRectF.
     */
    private RectF coreShowRectF = new RectF(0, 0, 1, 1);
    private RectF showRectF;
    private boolean marked = false;
    private boolean extraDrawEnabled = false;
    private int mediaType = 0;
    private float lineFrom;
    private float lineTo;
    private Rect sceneRect = new Rect();
    private Rect clipRect = new Rect();
    private MGroup group;
    private boolean flagged = false;
    /**
     * Keyed by EffectInfo; applyEffects empties and refills it, while rebuildEffects replaces the
     * entries one info at a time.
     */
    private Map effectMap = new HashMap<>();
    private List animationEffects;
    /**
     * Maps the hashCode of an extra-draw action to the group child it belongs to; only the group
     * branch of updateExtraDraw fills it.
     */
    private SparseArray drawMap = new SparseArray<>();
    private MGroup childGroup;
    private boolean drawActive = false;

    public ExtMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public boolean isDrawActive() {
        return drawActive;
    }

    public boolean isExtraDrawEnabled() {
        return extraDrawEnabled;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * Returns true only for a video at mix factor 100 that is not muted and has no effects, no
     * flip, a null or empty clip rect, speed 1, its full intrinsic duration, angle 0, a null or
     * KEEP_ASPECTRATIO fit mode and no animation groups, and also has either no filters or exactly
     * one filter that reports itself invalid. For example, an otherwise plain video with one valid
     * filter returns false.
     */
    public boolean isPlainMedia() {
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                && mediaObject.getMixFactor() == 100 && !mediaObject.isAudioMute()) {
            ArrayList<EffectInfo> list = mediaObject.getEffectInfos();
            if (list == null || list.size() == 0) {
                FlipType flipType = mediaObject.getFlipType();
                if (flipType == null || flipType == FlipType.FLIP_TYPE_NONE) {
                    RectF rectF = mediaObject.getClipRectF();
                    if ((rectF == null || rectF.isEmpty())
                            && mediaObject.getSpeed() == 1
                            && mediaObject.getDuration() == mediaObject.getIntrinsicDuration()
                            && mediaObject.getAngle() == 0 && (
                            mediaObject.getAspectRatioFitMode() == null
                                    || mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO)
                            && (
                            mediaObject.getAnimGroupList() == null
                                    || mediaObject.getAnimGroupList().size() == 0)) {
                        List<VisualFilterConfig> configs = mediaObject.getFilterList();
                        if (configs == null || configs.size() == 0) {
                            return true;
                        } else if (configs.size() == 1 && !configs.get(0).isValid()) {
                            return true;
                        }
                        configs.size();
                    }
                }
            }

        }
        return false;
    }

    /**
     * Drops the group links, both extra layers and the animation effects, then unregisters from
     * the hub; drawListener, drawMap, audio objects and effect clips are left as they are, so a
     * later updateExtraDraw can register again with the same listener.
     */
    public void reset() {
        group = null;
        childGroup = null;
        drawActive = false;
        primaryImage = null;
        secondaryImage = null;
        clearAnimationEffects();
        BroadcastHub.getInstance().unregisterReceiver(this);
    }

    public void clearDrawEnabled() {
        extraDrawEnabled = false;
    }

    public void setCoreShowRectF(RectF coreShowRectF) {
        // Copied, so later changes to the caller's rect do not reach this object; setShowRectF and
        // setClipRect keep the caller's object instead.
        this.coreShowRectF = new RectF(coreShowRectF);
    }

    public void setSceneRect(Rect sceneRect) {
        this.sceneRect = new Rect(sceneRect);
    }

    public void setDrawActive(boolean drawActive) {
        this.drawActive = drawActive;
    }

    public void setExtraDrawEnabled(boolean extraDrawEnabled) {
        this.extraDrawEnabled = extraDrawEnabled;
    }

    public void clearAudioObjects() {
        if (audioObjects != null) {
            // clear() empties the list object itself, so any other holder of the same list also
            // sees it empty.
            audioObjects.clear();
            audioObjects = null;
        }
    }

    public void clearAnimationEffects() {
        if (animationEffects != null) {
            animationEffects.clear();
            animationEffects = null;
        }
    }

    /**
     * Builds a new layer on each call; nothing is cached in primaryImage or secondaryImage.
     */
    public ImageObject getFogImage() {
        return createImageLayer(mediaObject.getFogPath());
    }

    public ImageObject getHdrImage() {
        return createImageLayer(mediaObject.getHDRPath());
    }

    public ImageObject createMediaObject() {
        String path = mediaObject.getMediaPath();
        ImageObject image;
        // Only the non-video branch sets the flag, quality and filter-level values below; a
        // VideoObject is returned with its constructor defaults.
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            image = new VideoObject(
                    path,
                    MiscUtils.s2ms(mediaObject.getIntrinsicDuration()),
                    mediaObject.getWidthInternal(),
                    mediaObject.getHeightInternal(), false);
        } else {
            if (!TextUtils.isEmpty(path)) {
                image = new ImageObject(path, MiscUtils.s2ms(mediaObject.getMotionIntrinsicDuration()),
                        mediaObject.getWidthInternal(), mediaObject.getHeightInternal());
            } else {
                // no path: the image is built from the in-memory bytes
                image = new ImageObject(1004,
                        mediaObject.getBytes(),
                        mediaObject.getWidthInternal(), mediaObject.getHeightInternal());
                // Without a path the max duration comes from the intrinsic duration, whereas the
                // path branch uses the motion intrinsic duration.
                image.setMaxDuration(MiscUtils.s2ms(mediaObject.getIntrinsicDuration()));
            }
            // The flag is set to true for any image that is not a motion image.
            image.setFlag128(!mediaObject.isMotionImage());
            image.setHighQualityEnabled(mediaObject.isHighQualityEnabled());
            image.setFilterLevel(mediaObject.getMaxSideLimited());
        }


        return image;
    }

    public boolean hasDrawListener() {
        return drawListener != null;
    }

    /**
     * Prefers the doodle's DoodleObject and falls back to getInsertAtImp when there is no doodle
     * or the doodle has no object.
     */
    public VisualM getVisualM() {
        Doodle doodle = mediaObject.getDoodle();
        if (doodle != null) {
            DoodleObject layer = doodle.getDoodleObject();
            if (layer != null) {
                return layer;
            } else {
                return mediaObject.getInsertAtImp();
            }
        }
        return mediaObject.getInsertAtImp();
    }

    public List getAnimationEffects() {
        return animationEffects;
    }

    public List getExtraList() {
        return extraList;
    }

    public Scene getScene() {
        return scene;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ExtraDrawFrameListener listener = drawListener;
        // Intents of any other class, and all intents while no listener is set, are ignored
        // without touching the intent.
        if (listener != null && intent instanceof ExtraDrawIntent) {
            ExtraDrawIntent drawIntent = (ExtraDrawIntent) intent;
            // The timestamp handed to the listener starts as the intent's timeMs and may be
            // replaced below from a VideoObject found by action or, when there is no action, from
            // the bound image object.
            long step = drawIntent.timeMs;
            String actions = intent.getAction();
            if (actions != null) {
                // Actions registered for the bound object or the extra layers are not in drawMap,
                // so the lookup returns null and the step is kept.
                VisualM visualM = (VisualM) drawMap.get(actions.hashCode());
                if (visualM instanceof VideoObject) {
                    step = ((VideoObject) visualM).getSourceWidth();
                }
            } else {
                if (mediaObject.getBindedImageObject() instanceof VideoObject) {
                    step = ((VideoObject) mediaObject.getBindedImageObject()).getSourceWidth();
                }
            }

            long time = step;
            // primaryImage takes precedence: once it is set, secondaryImage is never compared, and
            // with neither set the third argument is null.
            if (primaryImage != null) {
                // The listener's return value is written back into the same intent object.
                drawIntent.drawResult = listener.onDrawFrame(drawIntent.getFrame(), time,
                        TextUtils.equals(actions, ExtraDrawIntent.getActionName(getPrimaryImage())));
            } else if (secondaryImage != null) {
                drawIntent.drawResult = listener.onDrawFrame(drawIntent.getFrame(), time,
                        TextUtils.equals(actions, ExtraDrawIntent.getActionName(getSecondaryImage())));
            } else {
                drawIntent.drawResult = listener.onDrawFrame(drawIntent.getFrame(), time, null);
            }
        }
    }

    public ImageObject getSecondaryImage() {
        return secondaryImage;
    }

    public ImageObject getPrimaryImage() {
        return primaryImage;
    }

    public MGroup getChildGroup() {
        return childGroup;
    }

    public RectF getCoreShowRectF() {
        return coreShowRectF;
    }

    public ExtraDrawFrameListener getDrawListener() {
        return drawListener;
    }

    @Override
    public String toString() {
        return "ExtMediaObject{" +
                "mCoreShowRectF=" + coreShowRectF +
                ", mShowRectF=" + showRectF +
                ", mSceneRect=" + sceneRect +
                ", mMediaObject=" + mediaObject +
                ", nLineFromForVirtual=" + lineFrom +
                ", nLineToForVirtaul=" + lineTo +
                ", mMGroup=" + group +
                ", childGroup=" + childGroup +
                ", nMediaType=" + mediaType +
                '}';
    }

    public int getDurationMs() {
        // Length of the line range set by setLines, converted with MiscUtils.s2ms; before setLines
        // both ends are 0.
        return MiscUtils.s2ms(lineTo - lineFrom);
    }

    /**
     * Returns null rather than an empty list when there are no entries; null values are skipped,
     * and the order follows HashMap iteration, not the order of the effect infos.
     */
    public List getEffectList() {
        if (effectMap != null && effectMap.size() > 0) {
            List<EffectClip> effectClips = new ArrayList<>();
            for (Map.Entry<EffectInfo, EffectClip> infoEffectClipEntry
                    : (Set<Map.Entry<EffectInfo, EffectClip>>) effectMap.entrySet()) {
                if (infoEffectClipEntry != null) {
                    EffectClip ec = infoEffectClipEntry.getValue();
                    if (ec != null) {
                        effectClips.add(ec);
                    }
                }
            }
            return effectClips;
        }
        return null;
    }

    public int getMediaType() {
        return mediaType;
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public MGroup getGroup() {
        return group;
    }

    public Rect getSceneRect() {
        return sceneRect;
    }


    public void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
    }

    public void setShowRectF(RectF showRectF) {
        this.showRectF = showRectF;
    }

    /**
     * True only when there are no animation groups, no fog path, no HDR path, no mask object and
     * no magnifiers.
     */
    public boolean hasNoOverlays() {
        List<AnimationGroup> list = mediaObject.getAnimGroupList();
        return (list == null || list.isEmpty())
                && TextUtils.isEmpty(mediaObject.getFogPath())
                && TextUtils.isEmpty(mediaObject.getHDRPath())
                && mediaObject.getMaskObject() == null
                && (mediaObject.getMagnifierList() == null
                || mediaObject.getMagnifierList().isEmpty());
    }

    public void updateExtraDraw() {
        // Unregistering first keeps repeated calls from stacking filters on the hub, so this
        // method can be called after any change to the layers or the group.
        BroadcastHub.getInstance().unregisterReceiver(this);
        if (drawListener != null) {
            // With a bound image object, only that object and the primary and secondary layers are
            // registered and the group is ignored; the group's children are used only when there
            // is no bound object.
            if (mediaObject.getBindedImageObject() != null) {
                mediaObject.getBindedImageObject().setEnabledFlag(true);
                String action = ExtraDrawIntent.getActionName(mediaObject.getBindedImageObject());
                BroadcastHub.getInstance().registerReceiver(this, new IntentFilter(action));
                // Each layer gets its own filter on the same receiver; onReceive later compares
                // the action against the primary and secondary names.
                if (getPrimaryImage() != null) {
                    getPrimaryImage().setEnabledFlag(true);
                    action = ExtraDrawIntent.getActionName(getPrimaryImage());
                    BroadcastHub.getInstance().registerReceiver(this, new IntentFilter(action));
                }
                if (getSecondaryImage() != null) {
                    getSecondaryImage().setEnabledFlag(true);
                    action = ExtraDrawIntent.getActionName(getSecondaryImage());
                    BroadcastHub.getInstance().registerReceiver(this, new IntentFilter(action));
                }
            } else {
                // Group children must already be set through setGroup2 when this runs; children
                // added later are not registered until the next call.
                if (group != null) {
                    for (int i = 0; i < group.getChildCount(); i++) {
                        VisualM child = group.getChild(i);
                        if (child != null) {
                            child.setEnabledFlag(true);
                            String action = ExtraDrawIntent.getActionName(child);
                            drawMap.put(action.hashCode(), child);
                            BroadcastHub.getInstance().registerReceiver(this, new IntentFilter(action));
                        }
                    }
                }
            }
        } else {
            if (mediaObject.getBindedImageObject() != null) {
                mediaObject.getBindedImageObject().setEnabledFlag(false);
                if (getPrimaryImage() != null) {
                    getPrimaryImage().setEnabledFlag(false);
                }
                if (getSecondaryImage() != null) {
                    getSecondaryImage().setEnabledFlag(false);
                }
            } else {
                if (group != null) {
                    for (int i = 0; i < group.getChildCount(); i++) {
                        group.getChild(i).setEnabledFlag(false);
                    }
                }
            }
            // drawMap is emptied only here, when the listener is removed.
            drawMap.clear();
        }
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Besides storing the group, passes it to the doodle object and the mask caption, and makes
     * this media the doodle's brush mask source, so those layers follow the same group.
     */
    public void setChildGroup2(MGroup childGroup) {
        this.childGroup = childGroup;
        if (mediaObject != null) {
            Doodle doodle = mediaObject.getDoodle();
            if (doodle != null) {
                if (doodle.getDoodleObject() != null) {
                    doodle.getDoodleObject().setGroup(childGroup);
                }
                doodle.setBrushMaskSource(mediaObject);
            }
            MaskObject maskObject = mediaObject.getMaskObject();
            if (maskObject != null) {
                if (maskObject.getCaption() != null) {
                    maskObject.getCaption().setChildGroup(childGroup);
                }
            }
        }

    }

    public void setGroup2(MGroup group) {
        this.group = group;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Binds the media to the child group using the group's own timeline length, end minus start;
     * without a child group it does nothing.
     */
    public void applyChildGroup() {
        if (childGroup != null) {
            MediaBindingApplier.bindGroup(mediaObject, childGroup,
                    childGroup.getTimelineEnd() - childGroup.getTimelineStart());
        }
    }

    public void setPrimaryImage(ImageObject primaryImage) {
        this.primaryImage = primaryImage;
    }

    /**
     * Does nothing until addAudioObject has added at least one object; each audio object gets the
     * curve converted from the same points.
     */
    public void setAudioMixPoints(List points) {
        if (audioObjects != null && !audioObjects.isEmpty()) {
            for (AudioObject object : (List<AudioObject>) audioObjects) {
                object.setSpeedCurve(AudioObjectFactory.convertPoints(points));
            }
        }
    }

    public void setAudioVolume(int audioVolume) {
        if (audioObjects != null && !audioObjects.isEmpty()) {
            for (AudioObject object : (List<AudioObject>) audioObjects) {
                object.setMixFactor(audioVolume);
            }
        }
    }

    public void setExtraList(List extraList) {
        this.extraList = extraList;
    }


    /**
     * Stores the caller's list by reference, so clearAnimationEffects later empties that same
     * list.
     */
    public void setAnimationEffects(List effects) {
        animationEffects = effects;
    }

    public void addAnimationEffect(AnimationEffects effect) {
        if (animationEffects == null) {
            animationEffects = new ArrayList<>();
        }
        animationEffects.add(effect);
    }

    public void setLines(float from, float to) {
        // Both ends must be stored before rebuildEffects, because createEffectCase reads lineFrom
        // and lineTo.
        this.lineFrom = from;
        this.lineTo = to;
        if (mediaObject != null) {
            rebuildEffects();
        }
    }


    /**
     * Rebuilds one clip per EffectInfo in the media's own list; an info whose clip cannot be built
     * is removed from that list for good.
     */
    private void rebuildEffects() {
        List<EffectInfo> effectInfos = mediaObject.getEffectInfos();
        if (effectInfos != null) {
            for (int i = 0; i < effectInfos.size(); i++) {
                EffectInfo info = effectInfos.get(i);
                effectMap.remove(info);

                EffectType type = info.getEffectType();
                EffectClip clip;
                // speed-type effects keep their own times, others are mapped onto the line range
                if (type.ordinal() >= EffectType.SLOW.ordinal() &&
                        type.ordinal() <= EffectType.REVERSE.ordinal()) {
                    clip = new EffectClip(null, -1, 0, type, info.getStartTime(),
                            info.getEndTime(), null, 1);
                } else {
                    clip = createEffectCase(info);
                }
                if (clip != null) {
                    effectMap.put(info, clip);
                } else {
                    // Removing shifts the next info into index i, and i-- keeps it from being
                    // skipped: with [a, b, c] and b failing, the list becomes [a, c] and c is
                    // handled at index 1.
                    mediaObject.getEffectInfos().remove(info);
                    i--;
                }
            }
        }
    }

    private EffectClip createEffectCase(EffectInfo info, Object... params) {
        float start = lineFrom + info.getStartTime();
        float end = lineFrom + info.getEndTime();
        if (lineTo > 0) {
            end = Math.min(lineTo, end);
        }
        if (start < end) {
            return new EffectClip(info.getFilterConfig(), info.getFilterId(),
                    MiscUtils.s2ms(info.getSingleDuration()),
                    info.getEffectType(),
                    start,
                    end,
                    info.getPIPMediaobject(),
                    info.getApplyRange(),
                    params);
        }
        return null;
    }

    /**
     * Empties effectMap first, then fills it from inList and appends each accepted info to
     * outList, which is not cleared and must be non-null when inList has entries.
     */
    public void applyEffects(ArrayList inList, ArrayList outList) {
        clearEffectMap();
        List imageObjects = collectImageObjects();
        // With no list, or an empty one, every collected layer gets effect mode 0 and the filter
        // pass at the end is skipped.
        if (inList == null || mediaObject == null) {
            for (int i = 0; i < imageObjects.size(); i++) {
                ImageObject object = (ImageObject) imageObjects.get(i);
                object.setEffectMode(0);
            }
            return;
        }
        int size = inList.size();
        if (size <= 0) {
            for (int i = 0; i < imageObjects.size(); i++) {
                ImageObject object = (ImageObject) imageObjects.get(i);
                object.setEffectMode(0);
            }
            return;
        }
        for (int i = 0; i < size; i++) {
            EffectInfo info = (EffectInfo) inList.get(i);
            if (info == null) {
                continue;
            }
            // Infos with a filter id other than -1 are passed through to outList without a clip.
            if (-1 != info.getFilterId()) {
                outList.add(info);
                continue;
            }
            if (info.getEffectType() == null) {
                continue;
            }
            EffectType type = info.getEffectType();
            // Speed types are always accepted and keep their own start and end times.
            if (type.ordinal() >= EffectType.SLOW.ordinal() &&
                    type.ordinal() <= EffectType.REVERSE.ordinal()) {
                outList.add(info);
                effectMap.put(info, new EffectClip(null, -1, 0, type,
                        info.getStartTime(),
                        info.getEndTime(),
                        null, 1));
            } else {
                EffectClip clip = createEffectCase(info);
                // Unlike rebuildEffects, an info whose clip cannot be built is only left out of
                // outList; the media's effect list is not changed.
                if (clip != null) {
                    outList.add(info);
                    effectMap.put(info, clip);
                }
            }
        }



        // Runs after effectMap is filled, over the same layers collected at the start.
        MediaUtils.applyFiltersToImages(mediaObject,
                mediaObject.getOutputAspectRatio(),
                imageObjects);
    }

    public void setDrawListener(ExtraDrawFrameListener drawListener) {
        this.drawListener = drawListener;
        // Passing null disables the layers' flags and clears drawMap instead of registering.
        updateExtraDraw();
    }

    /**
     * Returns null for a null path, a missing file, or when loadMedia throws or yields something
     * other than an ImageObject. A ClassCastException is a RuntimeException, so it is caught here.
     * The layer's duration comes from the owning media.
     */
    private ImageObject createImageLayer(String path) {
        if (path == null) {
            return null;
        }

        if (FileUtils.isExist(path)) {
            int duration = MiscUtils.s2ms(mediaObject.getIntrinsicDuration());
            ImageObject imageObject = null;
            try {
                M media = EnhanceVideoEditor.loadMedia(EnhanceVideoEditor.getAppContext(), path);
                imageObject = new ImageObject(path, duration, ((ImageObject) media).getEndSecondsInt(),
                        ((ImageObject) media).getStartSecondsInt());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return imageObject;
        }
        // Only the missing-file case is logged; a failed load returns null without a log line.
        LogUtil.e("ExtMediaObject", "createLayer:  file not found, " + path);
        return null;
    }

    public void setSecondaryImage(ImageObject secondaryImage) {
        this.secondaryImage = secondaryImage;
    }

    /**
     * Runs the same filter pass as the end of applyEffects but leaves the effect clips as they
     * are.
     */
    public void applyAspectRatio() {
        MediaUtils.applyFiltersToImages(mediaObject,
                mediaObject.getOutputAspectRatio(),
                collectImageObjects());
    }

    /**
     * Builds a new list on each call in a fixed order: bound object, primary, secondary, then the
     * media's bound list; entries are not de-duplicated.
     */
    private List collectImageObjects() {
        ImageObject object = mediaObject.getBindedImageObject();
        List list = new ArrayList();
        if (object != null) {
            list.add(object);
        }
        if (getPrimaryImage() != null) {
            list.add(getPrimaryImage());
        }
        if (getSecondaryImage() != null) {
            list.add(getSecondaryImage());
        }
        if (mediaObject.getBindedImageObjectList() != null) {
            list.addAll(mediaObject.getBindedImageObjectList());
        }
        return list;
    }

    public void addAudioObject(AudioObject audioObject) {
        // Null is ignored; the list is created on the first non-null add.
        if (audioObject != null) {
            if (audioObjects == null) {
                audioObjects = new ArrayList<>();
            }
            audioObjects.add(audioObject);
        }
    }

    private void clearEffectMap() {
        // Clears in place when the map exists, so references to it stay valid; creates a new one
        // only when it is null.
        if (effectMap == null) {
            effectMap = new HashMap<>();
        } else {
            effectMap.clear();
        }
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }
}
