/*
 * Builds the scene-graph node that draws one media object on the timeline. buildGroup first
 * creates a full-frame image layer (the director) and wires its audio. It then decides whether the
 * media needs its own MGroup: it does when child groups are enabled and there are HDR or fog
 * images, or when the media is not a marked export item. The director and any HDR or fog layers
 * then get animation and blend bindings. The result is added either to the scene's shared group or
 * to a fresh top-level group whose timeline spans the media. The returned group is stored on the
 * media's internal object, and the draw-active state is saved as the mark that later export builds
 * read.
 */
package timeline;

import android.graphics.Rect;

import track.AnimationTrack;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AudioFilterParams;
import com.alvaza.utils.MiscUtils;

import java.util.List;

import app.media3.AudioObjectFactory;
import app.media3.LayerEffectUtils;
import app.media3.MediaBindingApplier;
import app.media3.MediaObjectBuilder;
import app.media3.MediaUtils;

public abstract class GroupBuilder {
    public static MGroup buildGroup(MediaObject mediaObject, List audioObjects, EnhanceVideoEditor.FrameSize size, AudioFilterParams param, boolean isForExport) {

        // Destination and source both cover the whole frame; source is a separate Rect, so
        // changing one does not move the other.
        Rect destination = new Rect(0, 0, size.width, size.height);
        Rect source = new Rect(destination);
        ImageObject director = MediaObjectBuilder.createImageObject(false, mediaObject, destination, source, 1, false);
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        boolean hasKeyframes = animGroupList != null && !animGroupList.isEmpty();
        // A muted video keeps its mute flag but gets no audio binding. Otherwise bindAudio
        // overwrites the audio factor set here with 2.
        if (mediaObject.isHasAudio() && director instanceof VideoObject) {
            ((VideoObject) director).setAudioFactor(mediaObject.isIndependentMixFactor() ? 2 : 0);
            ((VideoObject) director).setMuted(mediaObject.isAudioMute());
            if (!mediaObject.isAudioMute()) {
                bindAudio((VideoObject) director, mediaObject, param);
                // Only audible videos join the caller's audio list, so a muted clip is drawn but
                // not mixed.
                audioObjects.add(director);
            }
        }
        final ImageObject hdr = mediaObject.getInternalObj().getHdrImage();
        if (hdr != null) {
            // Either extra image turns child groups on, because those layers must sit beside the
            // director inside one MGroup.
            mediaObject.enableChildGroup(true);
        }
        final ImageObject fog = mediaObject.getInternalObj().getFogImage();
        if (fog != null) {
            mediaObject.enableChildGroup(true);
        }

        final AnimationTrack group;
        MGroup mGroup1;
        if (hasKeyframes) {
            // When keyframe groups are present, the director's extra flags are cleared and both
            // crop rects are reset to the full source frame.
            director.setExtraFlags(0);
            director.setCropRects(new Rect(source), new Rect(source));
        }

        // A marked media being exported with no HDR or fog layer is drawn as a single layer. Every
        // other case gets its own group whenever child groups are enabled.
        if (mediaObject.isChildGroupEnabled() && (hdr != null || fog != null || !(isForExport && mediaObject.getInternalObj().isMarked()))) {
            mGroup1 = new MGroup();
            mGroup1.setChanged(true);
            // Dividing by 1.0f forces float division: a 1920x1080 frame gives 1.777…, where int
            // division would give 1.
            mGroup1.setAspectRatio((size.width / 1.0f) / size.height);
            group = MediaObjectBuilder.buildGroupLayer(mediaObject, mGroup1, director, destination, source);
            mGroup1.addChild(director);
        } else {
            group = MediaObjectBuilder.buildLayer(mediaObject, director, destination, source);
            mGroup1 = null;
        }
        if (hdr != null) {
            LayerEffectUtils.copyLayerAttributes(director, hdr, mediaObject.getHDR());
            // The HDR layer takes the director's copied attributes and joins the same group after
            // it.
            mGroup1.addChild(hdr);
            mediaObject.getInternalObj().setPrimaryImage(hdr);
        }
        if (fog != null) {
            LayerEffectUtils.copyLayerAttributes(director, fog, mediaObject.getFog());
            mGroup1.addChild(fog);
            mediaObject.getInternalObj().setSecondaryImage(fog);
        }
        if (hdr != null || fog != null) {
            mediaObject.getInternalObj().applyAspectRatio();
            mediaObject.getInternalObj().updateExtraDraw();
        }

        mediaObject.setChildGroup(null);

        // Start, end and duration come from s2ms; the duration is the span the animation binding
        // covers.
        int groupStartTime = MiscUtils.s2ms(mediaObject.getTimelineFrom());
        int groupEndTime = MiscUtils.s2ms(mediaObject.getTimelineTo());
        int groupDuration = groupEndTime - groupStartTime;
        mediaObject.getInternalObj().setLines(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
        if (mGroup1 != null) {
            // In a group, the binding targets the group, and its last flag is true only when there
            // are no keyframes; a single layer is always bound with that flag true.
            MediaBindingApplier.bindAnimation(mediaObject, groupDuration, mGroup1, group.getAnimation(), !hasKeyframes);
        } else {
            MediaBindingApplier.bindAnimation(mediaObject, groupDuration, director, group.getAnimation(), true);
        }

        // Blend is applied only when the layer is not draw-active. The same flag is then stored as
        // the mark that the group decision above reads on export.
        if (!group.isDrawActive()) {
            if (mGroup1 != null) {
                MediaUtils.applyBlendToGroup(mediaObject, mGroup1);
            } else {
                MediaUtils.applyBlendFromMedia(mediaObject, director);
            }
        }
        mediaObject.getInternalObj().setMarked(group.isDrawActive());
        final Scene _scene = mediaObject.getInternalObj().getScene();
        final MGroup main;
        if (_scene != null) {
            main = _scene.getExtScene().getMGroup();
        } else {
            main = new MGroup();
            main.setAspectRatio((size.width / 1.0f) / size.height);
            main.setTimeline(groupStartTime, groupEndTime);
        }
        // Inside a scene the main group is shared, so the child's timeline is clipped to it. A
        // newly created main group already spans exactly the media's range.
        if (mGroup1 != null) {
            if (_scene != null) {
                applyTimeline(main, mediaObject, mGroup1);
            }
            mediaObject.setChildGroup(mGroup1);
            main.addChild(mGroup1);
        } else {
            main.addChild(director);
        }
        mediaObject.getInternalObj().setGroup2(main);
        return main;
    }

    private static void applyTimeline(MGroup main, MediaObject mediaObject, MGroup childGroup) {
        // Example: a main group spanning 2000 to 10000, with media converting to 1000 to 5000,
        // gives a child timeline of 0 to 3000, measured from the main start and clipped to its
        // span. A negative start or an empty range falls back to the whole main span.
        int beginTime = main.getTimelineStart();
        int endTime = main.getTimelineEnd();
        if (mediaObject.getTimelineFrom() >= 0 && mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
            int animationEndTime = endTime - beginTime;
            int animationFrom = Math.max(0, MiscUtils.s2ms(mediaObject.getTimelineFrom()) - beginTime);
            int animationTo = Math.min(animationEndTime, MiscUtils.s2ms(mediaObject.getTimelineTo()) - beginTime);
            childGroup.setTimeline(animationFrom, animationTo);
        } else {
            childGroup.setTimeline(0, endTime - beginTime);
        }
    }

    public static void bindAudio(VideoObject object, MediaObject mediaObject, AudioFilterParams param) {
        // Sets the factor to 2 every time, replacing the 0 or 2 chosen in buildGroup. The fade-in
        // and fade-out values go to setRange after conversion with s2ms.
        object.setAudioFactor(2);
        AudioObjectFactory.applyAudioFilter(object, mediaObject, param);
        object.setMixFactor(mediaObject.getMixFactor());
        object.setMixFactorPoints(AudioObjectFactory.convertPoints(mediaObject.getMixFactorPoints()));
        object.setRange(MiscUtils.s2ms(mediaObject.getAudioFadeIn()), MiscUtils.s2ms(mediaObject.getAudioFadeOut()));
    }
}
