package track;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.List;

import geometry.ImageBounds;

/**
 * What building a media's layer gave: where the media is shown and whether its animation draws
 * over it.
 */
public class AnimationTrack {
    private final boolean drawActive;
    private ImageBounds bounds;
    private List<VisualM.KeyFrame> animation;

    public AnimationTrack(boolean drawActive) {
        this.drawActive = drawActive;
    }

    /**
     * True when the media has an animation drawn over its layer.
     */
    public boolean isDrawActive() {
        return drawActive;
    }

    public void setBounds(ImageBounds bounds) {
        this.bounds = bounds;
    }

    /**
     * The keyframes the media's animation was built into; null without animation.
     */
    public List<VisualM.KeyFrame> getAnimation() {
        return animation;
    }

    public void setAnimation(List<VisualM.KeyFrame> animation) {
        this.animation = animation;
    }
}
