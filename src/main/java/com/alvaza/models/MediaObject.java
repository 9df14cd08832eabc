package com.alvaza.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ExportConfig;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One picture or video clip of a {@link Scene}, with its trim range, speed, place on the timeline,
 * sound and look. Times are float seconds. The layers built from it for the editor are bound to it
 * while a timeline is built; they are neither copied nor parcelled.
 */
public class MediaObject implements Pip, Parcelable {
    /**
     * A still picture has no length of its own; it is shown this long (seconds).
     */
    static final float IMAGE_DURATION = 3f;

    private String mediaPath;
    private MediaType mediaType = MediaType.MEDIA_VIDEO_TYPE;
    private byte[] bytes;
    private float intrinsicDuration;
    private float motionIntrinsicDuration;
    private boolean motionImage;
    private int widthInternal;
    private int heightInternal;
    private int originalAngle;
    private boolean hasAudio;

    private float trimStart;
    private float trimEnd;
    private float speed = 1f;
    private boolean speedHoldPitch;
    private List speedCurvePoints;
    private float timelineFrom;
    private float timelineTo;

    private int mixFactor = 100;
    private List mixFactorPoints;
    private boolean audioMute;
    private float audioFadeIn;
    private float audioFadeOut;
    private boolean independentMixFactor;
    private boolean forceSWDecoder;

    private int angle;
    private int showAngle;
    private int degree;
    private RectF clipRectF = new RectF();
    private RectF showRectF = new RectF();
    private RectF rotateRectF;
    private PointF[] showPoints;
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    private boolean backgroundVisible;
    private float alpha = 1f;
    private boolean blendEnabled;
    private boolean highQualityEnabled;
    private int maxSideLimited;
    private boolean clearImageDefaultAnimation;
    private boolean enableRepeat;
    private boolean extraDrawIncludeFilter;
    private boolean childGroupEnabled;

    private ArrayList<VisualFilterConfig> filterList = new ArrayList<>();
    private List<VisualFilterConfigKeyFrame> filterConfigKeyFrames;
    private ArrayList<EffectInfo> effectInfos = new ArrayList<>();
    private List<EffectInfo> magnifierList;
    private List<AnimationGroup> animGroupList;
    private VisualFilterConfig.AntiShake shakeConfig;
    private VisualFilterConfig.Correction correction;
    private VisualFilterConfig.ChromaKey chromaKey;
    private VisualFilterConfig.Panorama panoramaConfig;
    private VisualFilterConfig.BlurConfig blurConfig;
    private MaskObject maskObject;
    private MattingStrokeObject mattingStrokeObject;
    private Doodle doodle;
    private String fogPath;
    private float fog;
    private String hdrPath;
    private float hdr;

    private transient ImageObject bindedImageObject;
    private transient List<ImageObject> bindedImageObjectList;
    private transient float outputAspectRatio;
    private transient MGroup childGroup;

    /**
     * For subclasses that set their source through {@link #applyMediaObjectParams}.
     */
    protected MediaObject() {
    }

    public MediaObject(String mediaPath) throws InvalidArgumentException {
        this(null, mediaPath);
    }

