/*
 * Describes one layer by its name, refId, the path or MediaObject set on it, its type, and the
 * time ranges in which it appears. Each TimeLineImpl stores its start and end as ratios clamped to
 * [0, 1] and multiplies them by a duration to get times. The layer uses its own duration to turn
 * the smallest start ratio and the largest end ratio among its timelines into start and end times.
 * Layers order by the start time of their earliest timeline, which is the order
 * FragmentInfoImpl.classifyLayers sorts into. copy duplicates the fields and the media object but
 * shares the TimeLine objects.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AEFragmentInfo.LayerCallBack;
import com.alvaza.models.AEFragmentInfo.LayerType;
import com.alvaza.models.AEFragmentInfo.TimeLine;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 拓展包图层
 *
 */
public class LayerInfoImpl implements AEFragmentInfo.LayerInfo, Comparable<Object> {
    private String name;// 图层名
    private String refId;// 预合成图层名
    /**
     * Multiplied by the smallest start ratio and the largest end ratio to give getStartTime and
     * getEndTime.
     */
    private float duration;
    private String path;// 设置的图片或视频路径
    private LayerType layerType = LayerType.UNKNOWN;// 图层类型，默认未知
    private MediaObject mediaObject;
    private float aspectRatio = 1.0F;
    /**
     * Raw list of TimeLine; getMaxEndRatio and getMinStartRatio also cast each element to
     * TimeLineImpl.
     */
    private List timeLines;
    private LayerCallBack callBack;

    public LayerInfoImpl(String layerName, String string, float duration) {
        this.name = layerName;
        this.refId = string;
        this.duration = duration;
        this.timeLines = new ArrayList();
    }

    /**
     * Compares the start times of each layer's earliest timeline; it returns 0 when either layer
     * has no timeline.
     */
    public int compareByStart(LayerInfoImpl q) {
        int i = 0;
        TimeLine time1 = this.getFirstTimeLine();
        TimeLine time2 = q.getFirstTimeLine();
        if (time1 != null && time2 != null) {
            if (time1.getStartTime() < time2.getStartTime()) {
                i = -1;
            } else if (time1.getStartTime() == time2.getStartTime()) {
                i = 0;
            } else {
                i = 1;
            }
        }

        return i;
    }

    public LayerCallBack getCallBack() {
        return this.callBack;
    }

    /**
     * Starts at 0, so a layer with no timelines gives 0 and getEndTime gives 0.
     */
    public float getMaxEndRatio() {
        float ratio = 0F;
        Iterator iterator = this.getTimeLine().iterator();

        while (iterator.hasNext()) {
            TimeLine time = (TimeLine) iterator.next();
            TimeLineImpl t = (TimeLineImpl) time;
            if (t.getEndRatio() > ratio) {
                ratio = t.getEndRatio();
            }
        }

        return ratio;
    }

    public int compareTo(Object time) {
        return this.compareByStart((LayerInfoImpl) time);
    }

    /**
     * Returns the timeline with the smallest start; on equal starts the one ending earlier wins,
     * and on a full tie the first in the list is kept. Returns null when there are none.
     */
    public TimeLine getFirstTimeLine() {
        TimeLine time = null;
        if (this.timeLines != null && this.timeLines.size() > 0) {
            time = (TimeLine) this.timeLines.get(0);
            int t = 1;

            for (int len = this.timeLines.size(); t < len; ++t) {
                TimeLine t2 = (TimeLine) this.timeLines.get(t);
                if (t2.getStartTime() < time.getStartTime()) {
                    time = t2;
                } else if (t2.getStartTime() == time.getStartTime()
                        && t2.getEndTime() < time.getEndTime()) {
                    time = t2;
                }
            }
        }

        return time;
    }

    /**
     * Sorts a copy, so the stored order is unchanged; Collections.sort is stable, so equal starts
     * keep their stored order.
     */
    public List getSortedTimeLines() {
        ArrayList tl = new ArrayList(this.timeLines);
        Collections.sort(tl, startTimeComparator);
        return tl;
    }

    /**
     * Starts at 1.0, so a layer with no timelines gives 1.0 and getStartTime returns the full
     * duration.
     */
    public float getMinStartRatio() {
        float ratio = 1.0F;
        Iterator iterator = this.getTimeLine().iterator();

        while (iterator.hasNext()) {
            TimeLine time = (TimeLine) iterator.next();
            TimeLineImpl t = (TimeLineImpl) time;
            if (t.getStartRatio() < ratio) {
                ratio = t.getStartRatio();
            }
        }

        return ratio;
    }

    /**
     * Checks every ordered pair of timelines. Strict comparisons mean [0, 2] and [1, 3] overlap
     * but [0, 2] and [2, 4] do not.
     */
    public boolean hasOverlap() {
        boolean v = false;
        Iterator iterator = this.timeLines.iterator();

        outer:
        while (iterator.hasNext()) {
            TimeLine t = (TimeLine) iterator.next();
            Iterator innerIterator = this.timeLines.iterator();

            while (true) {
                TimeLine t2;
                do {
                    if (!innerIterator.hasNext()) {
                        continue outer;
                    }

                    t2 = (TimeLine) innerIterator.next();
                } while (t2.equals(t));

                if (t.getStartTime() < t2.getEndTime() && t.getEndTime() > t2.getStartTime()) {
                    v = true;
                    break outer;
                }
            }
        }

        return v;
    }

