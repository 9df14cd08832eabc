/*
 * Describes one registered MV by the id that selects it, its name and the span of its animation in
 * seconds.
 */
package com.alvaza.models;

/**
 * A registered MV (a theme of music and animation laid over a video).
 */
public interface MVInfo {
    /**
     * The id that selects the MV in VirtualVideo.setMV.
     */
    int getId();

    String getName();

    /**
     * Start of the MV's animation, in seconds.
     */
    float getStartTime();

    /**
     * End of the MV's animation, in seconds.
     */
    float getEndTime();
}
