/*
 * A mutable holder that pairs any value with the start and end frame it spans. Its fields are
 * public, and nothing here checks their order.
 */
package keyframe;

/**
 * One key frame of an animated value in an AE template: the value it holds from its start frame
 * to its end frame.
 */
public class KeyFrame {
    public Object value;
    public float startFrame;
    public float endFrame;

    public KeyFrame(Object value, float startFrame, float endFrame) {
        this.value = value;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }
}
