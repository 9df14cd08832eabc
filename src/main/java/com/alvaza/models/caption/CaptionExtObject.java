/*
 * Keeps one caption (its text items, optional frame images, mask strip, timing, rotation, scale
 * and animations) and turns it into labels and image sprites for a BaseVirtual engine. Positions
 * are held in 0–1 units of the parent and become pixels through parentSize only when labels,
 * shadow offsets and key frames are built. refreshCaption is the main path: it rebuilds sprites
 * from frames if needed, syncs the sprites, updates the mask, rebuilds the labels and then submits
 * everything to the engine. An engine must first be attached with setVirtualVideo, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SizeF;
import android.util.SparseArray;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.annotation.AnimationType;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.BindableObject;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.animation.AnimationSource;

import app.media3.CacheDirs;
import app.media3.MaskAnimationUtils;
import app.media3.BroadcastHub;
import app.media3.CoreConfigStore;

/**
 * Parcelable, so it can travel in a Bundle or Intent. The AnimationSource and Pip contracts are
 * met through existsAnimation, getAnimation, getBindObject and getInsertAtImp.
 */
public class CaptionExtObject extends BindableObject<CaptionSeo> implements Parcelable, AnimationSource, Pip {
    public static final float DEFAULT_SCALE = 1.0F;
    /**
     * Rebuilds instances through the Parcel constructor, which accepts both the current versioned
     * layout and a stream whose leading marker it does not recognise.
     */
    public static final Creator<CaptionExtObject> CREATOR = new Creator<CaptionExtObject>() {
        @Override
        public CaptionExtObject createFromParcel(Parcel in) {
            return new CaptionExtObject(in);
        }

        @Override
        public CaptionExtObject[] newArray(int size) {
            return new CaptionExtObject[size];
        }
    };
    /**
     * When true, labels are placed from CaptionItem.getActualShowRect, and shadow offsets and key
     * frames use rectangle centres. When false, the item's own show rect and top-left corners are
     * used.
     */
    private boolean enableCenterPosition;

    /**
     * 显示区域 显示区域的距离参数 均转为0-1的数据值,左上角对应原点坐标
     */
    private RectF showRectF = new RectF(0.4f, 0.3f, 0.6f, 0.7f);
    /**
     * 被一个scene其包含时, showRectF其相对于scene的相对矩形
     */
    private RectF relativeRect = new RectF(0, 0, 1, 1);
    //VisualM Label数据集合对象
    private final transient ArrayList<LabelObject> labelObjectList = new ArrayList<>();
    /**
     * Text items. index picks the one used by getCaptionItem, getText, setText and registered,
     * while createLabel builds a label for every item.
     */
    private ArrayList<CaptionItem> captionItems = new ArrayList<>();
    /**
     * Image sprites built from frameInfos; the list stays empty for a text-only caption.
     */
    private ArrayList<CaptionLiteObject> captionLiteList = new ArrayList<>();
    /**
     * Frame images with their times in milliseconds. A non-empty list makes isCaptionLite true and
     * causes a single CaptionLiteObject to be built from all frames.
     */
    private ArrayList<FrameInfo> frameInfos = new ArrayList<>();
    /**
     * Time ranges handed unchanged to the frame sprite through setTimeList.
     */
    private ArrayList<TimeArray> timeArrays = new ArrayList<>();

    /**
     * Stretchable area of the frame image. It is either already in 0–1 units (width at most 1) or
     * in pixels of the size held in ninePatchScale; syncLiteObjects tells the two apart.
     */
    private final RectF ninePatchRect = new RectF();

    /**
     * Width and height that ninePatchRect and ninePatchRegion are measured against; refreshSize
     * divides the fixed margins by parentSize using these values.
     */
    private final float[] ninePatchScale = new float[2];
    /**
     * Its left/top edges and the remainder after its right/bottom edges give the fixed background
     * margins that refreshSize adds around the text.
     */
    private final RectF ninePatchRegion = new RectF();

    /**
     * Placement of the mask strip, recomputed from showRectF by updateMaskObject and
     * fastRefreshRectF; it is not written to the Parcel.
     */
    private final transient RectF maskShowRect = new RectF(0, 0, 1, 1);
    private float maskAlpha = 1;
    /**
     * Fill colour of the mask. The colour value also names the cached 1x1 image file, so changing
     * it through setMaskColor drops the existing mask sprite.
     */
    private int maskColor = Color.TRANSPARENT;

    /**
     * 原始大小
     */
    private final RectF originShowRect = new RectF();
    /**
     * 缩放比例
     */
    private float scale = DEFAULT_SCALE;
    /**
     * Stays (1,1) until setParentSize receives positive sizes, so pixel conversions multiply by 1
     * until a preview size is known.
     */
    private Point parentSize = new Point(1, 1);//父控件分辨率
    private boolean autoSize = false;//水印尺寸是否根据文本长度自适应
    private boolean autoWrap = false;//换行策略 开启自动换行
    /**
     * Start and end in seconds. Inside a scene they become a window relative to the scene group's
     * start; see getRelativeLine.
     */
    protected float startTimeline = 0.0F;
    protected float endTimeline = 1.0F;
    /**
     * Plain entry/exit animation. setKeyAnimate clears it and setNormalAnimate clears
     * keyFrameAnimates, so those two setters leave at most one of the two in use.
     */
    private CaptionAnimation normalAnimate;
    /**
     * 关键帧动画集合  使用关键帧后normalAnimate无效
     */
    private List<AnimationObject> keyFrameAnimates;
    private float rotateCaption; //字幕旋转角度
    private float opacity = 1f;  //透明度
    /**
     * Keyed by animation type. putAnimation only ever stores types 1, 2 and 3.
     */
    private final HashMap<Integer, SimpleAnimation> animationMap = new HashMap<>();//动画类型对应的动画
    private int index = 0;//CaptionItem 集合索引
    private String id;
    /**
     * Set by setParentSize from the ratio of the new width to the old one. It multiplies the
     * shadow radius and the key-frame scale unless autoSize is on.
     */
    private float parentScaleRatio = 1;//父控件发生了缩放时 自适应缩放比例
    /**
     * Runtime links that are not written to the Parcel. The copy constructor shares these
     * references instead of copying them.
     */
    private transient Scene applyScene;
    private transient MGroup childGroup;
    private transient BaseVirtual virtualVideo;

    private transient CaptionSeo internalObject;//内部字幕对象
    /**
     * Lazily created 1x1 colour sprite for the mask strip. It is null until updateMaskObject
     * succeeds, and becomes null again after the mask colour changes.
     */
    private transient CaptionLiteObject maskLiteObject;

    /**
     * @noinspection rawtypes
     */
    protected CaptionExtObject(Parcel in) {
        // Reads fields in the same order writeToParcel writes them. The mode number gates fields
        // that later layouts added, so a stream with a lower mode keeps defaults for those fields.
        // If the leading string is not the expected marker, the read position is rewound to where
        // it started and only a fresh id is assigned.
        int pos = in.dataPosition();
        String version = in.readString();
        if ("210613NewObject".equals(version)) {
            int mode = in.readInt();
            if (mode >= 5) {
                enableCenterPosition = in.readByte() != 0;
            }

            if (mode >= 4) {
                autoWrap = in.readByte() != 0;
            }

            if (mode >= 3) {
                maskColor = in.readInt(); //抠图填充色
                maskAlpha = in.readFloat();//抠图透明度
            }
            // A stream with mode below 2 carries no id, so a random UUID is created instead.
            if (mode >= 2) {
                id = in.readString();
            } else {
                id = UUID.randomUUID().toString();
            }
            RectF rect1 = in.readParcelable(RectF.class.getClassLoader());
            if (rect1 != null) {//水印真实有效区域矩形
                originShowRect.set(rect1);
            }
            // The region and its scale are read before the rect, matching the write order.
            // setNinePatch then stores all three; if the rect read back is null, it clears both
            // rects.
            RectF ninePatchRegion1 = in.readParcelable(RectF.class.getClassLoader());
            in.readFloatArray(ninePatchScale);
            setNinePatch(in.readParcelable(RectF.class.getClassLoader()), ninePatchRegion1, ninePatchScale[0], ninePatchScale[1]);
            normalAnimate = in.readParcelable(CaptionAnimation.class.getClassLoader());
            keyFrameAnimates = in.createTypedArrayList(AnimationObject.CREATOR);
            // Fills animationMap in place, because the field is final.
            in.readMap(animationMap, getClass().getClassLoader());

            relativeRect = in.readParcelable(RectF.class.getClassLoader());
            autoSize = in.readByte() == 1;
            showRectF = in.readParcelable(RectF.class.getClassLoader());
            captionItems = in.createTypedArrayList(CaptionItem.CREATOR);
            captionLiteList = in.createTypedArrayList(CaptionLiteObject.CREATOR);
            frameInfos = in.createTypedArrayList(FrameInfo.CREATOR);
            timeArrays = in.createTypedArrayList(TimeArray.CREATOR);
            rotateCaption = in.readFloat();
            parentSize = in.readParcelable(Point.class.getClassLoader());
            startTimeline = in.readFloat();
            endTimeline = in.readFloat();
            scale = in.readFloat();
            opacity = in.readFloat();
        } else {
            in.setDataPosition(pos);
            id = UUID.randomUUID().toString();
        }
    }

