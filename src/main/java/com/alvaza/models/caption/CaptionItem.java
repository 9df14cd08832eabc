/*
 * Models one caption for both parcelling and rendering: it holds text, layout, timing, style,
 * animation and per-range style settings. getLabelObject turns these into a native LabelObject
 * that is built lazily and reused on later calls. Each call pushes every setting again;
 * applyAnimations then rebuilds the filter list from animBeans and the animations map, and
 * applyLabelStyles appends one span per CaptionTextStyle. The size queries read back from that
 * label, so they give fallbacks until getLabelObject has run. writeToParcel and the Parcel
 * constructor share one versioned field order, and copy clones the persistent state without the
 * native label.
 */
package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.annotation.AnimationType;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.TextEffect;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimBean;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.animation.AnimationSource;

import app.media3.MaskAnimationUtils;
import app.media3.BroadcastHub;

public class CaptionItem extends BaseCaptionTextStyle implements Parcelable, AnimationSource {
    /**
     * Rebuilds items through the protected Parcel constructor, which accepts both tagged and
     * untagged layouts.
     */
    public static final Parcelable.Creator<CaptionItem> CREATOR = new Parcelable.Creator<CaptionItem>() {
        @Override
        public CaptionItem createFromParcel(Parcel source) {
            return new CaptionItem(source);
        }

        @Override
        public CaptionItem[] newArray(int size) {
            return new CaptionItem[size];
        }
    };
    /**
     * Normalized placement, defaulting to the whole 0..1 unit square. The field is final and is
     * changed only through set, so the getter hands out copies and callers cannot alter it.
     */
    private final RectF showRect = new RectF(0, 0, 1, 1);
    /**
     * Maps an animation type (1, 2 or 3, as checked in the six-argument setAnimation) to a
     * SimpleAnimation; it is written to and read from the parcel as a raw map.
     */
    private final HashMap animations = new HashMap();
    /**
     * Rebuilt on every applyAnimations call and handed to the label; it is not parcelled, and
     * getFilterList returns a copy of it.
     */
    private final transient List filterList = new ArrayList();
    private String textContent;
    private String hintContent;
    private int alignmentHor;
    private int alignmentVer;
    private int vertical;
    private int angle;
    private int ktvColor = 0xff0000ff;
    private float startTime;
    private float duration;
    private int backgroundColor;
    private float lineSpacing;
    private float wordKerning;
    private boolean mask;
    private boolean preprocessingEnabled;
    private int ktvOutlineColor;
    private int ktvShadowColor;

    /**
     * NaN means no curve, and getLabelObject then applies the background; any number clears the
     * background and sets the rotation to curvedDegree * 360.
     */
    private float curvedDegree = Float.NaN;
    private GlowConfig glowConfig;
    private BackgroundConfig background;
    /**
     * Per-range text styles. setLabelStyleList never stores null here, and each entry becomes at
     * most one span in applyLabelStyles.
     */
    private List labelStyleList = new ArrayList();
    private List animBeans;

    public CaptionItem() {
    }

    /**
     * Converts seconds to milliseconds by truncating toward zero, so 1.2345 gives 1234 and -0.0005
     * gives 0.
     */
    private static int toMillis(float value) {
        return (int) (value * 1000);
    }

