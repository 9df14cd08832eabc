package app.media3;

import android.graphics.Rect;
import android.util.Log;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AeFragment;
import com.alvaza.models.internal.AudioFilterParams;
import com.alvaza.models.internal.EffectClip;
import com.alvaza.utils.MiscUtils;
import editor.PipEditor;
import track.AnimationTrack;
import timeline.GroupBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the scenes of a PipEditor into a list of timeline groups, binding each media to an image
 * object and collecting unmuted video audio into audioTracks.
 */
public class TimelineBuilder {
    public static final int MIN_DURATION_MS = MiscUtils.s2ms(0.05f);

    private final String TAG = "BuildHelper";
    private boolean enableFirstFrame;
    private EnhanceVideoEditor.FrameSize canvasSize;
    private List audioTracks;

    private List scenes;
    private List globalEffects;
    private AeTimelineHandler durationMode;
    private float lastAspectRatio;
    private boolean keepAspectRatio;
    private AudioFilterParams editConfig;

    public TimelineBuilder(EnhanceVideoEditor.FrameSize canvasSize, float lastAspectRatio, boolean keepAspectRatio, AeTimelineHandler durationHelper, List effects, PipEditor playerParams, boolean enableFirstFrame) {
        this.enableFirstFrame = enableFirstFrame;
        this.canvasSize = canvasSize;
        this.lastAspectRatio = lastAspectRatio;
        this.keepAspectRatio = keepAspectRatio;
        this.audioTracks = playerParams.getAudioObjects();
        this.editConfig = playerParams.getAudioFilterParams();
        this.scenes = playerParams.getScenes();
        this.durationMode = durationHelper;
        this.globalEffects = effects;
        // Clears the internal state of every media so a rebuild starts fresh. Null scene or media
        // lists are skipped here, but buildTimeline needs a non-null scene list.
        if (this.scenes != null) {
            for (Scene scene : (List<Scene>) this.scenes) {
                List<MediaObject> aMediaObjectList = scene.getAllMedia();
                if (aMediaObjectList != null) {
                    for (MediaObject item : aMediaObjectList) {
                        item.getInternalObj().reset();
                    }
                }
            }
        }


    }