    public CaptionExtObject() {
        id = UUID.randomUUID().toString();
    }

    /**
     * Deep-copies caption items, sprites, animations and the mask sprite. It shares the engine,
     * scene and group references, and adds the same FrameInfo and TimeArray objects to new lists.
     * labelObjectList and the bound internal object are not carried over, so labels must be
     * rebuilt with createLabel before use.
     */
    public CaptionExtObject(CaptionExtObject copyExtObject) {
        this.enableCenterPosition = copyExtObject.enableCenterPosition;
        this.id = copyExtObject.id;
        this.virtualVideo = copyExtObject.virtualVideo;
        this.applyScene = copyExtObject.applyScene;
        this.childGroup = copyExtObject.childGroup;
        this.showRectF.set(copyExtObject.getShowRectF());
        this.relativeRect.set(copyExtObject.relativeRect);
        this.captionItems.clear();
        if (!copyExtObject.captionItems.isEmpty()) {
            for (CaptionItem capitem : copyExtObject.captionItems) {
                this.captionItems.add(capitem.copy());
            }
        }
        // Passing false means no sprite is built from frameInfos here. The source is still synced
        // if any of its existing sprites has an empty rect.
        final ArrayList<CaptionLiteObject> captionList = copyExtObject.getCaptionLiteList(false);
        for (CaptionLiteObject lite : captionList) {
            this.captionLiteList.add(lite.copy());
        }
        this.frameInfos.addAll(copyExtObject.frameInfos);
        this.timeArrays.addAll(copyExtObject.timeArrays);
        this.rotateCaption = copyExtObject.getRotateCaption();
        this.parentSize.set(copyExtObject.parentSize.x, copyExtObject.parentSize.y);
        this.setTimeline(copyExtObject.getStartTimeline(), copyExtObject.getEndTimeline());
        this.scale = copyExtObject.scale;
        this.opacity = copyExtObject.opacity;
        if (copyExtObject.normalAnimate != null) {
            this.normalAnimate = copyExtObject.normalAnimate.copy();
        }
        if (copyExtObject.keyFrameAnimates != null && !copyExtObject.keyFrameAnimates.isEmpty()) {
            this.keyFrameAnimates = new ArrayList<>();
            for (AnimationObject object : copyExtObject.keyFrameAnimates) {
                this.keyFrameAnimates.add(object.copy());
            }
        }
        if (!copyExtObject.animationMap.isEmpty()) {
            for (Map.Entry entry : copyExtObject.animationMap.entrySet()) {
                this.animationMap.put((int) entry.getKey(), ((SimpleAnimation) entry.getValue()).copy());
            }
        }
        this.autoSize = copyExtObject.autoSize;
        this.autoWrap = copyExtObject.autoWrap;
        this.index = copyExtObject.index;
        // The ninePatchScale values are passed explicitly because setNinePatch only stores them
        // when the rect is non-null.
        setNinePatch(copyExtObject.ninePatchRect, copyExtObject.ninePatchRegion, copyExtObject.ninePatchScale[0], copyExtObject.ninePatchScale[1]);
        this.originShowRect.set(copyExtObject.originShowRect);
        this.parentScaleRatio = copyExtObject.parentScaleRatio;
        this.maskLiteObject = null;
        if (copyExtObject.maskLiteObject != null) {
            this.maskLiteObject = copyExtObject.maskLiteObject.copy();
        }
        this.maskShowRect.set(copyExtObject.maskShowRect);
        this.maskColor = copyExtObject.getMaskColor();
        this.maskAlpha = copyExtObject.getMaskAlpha();
    }

    /**
     * Appends without touching index or labels, so a refresh is needed before the new item is
     * shown.
     */
    public void addLabel(CaptionItem positionCaption) {
        captionItems.add(positionCaption);
    }

    /**
     * Re-submits the caption with the placeholder flag off and update type -1. Does nothing until
     * an engine is attached.
     */
    public void applyZOrderOnTop() {
        if (virtualVideo == null)
            return;
        updateCaptionExtObject(false, -1);
    }

    public void bindInternalObject(CaptionSeo captionSeo) {
        internalObject = captionSeo;
    }

    /**
     * Writes mode 5. Any new field must be written here and read at the same position in the
     * Parcel constructor, behind a higher mode check.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("210613NewObject");
        dest.writeInt(5);
        dest.writeByte((byte) (enableCenterPosition ? 1 : 0));
        dest.writeByte((byte) (autoWrap ? 1 : 0));
        dest.writeInt(maskColor);
        dest.writeFloat(maskAlpha);
        dest.writeString(id);
        dest.writeParcelable(originShowRect, flags);
        dest.writeParcelable(ninePatchRegion, flags);
        dest.writeFloatArray(ninePatchScale);
        dest.writeParcelable(ninePatchRect, flags);
        dest.writeParcelable(normalAnimate, flags);
        dest.writeTypedList(keyFrameAnimates);
        dest.writeMap(animationMap);
        dest.writeParcelable(relativeRect, flags);
        dest.writeByte((byte) (autoSize ? 1 : 0));
        dest.writeParcelable(showRectF, flags);
        dest.writeTypedList(captionItems);
        dest.writeTypedList(captionLiteList);
        dest.writeTypedList(frameInfos);
        dest.writeTypedList(timeArrays);
        dest.writeFloat(rotateCaption);
        dest.writeParcelable(parentSize, flags);
        dest.writeFloat(startTimeline);
        dest.writeFloat(endTimeline);
        dest.writeFloat(scale);
        dest.writeFloat(opacity);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 更新当前水印
     */
    public void refresh(boolean isRefreshFilter, boolean isSingle) {
        // Always resubmits to the engine after rebuilding. isRefreshFilter forces sprites and
        // labels to be rebuilt rather than reused.
        refreshCaption(isRefreshFilter, isSingle, true);
    }


    /**
     * 重建图片字幕、遮罩与label并可提交更新
     *
     * @param filter   是否强制重建
     * @param isSingle 单行
     */
    private void refreshCaption(boolean filter, boolean isSingle, boolean reApply) {
        // Takes a fast path when the rebuild is not forced, labels already exist, and either there
        // are no frames or sprites are already built. In that case nothing is removed, the update
        // type is -1 and the placeholder flag stays true. Otherwise the engine level is read
        // before the old objects are deleted, the frame sprite is rebuilt, and labels are rebuilt
        // with filter forced to true.
        if (virtualVideo == null)
            return;
        boolean isPlaceHolderList = true;
        int updateType;
        if (!filter && (frameInfos.isEmpty() || !captionLiteList.isEmpty()) && !labelObjectList.isEmpty()) {
            updateType = -1;
        } else {
            // Read before removeListLiteObject deletes the objects, so the resubmitted caption
            // keeps its layer level.
            updateType = virtualVideo.getPipLevel(this);
            removeListLiteObject();
            captionLiteList.clear();
            if (!frameInfos.isEmpty()) {
                // The first frame's path seeds the sprite. Then every frame, the first included,
                // is added with its time converted from milliseconds to seconds.
                final CaptionLiteObject captionLiteObject = new CaptionLiteObject(CoreConfigStore.getAppContext(), frameInfos.get(0).path);
                for (int i = 0; i < frameInfos.size(); i++) {
                    FrameInfo frameInfo = frameInfos.get(i);
                    captionLiteObject.addMediaFilePath(MiscUtils.ms2s(frameInfo.time), frameInfo.path);
                }
                captionLiteObject.setTimeList(timeArrays);
                captionLiteList.add(captionLiteObject);
            }
            filter = true;
            isPlaceHolderList = false;
        }
        // Sprites, then the mask, then the labels are brought up to date before the single engine
        // submit, so the engine receives all three in their new state.
        syncLiteObjects();
        updateMaskObject();
        createLabel(filter, isSingle);
        if (reApply) {
            updateCaptionExtObject(isPlaceHolderList, updateType);
        }
    }

