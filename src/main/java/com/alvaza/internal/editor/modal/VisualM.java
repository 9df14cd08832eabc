/*
 * Keeps one visual element's settings in native storage and records each change on changeTracker.
 * Each setting is written through native_setData or native_setArrayData under a fixed integer key:
 * flags, rotation, crop rects, anchor, animation, blend, overlay and filters. Filter frames take
 * one path: setFilters, then setFilterParams, then realizeSettingFilterPointerFrames, then
 * writeFilters with prepareWritingFilter and applyLegacyFilters, all writing into one ByteWriter
 * stored under key 65537. The frame times written along the way are collected in a list, and
 * setFirstFrame pushes the first of them to key 4. The anchor state (offsets, pivot, animation
 * object) is shared and is rewritten after crop, animation and apply calls.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.BlendParameters;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import garroro.ByteWriter;

/**
 * 视觉元素基类
 */
public abstract class VisualM extends M implements AspectRatioProvider, EditorCallback {
    /**
     * Set by setGroup and cleared from the group in release. orderBy refuses to reorder while this
     * element or the other one has a group.
     */
    private MGroup group;
    /**
     * Set to true by setPath when it falls back to the default media. Nothing in this class resets
     * it.
     */
    protected boolean pathMissing;
    /**
     * Offsets last given to applyAnchor. updateAnchor and readFromParcel reuse them so the anchor
     * block can be rewritten without the caller passing them again.
     */
    private int offsetX;
    private int offsetY;
    /**
     * This element's own copy of the anchor point, centred at 0.5,0.5 by default. applyAnchor
     * always copies the caller's PointF into it, so later changes to that PointF have no effect
     * here.
     */
    private PointF pivot;
    /**
     * Object from the last setAnimation call. While it is not null, applyAnchor passes a copy of
     * the pivot through its computeAnchor, together with the source and target rects, before
     * writing.
     */
    private ModalBase2 interpolation;
    /**
     * Cleared by setTimeline before it delegates to the superclass.
     */
    protected boolean sizeDirty;
    /**
     * When true, setFilterParams writes every filter frame at time 0, whatever time was requested.
     */
    private boolean startAtZero;
    /**
     * Compared by reference in setBlendParameters, so passing the same instance again writes
     * nothing.
     */
    private BlendParameters blendParameters;
    /**
     * Last overlay written under key 65546. Both setOverlay forms compare against it to skip
     * writes that would change nothing.
     */
    private OverlayConfig overlayConfig;
    /**
     * Starts at 1, so the constructors' setOrientation(getOrientation()) writes 1 into array value
     * 1.
     */
    private int orientation = 1;
    /**
     * When false, a reset in writeFilters never splits into a colour-only frame at time 0.
     */
    private boolean chunkEnabled = true;
    /**
     * Frame times in the order the filter code wrote them. On a reset, setFilterParams inserts the
     * returned time at index 0, and setFirstFrame sends that first entry to key 4.
     */
    private final List the_frame_self_adaption_ConditionsList = new ArrayList<>();
    /**
     * Layer settings that only the native renderer reads (it has no slot for them here).
     */
    private boolean background;
    private boolean backgroundVisible;
    private boolean highQuality;
    private boolean first;
    private boolean active;

    /**
     * Sets the starting state: no group, no path, mirror bit set with no change recorded,
     * unlocked, orientation 1, a centred anchor at offset 0,0, array value 2 zeroed and flag 256
     * cleared. setPath(null) skips the default-media fallback because the path is null.
     */
    public VisualM() {
        setGroup((MGroup) null);
        setPath((String) null);
        // With false as the second argument, the mirror bit is set without adding change key 2.
        setMirroredFlag2(true, false);
        setLockedFlag(false);
        setOrientation(getOrientation());
        applyAnchor(0, 0, new PointF(0.5F, 0.5F), false);
        setArrayValue(2, 0L);
        setEnabledFlag(false);
    }

    /**
     * Builds the whole filter stream kept under key 65537. On a reset, the stored bytes are
     * cleared and the writer starts empty. Otherwise the stored bytes are copied into the writer
     * first, so the new frame follows them.
     */
    private int realizeSettingFilterPointerFrames(int settingFrameNumber, FilterParams new_storyboard, boolean writingCurrentTime) {
        ByteWriter filters = ByteWriter.create();
        try {
            if (writingCurrentTime) {
                native_setData(65537, null);
            } else {
                byte[] newSettings = native_getByteArray(65537);
                if (newSettings != null && newSettings.length > 0) {
                    filters.write(newSettings, 0, newSettings.length);
                }
            }
            // The returned time is what setFilterParams places at the front of the frame list on a
            // reset.
            return writeFilters(settingFrameNumber, new_storyboard, filters, writingCurrentTime);
        } finally {
            // Runs in finally, so key 65537 is rewritten with the writer's contents even if
            // writeFilters throws.
            native_setData(65537, filters.toByteArray());
            filters.close();
        }
    }

    /**
     * 写入一帧滤镜参数；重置时若时间不小于512且启用分块，先写入一份只含调色参数的0时刻帧
     *
     * @return 应放在帧列表首位的时间
     */
    protected int writeFilters(int settingFrameTime,
                               FilterParams new_storyboard, ByteWriter page, boolean isSetTimeFrames) {
        int result;
        int frameTime;
        // A reset rebuilds the stream, so the recorded frame times are dropped first.
        if (isSetTimeFrames) {
            the_frame_self_adaption_ConditionsList.clear();
            // Times under 512, or any time with chunking off, give one frame. prepareWritingFilter
            // is called with false, so the parameters go out with no time int ahead of them.
            // applyLegacyFilters then adds the separate adjustment entries. Example: time 300
            // writes these and returns 300.
            if (!chunkEnabled || settingFrameTime < 512) {
                frameTime = settingFrameTime;
                applyLegacyFilters(frameTime, prepareWritingFilter(frameTime, new_storyboard, page, false), page);
                return settingFrameTime;
            }
            // Chunked reset at 512 or later: a copy holding only the colour keys, with origin
            // zeroed and strings dropped, is written first at time 0. Example: time 1000 writes
            // the colour frame at 0, then frame 1000 with the colour keys removed, and returns 0.
            FilterParams clr;
            if (new_storyboard != null) {
                clr = new_storyboard.copy();
                clr.keepColorKeys();
            } else {
                clr = null;
            }
            // Time 0 with true always takes the early-return branch above, so this recursion is
            // exactly one level deep.
            writeFilters(0, clr, page, true);
            result = 0;
        } else {
            result = settingFrameTime;
        }
        // Negative times are written and recorded as 0. For a non-reset call, result keeps the
        // unclamped value: time -5 writes 0, records 0 and returns -5.
        if (settingFrameTime < 0) {
            settingFrameTime = 0;
        }
        page.writeInt(settingFrameTime);
        the_frame_self_adaption_ConditionsList.add(settingFrameTime);
        frameTime = settingFrameTime;
        settingFrameTime = result;
        // From 512 up, applyLegacyFilters writes nothing. prepareWritingFilter strips colour keys
        // only above 512, so a chunked reset at exactly 512 carries the colour keys in both the 0
        // frame and the 512 frame.
        applyLegacyFilters(frameTime, prepareWritingFilter(frameTime, new_storyboard, page, false), page);
        return settingFrameTime;
    }

    /**
     * Writes the first recorded frame time to key 4, or 0 when none has been recorded. isChg
     * decides whether change key 1 is added; apply passes false.
     */
    public VisualM setFirstFrame(boolean isChg) {
        native_setData(4, !the_frame_self_adaption_ConditionsList.isEmpty()
                ? ((Integer) the_frame_self_adaption_ConditionsList.get(0)).intValue() : 0L);
        if (isChg) {
            changeTracker.addKey(1L);
        }
        return this;
    }

