package track;

import geometry.ImageBounds;

/**
 * What building a media's layer gave: where the media is shown and whether its animation draws
 * over it.
 */
public class AnimationTrack {
    private final boolean drawActive;
    private ImageBounds bounds;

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
}