    /**
     * Animations and label styles are copied entry by entry, while effectConfig, background and
     * glowConfig are shared by reference. The copy has no native label, selection or animBeans, so
     * its getId returns -1 until getLabelObject runs on it.
     */
    public CaptionItem copy() {
        final CaptionItem copy = new CaptionItem();
        copy.setTextContent(textContent);
        copy.setHintContent(hintContent);
        copy.setTextColor(textColor);
        copy.setFontSize(fontSize);
        copy.setFontFile(fontFile);
        copy.setShowRect(showRect);
        copy.setAlignment(alignmentHor, alignmentVer);
        copy.setVertical(vertical);
        copy.setBold(bold);
        copy.setItalic(italic);
        copy.setUnderline(underline);
        copy.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle);
        copy.setShadow(shadow);
        copy.setShadowAlpha(shadowAlpha);
        copy.setAlpha(alpha);
        copy.setAngle(angle);
        copy.setOutline(outline);
        copy.outlineWidth = outlineWidth;
        copy.setOutlineColor(outlineColor);
        copy.outlineAlpha = outlineAlpha;
        copy.setBackgroundColor(backgroundColor);
        copy.setKtvColor(ktvColor);
        copy.setKtvOutlineColor(ktvOutlineColor);
        copy.setKtvShadowColor(ktvShadowColor);
        copy.setStartTime(startTime);
        copy.setDuration(duration);
        if (!animations.isEmpty()) {
            Set<Map.Entry<Integer, SimpleAnimation>> e = animations.entrySet();
            for (Map.Entry<Integer, SimpleAnimation> entry : e) {
                copy.animations.put(entry.getKey(), entry.getValue().copy());
            }
        }
        copy.effectConfig = effectConfig;
        copy.setLineSpacing(lineSpacing);
        copy.setWordKerning(wordKerning);
        copy.setMask(mask);
        copy.setPreprocessingEnabled(preprocessingEnabled);

