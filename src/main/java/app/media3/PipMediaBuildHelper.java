/*
 * Keeps the editor's ordered list of media objects and builds, rebuilds, reorders and detaches
 * their visual groups. canvasSize and config start as null and are set only by layoutAll, and
 * insertMedia and updateMedia use them afterwards. Methods that change the list lock this helper
 * and, where they touch the editor, then lock the editor. Both getMediaObjects and getMediaList
 * return the live list, not a copy.
 */
package app.media3;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.alvaza.models.internal.AudioFilterParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PipMediaBuildHelper {
    private final ext.PipEditor editor;
    /**
     * Set only in layoutAll. It is read by insertMedia and by updateMedia when editFlag is 1.
     */
    private EnhanceVideoEditor.FrameSize canvasSize;
    private List mediaObjects;
    /**
     * Audio filter parameters taken from the editor in layoutAll and passed to group building.
     */
    private AudioFilterParams config;

    public PipMediaBuildHelper(ext.PipEditor pipEditor) {
        this.editor = pipEditor;
        this.mediaObjects = new ArrayList();
    }

    /**
     * Locks this helper, then the editor, the same order updateMedia uses. While the editor has no
     * visual editor, nothing is unbound and the list stays unchanged.
     */
    private synchronized void detachMedia(MediaObject mediaObject, boolean removeFromList, boolean z2) {
        synchronized (editor) {
            if (editor.getVisualEditor() == null) {
                return;
            }
            // Unbinding happens before removal, so the object is still listed while its group is
            // detached.
            timeline.MediaHelper.unbindChildGroup(editor, mediaObject, z2);
            if (!removeFromList) {
                return;
            }
            this.mediaObjects.remove(mediaObject);
            return;
        }
    }

    /**
     * Resets every item and optionally empties the list. Then updateAll applies the child group of whatever
     * remains, which is nothing after clearing.
     */
    private void resetItems(boolean clearList) {
        for (MediaObject mediaObject : (List<MediaObject>) this.mediaObjects) {
            mediaObject.getInternalObj().reset();
        }
        if (clearList) {
            this.mediaObjects.clear();
        }
        // After clearing, this loops over an empty list and applies nothing.
        updateAll();
    }

    /**
     * Applies each item's child group in list order. This method does not take this helper's lock.
     */
    public void updateAll() {
        Iterator mediaObjects = this.mediaObjects.iterator();
        while (true) {
            MediaObject mediaObject;
            if (!mediaObjects.hasNext()) {
                break;
            }
            mediaObject = (MediaObject) mediaObjects.next();
            mediaObject.getInternalObj().applyChildGroup();
        }
    }

    public void layoutAll(Context context, BaseVirtual.Size canvas, boolean z, boolean z2) {
        // The canvas and config are stored before building because buildGroup, and later inserts
        // and updates, rely on them.
        canvasSize = canvas;
        List groups = this.editor.getVideoObjects();
        this.config = this.editor.getAudioFilterParams();
        // Items are reset but kept, so each one is rebuilt below against the editor's current
        // video objects.
        resetItems(false);
        int size = this.mediaObjects.size();
        for (int i = 0; i < size; i++) {
            timeline.GroupBuilder.buildGroup((MediaObject) this.mediaObjects.get(i), groups, this.canvasSize, this.config, z2);
        }
    }

    public synchronized void addMedia(MediaObject mediaObject) {
        // Duplicates are detected with List.contains, which uses equals.
        if (!this.mediaObjects.contains(mediaObject)) {
            this.mediaObjects.add(mediaObject);
        }
    }

    public synchronized void insertMedia(MediaObject mediaObject, VisualM visualM, int i, boolean z, boolean z2, boolean z3) {
        // An explicit index inserts without a duplicate check and throws if it exceeds the list
        // size. A negative index appends only when the object is absent.
        if (i >= 0) {
            this.mediaObjects.add(i, mediaObject);
        } else {
            addMedia(mediaObject);
        }
        timeline.MediaHelper.applyGroup(mediaObject, editor, this.canvasSize, this.config, visualM, z, z2, z3);
    }

    public synchronized void updateMedia(MediaObject mediaObject, VisualM visualM, boolean z, int editFlag, boolean z2) {
        // The object is listed even when the early return below skips all rebuilding.
        addMedia(mediaObject);
        synchronized (this.editor) {
            if (this.editor.getVisualEditor() == null) {
                return;
            }
            if (editFlag == 1) {
                MGroup childGroup = mediaObject.getInternalObj().getChildGroup();
                // Layers are rebuilt against the full canvas, which needs layoutAll to have set
                // canvasSize.
                Rect rect = new Rect(0, 0, this.canvasSize.width, this.canvasSize.height);
                if (childGroup != null) {
                    MediaObjectBuilder.buildGroupLayer(mediaObject, childGroup, mediaObject.getBindedImageObject(), rect, new Rect(rect));
                    childGroup.setFlagEnabled(true);
                } else {
                    MediaObjectBuilder.buildLayer(mediaObject, mediaObject.getBindedImageObject(), rect, new Rect(rect));
                    mediaObject.getBindedImageObject().setFlagEnabled(true);
                }
                timeline.MediaHelper.refreshMask(mediaObject);
            } else if (editFlag == 2) {
                timeline.MediaHelper.removeDoodle(this.editor, mediaObject, false);
                timeline.MediaHelper.refreshDoodle(this.editor, mediaObject, this.canvasSize, visualM, z, z2);
                timeline.MediaHelper.refreshMask(mediaObject);
            } else {
                List animationEffects = mediaObject.getInternalObj().getAnimationEffects();
                if (animationEffects != null) {
                    // Animations are copied before detaching, so the copy survives the unbind and
                    // can be reapplied.
                    animationEffects = new ArrayList(animationEffects);
                }
                // Re-enters both monitors already held by this thread. With removeFromList false
                // the object stays in the list.
                detachMedia(mediaObject, false, false);
                timeline.MediaHelper.applyDoodleChanges(this.editor, mediaObject, this.canvasSize, this.config, visualM, z, z2, animationEffects, false);
            }
        }
    }

    /**
     * Detaches the object and drops it from the list, but does nothing at all while the editor's
     * visual editor is null.
     */
    public synchronized void removeMedia(MediaObject mediaObject, boolean z) {
        detachMedia(mediaObject, true, z);
    }

    public boolean updateInsertAt(MediaObject mediaObject, VisualM visualM, boolean z, boolean z2) {
        synchronized (this.editor) {
            // Reports success without doing anything when the visual editor is null. Returns false
            // only when the object has no root group.
            if (this.editor.getVisualEditor() == null) {
                return true;
            }
            VisualM group = mediaObject.getInternalObj().getGroup();
            if (group == null) {
                Log.e("PIPMediaBuildHelper", "updateInsertAt: root is null ");
                return false;
            }
            List animationEffects = mediaObject.getInternalObj().getAnimationEffects();
            if (animationEffects != null) {
                animationEffects = new ArrayList(animationEffects);
            }
            // The animations were copied before the child group is applied so that copy can be rebound after the
            // move.
            mediaObject.getInternalObj().applyChildGroup();
            if (visualM == null) {
                // With no target visual, the group is ordered after the editor's own insert point.
                group.orderBy(this.editor.getVirtual().getInsertAtAfter(2), true, z2);
            } else {
                group.orderBy(visualM, z, z2);
            }
            if (animationEffects != null) {
                timeline.MediaHelper.bindAnimations(this.editor, animationEffects, mediaObject, z, z2);
            }
            return true;
        }
    }

    public int indexOfMedia(MediaObject mediaObject) {
        return this.mediaObjects.indexOf(mediaObject);
    }

    public List getMediaObjects() {
        return this.mediaObjects;
    }

    public VisualM getNextInsertAt(MediaObject mediaObject) {
        if (mediaObject == null) {
            return null;
        }
        int indexOfMedia = this.mediaObjects.indexOf(mediaObject);
        // Returns null when the object is absent or last. With three items, index 2 is greater
        // than 1, so there is no successor.
        if (indexOfMedia < 0 || indexOfMedia > this.mediaObjects.size() - 2) {
            return null;
        }
        // Returns the next item's insert point, meaning the object immediately after this one in
        // the list.
        return ((MediaObject) this.mediaObjects.get(indexOfMedia + 1)).getInsertAtImp();
    }

    public List getMediaList() {
        return this.mediaObjects;
    }

    public VisualM getLastInsertAt() {
        if (this.mediaObjects.size() == 0) {
            return null;
        }
        // A MediaObject at the tail answers through its internal visual; any other Pip uses its own
        // insert point.
        Pip pip = (Pip) this.mediaObjects.get(this.mediaObjects.size() - 1);
        if (pip instanceof MediaObject) {
            return ((MediaObject) pip).getInternalObj().getVisualM();
        }
        return pip.getInsertAtImp();
    }

    public VisualM getFirstInsertAt() {
        if (this.mediaObjects.isEmpty()) {
            return null;
        }
        return ((MediaObject) this.mediaObjects.get(0)).getInsertAtImp();
    }

    public MediaObject getFirstMedia() {
        if (hasMedia()) {
            return (MediaObject) this.mediaObjects.get(0);
        }
        return null;
    }

    public boolean hasMedia() {
        return this.mediaObjects.size() > 0;
    }

    public void clearMedia() {
        resetItems(true);
    }
}