    /**
     * Enables cropping with the force bit set; see the two-argument form for the bit rules.
     */
    public void setCropFlags(boolean isMask) {
        setCropFlags(isMask, true);
    }

    public void setExtendedFlag(boolean flag) {
        if (flag) {
            addFlags(2097152L);
        } else {
            clearFlags(2097152L);
        }
    }

    public void setStateFlag(boolean flag) {
        if (flag) {
            addFlags(2L);
        } else {
            clearFlags(2L);
        }
    }

    public VisualM setCacheFlag(boolean enabled) {
        if (enabled) {
            addFlags(16384L);
        } else {
            clearFlags(16384L);
        }
        return this;
    }

    /**
     * 旋转角度为90的奇数倍时取另一边
     */
    @Override
    public float getStartSeconds() {
        // Example: rotation 90 or -90 gives a remainder other than 0, so the base end value is
        // returned. Rotations 0, 180 and -180 return the base start value.
        if (getRotation() % 180 == 0) {
            return getBaseStartSeconds();
        }
        return getBaseEndSeconds();
    }

    /**
     * Marks the layer drawn under the whole video.
     */
    public void setBackground(boolean background) {
        this.background = background;
    }

    /**
     * Whether the blurred background shows around a picture that does not fill the frame.
     */
    public void setBackgroundVisible(boolean visible) {
        backgroundVisible = visible;
    }

    public void setHighQualityEnabled(boolean enabled) {
        highQuality = enabled;
    }

    /**
     * Marks the first layer of a scene, where the scene's playback starts.
     */
    public void setFirst(boolean first) {
        this.first = first;
    }

    /**
     * Marks a group whose drawing is taken over by the media's extra-draw listener.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLevel(int level) {
        // Passes -1 for the first two level arguments and level as the third. setLevels forwards
        // them to the superclass with true.
        setLevels(-1, -1, level);
    }

    /**
     * 角度按90取整后写入低32位
     */
    public void setRotation(int tjType) {
        // Integer division truncates toward zero: 135 becomes 90, -135 becomes -90 and 45 becomes
        // 0.
        int rotation = tjType / 90 * 90;
        // Only the low 32 bits of key 20 change and the high half is kept. Masking with
        // 0xffffffffL stops a negative angle from sign-extending into the high half.
        native_setData(20, native_getLong(20) & ~0xffffffffL | (rotation & 0xffffffffL));
        changeTracker.addKey(1L);
    }

    public void setLockedFlag(boolean flag) {
        if (flag) {
            addFlags(1L);
        } else {
            clearFlags(1L);
        }
    }

    public void setStartAtZero(boolean frameStartFromZero) {
        startAtZero = frameStartFromZero;
    }

    public void setOrientation(int mode) {
        // The local field is what getOrientation returns. Array value 1 receives the same mode.
        orientation = mode;
        setArrayValue(1, (long) mode);
    }

    public void setAnchorMode(int mode) {
        // The mode is used as both the x and y offset, with a centred pivot.
        setAnchor(mode, new PointF(0.5F, 0.5F));
    }

    public VisualM(M other) {
        // Field initializers run after super(other), so this class's own fields start fresh:
        // orientation 1, no group, no pivot and no animation object. Array value 1 is then
        // rewritten with 1.
        super(other);
        setOrientation(getOrientation());
    }

    private FilterParams prepareWritingFilter(int frameTime,
                                              FilterParams new_storyboard, ByteWriter filters, boolean isSetTimeFrames) {
        // With true, the time int is written and recorded ahead of the parameters. With false,
        // only the parameters are written.
        if (isSetTimeFrames) {
            filters.writeInt(frameTime);
            the_frame_self_adaption_ConditionsList.add(frameTime);
        }
        if (new_storyboard == null) {
            new_storyboard = new FilterParams();
        }
        // Above 512, the colour keys are removed from the passed object itself, so a caller's
        // FilterParams loses them after this write.
        if (frameTime > 512) {
            new_storyboard.retainOtherKeys();
        }
        new_storyboard.writeTo(filters);
        return new_storyboard;
    }

    public VisualM setFilterParams(int settingFrameTime, FilterParams usingRenderer, boolean isSetTimeFrames) {
        // startAtZero forces time 0. On a reset, the returned time goes to index 0 of the frame
        // list, ahead of any legacy entries added during the write. A non-reset write inserts
        // nothing here.
        int keyListsSetValuesOfThetList = realizeSettingFilterPointerFrames(startAtZero ? 0 : settingFrameTime, usingRenderer, isSetTimeFrames);
        if (isSetTimeFrames) {
            the_frame_self_adaption_ConditionsList.add(0, keyListsSetValuesOfThetList);
        }
        return this;
    }

    public void setPrimaryPath(String path) {
        // getPrimaryPath reads the same path index 1.
        setPathAt(1, 0L, path);
    }

    protected void setFlag128(boolean isTimeZero, boolean isChgFlags) {
        // Writes only when flag 128 actually changes. Only then does isChgFlags add change key 2.
        if (isTimeZero != hasFlags(128L)) {
            if (isTimeZero) {
                addFlags(128L);
            } else {
                clearFlags(128L);
            }
            if (isChgFlags) {
                changeTracker.addKey(2L);
            }
        }
    }

    public void setSourceTimeRange(int sourceStartMillis, int sourceEndMillis) {
        setStartSeconds((float) sourceStartMillis);
        setEndSeconds((float) sourceEndMillis);
    }

    public void setAnchor(int x, int y) {
        // Both offsets with a centred pivot, and change key 1 is recorded.
        setAnchor(x, y, new PointF(0.5F, 0.5F));
    }

    @Override
    public int getStartSecondsInt() {
        // Same rotation swap as getStartSeconds, using the integer values.
        if (getRotation() % 180 == 0) {
            return getBaseStartSecondsInt();
        }
        return getBaseEndSecondsInt();
    }

    public void setEnabledFlag(boolean flag) {
        if (flag) {
            addFlags(256L);
        } else {
            clearFlags(256L);
        }
    }

    public void setFlipped(boolean flipped) {
        setFlipped(flipped, true);
    }

    public void setFlag128(boolean flag) {
        setFlag128(flag, true);
    }

    public void setFilterAt(int filterPointer) {
        // Replaces every filter frame with one empty parameter set at the given index.
        setFilterAt(filterPointer, null);
    }

    public void setExtraFlags(int minusIndex) {
        // getExtraFlags reads this key 21 back.
        native_setData(21, minusIndex);
        changeTracker.addKey(1L);
    }

    public VisualM setChunkEnabled(boolean chunkEnabled) {
        // Only later reset writes see this value. Frames already stored are not rewritten.
        this.chunkEnabled = chunkEnabled;
        return this;
    }

    public VisualM setMirrored(boolean mirrored) {
        return setMirroredFlag2(mirrored, true);
    }

    private VisualM setMirroredFlag2(boolean mirrorData, boolean isActionNow) {
        // Nothing is written when the mirror bit already matches. isActionNow decides whether
        // change key 2 is added; the constructor passes false.
        if (isMirrored() != mirrorData) {
            if (mirrorData) {
                addFlags(64L);
            } else {
                clearFlags(64L);
            }
            if (isActionNow) {
                changeTracker.addKey(2L);
            }
        }
        return this;
    }