    /**
     * Probes the file: its kind from the MIME type, then size, rotation, sound and duration. A
     * null context falls back to the editor's application context.
     *
     * @throws InvalidArgumentException when the path is empty or the file can't be read as a
     *                                  picture or a video
     */
    public MediaObject(Context context, String mediaPath) throws InvalidArgumentException {
        if (TextUtils.isEmpty(mediaPath)) {
            throw new InvalidArgumentException("Media path is empty.");
        }
        Context c = context != null ? context : EnhanceVideoEditor.getAppContext();
        this.mediaPath = mediaPath;
        String path = c != null ? EditorUtils.appendDisplayName(c, mediaPath) : mediaPath;
        String mime = EditorUtils.getMimeType(path);
        if (mime != null && mime.contains("image")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mediaPath, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new InvalidArgumentException("Media invalid, path: " + mediaPath);
            }
            mediaType = MediaType.MEDIA_IMAGE_TYPE;
            widthInternal = options.outWidth;
            heightInternal = options.outHeight;
            originalAngle = c != null ? EditorUtils.getExifRotation(c, mediaPath) : 0;
            intrinsicDuration = IMAGE_DURATION;
            motionIntrinsicDuration = IMAGE_DURATION;
        } else {
            ExportConfig info = new ExportConfig();
            int durationMs = EnhanceVideoEditor.probeMedia(path, info, null);
            if (durationMs <= 0) {
                throw new InvalidArgumentException("Media invalid, path: " + mediaPath);
            }
            mediaType = MediaType.MEDIA_VIDEO_TYPE;
            // The probe reports the displayed size, the rotation in the audio bitrate slot and
            // the has-audio flag in the fast-start slot.
            originalAngle = info.getAudioBitrate();
            if (originalAngle % 180 != 0) {
                widthInternal = info.getVideoHeight();
                heightInternal = info.getVideoWidth();
            } else {
                widthInternal = info.getVideoWidth();
                heightInternal = info.getVideoHeight();
            }
            hasAudio = info.isFastStart();
            intrinsicDuration = durationMs / 1000f;
        }
    }

    /**
     * A picture held in memory: its ARGB_8888 pixels are kept as bytes.
     *
     * @throws InvalidArgumentException when the bitmap is null or recycled
     */
    public MediaObject(Bitmap bitmap) throws InvalidArgumentException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new InvalidArgumentException("Bitmap is null or recycled.");
        }
        Bitmap src = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap
                : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(src.getByteCount());
        src.copyPixelsToBuffer(buffer);
        bytes = buffer.array();
        mediaType = MediaType.MEDIA_IMAGE_TYPE;
        widthInternal = src.getWidth();
        heightInternal = src.getHeight();
        intrinsicDuration = IMAGE_DURATION;
        motionIntrinsicDuration = IMAGE_DURATION;
    }

    /**
     * A copy of every setting of {@code other}; see {@link #copy()}.
     */
    public MediaObject(MediaObject other) {
        mediaPath = other.mediaPath;
        mediaType = other.mediaType;
        bytes = other.bytes;
        intrinsicDuration = other.intrinsicDuration;
        motionIntrinsicDuration = other.motionIntrinsicDuration;
        motionImage = other.motionImage;
        widthInternal = other.widthInternal;
        heightInternal = other.heightInternal;
        originalAngle = other.originalAngle;
        hasAudio = other.hasAudio;
        trimStart = other.trimStart;
        trimEnd = other.trimEnd;
        speed = other.speed;
        speedHoldPitch = other.speedHoldPitch;
        speedCurvePoints = copyList(other.speedCurvePoints);
        timelineFrom = other.timelineFrom;
        timelineTo = other.timelineTo;
        mixFactor = other.mixFactor;
        mixFactorPoints = copyList(other.mixFactorPoints);
        audioMute = other.audioMute;
        audioFadeIn = other.audioFadeIn;
        audioFadeOut = other.audioFadeOut;
        independentMixFactor = other.independentMixFactor;
        forceSWDecoder = other.forceSWDecoder;
        angle = other.angle;
        showAngle = other.showAngle;
        degree = other.degree;
        clipRectF = new RectF(other.clipRectF);
        showRectF = new RectF(other.showRectF);
        rotateRectF = other.rotateRectF == null ? null : new RectF(other.rotateRectF);
        if (other.showPoints != null) {
            showPoints = new PointF[other.showPoints.length];
            for (int i = 0; i < showPoints.length; i++) {
                showPoints[i] = new PointF(other.showPoints[i].x, other.showPoints[i].y);
            }
        }
        aspectRatioFitMode = other.aspectRatioFitMode;
        backgroundVisible = other.backgroundVisible;
        alpha = other.alpha;
        blendEnabled = other.blendEnabled;
        highQualityEnabled = other.highQualityEnabled;
        maxSideLimited = other.maxSideLimited;
        clearImageDefaultAnimation = other.clearImageDefaultAnimation;
        enableRepeat = other.enableRepeat;
        extraDrawIncludeFilter = other.extraDrawIncludeFilter;
        childGroupEnabled = other.childGroupEnabled;
        for (VisualFilterConfig config : other.filterList) {
            filterList.add(config.copy());
        }
        filterConfigKeyFrames = copyList(other.filterConfigKeyFrames);
        effectInfos.addAll(other.effectInfos);
        magnifierList = copyList(other.magnifierList);
        if (other.animGroupList != null) {
            animGroupList = new ArrayList<>();
            for (AnimationGroup group : other.animGroupList) {
                animGroupList.add(group.copy());
            }
        }
        shakeConfig = other.shakeConfig;
        correction = other.correction;
        chromaKey = other.chromaKey;
        panoramaConfig = other.panoramaConfig;
        blurConfig = other.blurConfig;
        maskObject = other.maskObject;
        mattingStrokeObject = other.mattingStrokeObject;
        doodle = other.doodle == null ? null : other.doodle.copy();
        fogPath = other.fogPath;
        fog = other.fog;
        hdrPath = other.hdrPath;
        hdr = other.hdr;
    }

    private static <T> List<T> copyList(List<T> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    /**
     * Copies every setting. Filter configs, animation groups and the doodle are copied too; the
     * other attached configs are shared. Bound layers are not carried over.
     */
    public MediaObject copy() {
        return new MediaObject(this);
    }

    /**
     * Sets the source of a media that is not read from a file, such as a camera feed. The angle
     * is the source's own rotation.
     */
    protected void applyMediaObjectParams(MediaType type, float duration, int width, int height,
                                          int angle) {
        mediaType = type;
        intrinsicDuration = duration;
        widthInternal = width;
        heightInternal = height;
        originalAngle = angle;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public float getIntrinsicDuration() {
        return intrinsicDuration;
    }

    public float getMotionIntrinsicDuration() {
        return motionIntrinsicDuration;
    }

    public boolean isMotionImage() {
        return motionImage;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    /**
     * The trim start within the source, in seconds.
     */
    public float getTrimStart() {
        return trimStart;
    }

    /**
     * The trim end within the source, in seconds; 0 when the media runs to its end.
     */
    public float getTrimEnd() {
        return trimEnd;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean getSpeedHoldPitch() {
        return speedHoldPitch;
    }

    public List getSpeedCurvePoints() {
        return speedCurvePoints;
    }

    /**
     * The playing length: the trimmed part of the source (up to the source's end when no trim end
     * is set) divided by the speed.
     */
    public float getDuration() {
        float end = trimEnd > trimStart ? trimEnd : intrinsicDuration;
        return Math.max(0, end - trimStart) / speed;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    /**
     * The length of the timeline range; 0 while none is set.
     */
    public float getLineDuration() {
        return timelineTo - timelineFrom;
    }

    /**
     * Places the media on the timeline, in seconds. Without a valid range the media follows the
     * one before it.
     */
    public MediaObject setTimelineRange(float start, float end) {
        timelineFrom = start;
        timelineTo = end;
        return this;
    }

    /**
     * The share of the media's own sound in the mix, 0 (silent) to 100.
     */
    public int getMixFactor() {
        return mixFactor;
    }

    public MediaObject setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
        return this;
    }

    public List getMixFactorPoints() {
        return mixFactorPoints;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public float getAudioFadeIn() {
        return audioFadeIn;
    }

    public float getAudioFadeOut() {
        return audioFadeOut;
    }

    public boolean isIndependentMixFactor() {
        return independentMixFactor;
    }

    public void setIndependentMixFactor(boolean independentMixFactor) {
        this.independentMixFactor = independentMixFactor;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    /**
     * The decoded width, before any rotation.
     */
    public int getWidthInternal() {
        return widthInternal;
    }

    public int getHeightInternal() {
        return heightInternal;
    }

    /**
     * The rotation stored in the source (EXIF or video metadata).
     */
    public int getOriginalAngle() {
        return originalAngle;
    }

    /**
     * The rotation chosen for the media, on top of its own.
     */
    public int getAngle() {
        return angle;
    }

    /**
     * The whole rotation applied to the decoded frame: the source's own plus the chosen one.
     */
    public int getAngleInternal() {
        return (originalAngle + angle) % 360;
    }

    public int getShowAngle() {
        return showAngle;
    }

    public int getDegree() {
        return degree;
    }

    /**
     * True when the whole rotation is a quarter turn, so the shown picture is the decoded one with
     * width and height swapped.
     */
    public boolean checkIsLandRotate() {
        return getAngleInternal() % 180 != 0;
    }

    /**
     * The source width as shown, after the whole rotation.
     */
    public int getSrcWidth() {
        return checkIsLandRotate() ? heightInternal : widthInternal;
    }

    public int getSrcHeight() {
        return checkIsLandRotate() ? widthInternal : heightInternal;
    }

    public float getSrcAsp() {
        return getSrcHeight() == 0 ? 0 : getSrcWidth() / (float) getSrcHeight();
    }

    /**
     * The shown width: the clip rect's when one is set, otherwise the source's.
     */
    public int getWidth() {
        return hasClip() ? (int) clipRectF.width() : getSrcWidth();
    }

    public int getHeight() {
        return hasClip() ? (int) clipRectF.height() : getSrcHeight();
    }

    public float getShowAsp() {
        return getHeight() == 0 ? 0 : getWidth() / (float) getHeight();
    }

    /**
     * The aspect ratio the media is shown with, or {@code defaultRatio} when its size is unknown.
     */
    public float getDisAspectRatio(float defaultRatio) {
        return getHeight() > 0 && getWidth() > 0 ? getShowAsp() : defaultRatio;
    }

    private boolean hasClip() {
        return clipRectF != null && !clipRectF.isEmpty();
    }

    /**
     * The part of the shown source that is used, in source pixels; empty for all of it.
     */
    public RectF getClipRectF() {
        return clipRectF;
    }

    public Rect getClipRect() {
        Rect rect = new Rect();
        clipRectF.round(rect);
        return rect;
    }

    public RectF getRotateRectF() {
        return rotateRectF;
    }

    /**
     * Where the media is shown, as fractions of its frame; empty to let the fit mode decide.
     */
    public RectF getShowRectF() {
        return showRectF;
    }

    /**
     * True while the media is placed by its show rect, false when four corner points place it.
     */
    public boolean isShowByRectF() {
        return showPoints == null;
    }

    /**
     * Copies the four corner points (left-top, right-top, left-bottom, right-bottom) into the
     * given points. Without points the corners of the show rect are given.
     */
    public void getShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        if (showPoints != null) {
            lt.set(showPoints[0]);
            rt.set(showPoints[1]);
            lb.set(showPoints[2]);
            rb.set(showPoints[3]);
        } else {
            lt.set(showRectF.left, showRectF.top);
            rt.set(showRectF.right, showRectF.top);
            lb.set(showRectF.left, showRectF.bottom);
            rb.set(showRectF.right, showRectF.bottom);
        }
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    public boolean isBackgroundVisiable() {
        return backgroundVisible;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isBlendEnabled() {
        return blendEnabled;
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    public boolean isHighQualityEnabled() {
        return highQualityEnabled;
    }

    public void enableHighQuality(boolean enabled) {
        this.highQualityEnabled = enabled;
    }

    /**
     * The longest side the picture is decoded at; 0 for no limit.
     */
    public int getMaxSideLimited() {
        return maxSideLimited;
    }

    public void setMaxSideLimited(int maxSideLimited) {
        this.maxSideLimited = maxSideLimited;
    }

    public boolean isClearImageDefaultAnimation() {
        return clearImageDefaultAnimation;
    }

    public void setClearImageDefaultAnimation(boolean clear) {
        this.clearImageDefaultAnimation = clear;
    }

    public boolean isEnableRepeat() {
        return enableRepeat;
    }

    public boolean isExtraDrawIncludeFilter() {
        return extraDrawIncludeFilter;
    }

    public boolean isChildGroupEnabled() {
        return childGroupEnabled;
    }

    /**
     * Whether the media's layers are built inside a group of their own.
     */
    public void enableChildGroup(boolean enabled) {
        this.childGroupEnabled = enabled;
    }

    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    /**
     * Replaces the filters by copies of the given ones; null clears them.
     */
    public void changeFilterList(List<VisualFilterConfig> filters) throws InvalidArgumentException {
        ArrayList<VisualFilterConfig> list = new ArrayList<>();
        if (filters != null) {
            for (VisualFilterConfig config : filters) {
                if (config == null) {
                    throw new InvalidArgumentException("Filter config is null.");
                }
                list.add(config.copy());
            }
        }
        filterList = list;
    }

    public List<VisualFilterConfigKeyFrame> getFilterConfigKeyFrames() {
        return filterConfigKeyFrames;
    }

    public ArrayList<EffectInfo> getEffectInfos() {
        return effectInfos;
    }

    public List<EffectInfo> getMagnifierList() {
        return magnifierList;
    }

    public List<AnimationGroup> getAnimGroupList() {
        return animGroupList;
    }

    public VisualFilterConfig.AntiShake getShakeConfig() {
        return shakeConfig;
    }

    public void setShakeConfig(VisualFilterConfig.AntiShake shakeConfig) {
        this.shakeConfig = shakeConfig;
    }

    public VisualFilterConfig.Correction getCorrection() {
        return correction;
    }

    public VisualFilterConfig.ChromaKey getChromaKey() {
        return chromaKey;
    }

    public VisualFilterConfig.Panorama getPanoramaConfig() {
        return panoramaConfig;
    }

    public VisualFilterConfig.BlurConfig getBlurConfig() {
        return blurConfig;
    }

    public MaskObject getMaskObject() {
        return maskObject;
    }

    public MattingStrokeObject getMattingStrokeObject() {
        return mattingStrokeObject;
    }

    public Doodle getDoodle() {
        return doodle;
    }

    public String getFogPath() {
        return fogPath;
    }

    public float getFog() {
        return fog;
    }

    public String getHDRPath() {
        return hdrPath;
    }

    public float getHDR() {
        return hdr;
    }

    /**
     * Binds the layer built for this media while a timeline of the given aspect ratio is built.
     */
    public void bindImageObjectInternal(ImageObject imageObject, float outputAspectRatio) {
        this.bindedImageObject = imageObject;
        this.outputAspectRatio = outputAspectRatio;
    }

    /**
     * Adds a further layer cut from this media, such as a piece of a time effect.
     */
    public void addBindedImageObjectInternal(VideoObject videoObject, float outputAspectRatio) {
        if (bindedImageObjectList == null) {
            bindedImageObjectList = new ArrayList<>();
        }
        bindedImageObjectList.add(videoObject);
        this.outputAspectRatio = outputAspectRatio;
    }

    public void cleanBindImageObjectInternal() {
        bindedImageObject = null;
        bindedImageObjectList = null;
        childGroup = null;
    }

    public ImageObject getBindedImageObject() {
        return bindedImageObject;
    }

    public List<ImageObject> getBindedImageObjectList() {
        return bindedImageObjectList;
    }

    /**
     * The aspect ratio of the frame the media was last bound for.
     */
    public float getOutputAspectRatio() {
        return outputAspectRatio;
    }

    public void setChildGroup(MGroup childGroup) {
        this.childGroup = childGroup;
    }

    /**
     * The layer other objects are inserted at: the media's own group when it has one, otherwise
     * its bound layer.
     */
    @Override
    public VisualM getInsertAtImp() {
        return childGroup != null ? childGroup : bindedImageObject;
    }

    @Override
    public Object getBindObject() {
        return bindedImageObject;
    }

    @Override
    public String toString() {
        return "MediaObject{" + mediaType + " " + mediaPath + " trim:" + trimStart + "-" + trimEnd
                + " speed:" + speed + " line:" + timelineFrom + "-" + timelineTo + "}";
    }

    protected MediaObject(Parcel in) {
        mediaPath = in.readString();
        int type = in.readInt();
        mediaType = type == -1 ? null : MediaType.values()[type];
        bytes = in.createByteArray();
        intrinsicDuration = in.readFloat();
        motionIntrinsicDuration = in.readFloat();
        motionImage = in.readByte() == 1;
        widthInternal = in.readInt();
        heightInternal = in.readInt();
        originalAngle = in.readInt();
        hasAudio = in.readByte() == 1;
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        speed = in.readFloat();
        speedHoldPitch = in.readByte() == 1;
        timelineFrom = in.readFloat();
        timelineTo = in.readFloat();
        mixFactor = in.readInt();
        audioMute = in.readByte() == 1;
        audioFadeIn = in.readFloat();
        audioFadeOut = in.readFloat();
        independentMixFactor = in.readByte() == 1;
        forceSWDecoder = in.readByte() == 1;
        angle = in.readInt();
        showAngle = in.readInt();
        degree = in.readInt();
        clipRectF = in.readParcelable(RectF.class.getClassLoader());
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        rotateRectF = in.readParcelable(RectF.class.getClassLoader());
        showPoints = in.createTypedArray(PointF.CREATOR);
        aspectRatioFitMode = AspectRatioFitMode.values()[in.readInt()];
        backgroundVisible = in.readByte() == 1;
        alpha = in.readFloat();
        blendEnabled = in.readByte() == 1;
        highQualityEnabled = in.readByte() == 1;
        maxSideLimited = in.readInt();
        clearImageDefaultAnimation = in.readByte() == 1;
        enableRepeat = in.readByte() == 1;
        extraDrawIncludeFilter = in.readByte() == 1;
        childGroupEnabled = in.readByte() == 1;
        animGroupList = in.createTypedArrayList(AnimationGroup.CREATOR);
        fogPath = in.readString();
        fog = in.readFloat();
        hdrPath = in.readString();
        hdr = in.readFloat();
    }

    /**
     * Writes the source, time, sound and look settings. Attached configs, effects and bound
     * layers are not parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaPath);
        dest.writeInt(mediaType == null ? -1 : mediaType.ordinal());
        dest.writeByteArray(bytes);
        dest.writeFloat(intrinsicDuration);
        dest.writeFloat(motionIntrinsicDuration);
        dest.writeByte((byte) (motionImage ? 1 : 0));
        dest.writeInt(widthInternal);
        dest.writeInt(heightInternal);
        dest.writeInt(originalAngle);
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeFloat(speed);
        dest.writeByte((byte) (speedHoldPitch ? 1 : 0));
        dest.writeFloat(timelineFrom);
        dest.writeFloat(timelineTo);
        dest.writeInt(mixFactor);
        dest.writeByte((byte) (audioMute ? 1 : 0));
        dest.writeFloat(audioFadeIn);
        dest.writeFloat(audioFadeOut);
        dest.writeByte((byte) (independentMixFactor ? 1 : 0));
        dest.writeByte((byte) (forceSWDecoder ? 1 : 0));
        dest.writeInt(angle);
        dest.writeInt(showAngle);
        dest.writeInt(degree);
        dest.writeParcelable(clipRectF, flags);
        dest.writeParcelable(showRectF, flags);
        dest.writeParcelable(rotateRectF, flags);
        dest.writeTypedArray(showPoints, flags);
        dest.writeInt(aspectRatioFitMode.ordinal());
        dest.writeByte((byte) (backgroundVisible ? 1 : 0));
        dest.writeFloat(alpha);
        dest.writeByte((byte) (blendEnabled ? 1 : 0));
        dest.writeByte((byte) (highQualityEnabled ? 1 : 0));
        dest.writeInt(maxSideLimited);
        dest.writeByte((byte) (clearImageDefaultAnimation ? 1 : 0));
        dest.writeByte((byte) (enableRepeat ? 1 : 0));
        dest.writeByte((byte) (extraDrawIncludeFilter ? 1 : 0));
        dest.writeByte((byte) (childGroupEnabled ? 1 : 0));
        dest.writeTypedList(animGroupList);
        dest.writeString(fogPath);
        dest.writeFloat(fog);
        dest.writeString(hdrPath);
        dest.writeFloat(hdr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };
}
