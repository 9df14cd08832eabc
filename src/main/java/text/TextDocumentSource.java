/*
 * Holds the keyframes of a text layer's documents, as the list passed in.
 */
package text;

import java.util.List;

import keyframe.KeyFrame;

/**
 * Text given as keyframed documents: each keyframe holds the text shown from its frame on.
 */
public class TextDocumentSource implements TextSource {
    private final List<KeyFrame> keyFrames;

    public TextDocumentSource(List<KeyFrame> keyFrames) {
        this.keyFrames = keyFrames;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<KeyFrame> getKeyFrames() {
        return keyFrames;
    }
}
