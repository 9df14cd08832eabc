/*
 * Describes a loaded template fragment. Besides its getters, a few setters control how it plays:
 * the shown part through the trim start and end, all-scene mode, the images folder and the render
 * type. The nested types describe the image layers, each spanning one or more timeline spans, and
 * FlexibleTimeParam is an immutable start and end pair for timing the media. getLayers and
 * getTimeLine return a raw List, so callers cast the elements themselves.
 */
package com.alvaza.models;

import java.util.List;

/**
 * An After Effects template fragment loaded by AEFragmentUtils: its size, frame rate and length,
 * its image layers, and the part of it that is shown. Times are in seconds.
 */
public interface AEFragmentInfo {
    AEFragmentInfo copy();

    float getDuration();

    float getFPS();

    int getWidth();

    int getHeight();

    /**
     * The image layers, ordered by the start of their first timeline.
     */
    List getLayers();

    float getTrimStart();

    void setTrimStart(float start);

    float getTrimEnd();

    void setTrimEnd(float end);

    String getVersion();

    boolean isUseAllScene();

    /**
     * With all-scene mode the fragment takes the media of every scene, one per editable layer.
     */
    AEFragmentInfo setUseAllScene(boolean useAllScene);

    void setImagesFolder(String folder);

    void setRenderType(int type);

    /**
     * EDIT layers take the caller's media; NONE_EDIT layers keep the template's own images.
     */
    enum LayerType {
        UNKNOWN,
        EDIT,
        NONE_EDIT
    }

    /**
     * An image layer of the template, shown during one or more timelines.
     */
    interface LayerInfo {
        String getName();

        /**
         * The id of the image asset the layer shows; layers sharing an asset are one LayerInfo.
         */
        String getRefId();

        LayerType getLayerType();

        LayerInfo setLayerType(LayerType type);

        String getPath();

        void setPath(String path);

        MediaObject getMediaObject();

        void setMediaObject(MediaObject media);

        float getStartTime();

        float getEndTime();

        List getTimeLine();

        float getAspectRatio();

        LayerInfo copy();
    }

    /**
     * One span of a layer on the fragment's timeline.
     */
    interface TimeLine {
        float getStartTime();

        float getEndTime();
    }

    interface LayerCallBack {
    }

    /**
     * Flexible timing of a media track played in a template: the span from start to end, in
     * seconds of the media, stretches or shrinks to the shown length, and the parts before and
     * after it play at their own speed.
     */
    class FlexibleTimeParam {
        private final float start;
        private final float end;

        /**
         * Both values are stored as given. For example, with start 1 and end 3, the two seconds of
         * media between them are stretched or shrunk to the shown length, while the part before
         * second 1 and the part after second 3 play at their own speed.
         */
        public FlexibleTimeParam(float start, float end) {
            this.start = start;
            this.end = end;
        }

        public float getStart() {
            return start;
        }

        public float getEnd() {
            return end;
        }
    }
}
