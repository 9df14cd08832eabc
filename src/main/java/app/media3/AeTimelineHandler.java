/*
 * Turns a loaded AE template's layers into editor render groups, audio tracks and thumbnail lists
 * on each AeFragment, and supplies the bitmaps the template asks for at draw time. loadAeFragment
 * looks up the effect for an id, stores the scene list and loads the template's fragment info,
 * then hands it to the callback. prepareTimeLine pairs editable layers with media and builds an
 * MGroup for each media that needsRender accepts. It then registers a resource fetcher and fills
 * the thumb lists that fetcher searches. The scene list, effect timeline, media list and ref id
 * list are instance state shared by these steps, so loadAeFragment must run before prepareTimeLine
 * for its scenes and resource names to be seen.
 */
package app.media3;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import app.media.ImageAssetManager;
import app.theme.EffectTimeline;
import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AeFragment;
import com.alvaza.models.internal.FragmentInfoImpl;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.MiscUtils;
import animation.MediaItem;
import resource.ResourceFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AeTimelineHandler {

    /**
     * Receives the parsed fragment info once loading finishes, or null when the loader reports a
     * failure.
     */
    public interface AeLoadCallback {
        void onLoaded(FragmentInfoImpl info);
    }

    /**
     * Scenes passed to loadAeFragment; prepareTimeLine flattens their media, in scene order, into
     * mediaObjects.
     */
    private java.util.List scenes;
    /**
     * Effect looked up by loadAeFragment; it gives the template path, the frame rate and the
     * resource names that findResourcePath matches against.
     */
    private EffectTimeline effectTimeline;
    /**
     * Media of all scenes, rebuilt on each prepareTimeLine call; index i pairs with index i of
     * refIds and, in the all-scene case, with editable layer i.
     */
    private java.util.List mediaObjects;
    /**
     * Distinct non-empty ref ids of the editable layers in layer order, so findMediaByRef can map
     * a ref id to a media index.
     */
    private java.util.List refIds;
    /**
     * When true, every fetchResource call returns null, and the all-scene branch copies layer time
     * ranges onto the first scene's media; releaseTimeLines resets it.
     */
    private boolean cancelled;
    /**
     * Chooses whether buildGroup places each group from 0 to the media's trim end or at the
     * layer's position on the template timeline.
     */
    private boolean keepTrimRange;
    /**
     * Maximum decode size that the fetchers pass to ImageLoader; it is read at fetch time, not
     * when the fetcher is made.
     */
    private int imageSizeLimit;
    private String logTag;

    public AeTimelineHandler() {
        logTag = "ApplyLottieHandler";
        cancelled = false;
        keepTrimRange = false;
        // This default holds until prepareTimeLines replaces it.
        imageSizeLimit = CoreHelper.getAEImageSizeLimit();
        refIds = new ArrayList();
    }

    private int getImageSizeLimit() {
        return imageSizeLimit;
    }

    /**
     * Returns a rect of ratio imgRatio, or of its inverse for a quarter turn, sized by
     * MiscUtils.fixClipRect from the original's width and height and then centered on the
     * original's center. Only the fitted rect's size is kept: its half-width and half-height are
     * subtracted from the original's center. Example: for an original of 0,0,200,100 and a 100 by
     * 100 fitted rect, left is 100 - 50 = 50 and top is 50 - 50 = 0, giving 50,0,150,100.
     */
    private Rect fitRotatedRect(int angle, float imgRatio, Rect original) {
        Rect fitted = new Rect();
        if (angle == 90 || angle == 270) {
            MiscUtils.fixClipRect(1.0f / imgRatio, original.width(), original.height(), fitted);
        } else {
            MiscUtils.fixClipRect(imgRatio, original.width(), original.height(), fitted);
        }
        Rect result = new Rect();
        result.left = (int) Math.floor(original.centerX() - (fitted.centerX() - fitted.left));
        result.top = (int) Math.floor(original.centerY() - (fitted.centerY() - fitted.top));
        result.right = result.left + fitted.width();
        result.bottom = result.top + fitted.height();
        return result;
    }

    /**
     * Returns the first non-empty effect resource name that contains the base name (the text
     * before the first dot) of a layer whose ref id matches. Every matching layer is tried in
     * order, and null comes back when there is no effect, no resource names or no hit. A layer
     * named "a.png" matches any resource name containing "a", and a name that starts with a dot
     * gives an empty base, which matches the first non-empty name.
     */
    private String findResourcePath(String refId, java.util.List layers) {
        int i = 0;
        while (i < layers.size()) {
            LayerInfoImpl layer = (LayerInfoImpl) layers.get(i);
            if (layer.getRefId().equals(refId)) {
                if (effectTimeline != null && effectTimeline.getResourceNames() != null) {
                    int dot = layer.getName().indexOf(".");
                    String base = dot < 0 ? layer.getName() : layer.getName().substring(0, dot);
                    java.util.Iterator it = effectTimeline.getResourceNames().iterator();
                    while (it.hasNext()) {
                        String resName = (String) it.next();
                        if (!TextUtils.isEmpty(resName) && resName.contains(base)) {
                            return resName;
                        }
                    }
                }
            }
            i++;
        }
        return null;
    }

    // Maps the clip rect into the media's unrotated coordinate space.
    private void rotateClipRect(Rect clip, ImageObject dest, int rotation, int srcWidth, int srcHeight) {
        Rect result = new Rect(clip);
        // For a quarter turn, width and height swap: with srcWidth 100 and a clip of 10,20,40,80,
        // rotation 90 gives left 20, top 100 - 40 = 60, right 20 + 60 = 80 and bottom 60 + 30 =
        // 90.
        if (rotation == 90) {
            int oldLeft = clip.top;
            result.left = oldLeft;
            result.top = srcWidth - clip.right;
            result.right = oldLeft + clip.height();
            result.bottom = result.top + clip.width();
        } else if (rotation == 180) {
            int oldLeft = srcWidth - clip.right;
            result.left = oldLeft;
            result.top = srcHeight - clip.bottom;
            result.right = oldLeft + clip.width();
            result.bottom = result.top + clip.height();
        } else if (rotation == 270) {
            int oldLeft = srcHeight - clip.bottom;
            result.left = oldLeft;
            result.top = clip.left;
            result.right = oldLeft + clip.height();
            result.bottom = result.top + clip.width();
        } else {
            // Any other angle, including 0 and values such as 360 or -90, leaves the clip
            // unchanged.
            result = new Rect(clip);
        }
        // Both crop bounds get the same mapped rect, the second as a separate copy.
        dest.setCropBounds(result, new Rect(result));
    }

    /**
     * Keeps the media's own clip when its width-to-height ratio is within 0.01 of the layer's
     * aspect ratio, or of the inverse ratio when checkIsLandRotate holds. Otherwise it refits a
     * rect of that ratio centered on the clip. The chosen rect is then mapped through the media's
     * show angle into crop bounds. Example: a 1080 by 1920 clip against a ratio of 0.5625 matches
     * exactly, so it is kept as is.
     */
    private void applyAspectClip(MediaObject mediaObj, float aspectRatio, ImageObject imageObj) {
        RectF clipF = mediaObj.getClipRectF();
        float clipRatio = clipF.width() / clipF.height();
        Rect clipRect;
        if (mediaObj.checkIsLandRotate()) {
            clipRect = Math.abs(clipRatio - 1.0f / aspectRatio) < 0.01f
                    ? mediaObj.getClipRect()
                    : fitRotatedRect(mediaObj.getShowAngle(), aspectRatio, mediaObj.getClipRect());
        } else {
            clipRect = Math.abs(clipRatio - aspectRatio) < 0.01f
                    ? mediaObj.getClipRect()
                    : fitRotatedRect(mediaObj.getShowAngle(), aspectRatio, mediaObj.getClipRect());
        }
        rotateClipRect(clipRect, imageObj, mediaObj.getShowAngle(), mediaObj.getWidth(), mediaObj.getHeight());
    }

    /**
     * Used when the media has no clip: a rect of the layer's aspect ratio is fitted into the whole
     * media size. Width and height swap when the image object's rotation, which buildGroup sets
     * first, is a quarter turn. The rotation is taken modulo 360, so 450 counts as 90, while -90
     * stays -90 and causes no swap.
     */
    private void applyAspectFit(MediaObject mediaObj, ImageObject imageObj, float aspectRatio) {
        Rect rect = new Rect();
        int angle = imageObj.getRotation() % 360;
        if (angle == 90 || angle == 270) {
            MiscUtils.fixClipRect(aspectRatio, mediaObj.getHeight(), mediaObj.getWidth(), rect);
        } else {
            MiscUtils.fixClipRect(aspectRatio, mediaObj.getWidth(), mediaObj.getHeight(), rect);
        }
        imageObj.setCropBounds(rect, rect);
    }

    /**
     * Installs the fetcher that the AeFragment calls to get each asset's content. It searches the
     * fragment's thumb lists and group list at call time, so it sees the thumbs that fillTimeLines
     * adds after this call. It remembers ids whose bitmap came back empty until recycle clears
     * them.
     */
    private void registerResourceFetcher(final AeFragment timeline) {
        timeline.setResourceFetcher(new ResourceFetcher() {
            // Ids whose bitmap could not be loaded; skipped on later fetches.
            private java.util.ArrayList failedIds = new java.util.ArrayList();

            // Returns the label of the first thumb whose lottie key matches, or null when none
            // does.
            private String findLabel(java.util.List items, String lottieKey) {
                for (int i = 0, len = items.size(); i < len; i++) {
                    LottieThumb item = (LottieThumb) items.get(i);
                    if (item.getLottieKey().equals(lottieKey)) {
                        return item.getLabel();
                    }
                }
                return null;
            }

            // Returns the media object of the first thumb whose lottie key matches, or null when
            // none does.
            private MediaObject findMediaObject(java.util.List items, String lottieKey) {
                for (int i = 0, len = items.size(); i < len; i++) {
                    LottieThumb item = (LottieThumb) items.get(i);
                    if (item.getLottieKey().equals(lottieKey)) {
                        return item.getMediaObject();
                    }
                }
                return null;
            }

            private AEFragmentInfo.LayerInfo getLayerInfo(MediaItem item) {
                return timeline.info.findLayer(item.getId());
            }

            // Loads an asset file named prefix plus id from the fragment's image folder, but only
            // when that folder path starts with "/". A missing file or any exception gives null,
            // and fetchResource does not record such a null as a failure.
            private ImageAssetManager.BitmapResource loadFromFolder(MediaItem mediaItem) {
                String assetFolderPath = timeline.getFragmentInfo().getImagesFolder();
                if (!TextUtils.isEmpty(assetFolderPath) && assetFolderPath.startsWith("/")) {
                    try {
                        File imgFile = new File(assetFolderPath, mediaItem.getPrefix() + mediaItem.getId());
                        if (FileUtils.isExist(imgFile.getAbsolutePath())) {
                            return ImageAssetManager.BitmapResource.obtain(ImageLoader.loadFromPath(
                                    imgFile.getAbsolutePath(), mediaItem, imageSizeLimit), getLayerInfo(mediaItem));
                        }
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return null;
            }

            @Override
            public ResourceFetcher.FetchResult fetchResource(MediaItem mediaItem) {
                // Once cancelled, or after an id has failed, fetches return null without loading
                // again.
                if (cancelled || failedIds.contains(mediaItem.getId())) {
                    LogUtil.w(logTag, "fetchResource: " + cancelled + " " + mediaItem.getId());
                    return null;
                }
                // Three sources are tried in order: a thumb holding media, then a thumb holding a
                // file label, then the image folder.
                MediaObject mediaObj = findMediaObject(timeline.getThumbs(), mediaItem.getId());
                ResourceFetcher.FetchResult result;
                if (mediaObj != null) {
                    // A group built by buildGroup carries the layer's ref id as user data; when
                    // one matches, that group is returned as a GroupResource instead of a decoded
                    // bitmap, and the first match wins.
                    java.util.List groups = timeline.getGroupList();
                    result = null;
                    java.util.Iterator it = groups.iterator();
                    while (it.hasNext()) {
                        MGroup grp = (MGroup) it.next();
                        Object userData = grp.getUserData();
                        if (userData != null && userData.equals(mediaItem.getId())) {
                            result = ImageAssetManager.GroupResource.obtain(grp, getLayerInfo(mediaItem));
                            break;
                        }
                    }
                    // Only media without a matching group is decoded, bounded by imageSizeLimit.
                    if (result == null) {
                        result = ImageAssetManager.BitmapResource.obtain(
                                ImageLoader.loadFromMedia(mediaObj, mediaItem, getImageSizeLimit()), getLayerInfo(mediaItem));
                    }
                    // A bitmap resource with no content marks the id as failed so later fetches
                    // skip the decode; group resources are never marked.
                    if (result instanceof ImageAssetManager.BitmapResource && result.getContent() == null) {
                        failedIds.add(mediaItem.getId());
                        return null;
                    }
                    return result;
                }
                // The label is handed to ImageLoader.loadFromPath as a file path.
                String label = findLabel(timeline.getThumbs(), mediaItem.getId());
                if (!TextUtils.isEmpty(label)) {
                    result = null;
                    java.util.List groups = timeline.getGroupList();
                    java.util.Iterator it = groups.iterator();
                    while (it.hasNext()) {
                        MGroup grp = (MGroup) it.next();
                        Object userData = grp.getUserData();
                        // This loop has no break, so the last group whose user data matches is the
                        // one kept.
                        if (userData != null && userData.equals(mediaItem.getId())) {
                            result = ImageAssetManager.GroupResource.obtain(grp, timeline.info.findLayer(mediaItem.getId()));
                        }
                    }
                    if (result == null) {
                        result = ImageAssetManager.BitmapResource.obtain(
                                ImageLoader.loadFromPath(label, mediaItem, getImageSizeLimit()), getLayerInfo(mediaItem));
                    }
                    if (result instanceof ImageAssetManager.BitmapResource && result.getContent() == null) {
                        failedIds.add(mediaItem.getId());
                        return null;
                    }
                    return result;
                }
                // bmpRes is null when no folder file exists; the instanceof test is then false, so
                // null is returned without marking the id.
                ImageAssetManager.BitmapResource bmpRes = loadFromFolder(mediaItem);
                if (bmpRes instanceof ImageAssetManager.BitmapResource && bmpRes.getContent() == null) {
                    failedIds.add(mediaItem.getId());
                    return null;
                }
                return bmpRes;
            }

            @Override
            public ResourceFetcher.FetchResult fetchMediaResource(MediaItem mediaItem) {
                // Unlike fetchResource, this searches the bitmap thumbs, ignores cancelled and
                // failedIds, and decodes the label without the size limit.
                String label = findLabel(timeline.getBitmapThumbs(), mediaItem.getId());
                if (!TextUtils.isEmpty(label)) {
                    return ImageAssetManager.BitmapResource.obtain(BitmapExFactory.decodeFile(label), getLayerInfo(mediaItem));
                }
                return loadFromFolder(mediaItem);
            }

            @Override
            public void recycle() {
                // Clearing the failures lets failed ids be tried again on the next fetch.
                failedIds.clear();
            }
        });
    }

    /**
     * Builds one MGroup for a layer and its media. The group spans the layer's time on the
     * template, or the media's trimmed length when keepTrimRange is set. It holds one image or
     * video object per sorted layer time line and is added to the fragment's group list only if it
     * ends after it starts and has a child. Camera media attach themselves to the layer instead,
     * and a layer starting after the trim end gets nothing.
     */
    private void buildGroup(AeFragment timeline, LayerInfoImpl layerInfo, MediaObject mediaObj, BaseVirtual.Size clipSize) {
        mediaObj.cleanBindImageObjectInternal();
        if (mediaObj instanceof CameraMedia) {
            timeline.info.setRenderType(0);
            ((CameraMedia) mediaObj).attachLayer(timeline, layerInfo);
            return;
        }

        // A layer starting past the template's trim end gets no group at all.
        if (layerInfo.getStartTime() > timeline.getTrimEnd()) {
            return;
        }

        timeline.info.setRenderType(0);
        MGroup group = new MGroup();
        java.util.List timelines = layerInfo.getSortedTimeLines();
        float startTime = layerInfo.getStartTime();
        // This user data is what the fetcher matches to return this group instead of a bitmap.
        group.setUserData(layerInfo.getRefId());
        if (timelines.size() > 1) {
            group.setCompound(true);
            group.setCollapsed(true);
        } else {
            group.setCollapsed(false);
            group.setChanged(true);
        }

        if (keepTrimRange) {
            // Example: a media trim end of 4.0 s and a template duration of 3.0 s give 0 to 3000
            // ms.
            group.setTimeline(MiscUtils.s2ms(0), MiscUtils.s2ms(Math.min(mediaObj.getTrimEnd(), timeline.getDuration())));
        } else {
            // Example: timeline start 2.0, trim start 1.0, layer 1.5 to 3.0 and trim end 2.5 give 2500 to 3500
            // ms.
            float relativeStart = layerInfo.getStartTime() - timeline.getTrimStart();
            int startMs = MiscUtils.s2ms(timeline.getStartTime() + relativeStart);
            float relativeEnd = Math.min(layerInfo.getEndTime(), timeline.getTrimEnd()) - timeline.getTrimStart();
            int endMs = MiscUtils.s2ms(timeline.getStartTime() + relativeEnd);
            group.setTimeline(startMs, endMs);
        }

        int groupDuration = group.getTimelineEnd() - group.getTimelineStart();
        // A zero or negative span, such as for a layer that starts exactly at the trim end,
        // returns before any group is set on the media or added to the fragment.
        if (groupDuration <= 0) {
            return;
        }

        for (int idx = 0; idx < timelines.size(); idx++) {
            AEFragmentInfo.TimeLine tl = (AEFragmentInfo.TimeLine) timelines.get(idx);
            // Each time line gets its own object from the media, with the same clip settings,
            // placed at that time line's offset.
            ImageObject imgObj = mediaObj.getInternalObj().createMediaObject();
            if (imgObj instanceof VideoObject) {
                ((VideoObject) imgObj).setFlagged(CoreHelper.isForceSWDecoder());
                imgObj.setLoop(true);
            }

            // Clip example: a trim of 1.0 to 3.0 s with a 5000 ms group gives 1000 to min(6000,
            // 3000) = 3000. Without a valid trim range, the clip runs from 0 for the group
            // duration or the media's intrinsic length, whichever is shorter.
            if (mediaObj.getTrimStart() < mediaObj.getTrimEnd()) {
                int clipStart = MiscUtils.s2ms(mediaObj.getTrimStart());
                imgObj.setClipTime(clipStart, Math.min(clipStart + groupDuration, MiscUtils.s2ms(mediaObj.getTrimEnd())));
            } else {
                imgObj.setClipTime(0, Math.min(groupDuration, MiscUtils.s2ms(mediaObj.getIntrinsicDuration())));
            }

            // Rotation must be set before the aspect fit below, which reads it. Example: an angle
            // of 90 and a show angle of 90 give 360, which applyAspectFit reduces to 0, so width
            // and height are not swapped.
            imgObj.setRotation(mediaObj.getAngleInternal() + (360 - mediaObj.getShowAngle()));
            MediaBindingApplier.applyMediaBindings(imgObj, mediaObj);
            imgObj.setOrientation(0);

            Rect clipRect = mediaObj.getClipRect();
            if (clipRect == null || clipRect.isEmpty()) {
                applyAspectFit(mediaObj, imgObj, layerInfo.getAspectRatio());
            } else {
                applyAspectClip(mediaObj, layerInfo.getAspectRatio(), imgObj);
            }

            // Times are relative to the layer start and capped at the group span: with a layer
            // start of 1.5 s, a time line from 2.0 to 4.0 s and a 1000 ms group, the object runs
            // from 500 to 1000 ms.
            imgObj.setTimeline(
                    MiscUtils.s2ms(tl.getStartTime() - startTime),
                    Math.min(groupDuration, MiscUtils.s2ms(tl.getEndTime() - startTime))
            );

            MediaUtils.applyFiltersToImages(mediaObj, layerInfo.getAspectRatio(), Collections.singletonList(imgObj));
            imgObj.setLoop(true);

            if (imgObj instanceof VideoObject) {
                ((VideoObject) imgObj).setMuted(true);
                // Overlapping timelines get no separate audio objects; otherwise the video's file
                // is loaded again as an audio object over the same clip.
                if (!timeline.isOverlap() && !mediaObj.isAudioMute()) {
                    M audioM = EnhanceVideoEditor.loadMedia(null, imgObj.getPath(), true);
                    if (audioM instanceof AudioObject) {
                        AudioObject audio = (AudioObject) audioM;
                        audio.setMuted(true);
                        audio.setClipTime(imgObj.getClipStart(), imgObj.getClipEnd());
                        // Audio times are absolute, so the group start is added to the child's
                        // group-relative times.
                        audio.setTimeline(
                                group.getTimelineStart() + imgObj.getTimelineStart(),
                                group.getTimelineStart() + imgObj.getTimelineEnd()
                        );
                        audio.setFadeInType(2);
                        audio.setMixFactor(mediaObj.getMixFactor());
                        audio.setSpeedCurve(AudioObjectFactory.convertPoints(mediaObj.getMixFactorPoints()));
                        mediaObj.getInternalObj().addAudioObject(audio);
                        timeline.getAudioList().add(audio);
                    }
                }
            }

            // The object is bound to the media even when the check below keeps it out of the
            // group.
            mediaObj.addBindedImageObjectInternal(imgObj, layerInfo.getAspectRatio());
            if (imgObj.getTimelineStart() > imgObj.getTimelineEnd() || imgObj.getClipStart() > imgObj.getClipEnd()) {
                Log.e(logTag, "buildAsMGroup: imageObject: " + imgObj);
            } else {
                group.addChild(imgObj);
            }

            // Media with a draw listener get an object only for their first time line.
            if (mediaObj.getInternalObj().hasDrawListener()) {
                break;
            }
        }

        // The media still gets this group through setGroup2 even when the group is not added to
        // the fragment.
        if (group.getTimelineStart() >= group.getTimelineEnd() || group.getChildCount() <= 0) {
            Log.e(logTag, "buildAsMGroup: groupM: " + group);
        } else {
            timeline.getGroupList().add(group);
        }
        mediaObj.getInternalObj().setGroup2(group);
        mediaObj.getInternalObj().updateExtraDraw();
    }

    /**
     * Fills the thumb lists that the fetcher searches. Each editable layer gives one thumb, sorted
     * by start time, holding its media, its path or, when every scene is used, the media paired by
     * ref id. Each non-editable layer gives one full-duration thumb holding its media, its path or
     * a matching effect resource name. Layers with nothing to hold are skipped, except in the
     * all-scene case, where a null media may be stored.
     */
    private void fillTimeLines(boolean isAllScene, AeFragment timeline, java.util.List bitmapLayers, java.util.List imageLayers) {
        float timelineDuration = timeline.info.getDuration();

        for (int i = 0, len = imageLayers.size(); i < len; i++) {
            LayerInfoImpl layer = (LayerInfoImpl) imageLayers.get(i);
            float start = layer.getStartTime();
            float end = layer.getEndTime();
            if (layer.getMediaObject() != null) {
                timeline.getThumbs().add(new LottieThumb(start, end, layer.getRefId(), layer.getMediaObject(), layer));
            } else if (!TextUtils.isEmpty(layer.getPath())) {
                timeline.getThumbs().add(new LottieThumb(start, end, layer.getRefId(), layer.getPath(), layer));
            } else if (isAllScene) {
                MediaObject media = findMediaByRef(layer.getRefId(), imageLayers);
                timeline.getThumbs().add(new LottieThumb(start, end, layer.getRefId(), media, layer));
            }
        }

        // Only the editable-layer list is sorted, before the bitmap thumbs are added;
        // Collections.sort is stable, so thumbs with equal starts keep their layer order.
        Collections.sort(timeline.getThumbs(), new Comparator() {
            public int compareStarts(LottieThumb a, LottieThumb b) {
                return Float.compare(a.getStart(), b.getStart());
            }

            @Override
            public int compare(Object a, Object b) {
                return compareStarts((LottieThumb) a, (LottieThumb) b);
            }
        });

        if (bitmapLayers != null) {
            int count = bitmapLayers.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    LayerInfoImpl layer = (LayerInfoImpl) bitmapLayers.get(i);
                    if (layer.getMediaObject() != null) {
                        timeline.getBitmapThumbs().add(new LottieThumb(0.0f, timelineDuration, layer.getRefId(), layer.getMediaObject(), layer));
                    } else if (!TextUtils.isEmpty(layer.getPath())) {
                        timeline.getBitmapThumbs().add(new LottieThumb(0.0f, timelineDuration, layer.getRefId(), layer.getPath(), layer));
                    } else {
                        String resPath = findResourcePath(layer.getRefId(), bitmapLayers);
                        if (!TextUtils.isEmpty(resPath)) {
                            timeline.getBitmapThumbs().add(new LottieThumb(0.0f, timelineDuration, layer.getRefId(), resPath, layer));
                        }
                    }
                }
            }
        }

        timeline.setStartFlag(true);
    }

    private boolean hasFilters(MediaObject mediaObj) {
        return mediaObj.getFilterList() != null && !mediaObj.getFilterList().isEmpty();
    }

    /**
     * Finds the first position of refId in refIds and returns the media at that position;
     * positions at or beyond the media count give null. Example: ref ids a, b and c with two media
     * give the second media for b and null for c.
     */
    private MediaObject findMediaByRef(String refId, java.util.List layers) {
        int mediaCount = mediaObjects.size();
        int idx = -1;
        for (int i = 0, limit = Math.min(refIds.size(), mediaCount); i < limit; i++) {
            if (refId.equals(refIds.get(i))) {
                idx = i;
                break;
            }
        }
        return (idx == -1 || mediaCount <= idx) ? null : (MediaObject) mediaObjects.get(idx);
    }

    /**
     * Decides which media get an MGroup; a plain still image with no filter, draw listener,
     * rotation or motion is left to the fetcher's bitmap path.
     */
    private boolean needsRender(MediaObject mediaObj) {
        return mediaObj.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                || hasFilters(mediaObj)
                || mediaObj.getInternalObj().hasDrawListener()
                || mediaObj.getShowAngle() != 0
                || mediaObj.getAngle() != 0
                || mediaObj.isMotionImage() && mediaObj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
    }

    /**
     * Rebuilds one fragment. It releases the fragment, collects media from the scenes and ref ids
     * from the editable layers, then builds groups. In the per-layer case each layer supplies its
     * own media or path; when the template uses all scenes, media i pairs with editable layer i.
     * Either way, overlap is decided before any group is built, because buildGroup reads it to
     * skip audio. The fetcher and thumbs come last.
     */
    public void prepareTimeLine(Context ctx, AeFragment timeline, boolean hasExtra, BaseVirtual.Size baseSize) {
        timeline.release();
        timeline.info.categorizeLayers();
        java.util.List editableLayers = timeline.info.getEditableLayers();
        java.util.List bitmapLayers = timeline.info.getNoneEditLayers();

        mediaObjects = new ArrayList();
        if (scenes != null) {
            for (int i = 0, sceneCount = scenes.size(); i < sceneCount; i++) {
                Scene scene = (Scene) scenes.get(i);
                if (scene != null && scene.getAllMedia() != null) {
                    for (int j = 0, mediaCount = scene.getAllMedia().size(); j < mediaCount; j++) {
                        mediaObjects.add(scene.getAllMedia().get(j));
                    }
                }
            }
        }

        // refIds is cleared rather than replaced; its order follows the editable layers and
        // repeats are dropped, so a ref id used by two layers maps to one media index.
        refIds.clear();
        int layerIdx = 0;
        while (layerIdx < editableLayers.size()) {
            LayerInfoImpl layerInfo = (LayerInfoImpl) editableLayers.get(layerIdx);
            if (layerInfo != null) {
                String refId = layerInfo.getRefId();
                if (!TextUtils.isEmpty(refId) && !refIds.contains(refId)) {
                    refIds.add(refId);
                }
            }
            layerIdx++;
        }

        // Reset so that an earlier prepare's overlap does not carry over.
        timeline.setOverlap(false);
        boolean isAllScene = timeline.info.isUseAllScene();
        LogUtil.i(logTag, "prepareAEFragTimeLineInfo: " + isAllScene
                + " editableLayerInfos:" + editableLayers.size()
                + " noneEditLayerInfos:" + bitmapLayers.size()
                + " mMediaObjects:" + mediaObjects.size());

        if (!isAllScene) {
            // First pass: if any layer that will get a group overlaps, the timeline is marked
            // overlapping once, before any group is built. A layer without media is probed through a
            // MediaObject built from its path; a missing or unreadable path skips the layer.
            boolean hasOverlapAudio = false;
            java.util.Iterator it;
            for (it = editableLayers.iterator(); it.hasNext(); ) {
                LayerInfoImpl layer = (LayerInfoImpl) it.next();
                MediaObject media = layer.getMediaObject();
                StringBuilder logSb = new StringBuilder();
                logSb.append("prepareAEFragTimeLineInfo: item: ").append(layer.getName()).append(" >").append(layer.getRefId()).append(" ").append(media).append(" ").append(layer.getPath());
                LogUtil.i(logTag, logSb.toString());
                if (media == null || !needsRender(media)) {
                    if (!FileUtils.isExist(layer.getPath())) {
                        continue;
                    }
                    try {
                        MediaObject m2 = new MediaObject(layer.getPath());
                        if (!needsRender(m2)) {
                            continue;
                        }
                    } catch (InvalidArgumentException e) {
                        Log.w(logTag, "prepareAEFragTimeLineInfo: a: " + layer.getPath());
                        continue;
                    }
                }

                if (layer.hasOverlap()) {
                    hasOverlapAudio = true;
                    break;
                }
            }
            if (hasOverlapAudio) {
                timeline.setOverlap(true);
            }

            // Second pass: a layer with no media and no path, or whose path fails to parse, is
            // skipped because media stays null.
            for (it = editableLayers.iterator(); it.hasNext(); ) {
                LayerInfoImpl layer = (LayerInfoImpl) it.next();
                if (layer == null) continue;
                MediaObject media = layer.getMediaObject();
                if (media == null && !TextUtils.isEmpty(layer.getPath())) {
                    try {
                        media = new MediaObject(layer.getPath());
                    } catch (InvalidArgumentException e) {
                        LogUtil.w(logTag, "prepareAEFragTimeLineInfo: b: " + layer.getPath());
                    }
                }
                if (media != null && needsRender(media)) {
                    buildGroup(timeline, layer, media, baseSize);
                }
            }
        } else {
            int existingCount = mediaObjects.size();
            // Copies each editable layer's time range onto the first scene's media by index,
            // reading layer i for every media of that scene.
            if (cancelled) {
                for (int i = 0; i < ((Scene) scenes.get(0)).getAllMedia().size(); i++) {
                    LayerInfoImpl layer = (LayerInfoImpl) editableLayers.get(i);
                    ((MediaObject) ((Scene) scenes.get(0)).getAllMedia().get(i)).setTimelineRange(layer.getStartTime(), layer.getEndTime());
                }
            }

            // The factor comes from the first layer that has no paired media. It is kept only when
            // strictly between 0 and 1, not cancelled and the timeline uses all scenes; otherwise it is 1.
            float speedFactor = 1.0f;
            // Example: three media and five layers read the fourth layer's max end ratio; 0.8 is
            // kept, while 1.2 becomes 1.
            if (existingCount < editableLayers.size()) {
                speedFactor = ((LayerInfoImpl) editableLayers.get(existingCount)).getMaxEndRatio();
            }
            if (speedFactor <= 0.0f || speedFactor >= 1.0f || cancelled || !timeline.isUseAll()) {
                speedFactor = 1.0f;
            }

            // Only the first minCount media and layers are paired; extra layers get no group here,
            // and extra media are ignored.
            int minCount = Math.min(mediaObjects.size(), editableLayers.size());
            for (int i = 0; i < minCount; i++) {
                MediaObject media = (MediaObject) mediaObjects.get(i);
                LayerInfoImpl layer = (LayerInfoImpl) editableLayers.get(i);
                if (needsRender(media) && layer.hasOverlap()) {
                    timeline.setOverlap(true);
                    break;
                }
            }

            for (int i = 0; i < minCount; i++) {
                MediaObject media = (MediaObject) mediaObjects.get(i);
                LayerInfoImpl layer = (LayerInfoImpl) editableLayers.get(i);
                if (needsRender(media)) {
                    buildGroup(timeline, layer, media, baseSize);
                }
            }
            timeline.setTimeParam(new AEFragmentInfo.FlexibleTimeParam(0.0f, speedFactor));
        }

        // The fetcher is installed after the groups exist; fillTimeLines then adds the thumbs it
        // searches.
        registerResourceFetcher(timeline);
        fillTimeLines(isAllScene, timeline, bitmapLayers, editableLayers);
    }

    public void prepareTimeLines(Context ctx, java.util.List timelines, int imgSizeLimit, boolean hasExtra, BaseVirtual.Size baseSize) {
        // The fetchers read this field when they fetch, so a later call changes the limit for
        // timelines prepared earlier. The argument goes to the fragment info even when hasExtra is
        // false.
        imageSizeLimit = hasExtra ? imgSizeLimit : CoreHelper.getAEImageSizeLimit();
        java.util.Iterator it = timelines.iterator();
        while (it.hasNext()) {
            AeFragment timeline = (AeFragment) it.next();
            prepareTimeLine(ctx, timeline, hasExtra, baseSize);
            timeline.info.setImageSizeLimit(imgSizeLimit);
        }
    }

    /**
     * The start flag is true only for fragments starting exactly at 0.0; null entries are skipped.
     */
    public void setStartOnZero(java.util.List timelines) {
        java.util.Iterator it = timelines.iterator();
        while (it.hasNext()) {
            AeFragment tl = (AeFragment) it.next();
            if (tl != null) {
                tl.setStartFlag(tl.getStartTime() == 0.0f);
            }
        }
    }

    public void setKeepTrimRange(boolean flag) {
        keepTrimRange = flag;
    }

    /**
     * Returns true when there is nothing to load (no effect, an empty or missing path, or no
     * callback) and when the loader rejects the path; it returns false once loading has been
     * handed off. The callback then receives the info, or null on failure. scenes and
     * effectTimeline are replaced even when nothing loads.
     */
    public boolean loadAeFragment(Context ctx, int effectId, java.util.List sceneList, final AeLoadCallback callback) {
        effectTimeline = CoreHelper.getCurrentMV(effectId);
        scenes = sceneList;
        boolean needsLoading = false;
        String path = null;
        if (effectTimeline != null) {
            path = effectTimeline.getPath();
        }

        if (TextUtils.isEmpty(path) || callback == null || !FileUtils.isExist(path)) {
            return true;
        }

        try {
            AEFragmentUtils.load(path, new AEFragmentUtils.AEFragmentListener() {
                @Override
                public void onLoadComplete(AEFragmentInfo info) {
                    callback.onLoaded((FragmentInfoImpl) info);
                }

                @Override
                public void onLoadFailed(int errorCode, String errorMsg) {
                    callback.onLoaded(null);
                }
            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            needsLoading = true;
        }
        return needsLoading;
    }

    public int getFrameRate() {
        if (effectTimeline != null) {
            return effectTimeline.getFrameRate();
        }
        // 30 is returned while no effect is set.
        return 30;
    }

    /**
     * Releases each non-null fragment and clears cancelled, so later fetches and all-scene
     * prepares run normally.
     */
    public void releaseTimeLines(java.util.List timelines) {
        java.util.Iterator it = timelines.iterator();
        while (it.hasNext()) {
            AeFragment tl = (AeFragment) it.next();
            if (tl != null) {
                tl.release();
            }
        }
        cancelled = false;
    }

    /**
     * Sets the start flag on every non-null fragment, unlike setStartOnZero, which tests the start
     * time.
     */
    public void refreshTimeLines(java.util.List timelines) {
        java.util.Iterator it = timelines.iterator();
        while (it.hasNext()) {
            AeFragment tl = (AeFragment) it.next();
            if (tl != null) {
                tl.setStartFlag(true);
            }
        }
    }

    public boolean isKeepTrimRange() {
        return keepTrimRange;
    }
}
