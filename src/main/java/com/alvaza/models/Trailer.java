/*
 * Holds the path of a closing picture, how many seconds it is shown and how many seconds of fade
 * lead into it. The values are stored exactly as given, with no checks.
 */
package com.alvaza.models;

/**
 * A closing picture shown for the last seconds of the video, faded in over its fade time.
 */
public class Trailer {
    private final String path;
    private final float trailerDuration;
    private final float fadeDuration;

    /**
     * @param trailerDuration seconds the picture is shown
     * @param fadeDuration    seconds of fading before it
     */
    public Trailer(String path, float trailerDuration, float fadeDuration) {
        this.path = path;
        this.trailerDuration = trailerDuration;
        this.fadeDuration = fadeDuration;
    }

    public String getPath() {
        return path;
    }

    public float getTrailerDuration() {
        return trailerDuration;
    }

    public float getFadeDuration() {
        return fadeDuration;
    }
}