    /**
     * Builds the image object and animation track for one media and sets its timeline: from..to
     * when from is smaller, otherwise 0..duration.
     */
    private AnimationTrack createMediaClip(boolean precise, MediaObject mediaObject, Rect contentRect, Rect dstRect, List audios, boolean drawBG) {
        MGroup childGroup;
        AnimationTrack vSegment;
        ImageObject imageObject = MediaObjectBuilder.createImageObject(precise, mediaObject, contentRect, dstRect, 0, false);
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        if (animGroupList != null && !animGroupList.isEmpty()) {
            mediaObject.enableChildGroup(true);
        }
        // Runs after the animation check, so a missing path always turns the child group off.
        if (imageObject.isPathMissing()) {
            mediaObject.enableChildGroup(false);
        }
        // A child group is used only when it is enabled and either no background is drawn or the
        // media has overlays.
        if (mediaObject.isChildGroupEnabled() && (!drawBG || !mediaObject.getInternalObj().hasNoOverlays())) {
            childGroup = new MGroup();
            vSegment = MediaObjectBuilder.buildTimeline(precise, mediaObject, imageObject, contentRect, dstRect, childGroup);
        } else {
            childGroup = null;
            vSegment = MediaObjectBuilder.buildTimeline(precise, mediaObject, imageObject, contentRect, dstRect, imageObject);
        }

        if (imageObject.isPathMissing()) {
            MediaBindingApplier.bindFrames(vSegment.getAnimation().getFrames(), imageObject);
        }


        if (childGroup != null) {
            if (mediaObject.getInternalObj().isAngleReset()) {
                imageObject.setAngle(0);
            } else {
                childGroup.setAngle(mediaObject.getShowAngle());
            }
            childGroup.addChild(imageObject);
            if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                childGroup.setTimeline(MiscUtils.s2ms(mediaObject.getTimelineFrom()), MiscUtils.s2ms(mediaObject
                    .getTimelineTo()));
            } else {
                childGroup.setTimeline(0, MiscUtils.s2ms(mediaObject.getDuration()));
            }

        } else {
            if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                imageObject.setTimeline(MiscUtils.s2ms(mediaObject.getTimelineFrom()), MiscUtils.s2ms(mediaObject.getTimelineTo()));
            } else {
                imageObject.setTimeline(0, MiscUtils.s2ms(mediaObject.getDuration()));
            }

        }
        // Stores the group, or null, so callers read it back through getChildGroup.
        mediaObject.setChildGroup(childGroup);
        if (mediaObject.isHasAudio() && imageObject instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) imageObject;
            videoObject.setMuted(mediaObject.isAudioMute());
            // Only unmuted clips join the audio list.
            if (!mediaObject.isAudioMute()) {
                GroupBuilder.bindAudio(videoObject, mediaObject, editConfig);
                audios.add(videoObject);
            }
        }
        return vSegment;
    }

    private void applyAspectRatio(float ratio, Rect contentRect) {
        // Ratios within 0.001 of the last one leave the rect untouched. A lastAspectRatio of -1
        // turns off keepAspectRatio.
        if (!(Math.abs(ratio - lastAspectRatio) <= 0.001)) {
            MiscUtils.fixClipRect(ratio, canvasSize.width, canvasSize.height, contentRect, keepAspectRatio && lastAspectRatio != -1);
        }
    }


    /**
     * True only for two or more layers whose first is a VideoObject and whose paths all equal the
     * first path. A single layer gives false.
     */
    private boolean allSameSource(List<VisualM> sceneMediaObjects) {
        int size = sceneMediaObjects.size();
        if (size > 1) {
            VisualM visual = sceneMediaObjects.get(0);
            if (visual instanceof VideoObject) {
                String source = visual.getPath();
                for (int i = 1; i < size; i++) {
                    if (!source.equals(sceneMediaObjects.get(i).getPath())) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Largest timeline end among the layers, or 0 for an empty list.
     */
    private int maxDuration(List<VisualM> sceneMediaObjects) {
        int duration = 0;
        int size = sceneMediaObjects.size();
        for (int i = 0; i < size; i++) {
            duration = Math.max(duration, sceneMediaObjects.get(i).getTimelineEnd());
        }
        return duration;
    }


    /**
     * Builds one media at offsetMs and returns its own duration in ms. Its lines run from offsetMs
     * to offsetMs plus duration in linear mode; in other modes the end equals the start.
     */
    public int buildMediaObject(MediaObject mediaObject, int offsetMs, PermutationMode permutationMode, boolean precise, Rect contentRect, List group1MGroup, int sceneDuration, List ovList, boolean isFirst, boolean drawBG) {
        mediaObject.getInternalObj().setMediaType(0);
        ArrayList<EffectInfo> ef = mediaObject.getEffectInfos();
        int timeEff = 0;
        ArrayList overlays = null;
        if (ef != null && !ef.isEmpty()) {
            int size = ef.size();
            for (int j = 0; j < size; j++) {
                EffectType type = ef.get(j).getEffectType();
                // Types from SLOW to REVERSE in enum order count as time effects, so that enum
                // order must hold.
                if (type != null && type.ordinal() >= EffectType.SLOW.ordinal() && type.ordinal() <= EffectType.REVERSE.ordinal()) {
                    timeEff = 1;
                    overlays = new ArrayList<>();
                    break;
                }
            }
        }
        Rect dstRect = new Rect(0, 0, canvasSize.width, canvasSize.height);
        AnimationTrack segment = createMediaClip(precise, mediaObject, contentRect, dstRect, audioTracks, drawBG);
        // Read back after createMediaClip stored it on the media.
        MGroup group = mediaObject.getInternalObj().getChildGroup();
        int duration;
        if (group != null) {
            if (isFirst) {
                group.setFirst(true);
            }
            duration = group.getTimelineEnd();
            MediaBindingApplier.bindAnimation(mediaObject, duration, group, segment.getAnimation(), !mediaObject.getInternalObj().isAngleReset());
            if (!segment.isDrawActive()) {
                MediaUtils.applyBlendToGroup(mediaObject, group);
            }
        } else {
            ImageObject imageObject = mediaObject.getBindedImageObject();
            if (isFirst) {
                imageObject.setFirst(true);
            }
            duration = imageObject.getTimelineEnd();
            MediaBindingApplier.bindAnimation(mediaObject, duration, imageObject, segment.getAnimation(), true);
            MediaUtils.applyBlendFromMedia(mediaObject, imageObject);
        }
        int accumulated = offsetMs + ((permutationMode == PermutationMode.LINEAR_MODE) ? duration : 0);
        if (precise) {
            // In precise mode the group is detached from the media but still handed out through
            // group1MGroup below.
            mediaObject.setChildGroup(null);
        } else {
            mediaObject.getInternalObj().setDrawActive(segment.isDrawActive());
            if (group != null) {
                group.setActive(true);
            }
        }

        if (group != null) {
            group1MGroup.add(group);
        } else {
            ovList.add(mediaObject.getBindedImageObject());
        }
        mediaObject.getInternalObj().setLines(MiscUtils.ms2s(offsetMs), MiscUtils.ms2s(accumulated));
        if (timeEff != 0) {
            List<EffectClip> clips = mediaObject.getInternalObj().getEffectList();
            if (clips != null) {
                int effectCount = clips.size();
                if (effectCount > 0) {
                    // Float division: a 1920x1080 rect gives about 1.78.
                    float ratio = contentRect.width() / (0.0f + contentRect.height());
                    for (int i = 0; i < effectCount; i++) {
                        EffectClip clip = clips.get(i);
                        if (clip.getType().ordinal() >= EffectType.SLOW.ordinal() && clip.getType().ordinal() <= EffectType.REVERSE.ordinal()) {
                            TimeEffectUtils.parseEffect(mediaObject, ratio, clip, overlays, clip.getExtras());
                        }
                    }
                }
            }
            // Split clips from the time effects go into ovList after the media's own image object.
            ovList.addAll(overlays);
        }
        return duration;
    }


    /**
     * Builds all media of a scene at offset sceneDuration and returns the end of the scene group,
     * which starts at bgDuration. Combination mode lasts as long as its longest clip, linear mode
     * as the sum of its clips.
     */
    public int buildScene(Scene scene, int sceneDuration, boolean precise, boolean drawBG, int bgDuration, List images) {
        PermutationMode mode = scene.getPermutationMode();
        Rect contentRect = getSceneRect(scene);
        scene.getExtScene().setSceneRect(contentRect);
        List ovList = new ArrayList();
        List<MediaObject> mediaObjectList = scene.getAllMedia();
        int length = mediaObjectList.size();
        List<VisualM> group1MGroup = new ArrayList<>();
        int totalDuration = 0;
        for (int i = 0; i < length; i++) {
            MediaObject mediaObject = mediaObjectList.get(i);
            int duration = buildMediaObject(mediaObject, sceneDuration, mode, precise, contentRect, group1MGroup, 0, ovList, i == 0, enableFirstFrame);
            mediaObject.getInternalObj().clearDrawEnabled();
            if (mode == PermutationMode.COMBINATION_MODE) {
                totalDuration = Math.max(totalDuration, duration);

            } else {
                totalDuration += duration;
            }
        }

        // Once any clip has produced standalone image objects, the group is built from ovList
        // only, and child groups in group1MGroup are left out.
        if (!ovList.isEmpty()) {
            ImageObject imageObject = scene.getExtScene()
                .createBGColorImageObject(scene, precise, drawBG, 0, totalDuration, contentRect, mode, audioTracks, editConfig);
            int endTime;
            if (imageObject != null) {
                // The background color object goes first in the group.
                ovList.add(0, imageObject);
            }
            endTime = bgDuration + totalDuration;
            MGroup mGroup = new MGroup(ovList);
            mGroup.setCollapsed(allSameSource(ovList));
            mGroup.setTimeline(bgDuration, endTime);
            scene.getExtScene().setMGroup(mGroup);
            images.add(mGroup);
            bgDuration = endTime;
        } else if (!group1MGroup.isEmpty()) {
            int duration;
            ImageObject imageObject = scene.getExtScene()
                .createBGColorImageObject(scene, precise, drawBG, 0, totalDuration, contentRect, mode, audioTracks, editConfig);
            if (imageObject != null) {
                group1MGroup.add(0, imageObject);
            }
            MGroup group = new MGroup(group1MGroup);
            // The length comes from the children's timeline ends, not from totalDuration.
            duration = maxDuration(group1MGroup);
            int endTime = bgDuration + duration;
            group.setTimeline(bgDuration, endTime);
            mediaObjectList.get(0).getInternalObj().setSceneGroup(group);
            scene.getExtScene().setMGroup(group);

            images.add(group);
            bgDuration = endTime;
        } else {
            // Nothing was built, so bgDuration is returned unchanged.
            Log.e(TAG, "doScene: >> " + ovList.size());
        }
        return bgDuration;
    }

    /**
     * Uses the full canvas, narrowed to the scene ratio only in combination mode and only when
     * that ratio is positive.
     */
    public Rect getSceneRect(Scene scene) {
        PermutationMode mode = scene.getPermutationMode();
        Rect contentRect = new Rect(0, 0, canvasSize.width, canvasSize.height);
        if (mode == PermutationMode.COMBINATION_MODE) {
            float sceneRatio = scene.getDisAspectRatio();
            if (sceneRatio > 0) {
                applyAspectRatio(sceneRatio, contentRect);
            }
        }
        return contentRect;
    }

    public List buildTimeline(boolean precise, boolean drawBG) {
        List images = new ArrayList();
        // scenes and globalEffects must be non-null here.
        int length = scenes.size();

        // 增加第一个片段/背景的时间

        int bgDuration = 0;
        int accumulateDuration = 0;
        for (int i = 0; i < length; i++) {
            Scene scene = (Scene) scenes.get(i);
            List<MediaObject> mediaObjectList = scene.getAllMedia();
            // The first AE fragment of the first scene sets where the first scene group starts:
            // its trim duration when keeping the trim range, otherwise its end time.
            if (i == 0) {
                List<AeFragment> atList = scene.getAllAEFragmentList();
                if (mediaObjectList == null || mediaObjectList.isEmpty()) {
                    if (atList != null && !atList.isEmpty()) {
                        AeFragment at = atList.get(0);
                        if (durationMode.isKeepTrimRange()) {
                            bgDuration = MiscUtils.s2ms(at.getDuration());
                        } else {
                            bgDuration = MiscUtils.s2ms(at.getEndTime());
                        }
                        // A first scene with no media adds its fragment length to the media offset
                        // and is then skipped.
                        accumulateDuration += bgDuration;
                    }
                    continue;
                }
                if (atList != null && !atList.isEmpty()) {
                    //设置背景结束时间
                    AeFragment at = atList.get(0);
                    if (at != null) {
                        if (durationMode.isKeepTrimRange()) {
                            bgDuration = MiscUtils.s2ms(at.getDuration());
                        } else {
                            bgDuration = MiscUtils.s2ms(at.getEndTime());
                        }
                    }
                }
            } else if (mediaObjectList == null || mediaObjectList.isEmpty()) {
                // skip scenes without media
                continue;
            }
            // accumulateDuration is not advanced by scene lengths, so every scene passes the same
            // media offset while bgDuration moves on to each group's end.
            bgDuration = buildScene(scene, accumulateDuration, precise, drawBG, bgDuration, images);
        }
        // Only the first global time effect is applied, across all groups and with no media.
        for (EffectClip clip : (List<EffectClip>) globalEffects) {
            if (clip.getType().ordinal() >= EffectType.SLOW.ordinal() && clip.getType().ordinal() <= EffectType.REVERSE.ordinal()) {
                TimeEffectUtils.parseEffect(null, 0, clip, images, clip.getExtras());
                break;
            }
        }
        return images;
    }
}
