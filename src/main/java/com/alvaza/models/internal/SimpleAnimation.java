/*
 * The object is immutable apart from the screen flag, which copy carries over. The two
 * constructors take the same values with kok and the cycle duration in swapped order, and the
 * second defers to the first.
 */
package com.alvaza.models.internal;

/**
 * An in, out or loop animation of a caption or mask: an effect id shown from start to end
 * (seconds); a cycle duration above 0 repeats it.
 */
public class SimpleAnimation {
    private final int animId;
    private final float start;
    private final float end;
    private final float cycleDuration;
    private final boolean kok;
    private boolean screen;

    public SimpleAnimation(int animId, float start, float end, float cycleDuration, boolean kok) {
        this.animId = animId;
        this.start = start;
        this.end = end;
        this.cycleDuration = cycleDuration;
        this.kok = kok;
    }

    public SimpleAnimation(int animId, float start, float end, boolean kok, float cycleDuration) {
        this(animId, start, end, cycleDuration, kok);
    }

    public SimpleAnimation copy() {
        SimpleAnimation copy = new SimpleAnimation(animId, start, end, cycleDuration, kok);
        // screen is not a constructor argument, so it is set here by hand.
        copy.screen = screen;
        return copy;
    }

    public int getAnimId() {
        return animId;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    /**
     * End minus start.
     */
    public float getDuration() {
        // For example, start 1.5 and end 3 give 1.5; an end before the start gives a negative
        // length.
        return end - start;
    }

    public float getCycleDuration() {
        return cycleDuration;
    }

    /**
     * True when the animation spans the caption's whole time.
     */
    public boolean isKok() {
        return kok;
    }

    /**
     * True when the animation is blended onto the picture under it.
     */
    public boolean isScreen() {
        return screen;
    }
}