    public float getAspectRatio() {
        return this.aspectRatio;
    }

    /**
     * Example: ratios 0.2 to 0.6 and 0.5 to 0.9 with a duration of 10 give a start of 2 and an end
     * of 9.
     */
    public float getEndTime() {
        return this.getMaxEndRatio() * this.duration;
    }

    public LayerType getLayerType() {
        return this.layerType;
    }

    public MediaObject getMediaObject() {
        return this.mediaObject;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getRefId() {
        return this.refId;
    }

    public float getStartTime() {
        return this.getMinStartRatio() * this.duration;
    }

    public List getTimeLine() {
        return this.timeLines;
    }

    public void setCallBack(LayerCallBack cb) {
        this.callBack = cb;
    }

    public AEFragmentInfo.LayerInfo setLayerType(LayerType lt) {
        this.layerType = lt;
        return this;
    }

    public void setMediaObject(MediaObject me) {
        this.mediaObject = me;
    }

    @Override
    public void setPath(String s) {
        this.path = s;
    }

    @Override
    public String toString() {
        return "LayerInfoImpl{" + "hash=\'" + this.hashCode() + '\'' + ", name=\'" + this.name + '\'' + ", refId=\'" + this.refId + '\'' + ", mDuration=" + this.duration + ", path=\'" + this.path + '\'' + ", mLayerType=" + this.layerType + ", mMediaObject=" + this.mediaObject + ", mAspectRatio=" + this.aspectRatio + " ,line=" + this.getStartTime() + " <>" + this.getEndTime() + '}';
    }

    /**
     * Width over height of the given rectangle, e.g. 200 by 100 gives 2.0; null resets it to 1.0.
     */
    public void updateAspectRatio(RectF rectf) {
        if (rectf != null) {
            this.aspectRatio = (float) rectf.width() / rectf.height();
        } else {
            this.aspectRatio = 1.0F;
        }

    }

    public LayerInfoImpl copy() {
        return new LayerInfoImpl(this);
    }

    private LayerInfoImpl(LayerInfoImpl instance) {
        this.name = instance.name;
        this.refId = instance.refId;
        this.duration = instance.duration;
        this.layerType = instance.layerType;
        this.path = instance.path;
        // The media object is duplicated through its copy(), so the two layers do not share it.
        if (instance.mediaObject != null) {
            this.mediaObject = instance.mediaObject.copy();
        }

        // A new list holding the same TimeLine objects, so adding a timeline to the copy leaves
        // the source's list unchanged.
        this.timeLines = new ArrayList();
        if (instance.timeLines != null) {
            this.timeLines.addAll(instance.timeLines);
        }

        this.aspectRatio = instance.aspectRatio;
    }

    public void addTimeLine(TimeLine timeLine) {
        this.timeLines.add(timeLine);
    }

    /**
     * Stores start and end as fractions of its duration; getStartTime and getEndTime multiply them
     * back into times.
     */
    public static class TimeLineImpl implements TimeLine {
        private float startRatio;
        private float endRatio;
        private float duration;

        public TimeLineImpl(float startRatio, float endRatio, float duration) {
            // Clamped to [0, 1], e.g. -0.2 becomes 0 and 1.3 becomes 1.
            this.startRatio = Math.min(1.0F, Math.max(0.0F, startRatio));
            this.endRatio = Math.min(1.0F, Math.max(0.0F, endRatio));
            this.duration = duration;
        }

        public float getEndRatio() {
            return this.endRatio;
        }

        public float getStartRatio() {
            return this.startRatio;
        }

        /**
         * Two timelines are equal when their start and end times each differ by less than 0.0001.
         * An object that is not a TimeLine goes to Object.equals, which is false here because
         * identity was already checked.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object instanceof TimeLine) {
                TimeLine line = (TimeLine) object;
                return this.approximatelyEqual(this.getStartTime(), line.getStartTime())
                        && this.approximatelyEqual(this.getEndTime(), line.getEndTime());
            } else {
                return super.equals(object);
            }
        }

        public float getEndTime() {
            return this.endRatio * this.duration;
        }

        public float getStartTime() {
            return this.startRatio * this.duration;
        }

        public String toString() {
            return "Timeline{" + "start:" + this.startRatio + "end:" + this.endRatio + '}';
        }

        /**
         * The float difference is widened to double before it is compared with the tolerance.
         */
        boolean approximatelyEqual(float a, float b) {
            double epsilon = 0.0001;
            return Math.abs(a - b) < epsilon;
        }
    }

    /**
     * Raw Comparator that casts both arguments to TimeLine; Float.compare places NaN after all
     * other values and -0.0 before 0.0.
     */
    private static final Comparator startTimeComparator =
            new Comparator() {

                public int compareTimeLines(TimeLine st1, TimeLine st2) {
                    float result = st1.getStartTime();
                    float result2 = st2.getStartTime();

                    return Float.compare(result, result2);
                }

                @Override
                public int compare(Object obj1, Object obj2) {
                    return compareTimeLines((TimeLine) obj1, (TimeLine) obj2);
                }
            };
}