    /**
     * Does nothing without a current caption item. On first use it creates the mask sprite from a
     * cached 1x1 PNG of maskColor, drawing and saving the image if the file does not exist; a
     * failed save leaves the mask absent. On every call the strip is re-centred on showRectF, and
     * its alpha, key frames, angle and time range are refreshed.
     */
    private void updateMaskObject() {
        CaptionItem captionitem = getCaptionItem();
        if (captionitem == null)
            return;
        if (maskLiteObject == null) {
            String materialPath = CacheDirs.assetFile("mask", maskColor + ".png");
            if (!FileUtils.isExist(materialPath)) {
                Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(maskColor);
                try {
                    BitmapUtils.saveBitmapToFile(bitmap, true, 100, materialPath);
                } catch (Exception e) {
                    return;
                }
                bitmap.recycle();
            }
            maskLiteObject = new CaptionLiteObject(materialPath, 1, 1);
            // The engine is told about the mask only when the sprite has just been created.
            if (virtualVideo != null) {
                virtualVideo.updateCaptionMask(this);
            }
        }
        // Vertical text gets a strip as wide as the caption and 4 units tall; otherwise the strip
        // is 4 units wide and as tall as the caption. Example, horizontal with showRectF
        // (0.4,0.3,0.6,0.7): (-2,0,2,0.4) is shifted by (0.5,0.3) to (-1.5,0.3,2.5,0.7).
        if (captionitem.getVertical() == 1) {
            maskShowRect.set(0, -2, showRectF.width(), 2);
        } else {
            maskShowRect.set(-2, 0, 2, showRectF.height());
        }
        maskShowRect.offset(showRectF.centerX() - maskShowRect.centerX(), showRectF.centerY() - maskShowRect.centerY());
        maskLiteObject.setShowRectF(maskShowRect);
        maskLiteObject.setAlpha(maskAlpha);
        // Without a plain animation, the key frames are copied as mask strips. When a plain
        // animation is set, the mask sprite's animations are left as they are.
        if (normalAnimate == null) {
            maskLiteObject.setCaptionAnimation(null);
            maskLiteObject.setAnimationList(copyMaskAnimationObjects());
        }
        maskLiteObject.setAngle((int) -rotateCaption);//贴图旋转角度必须是逆时针方向
        // Inside a scene, the range starts at the caption's offset from the scene group start,
        // clamped to 0, and lasts endTimeline minus startTimeline. Example: start 5 s, group at
        // 3000 ms and end 8 s give a range of 2 to 5.
        if (getApplyScene() != null) {
            float relatimeLine = getRelativeLine();
            if (relatimeLine != -2.1474836E09F) {
                maskLiteObject.setTimelineRange(Math.max(0, relatimeLine), relatimeLine + (endTimeline - startTimeline));
            }
        } else {
            maskLiteObject.setTimelineRange(startTimeline, endTimeline);
        }
    }

    /**
     * Returns null when there are no key frames. Otherwise it copies each frame with its rotation
     * negated and its rect mapped through relativeRect, leaving keyFrameAnimates itself untouched.
     */
    private List copyAnimationObjects() {
        if (keyFrameAnimates == null || keyFrameAnimates.isEmpty())
            return null;
        List<AnimationObject> mKeyFrameAnimates = new ArrayList<>();
        for (AnimationObject baseAnimation : keyFrameAnimates) {
            AnimationObject animationObject = baseAnimation.copy();
            animationObject.setRotate(-animationObject.getRotate());
            animationObject.setRectPosition(mapRect(baseAnimation.getRectPosition(), relativeRect));
            animationObject.setAlpha(animationObject.getAlpha());
            mKeyFrameAnimates.add(animationObject);
        }
        return mKeyFrameAnimates;
    }

    /**
     * Works like copyAnimationObjects, but replaces each key-frame rect with a mask strip, shaped
     * by the same rule as updateMaskObject and centred on that frame's rect. It needs a valid
     * current caption item.
     */
    private List copyMaskAnimationObjects() {
        if (keyFrameAnimates == null || keyFrameAnimates.isEmpty())
            return null;
        List<AnimationObject> mKeyFrameAnimates = new ArrayList<>();
        for (AnimationObject baseAnimation : keyFrameAnimates) {
            AnimationObject animationObject = baseAnimation.copy();
            animationObject.setRotate(-animationObject.getRotate());
            RectF sh = baseAnimation.getRectPosition();
            RectF mask = new RectF();
            if (getCaptionItem().getVertical() == 1) {
                mask.set(0, -2, sh.width(), 2);
            } else {
                mask.set(-2, 0, 2, sh.height());
            }
            mask.offset(sh.centerX() - mask.centerX(), sh.centerY() - mask.centerY());
            animationObject.setRectPosition(mask);
            mKeyFrameAnimates.add(animationObject);
        }
        return mKeyFrameAnimates;
    }

    /**
     * Returns the caption start in seconds minus the scene group's start, converted from
     * milliseconds. Logs and returns 0 when the scene has no ext scene or no group. Callers must
     * check getApplyScene for null first.
     */
    private float getRelativeLine() {
        ExtScene applyScene_ = getApplyScene().getExtScene();
        if (applyScene_ == null) {
            Log.e("CaptionExtObject", "getRelativeLine: extScene is null");
            return 0;
        }
        M group = applyScene_.getMGroup();
        if (group == null) {
            Log.e("CaptionExtObject", "getRelativeLine: group is null");
            return 0;
        }
        float groupLine = MiscUtils.ms2s(group.getTimelineStart());
        return startTimeline - groupLine;
    }

    /**
     * Guards every access made through index; false whenever captionItems is empty.
     */
    private boolean isIndexValid() {
        return index >= 0 && index < captionItems.size();
    }

    //替换水印重绘时 释放无用资源
    public void cutoverCaption(BroadcastReceiver receiver) {
        // Always rebuilds. The layer level is read first, the old objects are deleted, labels are
        // rebuilt, the current item's receiver is registered, and the caption is resubmitted with
        // the placeholder flag off. Sprites are cleared and are not rebuilt in this method.
        if (virtualVideo == null)
            return;
        int updateType = virtualVideo.getPipLevel(this);
        removeListLiteObject();
        captionLiteList.clear();

        createLabel(true, true);
        registered(receiver);
        updateCaptionExtObject(false, updateType);
    }

