package media;

/**
 * Edits the scenes of a video that is being shown, so the change is seen without building the
 * video again.
 */
public class SceneEditor {
}
