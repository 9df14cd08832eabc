package delegate;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * The live editor behind a playback view: layers and sound of a built video are added to, changed
 * in and removed from it while it plays. Each {@code notify} asks for the change to be shown at
 * once.
 */
public interface EditorDelegate {
    boolean addModel(VisualM model, boolean notify);

    /**
     * Puts the model in front of {@code insertAt}, or on top when that is null.
     */
    boolean insertModel(VisualM model, VisualM insertAt, boolean enterAnim, boolean notify);

    /**
     * Replaces the model's copy in the editor by the model, or adds it when {@code replace} and
     * it is not there.
     */
    boolean applyModel(VisualM model, boolean replace);

    boolean removeModel(VisualM model, boolean notify);

    /**
     * Puts a transition between two models.
     */
    boolean applyTransition(VisualM from, VisualM to, boolean replace, boolean replaceTransition);

    /**
     * The layer drawn under everything else.
     */
    void setBackground(VisualM background);

    boolean addEffect(VisualM effect, boolean notify);

    boolean removeEffect(VisualM effect, boolean notify);

    void addAudio(AudioObject audio);

    void clearAudios();

    /**
     * Removes everything, keeping the editor.
     */
    void reset();

    void release();
}
