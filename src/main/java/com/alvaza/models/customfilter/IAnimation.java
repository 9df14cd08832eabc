/*
 * Lets caption code read an animation's effect id and its blend span without knowing its concrete
 * type.
 */
package com.alvaza.models.customfilter;

/**
 * An animation of a caption, by the id of its effect.
 */
public interface IAnimation {
    int getId();

    /**
     * True when the animation is blended over the whole time of the caption instead of its own
     * span.
     */
    boolean isKok();
}