    /**
     * 创建label s
     */
    public void createLabel(boolean isRefreshFilter, boolean isWordRefreshCaption) {
        // Rebuilds labelObjectList from scratch, adding one label for each caption item that
        // yields one. Each item's rect is placed inside originShowRect and scaled to parent pixels
        // for the label's layout. Separately, it is placed inside showRectF to derive the rotation
        // anchor and the shadow offset.
        labelObjectList.clear();
        if (captionItems.isEmpty())
            return;
        for (CaptionItem captionItem : captionItems) {
            RectF labelRect2;
            if (enableCenterPosition) {
                labelRect2 = captionItem.getActualShowRect(showRectF, scale, parentSize.x, parentSize.y);
            } else {
                labelRect2 = captionItem.getShowRect();
            }
            // Example: item rect (0,0,1,1), originShowRect (0.1,0.2,0.5,0.4) and parent 1000x500
            // give (100,100,500,200).
            RectF labelRect = new RectF((labelRect2.left * originShowRect.width() + originShowRect.left) * parentSize.x,
                    (labelRect2.top * originShowRect.height() + originShowRect.top) * parentSize.y,
                    (labelRect2.right * originShowRect.width() + originShowRect.left) * parentSize.x,
                    (labelRect2.bottom * originShowRect.height() + originShowRect.top) * parentSize.y);
            LabelObject mLabelObject = null;
            float duration = endTimeline - startTimeline;
            // Inside a scene, the label timing uses the same relative window as the sprites and
            // the mask.
            if (getApplyScene() != null) {
                float relatimeLine = getRelativeLine();
                if (relatimeLine != -2.1474836E09F) {
                    mLabelObject = captionItem.getLabelObject(
                            Math.max(0, relatimeLine), relatimeLine + duration,
                            labelRect, autoSize, isWordRefreshCaption, autoWrap, parentSize.x, enableCenterPosition);
                }
            } else {
                mLabelObject = captionItem.getLabelObject(
                        startTimeline, endTimeline,
                        labelRect, autoSize, isWordRefreshCaption, autoWrap, parentSize.x, enableCenterPosition);
            }
            if (mLabelObject != null) {
                mLabelObject.setAutoFit(enableCenterPosition);
                RectF rect = showRectF;
                RectF dst = new RectF(labelRect2.left * rect.width() + rect.left, labelRect2.top * rect.height() + rect.top,
                        labelRect2.right * rect.width() + rect.left, labelRect2.bottom * rect.height() + rect.top);
                // Reduces to (showRectF centre − dst left) / dst width, which is the caption
                // centre as a fraction of the label box. Example: showRectF (0.4,0.3,0.6,0.7) with
                // item rect (0,0,0.5,1) gives dst left 0.4 and width 0.1, so dx = 0.1 / 0.1 = 1,
                // the label's right edge.
                float dx = (rect.centerX() - dst.centerX() + dst.width() / 2) / dst.width();
                float dy = (rect.centerY() - dst.centerY() + dst.height() / 2) / dst.height();

                // The item angle and the caption rotation are both negated and summed, then
                // truncated to int. Example: item 10.7 and caption 20 give -30.
                int angle = (int) (-captionItem.getAngle() - rotateCaption);
                mLabelObject.setAnchor(angle, angle, new PointF(dx, dy));
                // Group animations are collected into the item's filter list, with the duration in
                // milliseconds, and set on the label.
                if (existsAnimation()) {
                    ArrayList<VisualM.FilterParams> filterParamsList = captionItem.getFilterList();
                    MaskAnimationUtils.collectAnimations(filterParamsList, this, MiscUtils.s2ms(duration), true);
                    mLabelObject.setFilters(filterParamsList);
                }
                // Key frames are built only when there is no plain animation; buildKeyFrames
                // returns null when there are none.
                if (normalAnimate == null) {
                    mLabelObject.setKeyFrames(buildKeyFrames(captionItem.getShowRect(), -captionItem.getAngle()));
                }
                // In autoSize mode the parent ratio is left out of the shadow radius.
                mLabelObject.setShadowRadius(autoSize ? scale : (scale * parentScaleRatio));
                mLabelObject.setUnderline(isWordRefreshCaption);
                mLabelObject.setVisualClip(childGroup);
                // Without a group, the shadow offset is in absolute parent pixels and the content
                // size is zero. With a group, the offset is relative to the group's source rect
                // and the content size is that rect's size.
                if (childGroup == null) {
                    mLabelObject.setContentWidth(0).setContentHeight(0);
                    RectF sh = scaleRect(dst);
                    if (enableCenterPosition) {
                        mLabelObject.setShadowOffset(new PointF(sh.centerX(), sh.centerY()));
                    } else {
                        mLabelObject.setShadowOffset(new PointF(sh.left, sh.top));
                    }
                } else {
                    final Rect group = childGroup.getSourceRect();
                    mLabelObject.setContentWidth(group.width()).setContentHeight(group.height());
                    RectF sh = scaleRect(dst);
                    if (enableCenterPosition) {
                        mLabelObject.setShadowOffset(new PointF(sh.centerX() - group.centerX(), sh.centerY() - group.centerY()));
                    } else {
                        mLabelObject.setShadowOffset(new PointF(sh.left - group.left, sh.top - group.top));
                    }
                }
                labelObjectList.add(mLabelObject);
            }
        }
    }

    public boolean isAutoWrap() {
        return autoWrap;
    }

    /**
     * True when at least one group animation type is stored. It drives filter collection in
     * createLabel and the per-sprite setAnimation calls in syncLiteObjects.
     */
    @Override
    public boolean existsAnimation() {
        return !(animationMap == null || animationMap.isEmpty());
    }

    @Override
    public SimpleAnimation getAnimation(int type) {
        return animationMap.get(type);
    }

    public Scene getApplyScene() {
        return applyScene;
    }

    public CaptionSeo getBindInternalObject() {
        return internalObject;
    }

    /**
     * Null until bindInternalObject has been called.
     */
    @Override
    public VisualM getInsertAtImp() {
        return internalObject == null ? null : internalObject.getInsertAt();
    }

    /**
     * Updates only the position and rotation of the existing sprites, mask and labels, without
     * rebuilding them, then calls the engine's fast path. It uses virtualVideo without a null
     * check, and calls getCaptionItem when a mask exists, so it needs an engine and a valid index.
     */
    public void fastRefreshRectF() {//只更新显示位置
        RectF mShowRectF2 = mapRect(showRectF, relativeRect);
        for (CaptionLiteObject captionLiteObject : captionLiteList) {
            RectF rectF2 = new RectF(mShowRectF2);
            captionLiteObject.setAngle((int) -rotateCaption);
            captionLiteObject.setShowRectF(new RectF(rectF2));
        }
        if (maskLiteObject != null) {
            CaptionItem captionitem = getCaptionItem();
            if (captionitem.getVertical() == 1) {
                maskShowRect.set(0, -2, showRectF.width(), 2);
            } else {
                maskShowRect.set(-2, 0, 2, showRectF.height());
            }
            maskShowRect.offset(showRectF.centerX() - maskShowRect.centerX(), showRectF.centerY() - maskShowRect.centerY());
            maskLiteObject.setShowRectF(maskShowRect);
            maskLiteObject.setAngle((int) -rotateCaption);
        }
        for (CaptionItem captionItem : captionItems) {
            // Uses the same rect, anchor and shadow-offset steps as createLabel, but without
            // filters, key frames, underline or visual clip, and with the word-refresh flag set to
            // false.
            RectF labelRect2 = enableCenterPosition ? captionItem.getActualShowRect(showRectF, scale, parentSize.x, parentSize.y) : captionItem.getShowRect();
            RectF labelRect = new RectF((labelRect2.left * originShowRect.width() + originShowRect.left) * parentSize.x,
                    (labelRect2.top * originShowRect.height() + originShowRect.top) * parentSize.y,
                    (labelRect2.right * originShowRect.width() + originShowRect.left) * parentSize.x,
                    (labelRect2.bottom * originShowRect.height() + originShowRect.top) * parentSize.y);
            LabelObject mLabelObject = null;
            float duration = endTimeline - startTimeline;
            if (getApplyScene() != null) {
                float relatimeLine = getRelativeLine();
                if (relatimeLine != -2.1474836E09F) {
                    mLabelObject = captionItem.getLabelObject(Math.max(0, relatimeLine), relatimeLine + duration,
                            labelRect, autoSize, false,
                            isAutoWrap(), getParentSize().x, enableCenterPosition);
                }
            } else {
                mLabelObject = captionItem.getLabelObject(startTimeline, endTimeline,
                        labelRect, autoSize, false,
                        isAutoWrap(), parentSize.x, enableCenterPosition);
            }
            if (mLabelObject != null) {
                RectF rect = showRectF;
                RectF dst = new RectF(labelRect2.left * rect.width() + rect.left, labelRect2.top * rect.height() + rect.top,
                        labelRect2.right * rect.width() + rect.left, labelRect2.bottom * rect.height() + rect.top);

                float dx = (rect.centerX() - dst.centerX() + dst.width() / 2) / dst.width();
                float dy = (rect.centerY() - dst.centerY() + dst.height() / 2) / dst.height();

                int angle = (int) (-captionItem.getAngle() - rotateCaption);
                mLabelObject.setAnchor(angle, angle, new PointF(dx, dy));
                mLabelObject.setShadowRadius(autoSize ? scale : (scale * parentScaleRatio));
                if (childGroup == null) {
                    mLabelObject.setContentWidth(0).setContentHeight(0);
                    RectF sh = scaleRect(dst);
                    mLabelObject.setShadowOffset(enableCenterPosition ? new PointF(sh.centerX(), sh.centerY()) : new PointF(sh.left, sh.top));
                } else {
                    final Rect group = childGroup.getSourceRect();
                    mLabelObject.setContentWidth(group.width()).setContentHeight(group.height());
                    RectF sh = scaleRect(dst);
                    mLabelObject.setShadowOffset(enableCenterPosition ? new PointF(sh.centerX() - group.centerX(), sh.centerY() - group.centerY()) : new PointF(sh.left - group.left, sh.top - group.top));
                }
            }
        }
        virtualVideo.fastCaptionExtObject(this);
    }

