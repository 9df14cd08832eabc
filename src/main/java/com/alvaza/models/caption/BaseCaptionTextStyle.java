/*
 * Base for caption text styles. It holds color, font, bold, italic, underline, shadow, outline and
 * three alpha values, plus an optional EffectConfig. refreshEffect writes the current text color,
 * shadow and outline into that EffectConfig. setEffectConfig and setTextColor keep the text color
 * and the first color stop in step. setValue copies another style by having it call writeToParcel2
 * into a Parcel and then calling readFromParcel on this one, so those two methods must keep the
 * same field order.
 */
package com.alvaza.models.caption;

import android.os.Parcel;

import com.alvaza.internal.editor.modal.TextEffect;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCaptionTextStyle {
    int textColor;
    float fontSize;
    String fontFile;
    boolean bold;
    boolean italic;
    boolean underline;
    boolean shadow;
    int shadowColor;
    float shadowRadius;
    float shadowDistance;
    float shadowAngle;
    boolean outline;
    float outlineWidth;
    int outlineColor;
    /**
     * When null, refreshEffect does nothing and setTextColor only stores the color.
     */
    EffectConfig effectConfig;
    /**
     * The three alpha values default to 1, which is opaque. Their setters clamp them to 0..1.
     */
    float shadowAlpha = 1;
    float alpha = 1;
    float outlineAlpha = 1;

    /**
     * The top byte comes from outlineAlpha when it is in 0..1, otherwise from alpha. The low 24
     * bits come from outlineColor. The product is truncated, not rounded: outlineAlpha 0.5 gives
     * (int) 127.5 = 0x7F, so 0x123456 becomes 0x7F123456.
     */
    int outlineArgb() {
        return (outlineAlpha >= 0 && outlineAlpha <= 1 ? ((int) (0xFF * outlineAlpha)) << 24 : ((int) (0xFF * alpha)) << 24) | (outlineColor & 0xFFFFFF);
    }

    /**
     * Same packing as outlineArgb but always uses shadowAlpha. With 1 the top byte is 0xFF; with
     * 0.5 it is 0x7F.
     */
    int shadowArgb() {
        return (((int) (0xFF * shadowAlpha)) << 24) | (shadowColor & 0xFFFFFF);
    }

    public float getAlpha() {
        return alpha;
    }

    public EffectConfig getEffectConfig() {
        return effectConfig;
    }

    public String getFontFile() {
        return fontFile;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getOutLineAlpha() {
        return outlineAlpha;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public float getShadowAngle() {
        return shadowAngle;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isOutline() {
        return outline;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isUnderline() {
        return underline;
    }


    /**
     * refresh {@link EffectConfig }
     */
    public void refreshEffect() {
        if (null == effectConfig) {
            return;
        }
        //颜色
        ArrayList<TextEffect.ColorStop> colorList = new ArrayList<>();
        List<TextEffect.ColorStop> colors = effectConfig.normal.colors;
        if (colors != null && !colors.isEmpty()) {
            colorList.addAll(colors);
            // The first stop is replaced by textColor, keeping its factor. Later gradient stops
            // are kept as they are.
            TextEffect.ColorStop wk = colorList.get(0);
            EffectColor effectColor = new EffectColor(textColor, wk.factor);
            colorList.set(0, effectColor);
            colors.clear();
        } else {
            // With no stops, the text color becomes a single stop with factor 1.
            EffectColor effectColor = new EffectColor(textColor, 1f);
            colorList.add(effectColor);
        }
        // The gradient flag is true only when more than one stop remains. For example, two stops
        // give true and one gives false.
        effectConfig.normal.setGradient(colorList.size() > 1);

        effectConfig.normal.colors.addAll(colorList);

        //阴影
        if (shadow) {
            // The shadow is its own EffectConfig colored with shadowArgb and handed to
            // setShadowLayer with the same radius, distance and angle. When shadow is false, any
            // existing shadow layer is left untouched.
            TextEffect.TextEffectBuilder builder = new EffectConfig(shadowArgb());
            builder.setShadowLayer(shadowRadius, shadowDistance, (float) shadowAngle);
            effectConfig.setShadowLayer(shadowRadius, shadowDistance, (float) shadowAngle, builder);
        }

        //描边
        if (outline) {
            List<TextEffect.ColorConfig> outline = new ArrayList<>();
            // When outlines exist, the first is replaced by a solid, non-gradient outline of
            // outlineWidth and outlineArgb. It keeps the factor of the old first outline's first
            // color stop, and later outlines are kept.
            if (!effectConfig.outlines.isEmpty()) {
                outline.addAll(effectConfig.outlines);
                TextEffect.ColorConfig wk = new EffectColorConfig();
                wk.setGradient(false);
                wk.outlineWidth = (outlineWidth);
                wk.colors.add(new EffectColor(outlineArgb(), effectConfig.outlines.get(0).colors.get(0).factor));
                outline.set(0, wk);
                effectConfig.outlines.clear();
            } else {
                TextEffect.ColorConfig colorConfig = new EffectColorConfig();
                colorConfig.outlineWidth = (outlineWidth);
                colorConfig.setGradient(false);
                // With no outlines, a single solid outline is added with a color stop factor of
                // 0.1. When outline is false, the outline list is not touched at all.
                TextEffect.ColorStop colorStop = new EffectColor(outlineArgb(), .1f);
                colorConfig.colors.add(colorStop);
                outline.add(colorConfig);
            }
            effectConfig.outlines.addAll(outline);
        }
    }

    /**
     * 透明度
     *
     * @param alpha 0-1
     */
    public void setAlpha(float alpha) {
        // For example, 1.5 becomes 1 and -0.2 becomes 0.
        this.alpha = Math.max(Math.min(alpha, 1), 0);
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setEffectConfig(EffectConfig effectConfig) {
        // Pulls textColor from the first color stop. An empty or null stop list, or a null config,
        // leaves textColor unchanged.
        this.effectConfig = effectConfig;
        if (effectConfig != null) {
            List<TextEffect.ColorStop> colors = effectConfig.normal.colors;
            if (colors != null && !colors.isEmpty()) {
                TextEffect.ColorStop wk = colors.get(0);
                this.textColor = wk.color;
            }
        }
    }

    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    /**
     * 描边透明度
     *
     * @param alpha 0-1
     */
    public void setOutLineAlpha(float alpha) {
        this.outlineAlpha = Math.max(Math.min(alpha, 1), 0);
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineWidth(float outlineWidth) {
        // Only an upper bound is applied: 2.5 becomes 1, while smaller and negative values are
        // kept.
        this.outlineWidth = Math.min(outlineWidth, 1f);
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = Math.max(Math.min(shadowAlpha, 1), 0);
    }

    /**
     * Also turns shadow on, so a following refreshEffect builds the shadow layer.
     */
    public void setShadow(int color, float radius, float distance, float angle) {
        this.shadow = true;
        this.shadowColor = color;
        this.shadowRadius = radius;
        this.shadowDistance = distance;
        this.shadowAngle = angle;
    }

    /**
     * Replaces the first stop the same way refreshEffect does. It does not update the gradient
     * flag, the shadow or the outlines.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (null == effectConfig) {
            return;
        }
        //颜色
        ArrayList<TextEffect.ColorStop> colorList = new ArrayList<>();
        List<TextEffect.ColorStop> colors = effectConfig.normal.colors;
        if (colors != null && !colors.isEmpty()) {
            colorList.addAll(colors);
            TextEffect.ColorStop wk = colorList.get(0);
            EffectColor effectColor = new EffectColor(textColor, wk.factor);
            colorList.set(0, effectColor);
            colors.clear();
        } else {
            EffectColor effectColor = new EffectColor(textColor, 1f);
            colorList.add(effectColor);
        }
        effectConfig.normal.colors.addAll(colorList);
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /**
     * Every field is overwritten from style. effectConfig goes through Java serialization, so this
     * object ends up with a deserialized copy rather than the same instance.
     */
    public void setValue(BaseCaptionTextStyle style) {
        Parcel parcel = Parcel.obtain();
        style.writeToParcel2(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        parcel.recycle();
    }

    @Override
    public String toString() {
        return "BaseCaptionTextStyle{" +
                "textColor=" + textColor +
                ", fontSize=" + fontSize +
                ", fontFile='" + fontFile + '\'' +
                ", bold=" + bold +
                ", italic=" + italic +
                ", underline=" + underline +
                ", shadow=" + shadow +
                ", shadowColor=" + shadowColor +
                ", shadowRadius=" + shadowRadius +
                ", shadowDistance=" + shadowDistance +
                ", shadowAngle=" + shadowAngle +
                ", shadowAlpha=" + shadowAlpha +
                ", alpha=" + alpha +
                ", outLineAlpha=" + outlineAlpha +
                ", outline=" + outline +
                ", outlineWidth=" + outlineWidth +
                ", outlineColor=" + outlineColor +
                ", effectConfig=" + effectConfig +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel2 writes. Booleans are single bytes where any
     * nonzero value means true.
     */
    void readFromParcel(Parcel p) {
        this.textColor = p.readInt();
        this.fontSize = p.readFloat();
        this.fontFile = p.readString();
        this.bold = p.readByte() != 0;
        this.italic = p.readByte() != 0;
        this.underline = p.readByte() != 0;
        this.shadow = p.readByte() != 0;
        this.shadowColor = p.readInt();
        this.shadowRadius = p.readFloat();
        this.shadowDistance = p.readFloat();
        this.shadowAngle = p.readFloat();
        this.shadowAlpha = p.readFloat();
        this.alpha = p.readFloat();
        this.outlineAlpha = p.readFloat();
        this.outline = p.readByte() != 0;
        this.outlineWidth = p.readFloat();
        this.outlineColor = p.readInt();
        this.effectConfig = (EffectConfig) p.readSerializable();
    }

    void writeToParcel2(Parcel dest, int flags) {
        dest.writeInt(this.textColor);
        dest.writeFloat(this.fontSize);
        dest.writeString(this.fontFile);
        dest.writeByte((byte) (this.bold ? 1 : 0));
        dest.writeByte((byte) (this.italic ? 1 : 0));
        dest.writeByte((byte) (this.underline ? 1 : 0));
        dest.writeByte((byte) (this.shadow ? 1 : 0));
        dest.writeInt(this.shadowColor);
        dest.writeFloat(this.shadowRadius);
        dest.writeFloat(this.shadowDistance);
        dest.writeFloat(this.shadowAngle);
        dest.writeFloat(this.shadowAlpha);
        dest.writeFloat(this.alpha);
        dest.writeFloat(this.outlineAlpha);
        dest.writeByte((byte) (this.outline ? 1 : 0));
        dest.writeFloat(this.outlineWidth);
        dest.writeInt(this.outlineColor);

        // Written last as a Serializable, so EffectConfig and all its contents must be
        // serializable for setValue to work.
        dest.writeSerializable(this.effectConfig);
    }
}