        copy.setBackground(background);
        copy.setGlowConfig(glowConfig);
        copy.setCurvedDegree(curvedDegree);
        if (labelStyleList != null && !labelStyleList.isEmpty()) {
            final ArrayList<CaptionTextStyle> textStyles = new ArrayList<>();
            // If a style's copy throws, the loop stops, but the styles copied so far are still set
            // on the copy.
            try {
                for (int i = 0; i < labelStyleList.size(); i++) {
                    textStyles.add(((CaptionTextStyle) labelStyleList.get(i)).copy());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            copy.setLabelStyleList(textStyles);
        }

        return copy;
    }

    /**
     * Returns the cached label without building one, so the result is null before getLabelObject
     * has run.
     */
    LabelObject peekLabelObject() {
        return labelObject;
    }

    @Override
    public boolean existsAnimation() {
        return !animations.isEmpty();
    }

    /**
     * Only items with a background get a measured rect: the label size from getSize becomes a
     * half-extent in canvas fractions, centered on showRect. A 200x100 size on a 1000x500 canvasRc
     * gives half-extents of 0.1 and 0.1, so a centered showRect yields (0.4, 0.4, 0.6, 0.6).
     * Without a background, a label or a positive size, a copy of showRect is returned.
     */
    public RectF getActualShowRect(final RectF canvasRc, final float originFrameRate, final int canvasWidth, final int canvasHeight) {
        if (background == null) {
            return new RectF(showRect);
        }
        float[] psize = getSize(originFrameRate, canvasWidth, canvasHeight);
        if (psize != null && !(psize[0] <= 0) && !(psize[1] <= 0)) {
            float scalew = psize[0] / canvasRc.width() / 2;
            float scaleh = psize[1] / canvasRc.height() / 2;
            float x = showRect.centerX() - scalew;
            float y = showRect.centerY() - scaleh;
            float w = showRect.centerX() + scalew;
            float h = showRect.centerY() + scaleh;
            return new RectF(x, y, w, h);
        }
        return new RectF(showRect);
    }

    public int getAlignmentHor() {
        return alignmentHor;
    }

    public int getAlignmentVer() {
        return alignmentVer;
    }

    public int getAngle() {
        return angle;
    }

    public List<AnimBean> getAnimBeans() {
        return animBeans;
    }

    @Override
    public SimpleAnimation getAnimation(int type) {
        return (SimpleAnimation) animations.get(type);
    }

    public BackgroundConfig getBackground() {
        return background;
    }

    @Deprecated
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getCurvedDegree() {
        return curvedDegree;
    }

    public float getDuration() {
        return duration;
    }

    public ArrayList<VisualM.FilterParams> getFilterList() {
        return new ArrayList<>(filterList);
    }

    public GlowConfig getGlowConfig() {
        return glowConfig;
    }

    public String getHintContent() {
        return hintContent;
    }

    public int getId() {
        // -1 signals that no native label has been built yet.
        return labelObject == null ? -1 : labelObject.getNativeId();
    }

    public int getKtvColor() {
        return ktvColor;
    }

    public int getKtvOutlineColor() {
        return ktvOutlineColor;
    }

    public int getKtvShadowColor() {
        return ktvShadowColor;
    }

    /**
     * Creates the native label when none exists or rebuild is set, then pushes every setting again
     * on each call, so style changes take effect on the next call without a rebuild.
     */
    public LabelObject getLabelObject(float clipStart, float clipEnd, RectF viewRect, boolean barrage, boolean rebuild, boolean alphaMode, int mainDivide, boolean convertMode) {
        if (labelObject == null || rebuild) {
            labelObject = new LabelObject();
            int viewWidth = (int) viewRect.width();
            int viewHeight = (int) viewRect.height();
            if (barrage) {
                // Barrage mode overwrites this item's own fontSize with the smaller view side; for
                // example, 1080x1920 gives 1080.
                fontSize = Math.min(viewWidth, viewHeight);
                labelObject.setOffset(viewWidth, viewHeight);
            } else if (alphaMode) {
                labelObject.setOffset(viewWidth, 0);
            }
        }
        labelObject.setFontStyle(fontFile, italic, bold, underline)
                .setColor2(BackgroundConfig.withAlpha(textColor, alpha))
                .setBlendMode(vertical);
        // convertMode passes fontSize divided by 100 together with mainDivide; otherwise the raw
        // fontSize goes to setBlur.
        if (convertMode) {
            labelObject.setBlurColor(fontSize / 100F, mainDivide);
        } else {
            labelObject.setBlur(fontSize);
        }
        if (shadow) {
            // shadowAngle is multiplied by 360 before it reaches the label, so 0.25 becomes 90.
            labelObject.setShadow(shadowArgb(), shadowRadius, shadowDistance, 360F * shadowAngle);
        } else {
            labelObject.clear();
        }
        if (outline) {
            labelObject.setColorFactor(outlineArgb(), outlineWidth);
        } else {
            labelObject.reset();
        }
        labelObject.setAlignment(alignmentHor, alignmentVer);
        labelObject.apply(effectConfig);
        // Null or empty text becomes an empty string, so the length used for spans and selection
        // is always defined.
        String text = TextUtils.isEmpty(textContent) ? "" : textContent;
        labelObject.setText(text);
        // A non-positive duration runs the caption to clipEnd; otherwise it ends at clipStart +
        // startTime + duration, capped at clipEnd. With clipStart 2, startTime 1.5, duration 3 and
        // clipEnd 10 the timeline is 3500..6500 ms; with clipEnd 5 it is 3500..5000 ms.
        float end = duration <= 0 ? clipEnd : clipStart + this.startTime + this.duration;
        end = Math.min(end, clipEnd);
        labelObject.setTimeline(toMillis(clipStart + startTime), toMillis(end));

        labelObject.setLetterSpacing(getLineSpacing());
        labelObject.setLineSpacing(getWordKerning());
        labelObject.setWrapText(isMask());
        labelObject.setMultiline(isPreprocessingEnabled());
        // Must come after setTimeline, because applyAnimations caps each filter at the timeline
        // length.
        applyAnimations();

        //glow
        VisualM.FilterParams glow;
        // Both branches install a filter; without a glowConfig it is a default with index 0.
        // Either way its range covers the whole label timeline.
        if (glowConfig != null) {
            glow = glowConfig.buildVisualParams();
        } else {
            glow = new VisualM.FilterParams();
            glow.index = 0;
        }
        glow.setTimeRange(0, labelObject.getTimelineEnd() - labelObject.getTimelineStart());
        labelObject.setFilterParams(glow);

        if (Float.isNaN(curvedDegree)) {
            BackgroundConfig bg = background;
            if (bg != null)
                labelObject.setBackground(bg.toLabelObject());
            else
                labelObject.clearBackground();
        } else {
            labelObject.clearBackground();
            labelObject.setRotation(curvedDegree * 360f);
        }
        // Spans are applied after setText because they are bounded by this length.
        int labelLen = text.length();
        applyLabelStyles(labelLen, convertMode, mainDivide);

        // The selection is applied only when its start lies inside the text and its end is
        // positive. The end is clamped, so start 2 and end 50 on a 10-character text select 2..10.
        if (selectStart >= 0 && selectStart < labelLen && selectEnd > 0) {
            labelObject.setTextRange(selectStart, Math.min(selectEnd, labelLen), selectMode);
        }
        return labelObject;
    }

    public List<CaptionTextStyle> getLabelStyleList() {
        return labelStyleList;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public int getSelectEnd() {
        return selectEnd;
    }

    public int getSelectStart() {
        return selectStart;
    }

    public RectF getShowRect() {
        return new RectF(showRect);
    }

    /**
     * Uses the label's getEndSeconds for width and getStartSeconds for height, each multiplied by
     * renderSize and divided by the canvas side; returns null before a label exists.
     */
    public float[] getSize(float renderSize, int width, int height) {
        if (labelObject != null) {
            float w = labelObject.getEndSeconds() * renderSize / width;
            float h = labelObject.getStartSeconds() * renderSize / height;
            return new float[]{w, h};
        }
        return null;
    }

    public float getStartTime() {
        return startTime;
    }

    public String getTextContent() {
        return textContent;
    }

    public int getVertical() {
        return vertical;
    }

    public float getWordKerning() {
        return wordKerning;
    }

    public boolean isMask() {
        return mask;
    }

    public boolean isPreprocessingEnabled() {
        return preprocessingEnabled;
    }

    /**
     * Adopts the label's measured size, and returns true, only when that size is positive.
     * Whenever a label exists the styles are refreshed first, even if the size is rejected.
     */
    public boolean refreshFontSize() {
        if (labelObject != null) {
            float fontSize = labelObject.getSize();
            refreshLabelStyles();
            if (fontSize > 0) {
                this.fontSize = fontSize;
                return true;
            }
        }
        return false;
    }

    /**
     * Mutates and returns rf. The label extents are also divided by the showRect size, and right
     * or bottom moves only for a positive result, so a zero measurement leaves that axis
     * unchanged.
     */
    public RectF refreshSize(RectF rf, final float renderSize, int width, int height) {
        if (labelObject != null) {
            float w = labelObject.getEndSeconds() * renderSize / width / showRect.width();
            float h = labelObject.getStartSeconds() * renderSize / height / showRect.height();
            if (w > 0) {
                rf.right = rf.left + w;
            }
            if (h > 0) {
                rf.bottom = rf.top + h;
            }
        }
        return rf;
    }

    /**
     * Drops any earlier registration of this receiver, then registers it for the action derived
     * from the current label. Returns that action, or null without registering when the receiver
     * or the label is missing.
     */
    public String registered(BroadcastReceiver receiver) {
        String filter = null;
        if (receiver != null && labelObject != null) {
            unRegistered(receiver);
            filter = LabelStatusUpdatedIntent.getAction(labelObject);
            IntentFilter mFilter = new IntentFilter(filter);
            BroadcastHub.getInstance().registerReceiver(receiver, mFilter);
        }
        return filter;
    }

    /**
     * The selection is transient state that the next getLabelObject call consumes.
     */
    public void select(int mStart, int mEnd, int mode) {
        selectStart = mStart;
        selectEnd = mEnd;
        this.selectMode = mode;
    }

    /**
     * Each axis accepts only 0..2, and an out-of-range value leaves that axis as it was, so (5, 1)
     * changes only the vertical alignment.
     */
    public void setAlignment(int hor, int ver) {
        if (hor >= 0 && hor < 3) {
            alignmentHor = hor;
        }
        if (ver >= 0 && ver < 3) {
            alignmentVer = ver;
        }
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    /**
     * Reuses the existing list by clearing and refilling it, so the caller's list is copied rather
     * than stored.
     */
    public void setAnimBeans(List<AnimBean> animBeans) {
        if (this.animBeans == null) {
            this.animBeans = new ArrayList<>();
        } else {
            this.animBeans.clear();
        }
        this.animBeans.addAll(animBeans);
    }

    /**
     * Routes through setAnimation_2, which uses delay 0, z 0 and no blend.
     */
    public Object setAnimation(@com.alvaza.annotation.AnimationType int type, int id, float difference) {
        return setAnimation_2(type, id, difference);
    }

    @Deprecated
    public CaptionItem setAnimationList(List<AnimationObject> animObjList) {
        return this;
    }

    public void setBackground(BackgroundConfig bg) {
        this.background = bg;
    }

    @Deprecated
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCurvedDegree(float curvedDegree) {
        this.curvedDegree = curvedDegree;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setGlowConfig(GlowConfig glowConfig) {
        this.glowConfig = glowConfig;
    }

    public void setHintContent(String hintContent) {
        this.hintContent = hintContent;
    }

    public void setKtvColor(int ktvColor) {
        this.ktvColor = ktvColor;
    }

    public void setKtvOutlineColor(int ktvOutlineColor) {
        this.ktvOutlineColor = ktvOutlineColor;
    }

    public void setKtvShadowColor(int ktvShadowColor) {
        this.ktvShadowColor = ktvShadowColor;
    }

    /**
     * Stores the caller's list itself, not a copy; null is replaced by an empty list.
     */
    public void setLabelStyleList(List<CaptionTextStyle> labelStyleList) {
        if (labelStyleList != null) {
            this.labelStyleList = labelStyleList;
        } else {
            this.labelStyleList = new ArrayList<>();
        }
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }

    public void setPreprocessingEnabled(boolean preprocessingEnabled) {
        this.preprocessingEnabled = preprocessingEnabled;
    }

    /**
     * Copies the values into the final rect. Null is ignored, which also covers a null rect read
     * from a parcel.
     */
    public void setShowRect(RectF showRect) {
        if (showRect != null) {
            this.showRect.set(showRect);
        }
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }

    public void setWordKerning(float wordKerning) {
        this.wordKerning = wordKerning;
    }

    public void unRegistered(BroadcastReceiver receiver) {
        BroadcastHub.getInstance().unregisterReceiver(receiver);
    }

    /**
     * writeToParcel never writes the selection or the native label, so an item read from a parcel
     * starts without them.
     */
    private transient int selectMode;
    private transient int selectStart;
    private transient int selectEnd;
    private transient LabelObject labelObject;

    /**
     * Lets each style re-read its own font size; refreshFontSize calls this.
     */
    private void refreshLabelStyles() {
        if (labelStyleList == null || labelStyleList.isEmpty()) {
            return;
        }
        for (CaptionTextStyle label : (List<CaptionTextStyle>) labelStyleList) {
            label.refreshFontSize();
        }
    }

    /**
     * Rebuilds filterList from scratch: one filter per AnimBean, then the collected entries for
     * the animations map, and hands the result to the label.
     */
    private void applyAnimations() {
        if (labelObject == null) {
            return;
        }
        labelObject.setAnimation(new LabelObject.ShadowStyle(ktvColor, ktvOutlineColor, ktvShadowColor));
        filterList.clear();
        final int labelTimeLen = labelObject.getTimelineEnd() - labelObject.getTimelineStart();
        if (animBeans != null) {
            final int size = animBeans.size();
            for (int i = 0; i < size; i++) {
                final AnimBean item = (AnimBean) animBeans.get(i);
                VisualM.FilterParams fx = item.build(labelObject, outline, shadow);
                // Each bean's end is capped at the label's timeline length, so no bean filter runs
                // past the caption.
                fx.setTimeRange(MiscUtils.s2ms(item.getStartTime()), Math.min(labelTimeLen, MiscUtils.s2ms(item.getEndTime())));
                // Int param 256 carries the bean's index in animBeans.
                fx.setIntParam(256, i);
                filterList.add(fx);
            }
        }

        // The animations map is consulted only when it is non-empty.
        if (existsAnimation()) {
            MaskAnimationUtils.collectAnimations(filterList, this, labelObject.getTimelineEnd() - labelObject.getTimelineStart(), true);
        }
        labelObject.setFilters(filterList);
    }

    private void applyLabelStyles(final int captionContentLength, final boolean convertMode, final int divide) {
        if (labelStyleList == null || labelStyleList.isEmpty()) {
            return;
        }

        final int size = labelStyleList.size();
        for (int i = 0; i < size; i++) {
            CaptionTextStyle label = (CaptionTextStyle) labelStyleList.get(i);
            // A style with fontSize 0 inherits this caption's fontSize permanently, because the
            // value is written into the style.
            if (label.fontSize == 0) {
                label.fontSize = fontSize;
            }
            TextEffect effect = label.buildLabel(labelObject, captionContentLength, convertMode, divide);
            // Styles that return no effect are skipped.
            if (effect != null) {
                labelObject.appendSpan(effect);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Object setAnimation(int type, int id, float delay, float duration) {
        return setAnimation_3(type, id, delay, duration);
    }

    @Deprecated
    public Object setAnimationList_2(List animObjList) {
        return setAnimationList(animObjList);
    }

    public Object setAnimation(@AnimationType int type, IAnimation filter, float duration) {
        return setAnimation_4(type, filter, duration);
    }

    /**
     * The field order here must match the Parcel constructor exactly: the tag and version 6 come
     * first, then the versioned block newest first, then the shared tail.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("210916CaptionItem");//标签
        dest.writeInt(6);
        dest.writeTypedList(labelStyleList);
        dest.writeFloat(curvedDegree);
        dest.writeParcelable(glowConfig, flags);
        dest.writeParcelable(background, flags);
        dest.writeFloat(outlineAlpha);

        dest.writeByte((byte) (preprocessingEnabled ? 1 : 0));
        dest.writeByte((byte) (mask ? 1 : 0));
        // A placeholder int, which the reader consumes and discards for version 1 and up.
        dest.writeInt(0);

        dest.writeFloat(shadowAlpha);
        dest.writeFloat(lineSpacing);
        dest.writeFloat(wordKerning);
        dest.writeSerializable(effectConfig);
        dest.writeMap(animations);
        dest.writeString(textContent);
        dest.writeString(hintContent);
        dest.writeInt(textColor);
        dest.writeFloat(fontSize);
        dest.writeString(fontFile);
        dest.writeParcelable(showRect, flags);
        dest.writeInt(alignmentHor);
        dest.writeInt(alignmentVer);
        dest.writeInt(vertical);
        dest.writeByte(bold ? (byte) 1 : (byte) 0);
        dest.writeByte(italic ? (byte) 1 : (byte) 0);
        dest.writeByte(underline ? (byte) 1 : (byte) 0);
        dest.writeByte(shadow ? (byte) 1 : (byte) 0);
        dest.writeInt(shadowColor);
        dest.writeFloat(shadowRadius);
        dest.writeFloat(shadowDistance);
        dest.writeFloat(shadowAngle);
        dest.writeFloat(alpha);
        dest.writeInt(angle);
        dest.writeByte(outline ? (byte) 1 : (byte) 0);
        dest.writeFloat(outlineWidth);
        dest.writeInt(outlineColor);

        dest.writeInt(backgroundColor);
        dest.writeInt(ktvColor);
        dest.writeInt(ktvOutlineColor);
        dest.writeInt(ktvShadowColor);
        dest.writeFloat(startTime);
        dest.writeFloat(duration);
    }

    /**
     * On a tag match, the version decides which block fields are present, newest first, mirroring
     * writeToParcel. Fields of a missing block keep their initial values, such as curvedDegree NaN
     * and an empty labelStyleList.
     */
    protected CaptionItem(Parcel in) {
        int startPosition = in.dataPosition();
        final String mTag = in.readString();
        if ("210916CaptionItem".equals(mTag)) {//如果标签匹配成功，则开始恢复数据
            final int mVersion = in.readInt();
            if (mVersion >= 6) {
                labelStyleList = in.createTypedArrayList(CaptionTextStyle.CREATOR);
            }
            if (mVersion >= 5) {
                curvedDegree = in.readFloat();
                glowConfig = in.readParcelable(GlowConfig.class.getClassLoader());
                background = in.readParcelable(BackgroundConfig.class.getClassLoader());
            }

            if (mVersion >= 4) {
                outlineAlpha = in.readFloat();
            }

            if (mVersion >= 3) {
                preprocessingEnabled = in.readByte() == 1;
            }

            if (mVersion >= 2) {
                mask = in.readByte() != 0;
            }

            if (mVersion >= 1) {
                in.readInt();
            }

        } else {
            in.setDataPosition(startPosition);//重置数据位置
        }
        // The shared tail, read in the same order for tagged and untagged data.
        shadowAlpha = in.readFloat();
        lineSpacing = in.readFloat();
        wordKerning = in.readFloat();
        effectConfig = (EffectConfig) in.readSerializable();
        // Fills the existing final map, using this class's loader for the values.
        in.readMap(animations, getClass().getClassLoader());
        textContent = in.readString();
        hintContent = in.readString();
        textColor = in.readInt();
        fontSize = in.readFloat();
        fontFile = in.readString();
        setShowRect((RectF) in.readParcelable(RectF.class.getClassLoader()));
        alignmentHor = in.readInt();
        alignmentVer = in.readInt();
        vertical = in.readInt();
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        underline = in.readByte() != 0;
        shadow = in.readByte() != 0;
        shadowColor = in.readInt();
        shadowRadius = in.readFloat();
        shadowDistance = in.readFloat();
        shadowAngle = in.readFloat();
        alpha = in.readFloat();
        angle = in.readInt();
        outline = in.readByte() != 0;
        outlineWidth = in.readFloat();
        outlineColor = in.readInt();
        backgroundColor = in.readInt();
        ktvColor = in.readInt();
        ktvOutlineColor = in.readInt();
        ktvShadowColor = in.readInt();
        startTime = in.readFloat();
        duration = in.readFloat();
    }

    public CaptionItem setAnimation_3(int type, int id, float delay, float duration) {
        return setAnimation(type, id, delay, duration, 0, false);
    }

    /**
     * Takes the id and the blend flag from the filter; delay and z are 0.
     */
    public CaptionItem setAnimation_4(@AnimationType int type, IAnimation filter, float duration) {
        int id = filter.getId();
        boolean blend = filter.isKok();
        return setAnimation(type, id, duration, 0, blend);
    }

    public CaptionItem setAnimation(int type, int id, float duration, float z, boolean blend) {
        return setAnimation(type, id, 0, duration, z, blend);
    }

    /**
     * A type other than 1, 2 or 3 changes nothing. An id <= 0 removes that type's animation.
     * Otherwise the animation is stored only when duration is at least delay or blend is set, so
     * delay 0.5 with duration 0.3 and no blend keeps any previous entry.
     */
    public CaptionItem setAnimation(int type, int id, float delay, float duration, float z, boolean blend) {
        if (type != 1 && type != 2 && type != 3) {
            return this;
        }

        if (id <= 0) {
            animations.remove(type);
        } else if (duration - delay >= 0 || blend) {
            animations.put(type, new SimpleAnimation(id, delay, duration, z, blend));
        }
        return this;
    }

    public CaptionItem setAnimation_2(@AnimationType int type, int id, float duration) {
        setAnimation(type, id, duration, 0, false);
        return this;
    }
}