    public void setCropFlags(boolean enable, boolean force) {
        // Bit 65536 enables cropping and bit 131072 marks force. Force is kept only while cropping
        // is enabled, so enable false clears both bits. Example: (true, false) on an element with
        // both bits set clears 131072 and adds change key 2.
        if (enable != hasFlags(65536L) || force != hasFlags(131072L)) {
            if (enable) {
                addFlags(65536L);
                if (force) {
                    addFlags(131072L);
                } else {
                    clearFlags(131072L);
                }
            } else {
                clearFlags(65536L);
                clearFlags(131072L);
            }
            changeTracker.addKey(2L);
        }
    }

    protected void setFlipped(boolean new_storyboards, boolean isChgFlags) {
        // Same change-only pattern as the mirror flag, using bit 512.
        if (isFlipped() != new_storyboards) {
            if (new_storyboards) {
                addFlags(512L);
            } else {
                clearFlags(512L);
            }
            if (isChgFlags) {
                changeTracker.addKey(2L);
            }
        }
    }

    public VisualM setOffsets(int x, int y) {
        // Change key 1 is added after the superclass stores the offsets. The anchor offsets
        // offsetX and offsetY are private here and stay untouched.
        super.setOffsets(x, y);
        changeTracker.addKey(1L);
        return this;
    }

    public boolean checkFlag(long flag) {
        return hasFlags(flag);
    }

    /**
     * 高32位与低32位打包写入，任一值不大于0时清零
     */
    public void setPackedSize(int packedHeight, int packedWidth) {
        // Example: height 1080 and width 1920 store (1080L << 32) | 1920. getCustomWidth then
        // returns 1920 and getCustomHeight returns 1080. Both values are positive, so widening the
        // width cannot spill into the high half.
        if (packedHeight > 0 && packedWidth > 0) {
            native_setData(24, packedWidth | (long) packedHeight << 32);
        } else {
            native_setData(24, 0);
        }
    }

