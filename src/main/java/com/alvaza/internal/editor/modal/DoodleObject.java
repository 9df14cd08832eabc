/*
 * Builds a doodle layer for the video editor by turning brush, stroke, mask, transform and
 * keyframe settings into byte payloads for the native side. The nested builder classes (brushes,
 * grain texture, sensor configs, paint options) each write their state into a Map, and the Command
 * subclasses write typed fields into a ByteWriter. The DoodleObject setters serialize those
 * builders and hand the bytes to native_setData. Most of them go through setNativeData, which
 * prefixes an int handle type and sends everything under id 131074. Strokes, keyframes and
 * transforms are sent under their own ids. Position and scale are also kept in Java fields so that
 * an unchanged transform is not resent. Parcel reads and writes carry the whole native state as
 * one byte array under id 0.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.graphics.Path;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.editor.utils.EditorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import garroro.ByteWriter;

public final class DoodleObject extends VisualM {

    /**
     * Builds instances through the private Parcel constructor, which restores the base state first
     * and then the native bytes.
     */
    public static final Parcelable.Creator<DoodleObject> CREATOR = new Parcelable.Creator<DoodleObject>() {

        public DoodleObject createFromParcel(Parcel in) {
            return new DoodleObject(in);
        }

        public DoodleObject[] newArray(int size) {
            return new DoodleObject[size];
        }
    };
    /**
     * Java copies of the last transform sent to native code; setTransform compares against them to
     * skip unchanged updates.
     */
    private final PointF position = new PointF();
    /**
     * Starts at 0 so that the constructor's setTransform(…, 1.0F) call differs from it and is
     * always sent.
     */
    private float scale;
    /**
     * Raw list of KeyFrame objects; it stays null until setKeyFrames is called, and the copy
     * constructor copies it only when the source has one.
     */
    private ArrayList keyFrames;

    /**
     * Clears lock flag 1, so a new doodle starts unlocked. It then pushes an identity transform:
     * anchor (0,0) and scale 1 give rect (0,0,1000,1000) for native ids 14 and 15.
     */
    public DoodleObject() {
        super();
        clearFlags(1L);
        setTransform(new PointF(0.0F, 0.0F), 1.0F);
    }


    /**
     * Makes a new list but shares its KeyFrame elements with the source, and copies position and
     * scale without calling setTransform.
     */
    public DoodleObject(DoodleObject other) {
        super(other);
        if (other.keyFrames != null) {
            keyFrames = new ArrayList();
            keyFrames.addAll(other.keyFrames);
        }
        position.set(other.position);
        scale = other.scale;
    }

    /**
     * Common brush fields written into the "brushDefinition" sub-map by PaintOptions.fillMap; each
     * setter returns this so calls can be chained.
     */
    public abstract static class BaseBrush {
        private final String type2;
        private String brushVersion = "2";
        private float angle;
        private float spacing = 1;
        private boolean useAutoSpacing = true;
        private float autoSpacingCoeff = 1;
        private float scale = 1;
        /**
         * Protected so that TextureBrush can change it and PaintOptions.setUsePaintedColor can
         * read it.
         */
        protected int brushApplication = 0;


        public BaseBrush setAngle(float angle) {
            this.angle = angle;
            return this;
        }

        /**
         * The coefficient is raised to at least 0.01, so 0 or a negative value becomes 0.01.
         */
        public BaseBrush setAutoSpacing(boolean autoSpacing, float spacingCoeff) {
            useAutoSpacing = autoSpacing;
            autoSpacingCoeff = Math.max(0.01f, spacingCoeff);
            return this;
        }

        protected BaseBrush(String type) {
            type2 = type;
        }

        /**
         * The angle is kept as given and only passed through EditorUtils.toRadians here, so
         * callers set it in the unit that method expects as input.
         */
        protected void fillMap(Map map) {
            map.put("BrushVersion", brushVersion);
            map.put("type", type2);
            map.put("useAutoSpacing", useAutoSpacing);
            map.put("autoSpacingCoeff", autoSpacingCoeff);
            map.put("spacing", spacing);
            map.put("angle", EditorUtils.toRadians(angle));
            map.put("scale", scale);
            map.put("brushApplication", brushApplication);
        }

        public BaseBrush setScale(float scale) {
            this.scale = scale;
            return this;
        }

        /**
         * Same lower bound as the auto-spacing coefficient: setSpacing(0) stores 0.01.
         */
        public BaseBrush setSpacing(float spacing) {
            this.spacing = Math.max(0.01f, spacing);
            return this;
        }
    }

    /**
     * Brush defined by generated mask parameters, which are nested under "MaskGenerator" instead
     * of sitting beside the base fields.
     */
    public static class AutoBrush extends BaseBrush {
        private float diameter;
        private String type3;
        private float fade;
        private float ratio;
        private float randomness;
        private float density;
        private int extraEffect;
        private final Map extraEffectParams = new HashMap();

        public AutoBrush() {
            super("auto_brush");
        }

        public AutoBrush setMaskParams(String type, float diameter,
                                       float fade, float ratio, float randomness, float density) {
            this.type3 = type;
            this.diameter = diameter;
            this.fade = fade;
            this.ratio = ratio;
            this.randomness = randomness;
            this.density = density;
            return this;
        }

        /**
         * Both extra effects share one params map and one effect code. After addOutline followed
         * by addGlowColor, the code is 1, but the outline keys are still in the map.
         */
        public AutoBrush addGlowColor(int glowColor) {
            this.extraEffect = 1;
            extraEffectParams.put("glowCenterColor", glowColor);
            return this;
        }

        /**
         * The size is clamped to [0,1], so 1.5 becomes 1.0 and -0.2 becomes 0.0; the colour is
         * stored unchanged.
         */
        public AutoBrush addOutline(float size, int color) {
            this.extraEffect = 2;
            this.extraEffectParams.put("outlineColor", color);
            this.extraEffectParams.put("outlineSize", Math.min(1.0F, Math.max(0.0F, size)));
            return this;
        }

        @Override
        protected void fillMap(Map outMap) {
            // The base keys go in first and the mask parameters go into a separate sub-map, so
            // this class's "type" does not overwrite the base "type" key.
            super.fillMap(outMap);
            Map subMap = new HashMap();
            subMap.put("diameter", diameter);
            subMap.put("type", type3);
            subMap.put("fade", fade);
            subMap.put("ratio", ratio);
            subMap.put("randomness", randomness);
            subMap.put("density", density);
            subMap.put("extraEffect", extraEffect);
            subMap.put("extraEffectParams", this.extraEffectParams);
            outMap.put("MaskGenerator", subMap);
        }
    }

    /**
     * Brushes drawn from an image file; the concrete subclasses differ only in the type string
     * and, for PNG, the extra parasite entry.
     */
    public static abstract class TextureBrush extends BaseBrush {

        private String filename;
        private int adjustmentMidPoint;
        private float brightness;
        private float contrast;
        private boolean revertMask;
        private boolean autoAdjustMidPoint;
        private boolean colorAsMask;
        private String distMaskPath;
        private float diskMaskFade;

        /**
         * Always resets brush application to 0, so any earlier setBrushApplication value is lost.
         */
        public TextureBrush setMask(String distMaskPath, float diskMaskFade) {
            setBrushApplication(0);
            this.distMaskPath = distMaskPath;
            this.diskMaskFade = diskMaskFade;
            return this;
        }

        public BaseBrush setBrushApplication(int brushApplication) {
            this.brushApplication = brushApplication;
            return this;
        }

        /**
         * Midpoint is clamped to [0,255] and brightness and contrast to [-1,1]; for example (300,
         * -2.5, 0.4) is stored as (255, -1, 0.4).
         */
        public TextureBrush setAdjustments(boolean autoAdjust,
                                           int adjustmentMidPoint, float brightness, float contrast) {
            this.autoAdjustMidPoint = autoAdjust;
            this.adjustmentMidPoint = Math.min(255, Math.max(0, adjustmentMidPoint));
            this.brightness = Math.min(1, Math.max(-1, brightness));
            this.contrast = Math.min(1, Math.max(-1, contrast));
            return this;
        }

        public TextureBrush setRevertMask(boolean revertMask) {
            this.revertMask = revertMask;
            return this;
        }

        public TextureBrush setColorAsMask(boolean colorAsMask) {
            this.colorAsMask = colorAsMask;
            return this;
        }

        protected TextureBrush(String type, String filename) {
            super(type);
            this.filename = filename;
        }

        @Override
        protected void fillMap(Map outMap) {
            // The disk mask entries are written only when a non-empty path was set, so the fade
            // value alone never reaches the map.
            super.fillMap(outMap);
            outMap.put("filename", filename);
            outMap.put("revertMask", revertMask);
            outMap.put("AutoAdjustMidPoint", autoAdjustMidPoint);
            outMap.put("AdjustmentMidPoint", adjustmentMidPoint);
            outMap.put("BrightnessAdjustment", brightness);
            outMap.put("ContrastAdjustment", contrast);
            outMap.put("ColorAsMask", colorAsMask);
            if (!TextUtils.isEmpty(distMaskPath)) {
                outMap.put("distMaskPath", distMaskPath);
                outMap.put("diskMaskFade", diskMaskFade);
            }
        }

    }

    public static class GihBrush extends TextureBrush {
        public GihBrush(String filename) {
            super("gih_brush", filename);
        }
    }

    public static class GbrBrush extends TextureBrush {
        public GbrBrush(String filename) {
            super("gbr_brush", filename);
        }
    }

    public static class PngBrush extends TextureBrush {

        private String parasite;

        public PngBrush(String filename) {
            super("png_brush", filename);
        }

        /**
         * Sets the cell layout of the brush image.
         * sel: default, incremental, angular, pressure, xtilt, ytilt, random, velocity
         */
        public PngBrush setCells(int ncell, int cellWidth, int cellHeight, int selParam) {
            // Maps the selector code to its keyword. Every value outside 1 to 7, including 0 and
            // negatives, falls through to "default".
            String sel;
            if (selParam == 2) {
                sel = "incremental";
            } else if (selParam == 3) {
                sel = "angular";
            } else if (selParam == 1) {
                sel = "random";
            } else if (selParam == 4) {
                sel = "pressure";
            } else if (selParam == 5) {
                sel = "xtilt";
            } else if (selParam == 6) {
                sel = "ytilt";
            } else if (selParam == 7) {
                sel = "velocity";
            } else {
                sel = "default";
            }
            // ncell is written both as the cell count and as rank0. For example, setCells(4, 64,
            // 64, 3) gives "ncells:4 cellwidth:64 cellheight:64 step:0 dim:1 rank0:4
            // sel0:angular".
            parasite = String.format(Locale.US, "ncells:%d cellwidth:%d cellheight:%d step:0 dim:1 rank0:%d sel0:%s",
                    ncell, cellWidth, cellHeight, ncell, sel);
            return this;
        }

        /**
         * Replaces the whole string built by setCells; whichever of the two runs last wins.
         */
        public PngBrush setParasite(String parasite) {
            this.parasite = parasite;
            return this;
        }

        @Override
        protected void fillMap(Map outMap) {
            super.fillMap(outMap);
            // Put after the base keys and may be null if neither setCells nor setParasite was
            // called.
            outMap.put("parasite", parasite);
        }
    }

    public static class GrainTexture {
        /**
         * Final and true, so every texture passed to setTexture is written as enabled.
         */
        private final boolean enabled = true;
        private String fileName;
        private int mode;
        private float offsetX;
        private float offsetY;
        private boolean mirror = false;
        private float angle = 0;
        private float scale = 1;
        private float ratio = 1;

        public GrainTexture(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Written into the "grainTexture" sub-map; like the brush angle, this angle goes through
         * EditorUtils.toRadians only here.
         */
        protected void fillMap(Map map) {
            map.put("fileName", fileName);
            map.put("mode", mode);
            map.put("enabled", enabled);
            map.put("offsetX", offsetX);
            map.put("offsetY", offsetY);
            map.put("scale", scale);
            map.put("angle", EditorUtils.toRadians(angle));
            map.put("ratio", ratio);
            map.put("mirror", mirror);
        }

        public GrainTexture setMirror(boolean mirror) {
            this.mirror = mirror;
            return this;
        }

        public GrainTexture setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public GrainTexture setOffset(float dx, float dy) {
            offsetX = dx;
            offsetY = dy;
            return this;
        }

        public GrainTexture setAngle(float angle) {
            this.angle = angle;
            return this;
        }

        public GrainTexture setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public GrainTexture setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }
    }

    /**
     * One input sample of a stroke; BrushOp writes each one as x, y, pressure and time, in that
     * order.
     */
    public static class SamplePoint {
        public final PointF position = new PointF();
        public final float pressure;
        public final long time;

        public SamplePoint(float x, float y, float pressure, long time) {
            this.position.x = x;
            this.position.y = y;
            this.pressure = pressure;
            this.time = time;
        }

        private void writeTo(ByteWriter ws) {
            ws.writeFloat(position.x).writeFloat(position.y)
                    .writeFloat(pressure).writeLong(time);
        }
    }

    /**
     * Every command serializes as type and subType ints followed by its own fields. BrushOp is
     * (0,0), MaskOp (2,0), RegionOp (2,1) or (2,4), and IntOp (1,0).
     */
    public static abstract class Command {
        private final int type;
        /**
         * Writes into a ByteWriter from obtain and copies the bytes out before recycle runs in
         * finally, so the returned array does not depend on the writer.
         */
        byte[] serialize() {
            ByteWriter ws = ByteWriter.obtain();
            try {
                write(ws);
                return ws.toByteArray();
            } finally {
                ws.recycle();
            }
        }

        protected void write(ByteWriter ws) {
            ws.writeInt(type);
            ws.writeInt(subType);
        }

        private final int subType;

        protected Command(int type, int subType) {
            this.type = type;
            this.subType = subType;
        }

        /**
         * A stroke command carrying sample points, stroke mode, pressure and jitter values, and a
         * paint options map.
         */
        public static final class BrushOp extends Command {
            private List points;
            private PaintOptions settings;
            /**
             * -1 and the NaN defaults below are written as they are when not set, so the reader
             * receives them as unset markers.
             */
            private int strokeMode = -1;

            private float pressure = Float.NaN;
            private float minPressure = Float.NaN;
            private float maxPressure = Float.NaN;
            private boolean useAngle = false;
            private float sizeJitter = Float.NaN;
            private float angleJitter = Float.NaN;


            public BrushOp() {
                super(0, 0);
            }

            public BrushOp setSettings(PaintOptions settings) {
                this.settings = settings;
                return this;
            }

            public PaintOptions getSettings() {
                return settings;
            }

            /**
             * Copies the list, so later changes to the caller's list do not affect this op. A null
             * argument keeps whatever list was set before.
             */
            public BrushOp setPoints(List points) {
                if (points != null) {
                    this.points = new ArrayList(points);
                }
                return this;
            }


            public BrushOp setMinPressure(float minPressure) {
                this.minPressure = minPressure;
                return this;
            }

            public BrushOp setPressure(float pressure) {
                this.pressure = pressure;
                return this;
            }

            public BrushOp setStrokeModeValue(int strokeMode) {
                this.strokeMode = strokeMode;
                return this;
            }

            @Override
            protected void write(ByteWriter ws) {
                super.write(ws);
                // The count is written before the points, and 0 when there are none, so the reader
                // always finds an int here. An element that is not a SamplePoint throws
                // ClassCastException.
                if (points != null) {
                    ws.writeInt(points.size());
                    for (Object vs : points) {
                        SamplePoint v = (SamplePoint) vs;
                        v.writeTo(ws);
                    }
                } else {
                    ws.writeInt(0);
                }

                ws.writeInt(strokeMode);
                ws.writeFloat(pressure)
                        .writeFloat(minPressure)
                        .writeFloat(maxPressure);
                ws.writeBoolean(useAngle);
                ws.writeFloat(sizeJitter)
                        .writeFloat(EditorUtils.toRadians(angleJitter));

                // An empty map is still written when settings are null, which keeps the field
                // layout the same in both cases.
                Map data = new HashMap();
                if (settings != null) {
                    settings.fillMap(data);
                }
                ws.writeMap(data);
            }
        }

        /**
         * Mask generator command: the focus point is stored in bounds.left and bounds.top, while
         * bounds.right and bounds.bottom stay 0 and are still written.
         */
        public static class MaskOp extends Command {

            private final int mode;
            private final RectF bounds = new RectF();
            private final float softness;
            private final List extraParams;

            public MaskOp(float focusX, float focusY, int mode) {
                // Uses a default softness of 0.15 and no extra parameters.
                this(focusX, focusY, mode, 0.15f, null);
            }

            public MaskOp(float focusX, float focusY, int mode, float softness, List extraParams) {
                super(2, 0);
                this.mode = mode;
                this.bounds.left = focusX;
                this.bounds.top = focusY;
                // Softness is clamped to [0.004,1]: 0 becomes 0.004 and 3 becomes 1.
                this.softness = Math.max(0.004f, Math.min(1f, softness));
                // The extra parameters are copied into a new list; null stays null and is passed
                // to writeList as null.
                this.extraParams = extraParams == null ? null : new ArrayList(extraParams);
            }

            @Override
            protected void write(ByteWriter ws) {
                super.write(ws);
                ws.writeInt(mode);
                ws.writeFloat(bounds.left)
                        .writeFloat(bounds.top)
                        .writeFloat(bounds.right)
                        .writeFloat(bounds.bottom)
                        .writeFloat(softness)
                        .writeList(extraParams);
            }

        }

        /**
         * Region command that carries either a checkpoint name (subType 1) or a group (subType 4),
         * with bounds and margins.
         */
        public static class RegionOp extends Command {

            private final RectF bounds = new RectF();
            private final RectF margins = new RectF();
            private final String key;
            private MGroup group;

            public RegionOp(String checkPointName, RectF bounds, RectF margins) {
                super(2, 1);
                this.key = checkPointName;
                // A null bounds or margins argument leaves that rect at all zeros.
                if (bounds != null) {
                    this.bounds.set(bounds);
                }
                if (margins != null) {
                    this.margins.set(margins);
                }
            }

            public RegionOp(MGroup lastGroup, RectF bounds, RectF margins) {
                super(2, 4);
                this.key = null;
                this.group = lastGroup;
                if (bounds != null) {
                    this.bounds.set(bounds);
                }
                if (margins != null) {
                    this.margins.set(margins);
                }

                // The group is marked frozen as soon as the op is built, not when it is written.
                if (this.group != null) {
                    this.group.setFrozen(true);
                }
            }

            @Override
            protected void write(ByteWriter ws) {
                super.write(ws);
                // The key is null for the group form, and the group's handle field is written as 0
                // when there is no group, so both forms share one layout.
                ws.writeString(key);
                ws.writeFloat(bounds.left)
                        .writeFloat(bounds.top)
                        .writeFloat(bounds.right)
                        .writeFloat(bounds.bottom)
                        .writeFloat(margins.left)
                        .writeFloat(margins.top)
                        .writeFloat(margins.right)
                        .writeFloat(margins.bottom)
                        .writeLong(group != null ? group.m_lNativeHandle : 0L);
            }

        }

        /**
         * Single int command, used here for the layer index.
         */
        public static final class IntOp extends Command {
            int value;

            public IntOp(int value) {
                super(1, 0);
                this.value = value;
            }

            @Override
            protected void write(ByteWriter ws) {
                super.write(ws);
                ws.writeInt(value);
            }
        }
    }

    /**
     * Brush, texture, mask and sensor settings passed to the native painter as a map.
     *
     * @see AutoBrush
     * @see BaseBrush
     * @see PaintOptions#setBrush(BaseBrush)
     */
    public static class PaintOptions {
        /**
         * Set only by setPaintShape; while it is empty, fillMap writes none of the three paint-op
         * keys.
         */
        private String paintOp;
        private int paintOpSub;
        private long paintOpSub1;
        private BaseBrush brush;
        private GrainTexture texture;
        private float opacity = 1;
        private int blendFunc = 0;
        private MGroup maskSource;
        /**
         * Keyed by sensor name, so adding a second config with the same name replaces the first.
         */
        private final Map breaks = new HashMap();

        public PaintOptions setShapeType(int shapeType) {
            return setPaintShape(shapeType, null);
        }

        /**
         * Shortcut that keeps the custom id at 0.
         */
        public PaintOptions setStrokeMaskType(int strokeMaskType) {
            return setStrokeMask(strokeMaskType, 0);
        }

        public PaintOptions setStrokeMask(int strokeMaskType, int strokeMaskCustomId) {
            this.strokeMaskType = strokeMaskType;
            this.strokeMaskCustomId = strokeMaskCustomId;
            return this;
        }

        private int strokeMaskType = 0;
        private int strokeMaskCustomId = 0;
        private boolean usePaintedColor = false;


        public PaintOptions() {

        }

        /**
         * A null cut path is sent as pointer 0; otherwise the Path's nativePtr is stored.
         */
        public PaintOptions setPaintShape(int shapeType, Path cutPath) {
            paintOp = "paintbrush_shape";
            paintOpSub = shapeType;
            paintOpSub1 = cutPath != null ? cutPath.nativePtr : 0;
            return this;
        }

        public PaintOptions addBreak(SensorConfig config) {
            if (config != null) {
                breaks.put(config.name, config);
            }
            return this;
        }

        public PaintOptions setBrush(BaseBrush brushDefinition) {
            this.brush = brushDefinition;
            return this;
        }

        public PaintOptions setTexture(GrainTexture grainTexture) {
            this.texture = grainTexture;
            return this;
        }

        public PaintOptions setBlendFunc(int blendFunc) {
            this.blendFunc = blendFunc;
            return this;
        }

        /**
         * Marks the given group frozen when it is set; passing null clears the source, and fillMap
         * then writes 0.
         */
        public PaintOptions setMaskSource(MGroup levelMaster) {
            this.maskSource = levelMaster;
            if (maskSource != null) {
                maskSource.setFrozen(true);
            }
            return this;
        }

        /**
         * The condition is checked only at call time, so setBrush and setMask or
         * setBrushApplication must come before this call. Changing the brush later does not update
         * the flag.
         */
        public PaintOptions setUsePaintedColor(boolean usePaintedColor) {
            // only honoured for texture brushes with brush application 0
            this.usePaintedColor = this.brush != null && this.brush instanceof TextureBrush
                    && this.brush.brushApplication == 0 && usePaintedColor;
            return this;
        }

        public PaintOptions setOpacity(float opacity) {
            this.opacity = opacity;
            return this;
        }

        /**
         * Builds the map that both DoodleObject.setBrush and BrushOp.write send to native code.
         * Brush and texture go into their own sub-maps.
         */
        protected void fillMap(Map outMap) {
            if (!TextUtils.isEmpty(paintOp)) {
                outMap.put("paintOp", paintOp);
                if ("paintbrush_shape".equals(paintOp)) {
                    outMap.put("paintOpSub", paintOpSub);
                    outMap.put("paintOpSub1", paintOpSub1);
                }
            }

            if (brush != null) {
                Map sub = new HashMap();
                brush.fillMap(sub);
                outMap.put("brushDefinition", sub);
            }
            if (texture != null) {
                Map sub = new HashMap();
                texture.fillMap(sub);
                outMap.put("grainTexture", sub);
            }
            // These keys are written on every call whatever was set, so the map never comes out
            // empty.
            outMap.put("blendFunc", blendFunc);
            outMap.put("OpacityValue", opacity);

            outMap.put("strokeMaskType", strokeMaskType);
            outMap.put("strokeMaskCustomId", strokeMaskCustomId);

            outMap.put("usePaintedColor", usePaintedColor);

            outMap.put("maskSource", maskSource != null ?
                    maskSource.m_lNativeHandle : 0L);

            // Each sensor config becomes a sub-map under its option name; for example, the
            // rotation config is written under "RotationOption".
            for (Object b : breaks.entrySet()) {
                Map sub = new HashMap();
                SensorConfig c = (SensorConfig) ((Map.Entry) b).getValue();
                c.fillMap(sub);
                outMap.put(c.getOptionName(), sub);
            }

        }

    }

    /**
     * Sensor settings for one brush property; the private constructors make createRotation the
     * only way to get one.
     */
    public static class SensorConfig {

        private boolean checked = true;
        private float value = 1;
        /**
         * Maps a sensor code to its (currently empty) parameter map; the SparseArray itself is
         * placed in the output map.
         */
        private final SparseArray sensorList =
                new SparseArray();
        private String name;

        private SensorConfig() {
        }

        private SensorConfig(String name) {
            this();
            this.name = name;
        }

        private String getOptionName() {
            return name + "Option";
        }

        public static SensorConfig createRotation() {
            return new SensorConfig("Rotation");
        }

        protected void fillMap(Map map) {
            map.put("Checked", checked);
            map.put("Value", value);
            map.put("SensorList", sensorList);
        }

        /**
         * Registers under key 6, while the tilt sensor uses key 4; calling either one again
         * replaces the entry with a new empty map.
         */
        public SensorConfig addPressureSensor() {
            Map sub = new HashMap();
            sensorList.put(6, sub);
            return this;
        }

        public SensorConfig addTiltSensor() {
            Map sub = new HashMap();
            sensorList.put(4, sub);
            return this;
        }
    }

    /**
     * Writes a count followed by each command's fields, then wraps the result under handle 9. A
     * null or empty list sends just the count 0.
     */
    public DoodleObject setStrokeOptions(List options) {
        ByteWriter ws = ByteWriter.obtain();
        try {
            ws.writeInt(options != null ? options.size() : 0);
            if (options != null) {
                if (options.size() > 0) {
                    for (Object ds : options) {
                        Command d = (Command) ds;
                        d.write(ws);
                    }
                }
            }
            setNativeData(9, ws.toByteArray());
        } finally {
            ws.recycle();
        }
        return this;
    }

    /**
     * Sends a serialized IntOp under handle 10.
     */
    public DoodleObject setLayerIndex(int value) {
        ByteWriter ws = ByteWriter.obtain();
        try {
            setNativeData(10, new Command.IntOp(value).serialize());
        } finally {
            ws.recycle();
        }
        return this;
    }

    /**
     * Uses float task 2; setOffset uses task 1 and resetTransform uses task 3, all through the
     * same handle.
     */
    public DoodleObject setTint(float bottom, float left, float right) {
        setFloats(2, bottom, left, right);
        return this;

    }

    /**
     * Widths below 1 are raised to 1; for example, 0.5 is sent as 1.0 under handle 3.
     */
    public DoodleObject setStrokeWidth(float lineWidth) {
        ByteWriter ws = ByteWriter.obtain();
        ws.writeFloat(Math.max(1.0F, lineWidth));
        setNativeData(3, ws.toByteArray());
        ws.recycle();
        return this;
    }

    /**
     * The value is sent under handle 8 without clamping.
     */
    public DoodleObject setAlpha(float alpha) {
        ByteWriter ws = ByteWriter.obtain();
        ws.writeFloat(alpha);
        setNativeData(8, ws.toByteArray());
        ws.recycle();
        return this;
    }

    /**
     * A null argument sends nothing and keeps the previous brush. Otherwise the map from
     * PaintOptions.fillMap is written and sent under handle 1.
     */
    public DoodleObject setBrush(PaintOptions settings) {
        if (settings != null) {
            Map data = new HashMap();
            settings.fillMap(data);
            if (data.size() > 0) {
                ByteWriter ws = ByteWriter.obtain();
                ws.writeMap(data);
                setNativeData(1, ws.toByteArray());
                ws.recycle();
            } else {
                setNativeData(1, (byte[]) null);
            }
        }
        return this;
    }

    /**
     * Same count-then-commands layout as setStrokeOptions, but sent straight to id 65547 without a
     * handle prefix.
     */
    public DoodleObject setStrokes(List strokes) {
        ByteWriter ws = ByteWriter.obtain();
        try {
            ws.writeInt(strokes != null ? strokes.size(): 0);
            if (strokes != null) {
                if (strokes.size() > 0) {
                    for (Object ds : strokes) {
                        Command d = (Command) ds;
                        d.write(ws);
                    }
                }
            }
            native_setData(65547, ws.toByteArray());
        } finally {
            ws.recycle();
        }

        return this;
    }

    /**
     * Does nothing when both values match the cached ones. Otherwise it updates the cache, sends
     * two packed longs, and records change key 1.
     */
    public void setTransform(PointF anchor, float scale) {
        if (!position.equals(anchor) || this.scale != scale) {
            if (anchor != null) {
                position.set(anchor.x, anchor.y);
            } else {
                position.set(0, 0);
            }
            // Capping the scale at 1e6 keeps scale*1000 within int range for Math.round.
            this.scale = Math.min(1000000f, scale);
            // The rect only serves as a holder: position goes into left and top, and scale times
            // 1000 into right and bottom. For example, anchor (10.6,-3.2) with scale 1.5 gives
            // (11,-3,1500,1500).
            Rect rect = new Rect(Math.round(position.x)
                    , Math.round(position.y)
                    , Math.round(this.scale * 1000)
                    , Math.round(this.scale * 1000));

            // two values are packed per long (low and high 32 bits); negatives are offset by 268435455
            long data;
            int value;
            // Values below -134217727 are raised to it, so after the offset every value is at
            // least 134217728 and positive. This keeps the OR with the shifted high word from
            // being overwritten by sign bits.
            value = Math.max(-134217727, rect.left);
            data = (long) value;
            if (data < 0) {
                data += 268435455;
            }
            value = Math.max(-134217727, rect.top);
            long y = (long) value;
            if (y < 0) {
                y += 268435455;
            }
            // For top -3, the high word is 268435452; with left 11 the packed value is 11 |
            // (268435452L << 32).
            data |= y << 32;
            // Id 14 carries the position and id 15 the scale pair, packed the same way.
            native_setData(14, data);

            value = Math.max(-134217727, rect.right);
            data = (long) value;
            if (data < 0) {
                data += 268435455;
            }
            value = Math.max(-134217727, rect.bottom);
            y = (long) value;
            if (y < 0) {
                y += 268435455;
            }
            data |= y << 32;
            native_setData(15, data);
            changeTracker.addKey(1L);
        }

    }

    /**
     * Uses a default softness of 0.15 and no extra parameters, the same as the short MaskOp
     * constructor.
     */
    public DoodleObject setMaskGenerator(float focusX, float focusY, int mode) {
        return setMaskGenerator(focusX, focusY, mode, 0.15f, null);
    }

    public DoodleObject setMaskGenerator(float focusX, float focusY, int mode, float softness, List extraParams) {
        ByteWriter ws = ByteWriter.obtain();
        try {
            // The MaskOp clamps the softness before it is serialized under handle 11.
            setNativeData(11,
                    new Command.MaskOp(focusX, focusY, mode, softness, extraParams).serialize());
        } finally {
            ws.recycle();
        }

        return this;
    }

    public DoodleObject setOffset(float bottom, float left, float right) {
        setFloats(1, bottom, left, right);
        return this;
    }

    /**
     * Same as setLayerIndex(0).
     */
    public DoodleObject resetMode() {
        return setLayerIndex(0);
    }

    /**
     * Uses the same flag bit 1 that the constructor clears.
     */
    public DoodleObject setLocked(boolean lock) {
        if (lock) {
            addFlags(1L);
        } else {
            clearFlags(1L);
        }
        return this;
    }

    /**
     * The int is sent under handle 4 unchanged.
     */
    public DoodleObject setStrokeMode(int value) {
        ByteWriter ws = ByteWriter.obtain();
        ws.writeInt(value);
        setNativeData(4, ws.toByteArray());
        ws.recycle();
        return this;
    }

    /**
     * Sends float task 3 with all zeros and records change key 8; the cached position and scale
     * are left as they are.
     */
    public DoodleObject resetTransform() {
        setFloats(3, 0, 0, 0);
        changeTracker.addKey(8L);
        return this;
    }

    /**
     * Replaces the list instead of appending. A null or empty argument sends null to id 65542, and
     * any other list sends a count followed by each KeyFrame. Either way, change key 1 is
     * recorded.
     */
    public DoodleObject setKeyFrames(List kf) {
        if (keyFrames == null) {
            keyFrames = new ArrayList();
        } else {
            keyFrames.clear();
        }
        if (kf != null) {
            keyFrames.addAll(kf);
        }

        if (keyFrames.size() > 0) {
            ByteWriter ws = ByteWriter.obtain();
            ws.writeInt(keyFrames.size());
            for (int i = 0; i < keyFrames.size(); ++i) {
                // Each element must be a KeyFrame, or the cast throws.
                KeyFrame frame = (KeyFrame) keyFrames.get(i);
                frame.writeTo(ws);
            }
            native_setData(65542, ws.toByteArray());
            ws.recycle();
        } else {
            native_setData(65542, null);
        }
        changeTracker.addKey(1L);
        return this;
    }

    @Override
    public M clone() {
        return new DoodleObject(this);
    }

    /**
     * Payload layout is the task int followed by three floats, all sent under handle 2.
     */
    private void setFloats(int task, float bottom, float left, float right) {
        ByteWriter ws = ByteWriter.obtain();
        try {
            ws.writeInt(task);
            ws.writeFloat(bottom).writeFloat(left).writeFloat(right);
            setNativeData(2, ws.toByteArray());
        } finally {
            ws.recycle();
        }
    }

    /**
     * Prefixes the payload with its handle type and sends it under id 131074. For example,
     * setStrokeWidth(5) sends int 3 followed by the bytes of float 5.0.
     */
    private void setNativeData(int handleType, byte[] data) {
        ByteWriter ws = ByteWriter.obtain();
        try {
            ws.writeInt(handleType);
            ws.writeBytes(data);
            native_setData(131074, ws.toByteArray());
        } finally {
            ws.recycle();
        }
    }

    public void setClipRect(Rect crop, Rect region) {
        // Only logs a warning; nothing is sent to native code.
        EditorLog.warn("AlvaZa(MediaObject)", "DoodleObject not support setClipRectangle");
    }

    @Override
    public void setCropRects(Rect crop, Rect region) {
        EditorLog.warn("AlvaZa(MediaObject)", "DoodleObject not support setShowRectangle");
    }

    @Override
    public void setCropRectsF(RectF crop, RectF region) {
        EditorLog.warn("AlvaZa(MediaObject)", "DoodleObject not support setShowRectangle");
    }

    @Override
    public void apply(int defaultWidth, int defaultHeight, EnhanceVideoEditor videoEditor) {
        if (getEndSecondsInt() == 0 || getStartSecondsInt() == 0) {
            setEndSeconds(defaultWidth);
            setStartSeconds(defaultHeight);
        }
    }

    @Override
    public void setQuad(Quad2 quad2, int quadWidth, int quadHeight) {
        // Logs an error and leaves the object unchanged.
        EditorLog.error("AlvaZa(MediaObject)", "DoodleObject quad2 not support!");
    }

    @Override
    protected int getMediaType() {
        // Media type code reported for doodle objects.
        return 10;
    }

    @Override
    public boolean setClipTime(int startTime, int endTime) {
        // Logs and returns false, so callers see that clip time was not applied.
        EditorLog.error("AlvaZa(MediaObject)", "Not support!");
        return false;
    }

    public VisualM setSubGroup(int group, FilterParams params, boolean translucent) {
        EditorLog.error("AlvaZa(MediaObject)", "DoodleObject not support!");
        return this;
    }

    public VisualM ignoreMaskOption(boolean b) {
        EditorLog.error("AlvaZa(MediaObject)", "DoodleObject not support!");
        return this;
    }

    /**
     * Used only by CREATOR; the no-argument super constructor runs before the parcel is read.
     */
    private DoodleObject(Parcel in) {
        super();
        readFromParcel(in);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Reads in the same order writeToParcel writes: base state first, then the native byte
        // array under id 0.
        super.readFromParcel(in);
        native_setData(0, in.createByteArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The whole native state is copied as one byte array, which readFromParcel hands back to
        // id 0.
        byte[] data = this.native_getByteArray(0);
        dest.writeByteArray(data);
    }
}
