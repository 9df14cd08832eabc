/*
 * Changes the scene list the host returns, then builds the virtual video into the view again. A
 * build failure becomes false.
 */
package media;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.Scene;

import java.util.List;

import delegate.EditorDelegate;

/**
 * Edits the scenes of a video that is being shown: the scene list changes and the shown video is
 * built again from it.
 */
public class SceneEditor {
    private final VirtualVideo virtual;
    private final ext.PipEditor host;
    private final VirtualVideoView view;

    public SceneEditor(VirtualVideo virtual, ext.PipEditor host, VirtualVideoView view,
                       List builtObjects, EditorDelegate delegate) {
        this.virtual = virtual;
        this.host = host;
        this.view = view;
    }

    /**
     * @param index where the scene goes; out of range appends it
     */
    public boolean addScene(Scene scene, int index, boolean autoResetDuration) {
        List<Scene> scenes = host.getScenes();
        // An index of -1 or past the end appends: with three scenes, index 3 or 7 puts the new
        // scene fourth.
        scenes.add(index >= 0 && index <= scenes.size() ? index : scenes.size(), scene);
        return rebuild();
    }

    public boolean removeScene(Scene scene, boolean autoResetDuration) {
        // Short-circuits: a scene that is not in the list is not removed, and no build runs.
        return host.getScenes().remove(scene) && rebuild();
    }

    public boolean updateScene(Scene scene, boolean autoResetDuration) {
        // Leaves the list unchanged; a listed scene only triggers a build so the view shows its
        // edited fields.
        return host.getScenes().contains(scene) && rebuild();
    }

    public boolean updateSceneTimeline(Scene scene, boolean separate) {
        // Behaves exactly like updateScene.
        return updateScene(scene, true);
    }

    private boolean rebuild() {
        // Only InvalidStateException turns into false; any list edit made before the build stays
        // in place.
        try {
            virtual.build(view);
            return true;
        } catch (InvalidStateException e) {
            return false;
        }
    }
}
