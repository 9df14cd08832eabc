/*
 * Describes one blended video. The path, the blend type and the mask layout are fixed at
 * construction; the chroma colour and the timeline span, in seconds, are set later, and
 * getDuration is derived from that span.
 */
package com.alvaza.models;

/**
 * A video blended over the picture: as a screen, keyed by a chroma colour, or as a mask split into
 * picture and mask halves.
 */
public class BlendEffectObject {
    public enum EffectObjectType {
        SCREEN,
        CHROMA,
        MASK
    }

    /**
     * How a mask video holds its two halves: side by side, or one above the other.
     */
    public enum EffectMaskClipType {
        MASK_CLIP_LR,
        MASK_CLIP_TB
    }

    private final String mediaPath;
    private final EffectObjectType effectObjectType;
    private final EffectMaskClipType maskClipType;
    /**
     * An int colour, which is 0 until setChromaColor is called.
     */
    private int chromaColor;
    private boolean forceSWDecoder;
    /**
     * Both ends of the span are 0 until setTimelineRange is called.
     */
    private float timelineFrom;
    private float timelineTo;

    public BlendEffectObject(String mediaPath, EffectObjectType effectObjectType,
                             EffectMaskClipType maskClipType) {
        this.mediaPath = mediaPath;
        this.effectObjectType = effectObjectType;
        this.maskClipType = maskClipType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public EffectObjectType getEffectObjectType() {
        return effectObjectType;
    }

    public EffectMaskClipType getMaskClipType() {
        return maskClipType;
    }

    public int getChromaColor() {
        return chromaColor;
    }

    public void setChromaColor(int chromaColor) {
        this.chromaColor = chromaColor;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    /**
     * In seconds.
     */
    public void setTimelineRange(float from, float to) {
        this.timelineFrom = from;
        this.timelineTo = to;
    }

    /**
     * The length of the timeline range.
     */
    public float getDuration() {
        // Nothing orders the two ends, so the result is negative when to comes before from. For
        // example, a range from 2.5 to 6.0 gives 3.5 seconds, and a range that was never set gives
        // 0.
        return timelineTo - timelineFrom;
    }
}