    /**
     * Recomputes the display area from the text size only when autoSize is off; refreshSize then
     * refreshes the caption.
     */
    public void fixAsp() {
        if (!isAutoSize()) {
            refreshSize();
        }
    }

    /**
     * 获取旧版单 CaptionItem
     */
    public CaptionItem getCaptionItem() {
        // Null when index is out of range, which includes the case of no items.
        return isIndexValid() ? captionItems.get(index) : null;
    }

    @Override
    public Object getBindObject() {
        return internalObject;
    }

    public ArrayList<CaptionItem> getCaptionAll() {
        // A shallow copy: the list is new but the items are shared.
        return new ArrayList<>(captionItems);
    }

    /**
     * 图片字幕对象集合
     */
    public ArrayList<CaptionLiteObject> getCaptionLiteList(boolean isFilterCreate) {
        // When frames exist and isFilterCreate is true, builds the single frame sprite if none is
        // present, then syncs. Without that flag, a sync still happens if any sprite lacks a
        // non-empty rect. Text-only captions get the list back untouched.
        if (frameInfos != null && !frameInfos.isEmpty()) {
            if (isFilterCreate && captionLiteList.isEmpty()) {
                final CaptionLiteObject captionLiteObject = new CaptionLiteObject(CoreConfigStore.getAppContext(), frameInfos.get(0).path);
                for (int i = 0; i < frameInfos.size(); i++) {
                    FrameInfo frameInfo = frameInfos.get(i);
                    captionLiteObject.addMediaFilePath(MiscUtils.ms2s(frameInfo.time), frameInfo.path);
                }
                captionLiteObject.setTimeList(timeArrays);
                captionLiteList.add(captionLiteObject);
            }
            boolean needRefresh = false;
            for (CaptionLiteObject captionLiteObject : captionLiteList) {
                if (captionLiteObject.getShowRectF() == null || captionLiteObject.getShowRectF().isEmpty()) {
                    needRefresh = true;
                    break;
                }
            }
            if (isFilterCreate || needRefresh) {
                syncLiteObjects();
            }
        }
        return captionLiteList;
    }

    /**
     * Returns the live list without building or syncing.
     */
    public ArrayList<CaptionLiteObject> getCaptionLiteList() {
        return captionLiteList;
    }

    public float getEndTimeline() {
        return endTimeline;
    }

    /**
     * 组件Id(内部使用)
     *
     * @hide
     */
    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public List<AnimationObject> getKeyFrameAnimateList() {
        // A new list, but the AnimationObjects in it are shared.
        return keyFrameAnimates == null ? null : new ArrayList<>(keyFrameAnimates);
    }

    /**
     * With createLabel true, labels are first rebuilt with a forced refresh and underline off. The
     * returned list is the live one, which later rebuilds clear.
     */
    public ArrayList<LabelObject> getLabelObjectList(boolean createLabel) {
        if (createLabel) {
            createLabel(true, false);
        }
        return labelObjectList;
    }

    /**
     * 获取label大小(包含BackGround)
     */
    public BaseVirtual.Size getLabelSize() {
        if (!captionItems.isEmpty()) {
            CaptionItem mCaptionItem = captionItems.get(0);
            return new BaseVirtual.Size(mCaptionItem.peekLabelObject().getEndSecondsInt(),
                    mCaptionItem.peekLabelObject().getStartSecondsInt());
        }
        return null;
    }

    public float getMaskAlpha() {
        return maskAlpha;
    }

    public int getMaskColor() {
        return maskColor;
    }

    /**
     * With refresh true, the mask is created if needed and repositioned. It may still be null when
     * there is no current caption item or the PNG could not be saved.
     */
    public CaptionLiteObject getMaskLiteObject(boolean refresh) {
        if (refresh) {
            updateMaskObject();
        }
        return maskLiteObject;
    }

    public RectF getNinePatch() {
        // Returns a new RectF, so changes to the result do not reach the stored stretch area.
        return new RectF(ninePatchRect);
    }

    public CaptionAnimation getNormalAnimate() {
        return normalAnimate == null ? null : normalAnimate.copy();
    }

    /**
     * Returns the live rect; changes made through it affect later label layout and scale updates.
     */
    public RectF getOriginShow() {
        return originShowRect;
    }

    public Point getParentSize() {
        return parentSize;
    }

    public float getRotateCaption() {
        return rotateCaption;
    }

    public float getScale() {
        return scale;
    }

