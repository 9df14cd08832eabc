package com.alvaza.models;

/**
 * How the media of a {@link Scene} are laid out in time.
 */
public enum PermutationMode {
    /** One after another: the scene lasts as long as all its media together. */
    LINEAR_MODE,
    /** All at once: the scene lasts as long as its longest media. */
    COMBINATION_MODE
}
