/*
 * Models a timed animation effect whose settings live in native data keys, set up by the
 * constructors through the timeline, offset, animation and filter-pointer setters. Crop, start and
 * end rectangles and clip points are kept in normalized 0..1 coordinates. They only become pixel
 * rectangles when apply receives the video size, and apply also resets the applied state when that
 * size changes. Curve lists given to setFilters are remembered, so linking a visual or toggling
 * flag 2 can re-run them with the first entry adjusted. Parcel writing and reading follow one
 * fixed field order, and release detaches the linked visual's handle before the base release.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.List;

import garroro.ByteWriter;

/**
 * 视频特效类
 */
public class AnimationEffects extends VisualM implements EditorCallback {

    /**
     * Always reports ready here, so apply marks the effect applied the first time it runs after a
     * reset.
     */
    protected boolean checkReady(EnhanceVideoEditor video) {
        return true;
    }

    /**
     * When easeRemove is false, a negative frame is clamped to 0 and written first, so -40 is
     * written as 0. When it is true, nothing is written for the frame and the raw value is passed
     * on. The caller gets back the unclamped timelineFrame in both cases. A null params becomes a
     * default FilterParams, so something is always serialized.
     */
    @Override
    protected int writeFilters(int timelineFrame, FilterParams params, ByteWriter writer, boolean easeRemove) {
        final int trackFrame = easeRemove ? timelineFrame : Math.max(timelineFrame, 0);
        if (!easeRemove)
            writer.writeInt(trackFrame);
        if (params == null)
            params = new FilterParams();
        params.writeTo(writer);
        applyLegacyFilters(trackFrame, params, writer);
        return timelineFrame;
    }

    /**
     * Rebuilds an instance through the no-argument constructor and readFromParcel, so the fields
     * come back in the order writeToParcel wrote them.
     */
    public static final Creator<AnimationEffects> CREATOR = new Creator<AnimationEffects>() {
        @Override
        public AnimationEffects createFromParcel(Parcel source) {
            final AnimationEffects anim = new AnimationEffects();
            anim.readFromParcel(source);
            return anim;
        }

        @Override
        public AnimationEffects[] newArray(int size) {
            return new AnimationEffects[size];
        }
    };
    /**
     * Normalized rectangle that apply multiplies by the video size and sends to native key 14.
     * targetRect does the same for key 15, rectStart for key 16 and rectEnd for key 17.
     */
    private RectF originRect;
    private RectF targetRect;
    /**
     * Kept so setFilters can see the link; its native handle goes into array slot 2, index 1.
     */
    private VisualM linkedVisual;
    /**
     * Last list given to setFilters, re-applied when the link or flag 2 changes.
     */
    private List curveList;
    private RectF rectStart;
    private RectF rectEnd;

    /**
     * Every other constructor starts here, so the setFlag128 call applies to all instances.
     */
    public AnimationEffects() {
        setFlag128(true, false);
    }

    /**
     * Delegates with cycle 0, so getMaxDuration falls back to the timeline length.
     */
    public AnimationEffects(AnimationType2 anim, int start, int end) {
        this(0, anim, start, end, null, null);
    }

    /**
     * Width and height are zeroed through setEndSeconds and setStartSeconds, so the first apply
     * call does not count its size as a change.
     */
    public AnimationEffects(int frame, FilterParams des, int start, int end) {
        this();
        setTimeline(start, end);
        setEndSeconds(0);
        setStartSeconds(0);
        setOffsets(0, 0);
        setFilterPointer(frame, des);
    }

    /**
     * @param cycle 循环播放时长
     */
    public AnimationEffects(int cycle, AnimationType2 anim, int start, int end, RectF origin, RectF target) {
        this();
        // A cycle of 0 makes getMaxDuration use the timeline length instead.
        setMaxDuration(cycle);
        setAnimation(anim);
        setCropRectsF(origin, target);
        setTimeline(start, end);
        setOffsets(0, 0);
    }

    public AnimationEffects(int cycle, AnimationType2 anim, int start, int end) {
        this(cycle, anim, start, end, null, null);
    }

    public AnimationEffects(List curvePoints, int start, int end) {
        this();
        setTimeline(start, end);
        setEndSeconds(0);
        setStartSeconds(0);
        setOffsets(0, 0);
        setFilters(curvePoints);
    }

    public AnimationEffects(int startTrackTime, int endTrackTime) {
        this(0, startTrackTime, endTrackTime);
    }

    public AnimationEffects(int start, int startTrackTime, int endTrackTime) {
        this(start, 0, startTrackTime, endTrackTime);
    }

    /**
     * Through the shorter constructors, start and cycle both default to 0 before reaching
     * setRange.
     */
    public AnimationEffects(int start, int cycle, int startTrackTime, int endTrackTime) {
        this();
        setTimeline(startTrackTime, endTrackTime);
        setEndSeconds(0);
        setStartSeconds(0);
        setOffsets(0, 0);
        setRange(start, cycle);
    }