    /**
     * 字幕背景在显示区域外额外占用的空间(水平, 垂直)
     */
    public float[] getShowExt() {
        // Returns null unless autoSize is on and items exist. Otherwise it sums, over all items,
        // the half overflow of each background beyond the item's share of showRectF, skipping
        // items that have no background or no positive size.
        if (!isAutoSize())
            return null;
        if (captionItems.isEmpty())
            return null;
        float[] spaceArray = new float[]{0f, 0f};
        for (CaptionItem item : captionItems) {
            float[] size = computeItemPadding(item);
            if (size == null || size.length <= 1)
                continue;
            spaceArray[0] += size[0];
            spaceArray[1] += size[1];
        }
        return spaceArray;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public float getStartTimeline() {
        return startTimeline;
    }

    public String getText() {
        return isIndexValid() ? captionItems.get(index).getTextContent() : null;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public boolean isCaptionLite() {
        return !frameInfos.isEmpty();
    }

    public boolean isEnableCenterPosition() {
        return enableCenterPosition;
    }

    /**
     * True as soon as any item reports isMask; false for no items.
     */
    public boolean isTransparent() {
        for (CaptionItem item : captionItems) {
            if (item.isMask())
                return true;
        }
        return false;
    }

    /**
     * 重新计算label大小
     * 针对EditText在设置完字符串马上获取大小的业务场景
     */
    public void measureImmediately() {
        // Only the first label's outline is cleared, so that label is re-measured on its next use.
        if (!labelObjectList.isEmpty()) {
            labelObjectList.get(0).clearOutline();
        }
    }

    public SizeF measureImmediatelySync() {
        // Reads the first label's text size; returns null with an error log when labels have not
        // been built.
        if (!labelObjectList.isEmpty()) {
            return labelObjectList.get(0).getTextSize();
        }
        Log.e("CaptionExtObject", "measureImmediatelySync: mLabelObjectList is empty ");
        return null;
    }

    /**
     * Replaces each sprite with the one its moveToDraft returns. The old file is deleted only when
     * it had a path and the new sprite exists with a different path.
     */
    public void moveToDraft(String dir) {
        for (int i = 0, size = captionLiteList.size(); i < size; i++) {
            CaptionLiteObject sl = captionLiteList.get(i);
            String oldPath = sl.getPath();
            final CaptionLiteObject liteObject = sl.moveToDraft(dir);
            captionLiteList.set(i, liteObject);
            if (!TextUtils.isEmpty(oldPath) && liteObject != null && !oldPath.equals(liteObject.getPath())) {
                FileUtils.deleteAll(oldPath);
            }
        }
    }

    /**
     * 刷新文本高度
     *
     * @return true刷新成功
     */
    public boolean refreshFontSize() {
        // Returns false when there are no items. Otherwise every item is refreshed, even after one
        // fails, and the result is true only if all of them succeeded.
        boolean ret = false;
        if (!captionItems.isEmpty()) {
            ret = true;
            for (CaptionItem captionItem : captionItems) {
                if (!captionItem.refreshFontSize()) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Requests single-line mode exactly when autoSize is off, without forcing a rebuild.
     */
    public void refreshMeasuring() {
        refresh(false, !isAutoSize());
    }

    /**
     * 根据拖动更新水印显示区域
     *
     * @param rectF 水印 拖动view返回的rectf show rect
     */
    public void refreshShowRectF(RectF rectF, boolean needRefreshScaleFactor) {
        // Ignores null or empty rects. When a scale update is requested and an original rect
        // exists, scale becomes the new height over the original height; for vertical text with
        // autoSize off it becomes the new width over the original width. Example: original height
        // 0.2 and new height 0.3 give 1.5. With autoSize off but no text and no hint, the rect is
        // stored and scale is left as it was.
        if (rectF == null || rectF.isEmpty())
            return;
        this.showRectF.set(rectF);
        if (needRefreshScaleFactor && !originShowRect.isEmpty()) {
            if ((!isAutoSize() && !captionItems.isEmpty())) {
                CaptionItem captionItem = captionItems.get(0);
                String text = TextUtils.isEmpty(captionItem.getTextContent()) ? captionItem.getHintContent() : captionItem.getTextContent();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                if (captionItem.getVertical() == 0) {
                    scale = showRectF.height() / originShowRect.height();
                } else {
                    scale = showRectF.width() / originShowRect.width();
                }
                return;
            }
            scale = showRectF.height() / originShowRect.height();
        }
    }

    /**
     * Keeps the centre point of the current display area.
     */
    public void refreshSize() {
        refreshSize(true);
    }

    /**
     * 根据文本尺寸重新计算显示区域
     *
     * @param keepCenter true保持中心点, false保持左侧位置
     */
    public void refreshSize(boolean keepCenter) {
        // Does nothing when autoSize is on or there are no items. Frame captions with a stretch
        // rect are sized here; others delegate to the first item. originShowRect then becomes
        // showRectF shrunk by 1/scale about its centre. The new rect is moved back to the old
        // centre, or to the old left edge and vertical centre, and a non-forced refresh follows.
        if (captionItems.isEmpty())
            return;
        CaptionItem captionItem = captionItems.get(0);
        if (isAutoSize())
            return;
        RectF oldRect = new RectF(showRectF);
        if (!frameInfos.isEmpty() && !ninePatchRect.isEmpty()) {
            float[] size = captionItem.getSize(scale, parentSize.x, parentSize.y);
            if (size != null && size[0] > 0 && size[1] > 0) {
                float textWidth = size[0];
                float textHeight = size[1];
                //九宫格拉伸区域以外的边距
                float left = ninePatchRegion.left * ninePatchScale[0] / parentSize.x;
                float right = ninePatchScale[0] * (1 - ninePatchRegion.right) / parentSize.x;
                float top = ninePatchRegion.top * ninePatchScale[1] / parentSize.y;
                float bottom = ninePatchScale[1] * (1 - ninePatchRegion.bottom) / parentSize.y;
                float horizontal = right + left;
                float totalWidth = textWidth / scale + horizontal;
                float vertical = bottom + top;
                float totalHeight = textHeight / scale + vertical;
                float widthRatio = 1 - horizontal / totalWidth;
                float heightRatio = 1 - vertical / totalHeight;
                showRectF.right = showRectF.left + textWidth / widthRatio;
                showRectF.bottom = showRectF.top + textHeight / heightRatio;
                float offsetX = left / totalWidth;
                float offsetY = top / totalHeight;
                // The first item's rect becomes the text area inside the stretched background, in
                // 0–1 units of showRectF.
                captionItem.setShowRect(new RectF(offsetX, offsetY, widthRatio + offsetX, heightRatio + offsetY));
            }
        } else {
            showRectF = captionItem.refreshSize(showRectF, scale, parentSize.x, parentSize.y);
        }
        // Example: scale 2 and showRectF (0.4,0.3,0.6,0.7) give originShowRect
        // (0.45,0.4,0.55,0.6).
        Matrix matrix = new Matrix();
        float reverseScale = 1 / scale;
        matrix.postScale(reverseScale, reverseScale, showRectF.centerX(), showRectF.centerY());
        matrix.mapRect(originShowRect, showRectF);
        // The offset is applied after originShowRect is taken, so the original rect keeps the
        // position that the sizing step produced.
        if (keepCenter) {
            showRectF.offset(oldRect.centerX() - showRectF.centerX(), oldRect.centerY() - showRectF.centerY());
        } else {
            showRectF.offset(oldRect.left - showRectF.left, oldRect.centerY() - showRectF.centerY());
        }
        refresh(false, false);
    }

    /**
     * 重新注册过滤器
     *
     * @return 过滤名称
     */
    public String registered(BroadcastReceiver receiver) {
        // Delegates to the current item. When the index is invalid, it logs the index and item
        // count and returns null.
        if (isIndexValid()) {
            return captionItems.get(index).registered(receiver);
        }
        Log.e("CaptionExtObject", "registered: " + index + "/" + captionItems.size());
        return null;
    }

    /**
     * 移除已添加的label与图片字幕对象
     */
    public void removeListLiteObject() {
        // The engine delete is issued only when labels or sprites exist. Without an engine,
        // nothing is cleared at all.
        if (virtualVideo == null)
            return;
        if (!labelObjectList.isEmpty() || !captionLiteList.isEmpty())
            virtualVideo.deleteSubtitleObject(this);
        labelObjectList.clear();
        captionLiteList.clear();
    }

    /**
     * The item, frame and time lists are cleared even when no engine is attached; the mask sprite
     * and the animations are kept.
     */
    public void reset() {
        removeListLiteObject();
        labelObjectList.clear();
        captionItems.clear();
        captionLiteList.clear();
        frameInfos.clear();
        timeArrays.clear();
    }

    //region animation

    public CaptionExtObject setAdvanceAnimate(@AnimationType int type, int resId, float duration, float cycleDuration) {
        // The start is fixed at 0 for this overload.
        return putAnimation(type, resId, 0, duration, cycleDuration);
    }


    /**
     * The cycle duration is fixed at 0 and the result of setAdvanceAnimate is ignored.
     */
    public CaptionExtObject setAnimation(@AnimationType int animationType, int resId, float animationDuration) {
        setAdvanceAnimate(animationType, resId, animationDuration, 0);
        return this;
    }

    /**
     * Stored only when duration is at least start.
     */
    public CaptionExtObject setAnimation(int type, int resId, float start, float duration) {
        return putAnimation(type, resId, start, duration, 0);
    }

    public CaptionExtObject setAnimation(@AnimationType int type, IAnimation animation, float duration) {
        // Uses the animation's id as the resource id.
        return setAdvanceAnimate(type, animation.getId(), duration, 0);
    }

    @Deprecated
    public CaptionExtObject setAnimationList(List<AnimationObject> list) {
        return this;
    }


    public void setApplyScene(Scene scene) {
        applyScene = scene;
    }

    /**
     * With autoSize on, refreshSize and fixAsp leave showRectF alone, and shadow radius and
     * key-frame scale ignore parentScaleRatio.
     */
    public void setAutoSize(boolean autoRatio) {
        this.autoSize = autoRatio;
    }

    public void setAutoWrap(boolean bAutoWrap) {
        autoWrap = bAutoWrap;
    }

    //将显示区域的中心移动到指定点
    public void setCenter(PointF pointF) {
        // Ignores null, and leaves an empty showRectF where it is.
        if (pointF == null)
            return;
        if (!showRectF.isEmpty()) {
            showRectF.offset(pointF.x - showRectF.centerX(), pointF.y - showRectF.centerY());
        }
    }

    /**
     * When set, createLabel clips labels to this group and makes their shadow offsets relative to
     * its source rect; the next label build picks it up.
     */
    public void setChildGroup(MGroup childGroup) {
        this.childGroup = childGroup;
    }

    /**
     * Takes effect on the next label build, label reposition and key-frame build.
     */
    public void setEnableCenterPosition(boolean enable) {
        this.enableCenterPosition = enable;
    }

    /**
     * 设置图片集合
     *
     * @param path1 帧图片信息
     * @param list  时间段集合
     */
    public void setFrameArray(SparseArray<FrameInfo> path1, ArrayList<TimeArray> list) {
        // Replaces both lists. Values are taken in the SparseArray's ascending key order, and a
        // null argument leaves its list empty. Existing sprites are not touched here.
        frameInfos.clear();
        timeArrays.clear();
        if (path1 != null) {
            for (int i = 0, size = path1.size(); i < size; i++) {
                frameInfos.add(path1.valueAt(i));
            }
        }
        if (list != null) {
            for (int i = 0, size = list.size(); i < size; i++) {
                timeArrays.add(list.get(i));
            }
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        // Out-of-range values are ignored, so index stays valid only while captionItems does not
        // shrink.
        if (index < 0 || index >= captionItems.size())
            return;
        this.index = index;
    }

    /**
     * 关键帧动画  使用关键帧动画后  普通的进出场动画将不再有效
     */
    public void setKeyAnimate(List<AnimationObject> mKeyFrameAnimates) {
        // Copies the given frames into a list held here. Null or empty input leaves an empty,
        // non-null list, and the plain animation is cleared in every case.
        normalAnimate = null;
        if (keyFrameAnimates == null) {
            keyFrameAnimates = new ArrayList<>();
        } else {
            keyFrameAnimates.clear();
        }
        if (mKeyFrameAnimates == null || mKeyFrameAnimates.isEmpty())
            return;
        keyFrameAnimates.addAll(mKeyFrameAnimates);
    }

    public void setMaskAlpha(float alpha) {
        maskAlpha = alpha;
    }

    public void setMaskColor(int colorValue) {
        // A different colour deletes the mask from the engine and drops the sprite, so
        // updateMaskObject rebuilds it from the PNG for the new colour.
        if (colorValue != maskColor) {
            if (virtualVideo != null) {
                virtualVideo.deleteCaptionMask(this);
            }
            maskLiteObject = null;
        }
        maskColor = colorValue;
    }

    /**
     * origin区域图片的拉伸区域
     *
     * @param ninePatch       >0的区域是拉伸区域
     * @param ninePatchRegion 统一的拉伸区域(原始比例)
     * @param maxWidth        base ninePatchRegion统一的最大宽度
     * @param height1         base ninePatchRegion统一的最大高度
     */
    public void setNinePatch(RectF ninePatch, RectF ninePatchRegion, float maxWidth, float height1) {
        // Both rects are cleared first, so a null ninePatch leaves them empty and the scale values
        // unchanged. A non-null ninePatch needs ninePatchRegion to be non-null as well.
        this.ninePatchRect.set(0, 0, 0, 0);
        this.ninePatchRegion.set(0, 0, 0, 0);
        if (ninePatch != null) {
            this.ninePatchRect.set(ninePatch);
            this.ninePatchRegion.set(ninePatchRegion);
            this.ninePatchScale[0] = maxWidth;
            this.ninePatchScale[1] = height1;
        }
    }

    /***
     * 设置后关键帧动画将不再有效
     * @see CaptionAnimation
     * @deprecated
     */
    @Deprecated
    public void setNormalAnimate(CaptionAnimation captionAnimation) {
        // Sets the plain animation and drops the key frames, so sprites receive this animation and
        // labels get no key frames.
        normalAnimate = captionAnimation;
        keyFrameAnimates = null;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * @param originRectF 原始区域
     * @param rectF       显示区域
     */
    public void setOriginalRectF(RectF originRectF, RectF rectF) {
        // The original rect is cleared first, so a null or empty argument leaves it empty, which
        // turns off scale updates in refreshShowRectF and correctScale. showRectF keeps its value
        // for null or empty input.
        originShowRect.set(0, 0, 0, 0);
        if (originRectF != null && !originRectF.isEmpty()) {
            originShowRect.set(originRectF);
        }
        if (rectF != null && !rectF.isEmpty()) {
            showRectF.set(rectF);
        }
    }

    /**
     * Ignores non-positive sizes. For inner sizing without centre positioning, the ratio is the
     * new width over the previous one, so it must be computed before parentSize is overwritten;
     * for example 720 to 1080 gives 1.5. All other cases reset the ratio to 1.
     */
    public void setParentSize(int width, int height, boolean isInner) {
        if (width <= 0 || height <= 0)
            return;
        if (isInner) {
            if (enableCenterPosition) {
                parentScaleRatio = 1;
            } else {
                this.parentScaleRatio = 1f * width / parentSize.x;
            }
        } else {
            parentScaleRatio = 1f;
        }
        this.parentSize.set(width, height);
    }

    /**
     * Applied negated to sprites and mask, and subtracted from label angles, on the next sync or
     * label build.
     */
    public void setRotateCaption(float rotateCaption) {
        this.rotateCaption = rotateCaption;
    }

    /**
     * 默认1.0f
     */
    public void setScale(float scale) {
        // Leaves originShowRect as it is; correctScale sets the scale and also adjusts the
        // original rect.
        this.scale = scale;
    }

    public void setText(String text) {
        if (isIndexValid()) {
            captionItems.get(index).setTextContent(text);
        }
    }

    /**
     * Triggers no refresh; sprites, mask and labels pick up the new window on their next rebuild.
     */
    public void setTimeline(float startTimeline, float endTimeline) {
        this.startTimeline = startTimeline;
        this.endTimeline = endTimeline;
    }

    /**
     * Throws when either argument is null. Otherwise the preview size becomes the parent size and
     * the scale ratio resets to 1.
     */
    public void setVirtualVideo(BaseVirtual virtualVideo, BaseVirtualView baseVirtualView) throws InvalidArgumentException {
        this.virtualVideo = virtualVideo;
        if (virtualVideo == null || baseVirtualView == null)
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        setParentSize(baseVirtualView.getPreviewWidth(), baseVirtualView.getPreviewHeight(), false);
    }

    /**
     * Throws when the engine is null. Otherwise the given size becomes the parent size and the
     * scale ratio resets to 1.
     */
    public void setVirtualVideo(BaseVirtual virtualVideo, int width, int height) throws InvalidArgumentException {
        this.virtualVideo = virtualVideo;
        if (virtualVideo == null)
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        setParentSize(width, height, false);
    }

    @Override
    public String toString() {
        return "CaptionExtObject{" +
                ", hash=" + hashCode() +
                ", mShowRectF=" + showRectF +
                '}';
    }

    /**
     * Unregisters from the shared hub, whichever item registered the receiver.
     */
    public void unRegistered(BroadcastReceiver receiver) {
        BroadcastHub.getInstance().unregisterReceiver(receiver);
    }

    /**
     * Same as the copy constructor, so labels are not carried over.
     */
    public CaptionExtObject copy() {
        return new CaptionExtObject(this);
    }

    /**
     * Keeps only the current item, compared by identity, and resets index to 0. The i-- stops the
     * loop from skipping the element that shifts into the removed slot. With an invalid index the
     * current item is null, so every item is removed.
     */
    public void clearOtherCaptionItem() {
        CaptionItem to = getCaptionItem();
        for (int i = 0; i < captionItems.size(); i++) {
            if (captionItems.get(i) != to)
                captionItems.remove(i--);
        }
        index = 0;
    }
    //endregion

    //region 内部方法实现区

    public void correctScale(float scale) {
        // Stores scale. Then, when an original rect exists and scale is positive, it resizes
        // originShowRect so that the original size times scale equals showRectF: height for
        // horizontal text or with autoSize, width for vertical text. Example: showRectF height 0.3
        // and scale 1.5 give an original height of 0.2. The resize is skipped when both text and
        // hint are empty.
        this.scale = scale;
        if (originShowRect.isEmpty()) {
            return;
        }
        if (scale <= 0f) {
            return;
        }
        if (!isAutoSize() && !captionItems.isEmpty()) {
            CaptionItem captionItem = captionItems.get(0);
            String text = TextUtils.isEmpty(captionItem.getTextContent()) ? captionItem.getHintContent() : captionItem.getTextContent();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            if (captionItem.getVertical() == 0) {
                originShowRect.bottom = originShowRect.top + showRectF.height() / this.scale;
            } else {
                originShowRect.right = originShowRect.left + showRectF.width() / this.scale;
            }
        } else {
            originShowRect.bottom = originShowRect.top + showRectF.height() / this.scale;
        }
    }

    /**
     * 更新CaptionExtObject
     */
    private void updateCaptionExtObject(boolean filter, int updateType) {
        // Needs virtualVideo; every caller checks it for null first.
        virtualVideo.updateCaptionExtObject(this, filter, updateType);
    }

    /**
     * 同步图片字幕对象的位置、动画与时间线
     */
    private void syncLiteObjects() {
        // An empty relativeRect is reset to the full unit rect. Every sprite gets showRectF mapped
        // through relativeRect, the plain animation or a fresh key-frame copy, each group
        // animation, a nine-patch setup, the negated rotation, and the same time window as the
        // labels.
        if (relativeRect.isEmpty())
            relativeRect.set(0, 0, 1, 1);
        RectF mShowRectF = mapRect(showRectF, relativeRect);
        for (CaptionLiteObject captionLiteObject : captionLiteList) {
            RectF rectF2 = new RectF(mShowRectF);
            if (normalAnimate != null) {
                captionLiteObject.setCaptionAnimation(normalAnimate);
                captionLiteObject.setAnimationList(null);
            } else {
                captionLiteObject.setCaptionAnimation(null);
                captionLiteObject.setAnimationList(copyAnimationObjects());
            }
            if (existsAnimation()) {  //支持组动画(公共动画)
                Set<Map.Entry<Integer, SimpleAnimation>> animations = animationMap.entrySet();
                for (Map.Entry<Integer, SimpleAnimation> animationEntry : animations) {
                    final SimpleAnimation param = animationEntry.getValue();
                    captionLiteObject.setAnimation(animationEntry.getKey(), param.getAnimId(), param.getDuration(), param.getCycleDuration());
                }
            }
            boolean hasVertical = !captionItems.isEmpty() && captionItems.get(0).getVertical() == 1;
            if (!ninePatchRect.isEmpty()) {
                // Pixel aspect ratio of the sprite area. Example: 0.4 x 0.2 on a 1000x500 parent
                // gives 400 / 100 = 4.
                float sacle = mShowRectF.width() * parentSize.x / (mShowRectF.height() * parentSize.y);
                // A width of at most 1 is taken as already normalised; larger values are divided
                // by ninePatchScale before use.
                if (ninePatchRect.width() <= 1) {//归一处理
                    applyNinePatch(hasVertical, captionLiteObject, sacle, ninePatchRect);
                } else {
                    RectF scaleRect = new RectF(ninePatchRect);
                    scaleRect.left /= ninePatchScale[0];
                    scaleRect.right /= ninePatchScale[0];
                    scaleRect.top /= ninePatchScale[1];
                    scaleRect.bottom /= ninePatchScale[1];
                    applyNinePatch(hasVertical, captionLiteObject, sacle, scaleRect);
                    captionLiteObject.setNinePatch(ninePatchRect, ninePatchScale[1] * sacle, ninePatchScale[1]);
                }
            } else {
                captionLiteObject.setNinePatch(ninePatchRect, 0, 0);
            }
            captionLiteObject.setAngle((int) -rotateCaption);
            captionLiteObject.setShowRectF(new RectF(rectF2));

            if (getApplyScene() != null) {
                float relatimeLine = getRelativeLine();
                if (relatimeLine != -2.1474836E09F) {
                    captionLiteObject.setTimelineRange(Math.max(0, relatimeLine), relatimeLine + (endTimeline - startTimeline));
                }
            } else {
                captionLiteObject.setTimelineRange(startTimeline, endTimeline);
            }
        }
    }

    /**
     * @return 背景在显示区域外水平、垂直方向各占用的空间, 无背景时为null
     */
    private float[] computeItemPadding(CaptionItem item) {
        // Returns null when the item has no background or no positive size. Negative overflow is
        // clamped to 0. Example: size width 0.5 against an item rect covering 0.8 of a 0.4-wide
        // showRectF (0.32) leaves 0.18, so 0.09 is returned for each side.
        if (item.getBackground() == null) {
            return null;
        }
        float[] result = item.getSize(scale, parentSize.x, parentSize.y);
        if (result == null || result[0] <= 0 || result[1] <= 0) {
            return null;
        }

        RectF rectF = item.getShowRect();
        float width = Math.max(0, result[0] - rectF.width() * showRectF.width());
        float height = Math.max(0, result[1] - rectF.height() * showRectF.height());
        return new float[]{width / 2, height / 2};
    }

    /**
     * Scales the normalised stretch rect to the sprite's pixel size and sets a target size that
     * matches the aspect ratio. Vertical keeps the width and derives height = width / ratio;
     * otherwise it keeps the height and derives width = height * ratio, truncated to int. Example:
     * height 100 and ratio 4 give width 400.
     */
    private void applyNinePatch(boolean isVertical, CaptionLiteObject captionLiteObject, float sacle, RectF scaleRect) {
        int height = captionLiteObject.getHeight();
        int width = captionLiteObject.getWidth();
        if (isVertical) {//base: width
            captionLiteObject.setNinePatch(new RectF(scaleRect.left * width, scaleRect.top * height, scaleRect.right * width, scaleRect.bottom * height), width, (int) (width / sacle));
        } else {
            captionLiteObject.setNinePatch(new RectF(scaleRect.left * width, scaleRect.top * height, scaleRect.right * width, scaleRect.bottom * height), (int) (height * sacle), height);
        }
    }

    /**
     * Places the relative rect inside the outer rect, both in the same units. Example: outer
     * (0.4,0.3,0.6,0.7) with relative (0.5,0,1,1) gives (0.5,0.3,0.6,0.7). The full unit rect
     * returns a copy of the outer rect.
     */
    private RectF mapRect(RectF showRectF, RectF relativeRect) {
        return new RectF(relativeRect.left * showRectF.width() + showRectF.left,
                relativeRect.top * showRectF.height() + showRectF.top,
                relativeRect.right * showRectF.width() + showRectF.left,
                relativeRect.bottom * showRectF.height() + showRectF.top);
    }

    /**
     * Converts a 0–1 rect to parent pixels on a copy; null in gives null out.
     */
    private RectF scaleRect(RectF rectF) {
        if (rectF != null) {
            RectF scale = new RectF(rectF);
            scale.left *= parentSize.x;
            scale.top *= parentSize.y;
            scale.right *= parentSize.x;
            scale.bottom *= parentSize.y;
            return scale;
        }
        return null;
    }

    /**
     * @param rectF        水印显示区域
     * @param captionAngle 需要旋转的角度
     */
    private List buildKeyFrames(RectF rectF, int captionAngle) {
        // Maps each key frame's rect inside the given item rect, converts it to pixels, and uses
        // its centre or top-left corner as the position. Time goes from seconds to milliseconds,
        // flags carry captionAngle minus the frame rotation, and the frame index carries
        // transparency in percent, so alpha 0.25 gives 75. Frames keep their list order.
        if (keyFrameAnimates == null || keyFrameAnimates.isEmpty())
            return null;
        List<VisualM.KeyFrame> animationObjects = new ArrayList<>();
        for (AnimationObject object : keyFrameAnimates) {
            float finalScale = autoSize ? object.getScale() : (object.getScale() * parentScaleRatio);
            RectF mShowRectF = mapRect(object.getRectPosition(), rectF);
            RectF scaleRect = scaleRect(mShowRectF);
            if (scaleRect == null)
                continue;
            PointF center = enableCenterPosition ?
                    new PointF(scaleRect.centerX(), scaleRect.centerY()) :
                    new PointF(scaleRect.left, scaleRect.top);
            VisualM.KeyFrame keyFrame = new VisualM.KeyFrame((int) (object.getAtTime() * 1000), center, finalScale);
            keyFrame.setFlags((int) (captionAngle - object.getRotate()));
            keyFrame.setFrameIndex((int) (100 * (1 - object.getAlpha())));
            animationObjects.add(keyFrame);
        }
        return animationObjects;
    }


    /**
     * 编辑器动画接口
     *
     * @param start 动画开始时间
     */
    private CaptionExtObject putAnimation(int type, int resId, float start, float duration, float cycleDuration) {
        // Only types 1 to 3 are handled; other types leave the map unchanged. A resource id of 0
        // or less removes the type. Otherwise the animation is stored only if duration is not less
        // than start, so start 0.5 with duration 0.3 leaves any existing entry in place. Returns
        // this for chaining.
        switch (type) {
            case 1:
            case 2:
            case 3:
                if (resId <= 0) {
                    animationMap.remove(type);
                } else if (duration - start >= 0) {
                    final SimpleAnimation item = new SimpleAnimation(resId, start, duration, false, cycleDuration);
                    animationMap.put(type, item);
                }
                break;
        }
        return this;
    }

    //endregion
}
