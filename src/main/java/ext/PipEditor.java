/*
 * Keeps a mutable scene list, one audio filter and the BaseVirtual handed in, and reaches the live
 * editor through that BaseVirtual's view; subclasses supply the video layers that carry sound.
 * Scene order is insertion order, because addScene only appends.
 */
package ext;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AudioFilterParams;

import java.util.ArrayList;
import java.util.List;

import app.caption.CaptionBinder;
import app.media3.CaptionSequenceBuilder;
import delegate.EditorDelegate;

/**
 * Holds the scenes of a video, in timeline order, and keeps its captions bound to the editor (as a
 * {@link CaptionBinder}).
 */
public abstract class PipEditor extends CaptionBinder {
    private final List<Scene> scenes = new ArrayList<>();
    private final BaseVirtual virtual;
    private final AudioFilterParams audioFilterParams = new AudioFilterParams();

    protected PipEditor(BaseVirtual virtual, CaptionSequenceBuilder captionBuilder) {
        super(captionBuilder);
        this.virtual = virtual;
    }

    /**
     * The live list of scenes.
     */
    public List<Scene> getScenes() {
        // Returned by reference: changes callers make reach this editor, and getRenderConfig hands
        // out the same list.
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

    /**
     * The layers built from the scenes' media that carry sound.
     */
    public abstract List<VideoObject> getVideoObjects();

    /**
     * The sound filter of the whole video.
     */
    public AudioFilterParams getAudioFilterParams() {
        // One instance for the editor's lifetime, so settings made on it persist.
        return audioFilterParams;
    }

    public BaseVirtual getVirtual() {
        return virtual;
    }

    /**
     * The editor of the view the video is built into; null before a build.
     */
    public EditorDelegate getVisualEditor() {
        // The cast assumes the view's extension implements EditorDelegate.
        return virtual == null || virtual.getVirtualView() == null ? null
                : (EditorDelegate) virtual.getVirtualView().getExtVirtualView();
    }
}