    /**
     * Shared by every anchor setter, updateAnchor and readFromParcel. A null anchor becomes the
     * centre.
     */
    private void applyAnchor(int offsetX, int offsetY, PointF anchor, boolean notify) {
        if (anchor == null) {
            this.pivot = new PointF(0.5F, 0.5F);
        } else {
            this.pivot = new PointF(anchor.x, anchor.y);
        }
        PointF target;
        // computeAnchor receives a copy, so pivot keeps its unadjusted value. Each reapply after a
        // crop or animation change therefore starts again from the original point.
        if (interpolation != null) {
            target = new PointF(pivot.x, pivot.y);
            interpolation.computeAnchor(target, getSourceRect(), getTargetRect());
        } else {
            target = this.pivot;
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Block layout under key 65541: int x offset, int y offset, float anchor x, float anchor
        // y.
        ByteWriter writer = ByteWriter.create();
        writer.writeInt(offsetX);
        writer.writeInt(offsetY);
        writer.writeFloat(target.x);
        writer.writeFloat(target.y);
        native_setData(65541, writer.toByteArray());
        writer.close();
        // updateAnchor and readFromParcel pass false, so a rewrite they cause adds no change key
        // of its own.
        if (notify) {
            changeTracker.addKey(1L);
        }
    }

    public void setCropBounds(Rect isPresentSpreadsheet) {
        setCropBounds(isPresentSpreadsheet, null);
    }

    public void setCropRects(Rect isPresentSpreadsheet) {
        setCropRects(isPresentSpreadsheet, null);
    }

    void setPrevTransition(T transition) {
        // getPrevTransitionId reads key 11 back. setNextTransition uses key 12 in the same way.
        native_setData(11, transition.getNativeId());
    }

    public void setCropBounds(Rect bounds, Rect result) {
        // Bounds go to key 16 and the second rect to key 17, each packed, or 0 when null.
        // getCropRect unpacks key 16.
        native_setData(16, bounds != null ? packRect(bounds) : 0L);
        // Any animation after STATIC copies non-empty bounds into a missing or empty second rect.
        // Example: MOVE with bounds (0,0,100,100) and a null result writes that rect to key 17;
        // under STATIC, key 17 gets 0.
        if (getAnimationType().ordinal() > AnimationType2.STATIC.ordinal() && bounds != null && !bounds.isEmpty()
                && (result == null || result.isEmpty())) {
            result = new Rect(bounds);
        }
        native_setData(17, result != null ? packRect(result) : 0L);
        changeTracker.addKey(1L);
    }

    @Override
    public boolean setTimeline(int begTime_to_adjElement, int endTime_to_adjElement) {
        // Cleared before the superclass call, whatever that call returns.
        sizeDirty = false;
        return super.setTimeline(begTime_to_adjElement, endTime_to_adjElement);
    }

    private void applyAnimation(AnimationType2 animationType, Interpolation interpolationType,
                                ModalBase2 modalBase) {
        // The interpolation comes from the argument first, then from the object's getMode, and is
        // LINER when both are null.
        if (interpolationType == null && modalBase != null) {
            interpolationType = modalBase.getMode();
        }
        // The interpolation ordinal goes in the high 32 bits and the animation ordinal in the low
        // bits. Example: ZOOM_IN (2) with ACCELERATE (2) gives (2L << 32) | 2. getAnimationType
        // reads back the low 16 bits.
        long data = (long) (interpolationType == null ? Interpolation.LINER : interpolationType).ordinal() << 32;
        native_setData(13, animationType.ordinal() | data);
        // A null object leaves the earlier bytes under key 65539 in place. The field still becomes
        // null, so later anchor writes skip computeAnchor.
        if (modalBase != null) {
            native_setData(65539, modalBase.toBytes());
        }
        this.interpolation = modalBase;
        changeTracker.addKey(1L);
        // The anchor is rewritten because the adjustment it goes through may have changed.
        updateAnchor();
    }

    public void setFilterAt(int filterPointerId, FilterParams storage) {
        // The index is set on the caller's own object. Every frame is then replaced by this one
        // set, and setFirstFrame(true) records change key 1.
        if (storage == null) {
            storage = new FilterParams();
        }
        storage.index = filterPointerId;
        setFilters(Collections.singletonList(storage));
    }

    /**
     * 时间小于512时，把锐化、高光、阴影、光感、褪色各自作为单独的帧写入
     */
    protected void applyLegacyFilters(int settingFrameTime, FilterParams usingRenderer,
                                      ByteWriter page) {
        // getFloat returns negative infinity for a missing or non-float key, so each test below
        // skips absent keys. sharpen and fadeColor need a value above 0; the other three need at
        // least -1. Each passing value is written as its own entry built by copyWith and recorded
        // in the frame list. Example: only highlights 0.2 gives one entry with 4 in the time
        // position and default 0.2.
        if (settingFrameTime < 512) {
            float sharpen = usingRenderer.getFloat("sharpen");
            if (sharpen > 0.0F) {
                // 65555 is above 512, so prepareWritingFilter runs retainOtherKeys on this copy.
                // The copy holds only "default", which is kept.
                prepareWritingFilter(65555, usingRenderer.copyWith(sharpen), page, true);
            }
            float highlights = usingRenderer.getFloat("highlights");
            if (highlights >= -1.0F) {
                prepareWritingFilter(4, usingRenderer.copyWith(highlights), page, true);
            }
            float shadows = usingRenderer.getFloat("shadows");
            if (shadows >= -1.0F) {
                prepareWritingFilter(8, usingRenderer.copyWith(shadows), page, true);
            }
            float lightSensation = usingRenderer.getFloat("lightsensation");
            if (lightSensation >= -1.0F) {
                prepareWritingFilter(5, usingRenderer.copyWith(lightSensation), page, true);
            }
            float fadeColor = usingRenderer.getFloat("fadeColor");
            if (fadeColor > 0.0F) {
                prepareWritingFilter(6, usingRenderer.copyWith(fadeColor), page, true);
            }
        }
    }

    public void setCropRectsF(RectF user) {
        setCropRectsF(user, null);
    }

    public VisualM setFilterPointer(int settingFrameTime, FilterParams usingRenderer) {
        // Appends a frame without a reset and without calling setFirstFrame, so key 4 and the
        // change keys stay as they were.
        return setFilterParams(settingFrameTime, usingRenderer, false);
    }

    void setNextTransition(T transition) {
        native_setData(12, transition.getNativeId());
    }

    public void setQuad(Quad2 quadMesh, int packedWidth, int packedHeight) {
        // The corners go to array 5 with index -1 in the order top-left, top-right, bottom-left,
        // bottom-right, and are all 0 when quad is null.
        long mTopLeft = 0, mTopRight = 0, mBottomLeft = 0, mBottomRight = 0;
        if (quadMesh != null) {
            mTopLeft = quadMesh.topLeftKey();
            mTopRight = quadMesh.topRightKey();
            mBottomLeft = quadMesh.bottomLeftKey();
            mBottomRight = quadMesh.bottomRightKey();
        }
        native_setArrayData(5, -1, mTopLeft);
        native_setArrayData(5, -1, mTopRight);
        native_setArrayData(5, -1, mBottomLeft);
        native_setArrayData(5, -1, mBottomRight);
        // The size pair, packed as in setPackedSize, goes to array 6 only when packedWidth is 0 or
        // more. setQuad(Quad2) passes -1, so no size entry is written.
        if (packedWidth >= 0)
            native_setArrayData(6, -1, packedWidth | (long) packedHeight << 32);
        this.changeTracker.addKey(1L);
    }

    @Override
    public void apply(int step, int currentTime, EnhanceVideoEditor enhanceVideoEditor) {
        // Sends the current first frame time to key 4 without a change key, then rewrites the
        // anchor from the stored offsets and pivot.
        setFirstFrame(false);
        updateAnchor();
    }

    /**
     * 调整此元素与另一元素的前后顺序，所属分组的元素不支持
     *
     * @return 不支持时返回-4
     */
    public int orderBy(VisualM other, boolean front, boolean relative) {
        ByteWriter writer = ByteWriter.create();
        try {
            // The group check runs before anything is written, so key 131073 is untouched whenever
            // either side belongs to a group. The finally block also closes the writer on this
            // early return.
            if (other != null && other.getGroup() != null || getGroup() != null) {
                EditorLog.error("AlvaZa(MediaObject)", "orderBy is unsupported.");
                return -4;
            }
            // Block layout: the other element's handle (0 when other is null), then front, then
            // relative. The method returns whatever native_setData returns.
            writer.writeLong(other == null ? 0L : other.m_lNativeHandle);
            writer.writeBoolean(front);
            writer.writeBoolean(relative);
            return native_setData(131073, writer.toByteArray());
        } finally {
            writer.close();
        }
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        // Reads must follow writeToParcel's order: orientation, then pivot. Offsets are not in the
        // parcel, so the current field values are used. A null pivot becomes the centre, and no
        // change key is added.
        super.readFromParcel(parcel);
        setOrientation(parcel.readInt());
        applyAnchor(offsetX, offsetY, (PointF) parcel.readValue(PointF.class.getClassLoader()), false);
    }

    public void setAnimation(AnimationType2 animationType) {
        // Defaults to LINER interpolation with no animation object.
        setAnimation(animationType, Interpolation.LINER);
    }

    public void setAnimation(AnimationType2 animationType, ModalBase2 modalBase) {
        applyAnimation(animationType, null, modalBase);
    }

    public void setAnimation(AnimationType2 animationType, Interpolation interpolationType) {
        applyAnimation(animationType, interpolationType, null);
    }

    public VisualM setBlendParameters(BlendParameters bp) {
        // Reference comparison only. A null value clears key 65540 and a new one writes its
        // marshalled bytes, each adding change key 1.
        if (bp != blendParameters) {
            blendParameters = bp;
            if (bp == null) {
                native_setData(65540, null);
            } else {
                native_setData(65540, bp.marshall());
            }
            changeTracker.addKey(1L);
        }
        return this;
    }

    public void setLevels(int singleLevelSteps, int baseLevelSteps, int maxBaseLevel) {
        super.setLevels(singleLevelSteps, baseLevelSteps, maxBaseLevel, true);
    }

    public void setFilters(List filterPointerId) {
        // Passes true, so change key 1 is recorded after the frames are written.
        setFilters(filterPointerId, true);
    }

    /**
     * 空列表时使用默认滤镜，第一项会重置已有的帧
     */
    public void setFilters(List list, boolean alsoSetAtCurrent) {
        // A null or empty list becomes one empty set at index 0, so the stream resets to a single
        // frame at time 0.
        if (list == null || list.size() == 0) {
            FilterParams storyboard = new FilterParams();
            storyboard.index = 0;
            list = Collections.singletonList(storyboard);
        }
        // Only the first entry resets the stream; each later entry appends at its own index used
        // as time. Example: indexes 0 and 2000 give a small-time frame at 0, then a frame at 2000
        // with its colour keys removed.
        for (int i = 0; i < list.size(); i++) {
            FilterParams symbolField = (FilterParams) list.get(i);
            setFilterParams(symbolField.index, symbolField, i == 0);
        }
        // Called once after every entry is written, so key 4 gets the reset frame's time.
        setFirstFrame(alsoSetAtCurrent);
    }

    public VisualM setOverlay(String path, int minValue, int maxValue, Rect region) {
        // Equality covers min, max, region and the identity of the filter list, together with the
        // primary path. A change writes path index 1, the config bytes under key 65546 and change
        // key 1.
        OverlayConfig overlayConf = new OverlayConfig(minValue, maxValue, region);
        if (!EditorUtils.objectsEqual(path, getPrimaryPath()) ||
                !EditorUtils.objectsEqual(overlayConfig, overlayConf)) {
            setPathAt(1, 0L, path);
            // A copy is stored, so the compared config and the written one are separate objects.
            native_setData(65546, (overlayConfig = new OverlayConfig(overlayConf)).toBytes());
            changeTracker.addKey(1L);
        }
        return this;
    }

    public VisualM setOverlay(String path, boolean enabled, List filterParams) {
        // The list is compared by identity, so a new list with the same contents still counts as a
        // change and is written again.
        OverlayConfig overlayConf = new OverlayConfig(filterParams, enabled);
        if (!EditorUtils.objectsEqual(path, getPrimaryPath()) ||
                !EditorUtils.objectsEqual(overlayConfig, overlayConf)) {
            setPathAt(1, 0L, path);
            overlayConfig = overlayConf;
            native_setData(65546, overlayConf.toBytes());
            changeTracker.addKey(1L);
        }
        return this;
    }

    protected void setHeader(int containerEncapsulation, byte[] wut) {
        // Example: 1 becomes the little-endian bytes 01 00 00 00 under key 0. Key 1 is written
        // only for non-empty data and is otherwise left as it was.
        addFlags(2048L);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        ((Buffer) buffer.order(ByteOrder.LITTLE_ENDIAN)).rewind();
        buffer.putInt(containerEncapsulation);
        native_setData(0, buffer.array());
        if (wut != null && wut.length > 0)
            native_setData(1, wut);
    }

    /**
     * 路径不存在时改用默认媒体文件，并标记路径缺失
     */
    @Override
    protected void setPath(String path) {
        // The fallback applies only to a non-null path that doesn't start with "main" in any case,
        // doesn't exist, and only when the default file exists. End and start then take the
        // default media's width and height. This method never clears pathMissing.
        if (path != null && !path.toLowerCase().startsWith("main") && !EnhanceVideoEditor.isMediaAccessible(path)
                && EnhanceVideoEditor.isMediaAccessible(EnhanceVideoEditor.getLibraryPath())) {
            ExportConfig info = new ExportConfig();
            EnhanceVideoEditor.probeMedia(EnhanceVideoEditor.getLibraryPath(), info, null);
            setEndSeconds((float) info.getVideoWidth());
            setStartSeconds((float) info.getVideoHeight());
            EditorLog.warn("AlvaZa(MediaObject)", "Media path " + path + " not exists.");
            // With null bounds, keys 16 and 17 both become 0 and change key 1 is recorded.
            setCropBounds((Rect) null);
            pathMissing = true;
            path = EnhanceVideoEditor.getLibraryPath();
        }
        super.setPath(path);
    }

    public VisualM setGroup(MGroup group) {
        // Only this side's reference and the handle (0 when null) at array 2, index 0 are set. The
        // group's own child list is not touched here.
        this.group = group;
        native_setArrayData(2, 0, group == null ? 0L : group.m_lNativeHandle);
        return this;
    }

    public void setAnchor(int x, int y, PointF anchor) {
        applyAnchor(x, y, anchor, true);
    }

    public void setAnchor(int offset, PointF anchor) {
        // One offset is used for both axes.
        setAnchor(offset, offset, anchor);
    }

    public void setQuad(Quad2 quadMesh) {
        // Arrays 5 and 6 are cleared first, then the corners are written with no size entry.
        removeArrayData();
        setQuad(quadMesh, -1, 0);
    }

    @Override
    public void setCropRects(Rect isPresentSpreadsheet, Rect isHiddenSpreadsheet) {
        // Each crop change adds change key 1 and rewrites the anchor from the stored pivot,
        // because computeAnchor takes the source and target rects.
        super.setCropRects(isPresentSpreadsheet, isHiddenSpreadsheet);
        changeTracker.addKey(1L);
        updateAnchor();
    }

    @Override
    public void setCropRectsF(RectF isPresentSpreadsheet, RectF isHiddenSpreadsheet) {
        super.setCropRectsF(isPresentSpreadsheet, isHiddenSpreadsheet);
        changeTracker.addKey(1L);
        updateAnchor();
    }

    private void updateAnchor() {
        // Reuses the stored offsets and pivot and adds no change key.
        applyAnchor(offsetX, offsetY, pivot, false);
    }

    int getPrevTransitionId() {
        return native_getInteger(11);
    }

    public VisualM setFirstFrame() {
        return setFirstFrame(true);
    }

    public int getRotation() {
        return native_getInteger(20);
    }

    public AnimationType2 getAnimationType() {
        // Out-of-range values map to STATIC through AnimationType2.valueOf.
        return AnimationType2.valueOf(native_getInteger(13) & 0xffff);
    }

    /**
     * 返回此元素长宽比；有裁剪区域时按裁剪区域计算
     */
    public float getAspect() {
        // With no crop, the ratio is the rotated end over the rotated start. Example: end 1920 and
        // start 1080 give about 1.78 at rotation 0 and 0.5625 at rotation 90. Float division means
        // a start of 0 yields infinity or NaN rather than an exception.
        Rect crop = getCurrentCropRect();
        if (crop.isEmpty()) {
            return (float) getEndSecondsInt() / getStartSecondsInt();
        }
        return (float) crop.width() / crop.height();
    }

    public Rect getCropRect() {
        // Key 16 is what setCropBounds wrote.
        return unpackRect(native_getLong(16));
    }

    public int getType() {
        return getMediaType();
    }

    public int getExtraFlags() {
        return native_getInteger(21);
    }

    protected String getPrimaryPath() {
        return getPathAt(1);
    }

    public int getBaseStartSecondsInt() {
        return super.getStartSecondsInt();
    }

    public float getBaseStartSeconds() {
        return super.getStartSeconds();
    }

    public int getBaseEndSecondsInt() {
        return super.getEndSecondsInt();
    }

    public float getBaseEndSeconds() {
        return super.getEndSeconds();
    }

    public int getOrientation() {
        return orientation;
    }

    public MGroup getGroup() {
        return group;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public Rect getTargetRect() {
        // Target rect from key 15; getSourceRect reads key 14. Both feed computeAnchor.
        return unpackRect(native_getLong(15));
    }

    public Rect getSourceRect() {
        return unpackRect(native_getLong(14));
    }

    protected Rect getCurrentCropRect() {
        return getCropRect();
    }

    public int getCustomWidth() {
        // Low 32 bits of key 24, as packed by setPackedSize.
        return (int) native_getLong(24);
    }

    public int getCustomHeight() {
        // The high 32 bits of key 24 after the shift.
        return (int) (native_getLong(24) >> 32);
    }

    public boolean isFlipped() {
        return hasFlags(512L);
    }

    public boolean isPathMissing() {
        return pathMissing;
    }

    public boolean isMirrored() {
        return hasFlags(64L);
    }

    public void removeArrayData() {
        native_removeArrayData(5);
        native_removeArrayData(6);
    }

    int getNextTransitionId() {
        return native_getInteger(12);
    }

    @Override
    public float getDisAspectRatio(float ratio) {
        // Orientation 0 with a non-empty source rect uses that rect, e.g. 1280x720 gives about
        // 1.78. Any other case falls back to getAspect.
        Rect rect = getSourceRect();
        if (getOrientation() == 0 && !rect.isEmpty()) {
            return (float) rect.width() / rect.height();
        }
        return getAspect();
    }

    @Override
    public int getEndSecondsInt() {
        // Mirrors getEndSeconds with integer values.
        if (getRotation() % 180 == 0) {
            return getBaseEndSecondsInt();
        }
        return getBaseStartSecondsInt();
    }

    @Override
    public float getEndSeconds() {
        if (getRotation() % 180 == 0) {
            return getBaseEndSeconds();
        }
        return getBaseStartSeconds();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The two values follow the superclass data in the order readFromParcel reads them.
        super.writeToParcel(parcel, flags);
        parcel.writeInt(orientation);
        parcel.writeValue(pivot);
    }

    @Override
    public void release() {
        // The element leaves its group before the superclass release runs.
        MGroup group = this.group;
        if (group != null) {
            group.removeChild(this);
        }
        super.release();
    }

    /**
     * One keyframe: time, index, flags, pivot, crop rect, rect, animation, interpolation, optional
     * quad, point and scale. writeTo serializes it into a ByteWriter. The parcel form carries
     * every field except point and scale.
     */
    public static class KeyFrame implements Parcelable {

        public static final Creator<KeyFrame> CREATOR = new Creator<KeyFrame>() {
            @Override
            public KeyFrame createFromParcel(Parcel source) {
                return new KeyFrame(source);
            }

            @Override
            public KeyFrame[] newArray(int size) {
                return new KeyFrame[size];
            }
        };

        /**
         * Defaults: centred pivot, MOVE, LINER, point at the origin, and NaN scale meaning no
         * scale is set.
         */
        private PointF pivot = new PointF(0.5f, 0.5f);
        private AnimationType2 animation = AnimationType2.MOVE;
        private Interpolation interpolation = Interpolation.LINER;
        private PointF point = new PointF();
        private float scale = Float.NaN;
        private long time;
        private RectF rect;
        private int flags;
        private int frameIndex;
        private RectF cropRect;
        private Quad2 quad;

        public KeyFrame(long time, PointF point, float scale) {
            // The scale field starts as NaN, so setPoint always writes here.
            this.time = time;
            setPoint(point, scale);
        }

        private static boolean isNullOrEmpty(List l) {
            if (l == null || l.isEmpty())
                return true;

            return false;
        }

        public KeyFrame(long time, RectF rect, int flags) {
            this(time, rect, flags, null);
        }

        public boolean equalsFrame(KeyFrame o) {
            if (o == null)
                return false;
            // Float.compare treats two NaN scales as equal and treats 0.0 and -0.0 as different.
            return time == o.time && frameIndex == o.frameIndex && flags == o.flags && Float.compare(scale, o.scale) == 0 && Objects.equals(pivot, o.pivot) && Objects.equals(cropRect, o.cropRect) && Objects.equals(rect, o.rect) && Objects.equals(point, o.point) && Objects.equals(quad, o.quad) && Objects.equals(animation, o.animation) && Objects.equals(interpolation, o.interpolation);
        }

        public KeyFrame(long time, RectF rect, int flags, PointF pivot) {
            // A null pivot replaces the centred default; point and scale keep their defaults.
            this.time = time;
            this.rect = rect;
            this.flags = flags;
            this.pivot = pivot;
        }

        /**
         * 两个关键帧列表逐项比较；都为空视为相同
         */
        public static boolean sameFrames(List ot1, List ot2) {
            // Null and empty lists count as equal. Otherwise the lists must match in size and
            // pairwise in order under equalsFrame.
            if (isNullOrEmpty(ot1) && isNullOrEmpty(ot2)) return true;
            if (isNullOrEmpty(ot1) && !isNullOrEmpty(ot2)) return false;
            if (!isNullOrEmpty(ot1) && isNullOrEmpty(ot2)) return false;
            if (ot1.size() != ot2.size()) return false;

            for (int i = 0; i < ot1.size(); ++i) {
                if (!((KeyFrame) ot1.get(i)).equalsFrame(((KeyFrame) ot2.get(i))))
                    return false;
            }
            return true;
        }

        public KeyFrame(long time, Quad2 Quad2) {
            this.time = time;
            setQuad(Quad2);
        }

        public float getScale() {
            return scale;
        }

        protected KeyFrame(Parcel in) {
            // Same order as writeToParcel. Point and scale are not in the parcel, so they come
            // back as (0,0) and NaN.
            this.time = in.readLong();
            this.frameIndex = in.readInt();
            this.flags = in.readInt();
            this.pivot = in.readParcelable(PointF.class.getClassLoader());
            this.cropRect = in.readParcelable(RectF.class.getClassLoader());
            this.rect = in.readParcelable(RectF.class.getClassLoader());
            this.animation = AnimationType2.valueOf(in.readInt());
            this.interpolation = Interpolation.valueOf(in.readInt());
            this.quad = in.readParcelable(Quad2.class.getClassLoader());
        }

        public KeyFrame setFrameIndex(int frameIndex) {
            this.frameIndex = frameIndex;
            return this;
        }

        /**
         * 缩放最大为300；缩放为NaN时区域宽高按1处理
         */
        public KeyFrame setPoint(PointF point, final float scale) {
            // Skipped only when the point is equal and the scale is a real number equal to the new
            // one. A null point keeps the current point but still updates the scale.
            if (!this.point.equals(point) || Float.isNaN(this.scale) || this.scale != scale) {
                if (point != null) this.point = new PointF(point.x, point.y);
                // Example: point (10,20) with scale 500 gives scale 300. RectF.set takes left,
                // top, right, bottom, so the rect becomes (10,20,300,300). A NaN scale gives
                // (10,20,1,1).
                this.scale = Float.isNaN(scale) ? Float.NaN : Math.min(300, scale);
                if (this.rect == null) this.rect = new RectF();
                if (!Float.isNaN(this.scale)) {
                    this.rect.set(this.point.x, this.point.y, this.scale, this.scale);
                } else {
                    this.rect.set(this.point.x, this.point.y, 1, 1);
                }
            }
            return this;
        }

        public KeyFrame setQuad(Quad2 quadMesh) {
            this.quad = new Quad2(quadMesh);
            return this;
        }

        protected void writeTo(ByteWriter output) {
            // Without a quad, only a single null value follows the interpolation ordinal. With a
            // quad, four corner values follow in order.
            output.writeLong(time);
            output.writeInt(frameIndex);
            output.writeInt(flags);
            output.writeValue(pivot);
            output.writeValue(cropRect);
            output.writeValue(rect);
            output.writeInt(animation.ordinal());
            output.writeInt(interpolation.ordinal());
            PointF bottomRight;
            if (quad == null) {
                bottomRight = null;
            } else {
                output.writeValue(quad.getTopLeft());
                output.writeValue(quad.getTopRight());
                output.writeValue(quad.getBottomLeft());
                bottomRight = quad.getBottomRight();
            }
            output.writeValue(bottomRight);
        }

        public KeyFrame setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in the same order as the Parcel constructor reads.
            dest.writeLong(this.time);
            dest.writeInt(this.frameIndex);
            dest.writeInt(this.flags);
            dest.writeParcelable(this.pivot, flags);
            dest.writeParcelable(this.cropRect, flags);
            dest.writeParcelable(this.rect, flags);
            dest.writeInt(this.animation.ordinal());
            dest.writeInt(this.interpolation.ordinal());
            dest.writeParcelable(this.quad, flags);
        }
    }

    /**
     * Raw data sits in first, with second and interpolation null, so writeTo emits interpolation
     * ordinal 0.
     */
    private static class ByteArrayValue
            extends KeyFrameValue {

        ByteArrayValue(byte[] data) {
            super(data, null, null);
        }
    }

    private static class PointArrayValue
            extends KeyFrameValue {
        PointArrayValue(PointF[] data) {
            super(data, null, null);
        }
    }

    private static class IntValue
            extends KeyFrameValue {
        /**
         * The only value type that sets flags, to 1. IntPairValue has the same shape with flags 0,
         * so on the wire the two differ only in that int.
         */
        public IntValue(int min, int max, Interpolation interpolation) {
            super(min, max, interpolation);
            setFlags(1);
        }
    }

    private static class PointValue
            extends KeyFrameValue {
        public PointValue(Point min, Point max, Interpolation interpolation) {
            super(min, max, interpolation);
        }
    }

    private static class PointFValue
            extends KeyFrameValue {
        public PointFValue(PointF min, PointF max, Interpolation interpolation) {
            super(min, max, interpolation);
        }
    }

    private static class RectFValue
            extends KeyFrameValue {
        public RectFValue(RectF min, RectF max, Interpolation interpolation) {
            super(min, max, interpolation);
        }
    }

    private static class RectValue
            extends KeyFrameValue {
        public RectValue(Rect min, Rect max, Interpolation interpolation) {
            super(min, max, interpolation);
        }
    }

    private static class IntPairValue
            extends KeyFrameValue {
        public IntPairValue(int min, int max, Interpolation interpolation) {
            super(min, max, interpolation);
        }
    }

    private static class FloatValue
            extends KeyFrameValue {
        public FloatValue(float min, float max, Interpolation interpolation) {
            super(min, max, interpolation);
        }
    }

    /**
     * A pair of values with optional interpolation and an int of flags. Only flags can change
     * after construction.
     */
    private static abstract class KeyFrameValue {
        private int flags;
        private final Interpolation interpolation;
        private final Object first;
        private final Object second;

        public Object getFirst() {
            return first;
        }

        public KeyFrameValue setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        /**
         * Layout: first, second, interpolation ordinal (null writes 0, the same as LINER), flags.
         */
        public void writeTo(ByteWriter output) {
            output.writeValue(first);
            output.writeValue(second);
            output.writeInt(interpolation == null ? 0 : interpolation.ordinal());
            output.writeInt(flags);
        }

        KeyFrameValue(Object min, Object max, Interpolation interpolation) {
            this.interpolation = interpolation;
            this.first = min;
            this.second = max;
        }
    }

    /**
     * One filter's parameters: typed values by name, strings, int values keyed by flag bit,
     * origin, flags, mask, group id, and index. setFilters uses index as the frame time.
     */
    public static final class FilterParams {
        /**
         * Not final because keepColorKeys and retainOtherKeys swap in a new map.
         */
        private HashMap params = new HashMap<>();
        private final HashMap strings = new HashMap<>();
        private final SparseArray intParams = new SparseArray<>();
        private int originX;
        private int originY;
        private int flags;
        private int mask;
        private int groupId;
        public int index;

        public FilterParams() {
            // NaN makes putFloat skip the default entry, so a plain FilterParams has no typed
            // values.
            this(Float.NaN);
        }

        public FilterParams enableMask(int mask) {
            this.mask |= mask;
            return this;
        }

        public int getGroupId() {
            return groupId;
        }

        FilterParams copy() {
            // Value objects are shared with the source rather than duplicated.
            return new FilterParams(this);
        }

        public FilterParams setGroupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        public FilterParams(float value) {
            this(value, value, Interpolation.LINER);
        }

        private float getFloat(String activePressure) {
            // The negative-infinity fallback lets the threshold tests in applyLegacyFilters skip
            // keys that are missing or of another type.
            if (params.containsKey(activePressure)
                    && params.get(activePressure) instanceof FloatValue) {
                return (Float) ((FloatValue) params.get(activePressure)).getFirst();
            }
            return Float.NEGATIVE_INFINITY;
        }

        private String getFilePath() {
            // The first key present wins, in the order shown. A key mapped to null still ends the
            // search and gives null.
            if (strings.containsKey("acvfitlerpath"))
                return (String) strings.get("acvfitlerpath");
            if (strings.containsKey("lookupfilterpath"))
                return (String) strings.get("lookupfilterpath");

            if (strings.containsKey("path_resource"))
                return (String) strings.get("path_resource");

            if (strings.containsKey("stringshader"))
                return (String) strings.get("stringshader");
            return null;
        }

        public FilterParams clearFlags(int mask) {
            // Removes the int value keyed by exactly this mask, pairing with setIntParam. Example:
            // setIntParam(8, 3) then clearFlags(8) clears bit 8 and drops the value.
            this.flags &= ~mask;
            intParams.remove(mask);
            return this;
        }

        public FilterParams disableMask(int bits) {
            this.mask &= ~bits;
            return this;
        }

        /**
         * 只保留调色相关参数，并清除原点和字符串参数
         */
        void keepColorKeys() {
            // Keeps exactly the twelve keys that retainOtherKeys removes. Origin is zeroed and
            // strings are cleared, so this frame carries no file path.
            HashMap retained = new HashMap<>();
            for (String key : (Iterable<String>) params.keySet()) {
                if (key.equals("brightness") || key.equals("contrast")
                        || key.equals("exposure") || key.equals("saturation")
                        || key.equals("temperature") || key.equals("tint")
                        || key.equals("sharpen") || key.equals("highlights")
                        || key.equals("shadows")
                        || key.equals("lightsensation")
                        || key.equals("fadeColor")
                        || key.equals("feather")) {
                    retained.put(key, params.get(key));
                }
            }
            setOrigin(0, 0);
            params = retained;
            strings.clear();
        }

        public FilterParams(float min, float max, Interpolation interpolation) {
            putDefaultFloat(min, max, interpolation);
        }

        FilterParams copyWith(float value) {
            // The value becomes "default" (a NaN value adds nothing). Flags, int values, mask,
            // origin and group id are copied. Other typed values, strings and index are left out.
            FilterParams storyboard = new FilterParams(value);
            storyboard.flags = flags;
            for (int i = 0; i < intParams.size(); i++) {
                int key = intParams.keyAt(i);
                storyboard.intParams.put(key, intParams.get(key));
            }
            storyboard.mask = mask;
            storyboard.originX = originX;
            storyboard.originY = originY;
            storyboard.groupId = groupId;
            return storyboard;
        }

        public FilterParams putInt(String key, int value) {
            return putInt(key, value, value, null);
        }

        public FilterParams(int filterPointerId) {
            // Stores the id as the "default" int pair with equal min and max.
            this(filterPointerId, filterPointerId);
        }

        /**
         * 去掉调色相关参数
         */
        void retainOtherKeys() {
            // The complement of keepColorKeys. Origin and strings are left as they are.
            HashMap retained = new HashMap<>();
            for (String key : (Iterable<String>) params.keySet()) {
                if (key.equals("brightness") || key.equals("contrast")
                        || key.equals("exposure") || key.equals("saturation")
                        || key.equals("temperature") || key.equals("tint")
                        || key.equals("feather") || key.equals("sharpen")
                        || key.equals("highlights") || key.equals("shadows")
                        || key.equals("lightsensation")
                        || key.equals("fadeColor")) {
                    continue;
                }
                retained.put(key, params.get(key));
            }
            params = retained;
        }

        public FilterParams putInt(String key, int min, int max) {
            return putInt(key, min, max, null);
        }

        public FilterParams(int min, int max) {
            putIntPair("default", min, max);
        }

        public FilterParams addFlags(int mask) {
            this.flags |= mask;
            return this;
        }

        public FilterParams putInt(String key, int min, int max, Interpolation interpolation) {
            params.put(key, new IntValue(min, max, interpolation));
            return this;
        }

        public FilterParams(RectF value) {
            putRectF("default", value);
        }

        public FilterParams setIntParam(int key, int value) {
            // The key is also ORed into flags, so the flag bit and the stored value are added
            // together.
            addFlags(key);
            intParams.append(key, value);
            return this;
        }

        public FilterParams putDefaultFloat(float value) {
            return putDefaultFloat(value, value, Interpolation.LINER);
        }

        public FilterParams(FilterParams other) {
            // this() starts with empty maps. The typed values and strings are then copied as
            // shallow map copies.
            this();
            params.putAll(other.params);
            strings.putAll(other.strings);
            originX = other.originX;
            originY = other.originY;
            flags = other.flags;
            mask = other.mask;
            groupId = other.groupId;
            index = other.index;
        }

        public FilterParams putFloat(String key, float value) {
            return putFloat(key, value, value, Interpolation.LINER);
        }

        public FilterParams setMaskBit1(boolean affectsMask) {
            if (affectsMask) {
                enableMask(1);
            } else {
                disableMask(1);
            }
            return this;
        }

        public FilterParams putFloat(String key, float min, float max) {
            return putFloat(key, min, max, Interpolation.LINER);
        }

        public FilterParams setOrigin(int x, int y) {
            this.originX = x;
            this.originY = y;
            return this;
        }

        /**
         * min为NaN时不写入；max为NaN时取min
         */
        public FilterParams putFloat(String key, float min, float max,
                                     Interpolation interpolation) {
            // A NaN min stores nothing. Example: putFloat("x", 0.5f, NaN) stores min 0.5 and max
            // 0.5.
            if (!Float.isNaN(min)) {
                if (Float.isNaN(max)) {
                    max = min;
                }
                params.put(key, new FloatValue(min, max, interpolation));
            }
            return this;
        }

        public FilterParams putIntPair(String key, int value) {
            return putIntPair(key, value, value, Interpolation.LINER);
        }

        public FilterParams putIntPair(String key, int min, int max) {
            return putIntPair(key, min, max, Interpolation.LINER);
        }

        public FilterParams putIntPair(String key, int min, int max, Interpolation interpolation) {
            params.put(key, new IntPairValue(min, max, interpolation));
            return this;
        }

        public FilterParams putPoint(String key, Point value) {
            // Unlike putFloat, the single-value forms of putPoint, putPointF, putRect and putRectF
            // leave max null instead of copying min.
            return putPoint(key, value, null, Interpolation.LINER);
        }

        public FilterParams putPoint(String key, Point min, Point max, Interpolation interpolation) {
            params.put(key, new PointValue(min, max, interpolation));
            return this;
        }

        public FilterParams putPointF(String key, PointF value) {
            return putPointF(key, value, null, Interpolation.LINER);
        }

        public FilterParams putPointF(String key, PointF min, PointF max) {
            return putPointF(key, min, max, Interpolation.LINER);
        }

        public FilterParams putPointF(String key, PointF min, PointF max,
                                      Interpolation interpolation) {
            params.put(key, new PointFValue(min, max, interpolation));
            return this;
        }

        public FilterParams putRect(String key, Rect value) {
            return putRect(key, value, null, Interpolation.LINER);
        }

        public FilterParams putRect(String key, Rect min, Rect max, Interpolation interpolation) {
            params.put(key, new RectValue(min, max, interpolation));
            return this;
        }

        public FilterParams putRectF(String key, RectF value) {
            return putRectF(key, value, null, Interpolation.LINER);
        }

        public FilterParams putRectF(String key, RectF min, RectF max) {
            return putRectF(key, min, max, Interpolation.LINER);
        }

        public FilterParams putRectF(String key, RectF min, RectF max,
                                     Interpolation interpolation) {
            params.put(key, new RectFValue(min, max, interpolation));
            return this;
        }

        public FilterParams putString(String key, String value) {
            strings.put(key, value);
            return this;
        }

        public FilterParams putBytes(String key, byte[] data) {
            params.put(key, new ByteArrayValue(data));
            return this;
        }

        public FilterParams putPointArray(String key, PointF[] data) {
            params.put(key, new PointArrayValue(data));
            return this;
        }

        public FilterParams putDefaultFloat(float min, float max, Interpolation interpolation) {
            return putFloat("default", min, max, interpolation);
        }

        public FilterParams setMaskBit16(boolean maskBit16) {
            // Toggles bit 16 (1 << 4) in flags, not in mask. Clearing it also drops the int value
            // keyed 16.
            if (maskBit16) {
                addFlags(1 << 4);
            } else {
                clearFlags(1 << 4);
            }
            return this;
        }

        public void writeTo(ByteWriter output) {
            // Layout: flags, int values, mask, group id, origin x, origin y, entry count, the
            // entries, the file path, then the "ffmpegFilter" string.
            output.writeInt(flags);
            output.writeValue(intParams);
            output.writeInt(mask);
            output.writeInt(groupId);
            output.writeInt(originX);
            output.writeInt(originY);
            output.writeInt(params.size());
            // A null value is written as a null key with a zero float value, so the entries still
            // match the count written above.
            for (Object keyObject : params.keySet()) {
                String key = (String) keyObject;
                KeyFrameValue value = (KeyFrameValue) params.get(key);
                if (value != null) {
                    output.writeString(key);
                    value.writeTo(output);
                } else {
                    output.writeString(null);
                    new FloatValue(0, 0, Interpolation.LINER).writeTo(output);
                }
            }
            output.writeString(getFilePath());
            output.writeString((String) strings.get("ffmpegFilter"));
        }

        public FilterParams setIndex(int filterPointerId) {
            this.index = filterPointerId;
            return this;
        }

        /** The span in milliseconds on the owner's timeline where this filter acts. */
        public FilterParams setTimeRange(int start, int end) {
            return putIntPair("timeRange", start, end);
        }

        /** One cycle of an animated filter, in milliseconds. */
        public FilterParams setDuration(int duration) {
            return putInt("duration", duration);
        }
    }

    public enum Interpolation {
        LINER,
        ACCELERATE_DECELERATE,
        ACCELERATE,//加速
        DECELERATE,//减速
        CYCLE;

        /**
         * Out-of-range values such as -1 or 5 give LINER.
         */
        public static Interpolation valueOf(int ordinal) {
            if (ordinal < 0 || ordinal >= Interpolation.values().length) {
                return Interpolation.LINER;
            }
            return Interpolation.values()[ordinal];
        }
    }

    public enum AnimationType2 {
        STATIC,
        MOVE,
        ZOOM_IN,
        ZOOM_OUT,
        FADE_IN,
        FADE_OUT,
        EXPAND,
        SCROLL,
        SHAKE,
        STRETCH;

        public static AnimationType2 valueOf(int ordinal) {
            // Out-of-range values such as 10 give STATIC.
            if (ordinal < 0 || ordinal >= AnimationType2.values().length) {
                return STATIC;
            }
            return AnimationType2.values()[ordinal];
        }
    }

    /**
     * Overlay settings: value range, optional region, enabled flag and filter list. Written as
     * bytes under key 65546.
     */
    private static class OverlayConfig {
        private final int minValue;
        private final int maxValue;
        private final Rect region;
        private List filterParams;
        private boolean enabled;

        public OverlayConfig(int minValue, int maxValue, Rect region) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            // The region is copied, so later edits to the caller's Rect do not affect this config.
            this.region = new Rect(region);
        }

        public OverlayConfig(OverlayConfig other) {
            // The filter list is shared with the source by reference.
            this(other.minValue, other.maxValue, other.region);
            filterParams = other.filterParams;
            enabled = other.enabled;
        }

        public OverlayConfig(List filterParams, boolean enabled) {
            // Fixed range 0 to 255 with no region.
            this.minValue = 0;
            this.maxValue = 255;
            this.region = null;
            this.enabled = enabled;
            this.filterParams = filterParams;
        }

        private byte[] buildItems() {
            // Each parameter set is preceded by the int 6. A null list gives an empty array.
            ByteWriter filterParams = ByteWriter.create();
            try {
                if (this.filterParams != null) {
                    for (FilterParams data : (Iterable<FilterParams>) this.filterParams) {
                        filterParams.writeInt(6);
                        data.writeTo(filterParams);
                    }
                }
                return filterParams.toByteArray();
            } finally {
                filterParams.close();
            }
        }

        byte[] toBytes() {
            final ByteWriter writer = ByteWriter.create();
            try {
                // Layout: min, max, region, enabled, then the item bytes.
                writer.writeInt(minValue);
                writer.writeInt(maxValue);
                writer.writeValue(region);
                writer.writeBoolean(enabled);
                writer.writeBytes(buildItems());
                return writer.toByteArray();
            } finally {
                writer.close();
            }
        }

        @Override
        public boolean equals(Object o) {
            // super.equals is identity. After that, the region uses objectsEqual and the filter
            // list is compared by reference.
            if (super.equals(o))
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            OverlayConfig that = (OverlayConfig) o;
            return !(!EditorUtils.objectsEqual(that.region, region) ||
                    that.minValue != minValue || that.maxValue != maxValue ||
                    that.filterParams != filterParams || that.enabled != enabled);
        }
    }
}