    /**
     * The end frame travels inside a FilterParams built from it and is attached at startFrame.
     */
    public void setRange(int startFrame, int endFrame) {
        setFilterPointer(startFrame, new FilterParams(endFrame));
    }

    /**
     * A stored duration of zero means the timeline length, so a timeline from 1000 to 4000 with no
     * cycle gives 3000.
     */
    @Override
    public int getMaxDuration() {
        final int cycle = super.getMaxDuration();
        return cycle == 0 ? (getTimelineEnd() - getTimelineStart()) : cycle;
    }

    /**
     * Queries native array slots 0 and 1 and is true only when both calls return a non-negative
     * value.
     */
    private boolean hasArrayData() {
        final boolean point = native_removeArrayData(0) >= 0;
        final boolean xy = native_removeArrayData(1) >= 0;
        return point && xy;
    }

    /**
     * Packs the pixel rectangle into array slot 0 and its time into slot 1, both at index -1.
     */
    private void setClipPoint(Rect point, int size) {
        native_setArrayData(0, -1, packRect(point));
        native_setArrayData(1, -1, size);
    }

    /**
     * Normalized clip rectangles with their times; apply scales each one to pixels.
     */
    private List<VideoObject.ClipPoint> clipPoints = new ArrayList<>();

    /**
     * 坐标的归一化
     *
     * @param width  视频的宽
     * @param height 视频的高
     */
    @Override
    public void apply(int width, int height, EnhanceVideoEditor editor) {
        // Locks on this so width, height and the native rectangles are updated together.
        synchronized (this) {
            // The size counts as changed only when the stored value was non-zero, so the first
            // call on a fresh effect leaves applied as it was.
            if ((width != getEndSecondsInt() && (getEndSecondsInt() != 0))
                    || (height != getStartSecondsInt() && getStartSecondsInt() != 0)
            ) {
                applied = false;
            }
            setEndSeconds(width);
            setStartSeconds(height);

            if (originRect != null) {
                // For example, left 0.25, top 0, right 0.75, bottom 1 at 1920x1080 becomes (480,
                // 0, 1440, 1080). An empty result, such as one with zero width, falls back to the
                // full frame.
                Rect rect = new Rect(Math.round(originRect.left * width), Math.round(originRect.top * height),
                        Math.round(originRect.right * width), Math.round(originRect.bottom * height));
                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                }
                native_setData(14, packRect(rect));
            } else native_setData(14, 0);
            if (targetRect != null) {
                Rect rect = new Rect(Math.round(targetRect.left * width), Math.round(targetRect.top * height),
                        Math.round(targetRect.right * width), Math.round(targetRect.bottom * height));
                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                }
                native_setData(15, packRect(rect));
            } else native_setData(15, 0);

