package ext;

import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the scenes of a video, in timeline order.
 */
public abstract class PipEditor {
    private final List<Scene> scenes = new ArrayList<>();

    /**
     * The live list of scenes.
     */
    public List<Scene> getScenes() {
        return scenes;
    }

    public void addScene(Scene scene) {
        scenes.add(scene);
    }

    /**
     * What the render of a watermark is measured against: the scenes.
     */
    public List<Scene> getRenderConfig() {
        return scenes;
    }
}
