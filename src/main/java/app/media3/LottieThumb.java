/*
 * Holds one thumbnail entry for an animation: a start and end value, a key, and either a
 * MediaObject or a text label, plus layer info. Which constructor is used decides whether
 * mediaObject or label is set; the other stays null. Instances have no setters. layerInfo has no
 * getter, and toString leaves out label and layerInfo.
 */
package app.media3;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;

public class LottieThumb {
    private float start;
    private float end;
    private String lottieKey;
    private MediaObject mediaObject;
    private String label;
    private AEFragmentInfo.LayerInfo layerInfo;

    /**
     * Media variant: label stays null.
     */
    public LottieThumb(float start, float end, String lottieKey, MediaObject media, AEFragmentInfo.LayerInfo layerInfo) {
        this.start = start;
        this.end = end;
        this.lottieKey = lottieKey;
        mediaObject = media;
        this.layerInfo = layerInfo;
    }

    /**
     * Label variant: mediaObject stays null.
     */
    public LottieThumb(float start, float end, String lottieKey, String label, AEFragmentInfo.LayerInfo layerInfo) {
        this.start = start;
        this.end = end;
        this.lottieKey = lottieKey;
        this.label = label;
        this.layerInfo = layerInfo;
    }

    public float getEnd() {
        return end;
    }

    public String getLabel() {
        return label;
    }

    public String getLottieKey() {
        return lottieKey;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public float getStart() {
        return start;
    }

    @Override
    public String toString() {
        return "LottieThumb{" +
                "mStart=" + start +
                ", mEnd=" + end +
                ", mLottieKey='" + lottieKey + '\'' +
                ", mMediaObject=" + mediaObject +
                '}';
    }
}