            if (rectStart != null) {
                Rect rect = new Rect(Math.round(rectStart.left * width), Math.round(rectStart.top * height),
                        Math.round(rectStart.right * width), Math.round(rectStart.bottom * height));
                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                }
                native_setData(16, packRect(rect));
            } else native_setData(16, 0);

            if (rectEnd != null) {
                Rect rect = new Rect(Math.round(rectEnd.left * width), Math.round(rectEnd.top * height),
                        Math.round(rectEnd.right * width), Math.round(rectEnd.bottom * height));
                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                }
                native_setData(17, packRect(rect));
            } else native_setData(17, 0);

            // Called before the clip points are pushed; its result is not used.
            hasArrayData();
            Rect rect;
            RectF rectF;
            // Each clip point is scaled like the rectangles, but an empty result is passed on as
            // is, with no full-frame fallback.
            for (int i = 0; i < clipPoints.size(); i++) {
                rect = new Rect();
                rectF = clipPoints.get(i).rect;
                rect.set(Math.round(rectF.left * width), Math.round(rectF.top * height),
                        Math.round(rectF.right * width), Math.round(rectF.bottom * height));
                setClipPoint(rect, clipPoints.get(i).time);
            }
            // checkReady runs only while not applied, so it runs again only after a size change.
            if (!applied)
                applied = checkReady(editor);
        }
    }

    @Override
    protected int getMediaType() {
        return 7;
    }

    /**
     * Cloning is refused for this type; callers build a new instance instead.
     */
    @Override
    public M clone() {
        throw new UnsupportedOperationException("Not support!");
    }

    /**
     * Both rectangles are copied, so later changes to the caller's objects do not reach apply.
     */
    @Override
    public void setCropRectsF(RectF origin, RectF target) {
        originRect = new RectF(origin);
        targetRect = new RectF(target);
    }

    /**
     * Copies both rectangles like setCropRectsF and returns this for chaining.
     */
    public AnimationEffects setStartEndRects(RectF start, RectF end) {
        rectStart = new RectF(start);
        rectEnd = new RectF(end);
        return this;
    }

    /**
     * Points accumulate; readFromParcel is the only shown place that replaces the list.
     */
    public void addClipPoint(RectF point, int size) {
        clipPoints.add(new VideoObject.ClipPoint(point, size));
    }

    /**
     * 设置动画模式
     */
    @Override
    public void setAnimation(AnimationType2 anim) {
        setAnimation(anim, Interpolation.LINER);
    }

    /**
     * 外部关联视图
     */
    public void setLinkedVisual(VisualM visual) {
        // A non-null link clears flag 2, and the stored curves are then re-run through setFilters,
        // which sets int param 1 of the first FilterParams to 15. Passing null writes handle 0.
        linkedVisual = visual;
        native_setArrayData(2, 1, visual == null ? 0L : visual.m_lNativeHandle);
        if (this.linkedVisual != null) {
            setLinked(false);
        }
        if (this.curveList != null)
            setFilters(this.curveList);
    }

    /**
     * Toggles flag 2 and re-runs the stored curves, because setFilters checks that flag.
     */
    public void setLinked(boolean flag) {
        if (flag) {
            addFlags(2);
        } else {
            clearFlags(2);
        }
        if (this.curveList != null)
            setFilters(this.curveList);
    }

    public boolean isFlagged() {
        return hasFlags(2);
    }

    /**
     * 设置参数列表
     */
    @Override
    public void setFilters(List curves) {
        // Keeps the list itself, not a copy, so later changes to it are seen on the next re-run.
        // The first element must be a FilterParams or null, or the cast throws; an empty list
        // skips the adjustment.
        this.curveList = curves;
        if (curves.size() > 0) {
            final FilterParams chunk = (FilterParams) curves.get(0);
            if (chunk != null && (linkedVisual != null || isFlagged())) {
                chunk.setIntParam(1, 15);
            }
        }
        super.setFilters(curves);
    }

    /**
     * Set by apply through checkReady and carried across parceling.
     */
    private boolean applied;

    @Override
    protected void readFromParcel(Parcel in) {
        // Field order is the applied byte, then a presence byte and the rectangle for each of
        // originRect, targetRect, rectStart and rectEnd, then the clip point array. writeToParcel
        // must match this order.
        super.readFromParcel(in);
        applied = in.readByte() == 1;
        if (in.readByte() == 1) {
            originRect = in.readParcelable(getClass().getClassLoader());
        }
        if (in.readByte() == 1) {
            this.targetRect = in.readParcelable(getClass().getClassLoader());
        }
        if (in.readByte() == 1) {
            this.rectStart = in.readParcelable(getClass().getClassLoader());
        }
        if (in.readByte() == 1) {
            this.rectEnd = in.readParcelable(getClass().getClassLoader());
        }

        // A null array leaves an empty list.
        final Parcelable[] points = in.readParcelableArray(getClass().getClassLoader());
        this.clipPoints = new ArrayList<>();
        for (int i = 0; points != null && i < points.length; i++) {
            clipPoints.add((VideoObject.ClipPoint) points[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(applied ? (byte) 1 : (byte) 0);
        dest.writeByte(originRect != null ? (byte) 1 : (byte) 0);
        if (originRect != null)
            dest.writeParcelable(originRect, flags);

        dest.writeByte(targetRect != null ? (byte) 1 : (byte) 0);
        if (targetRect != null)
            dest.writeParcelable(targetRect, flags);

        dest.writeByte(rectStart != null ? (byte) 1 : (byte) 0);
        if (rectStart != null)
            dest.writeParcelable(rectStart, flags);

        dest.writeByte(rectEnd != null ? (byte) 1 : (byte) 0);
        if (rectEnd != null)
            dest.writeParcelable(rectEnd, flags);

        // Converted to an array because readFromParcel reads it back with readParcelableArray.
        final VideoObject.ClipPoint[] points = new VideoObject.ClipPoint[clipPoints.size()];
        clipPoints.toArray(points);
        dest.writeParcelableArray(points, flags);
    }

    @Override
    public void setAnimation(AnimationType2 anim, Interpolation interpolation) {
        // The animation ordinal goes in the low 32 bits and the interpolation ordinal in bits
        // 32-47, so interpolation 1 with animation 3 gives 0x100000003.
        final long st = Long.valueOf(anim.ordinal());
        native_setData(13, (Long.valueOf(interpolation.ordinal()) << 32) & 0xFFFF00000000L | st);
    }

    @Override
    public AnimationType2 getAnimationType() {
        // Reads only the low 16 bits, so the interpolation part is dropped.
        return AnimationType2.valueOf(native_getInteger(13) & 0x0000FFFF);
    }

    @Override
    public void release() {
        // The reference and the native link slot are both cleared before the base release runs.
        linkedVisual = null;
        native_setArrayData(2, 1, 0L);
        super.release();
    }
}
