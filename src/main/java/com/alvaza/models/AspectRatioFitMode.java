package com.alvaza.models;

/**
 * How media is fitted into the frame it is shown in. The playback view maps these to its layout
 * modes 0, 1 and 2 in this order.
 */
public enum AspectRatioFitMode {
    /** Stretched to fill the frame. */
    IGNORE_ASPECTRATIO,
    /** Fitted inside the frame with its aspect ratio kept. */
    KEEP_ASPECTRATIO,
    /** Fills the frame with its aspect ratio kept, cropping what overflows. */
    KEEP_ASPECTRATIO_EXPANDING
}
