/*
 * Attaches and detaches the visual parts of one media object in the editor: its group from
 * GroupBuilder, its doodle, its keyframe animation effects and its mask caption.
 * applyDoodleChanges runs the full bind in a fixed order: group, then doodle, then animations,
 * then mask. The animations link to the child group read after the group is built.
 * unbindChildGroup undoes the group and the doodle, and PreviewUpdater calls it before
 * applyDoodleChanges when it rebuilds a media object.
 */
package timeline;

import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AudioFilterParams;

import java.util.List;

import ext.PipEditor;

public abstract class MediaHelper {
    public static void refreshMask(MediaObject mediaObject) {
        final MaskObject maskObject = mediaObject.getMaskObject();
        // Nothing is refreshed unless both the mask and its caption exist.
        if (maskObject != null && maskObject.getCaption() != null) {
            mediaObject.refreshMask();
            maskObject.getCaption().refresh(false, false);
        }
    }

    /**
     * Media outside a scene gets its group inserted at anchor. Inside a scene the group is the
     * scene's own, so nothing is inserted and the group's changes are committed only when notify is set.
     */
    public static void applyGroup(MediaObject mediaObject, PipEditor editor, EnhanceVideoEditor.FrameSize size, AudioFilterParams param, VisualM anchor, boolean enterAnim, boolean notify, boolean isForExport) {
        // The editor's video object list is passed as the audio list, so an audible video is added
        // to it while the group is built.
        final MGroup imageGroup = GroupBuilder.buildGroup(mediaObject, editor.getVideoObjects(), size, param, isForExport);

        if (mediaObject.getInternalObj().getScene() == null) {
            editor.getVisualEditor().insertModel(imageGroup, anchor, enterAnim, notify);
        } else {
            if (notify) {
                imageGroup.setFlagEnabled(true);
            }
        }
    }

    public static void refreshDoodle(PipEditor editor, MediaObject mediaObject, EnhanceVideoEditor.FrameSize size, VisualM anchor, boolean enterAnim, boolean notify) {
        final Doodle doodle = mediaObject.getDoodle();
        if (doodle != null) {
            doodle.setPreviewSize(size.width, size.height);
            // The preview size is set first, then the doodle object is inserted at the anchor and
            // its config and content are refreshed. Here the refresh's notify follows the caller,
            // while applyDoodleChanges always passes true.
            editor.getVisualEditor().insertModel(doodle.getDoodleObject(), anchor, enterAnim, notify);
            doodle.refreshConfig(false);
            doodle.refresh(true, notify);
        }
    }

    public static void applyDoodleChanges(PipEditor editor, MediaObject mediaObject, EnhanceVideoEditor.FrameSize size, AudioFilterParams param, VisualM anchor, boolean enterAnim, boolean notify, List animations, boolean isForExport) {
        applyGroup(mediaObject, editor, size, param, anchor, enterAnim, notify, isForExport);
        final Doodle doodle = mediaObject.getDoodle();
        if (doodle != null) {
            doodle.setPreviewSize(size.width, size.height);
            editor.getVisualEditor().insertModel(doodle.getDoodleObject(), anchor, enterAnim, notify);
            doodle.refreshConfig(false);
            doodle.refresh(true, true);
        }
        // Runs after the group is built, so getChildGroup reads the state that buildGroup left
        // behind.
        bindAnimations(editor, animations, mediaObject, enterAnim, notify);
        refreshMask(mediaObject);
    }

    public static void removeDoodle(PipEditor editor, MediaObject mediaObject, boolean exitAnim) {
        final Doodle doodle = mediaObject.getDoodle();
        if (doodle != null && doodle.getInsertAtImp() != null) {
            editor.getVisualEditor().removeModel(doodle.getInsertAtImp(), exitAnim);
        }
    }

    public static void bindAnimations(PipEditor editor, List keyframeEntities, MediaObject mediaObject, boolean enterAnim, boolean notify) {
        if (keyframeEntities != null) {
            int size = keyframeEntities.size();
            for (int i = 0; i < size; i++) {
                AnimationEffects effects = (AnimationEffects) keyframeEntities.get(i);
                // Each effect is registered on the media's internal object and inserted at insert
                // point 3 of the virtual, not at the caller's anchor.
                effects.setLinkedVisual(mediaObject.getInternalObj().getChildGroup());
                mediaObject.getInternalObj().addAnimationEffect(effects);
                editor.getVisualEditor().insertModel(effects, editor.getVirtual().getInsertAt(3), enterAnim, notify);
            }
        }
    }

    /**
     * Without a visual editor only f() runs. Outside a scene, the child group is removed and its
     * references are cleared before the group is released. Inside a scene, the scene's group is kept. The
     * doodle is removed in both cases.
     */
    public static void unbindChildGroup(PipEditor editor, MediaObject mediaObject, boolean exitAnim) {
        if (editor.getVisualEditor() != null) {
            Scene _scene = mediaObject.getInternalObj().getScene();
            if (_scene == null) {
                // The group is removed from the editor and every reference to it is cleared before
                // release, so the media no longer points at a released group.
                final MGroup childGroup = mediaObject.getInternalObj().getGroup();
                if (childGroup != null) {
                    editor.getVisualEditor().removeModel(childGroup, exitAnim);
                    mediaObject.getInternalObj().setGroup2(null);
                    mediaObject.setChildGroup(null);
                    mediaObject.cleanBindImageObjectInternal();
                    childGroup.release();
                }
            } else {
                final MGroup mGroup = _scene.getExtScene().getMGroup();
                if (mGroup != null) {
                    // Only this media's child group leaves the shared scene group; the scene group
                    // itself stays and gets its flag set from exitAnim.
                    mGroup.removeChild(mediaObject.getInternalObj().getChildGroup());
                    mediaObject.cleanBindImageObjectInternal();
                    mediaObject.getInternalObj().setGroup2(null);
                    mediaObject.setChildGroup(null);
                    mGroup.setFlagEnabled(exitAnim);
                }
            }
            removeDoodle(editor, mediaObject, exitAnim);
        }
        // Runs even when there is no visual editor.
        mediaObject.getInternalObj().applyChildGroup();
    }
}
