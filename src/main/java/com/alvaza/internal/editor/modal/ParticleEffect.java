/*
 * A visual item for a particle emitter whose settings are packed into byte arrays and handed to
 * native slots rather than used in Java. ParticleConfig gathers the emitter settings, and its
 * serialize method packs them. setConfig, setOffset and clearParams each send an op code plus
 * payload through setParamBytes. setEmitter sends position and scale separately. Several inherited
 * edit operations only log an error. Parceling carries the native slot 0 bytes after the
 * superclass state.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.graphics.Path;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;

import java.util.ArrayList;
import java.util.List;

import garroro.ByteWriter;

public final class ParticleEffect extends VisualM
{
    public static final Parcelable.Creator<ParticleEffect> CREATOR
            = new Parcelable.Creator<ParticleEffect>()
    {
        @Override
        public ParticleEffect createFromParcel(Parcel source)
        {
            return new ParticleEffect(source);
        }

        @Override
        public ParticleEffect[] newArray(int size)
        {
            return new ParticleEffect[size];
        }
    };

    /**
     * Last config passed to setConfig. The copy constructor deep-copies it.
     */
    private ParticleConfig config;
    /**
     * Emitter position and scale last sent by setEmitter, which compares against them to skip
     * unchanged sends.
     */
    private PointF emitterPos = new PointF();
    private float size;

    /**
     * 创建粒子特效
     */
    public ParticleEffect(int duration)
    {
        setEmitter(null, 1.0f);
        changeTracker.clear();
        setMaxDuration(duration);
    }

    /**
     * Prefixes params with the op code and sends the result to native slot 131074. setConfig uses
     * op 0, setOffset uses op 1, and clearParams uses op 2 with no params. The writer is closed in
     * finally even when writing throws.
     */
    private void setParamBytes(int op, byte[] params)
    {
        ByteWriter bw = ByteWriter.obtain();
        try
        {
            bw.writeInt(op);
            bw.writeBytes(params);
            native_setData(131074, bw.toByteArray());
        } finally
        {
            bw.close();
        }
    }

    /**
     * This override has an empty body, so the superclass's apply does not run for particle
     * effects.
     */
    @Override
    public void apply(int width, int height,
                      EnhanceVideoEditor processor)
    {
    }

    private ParticleEffect(Parcel src)
    {
        readFromParcel(src);
    }

    /**
     * setQuad, insertChild, setClipTime and setReversed here only log an error and change nothing.
     * setClipTime returns false, and the others return this.
     */
    @Override
    public void setQuad(Quad2 quad, int width, int height)
    {
        EditorLog.error("AlvaZa(MediaObject)", "Particle quad2 not support!");
    }

    public VisualM insertChild(int index, FilterParams params, boolean requestLayout)
    {
        EditorLog.error("AlvaZa(MediaObject)", "Not support!");
        return this;
    }

    /**
     * Restores the superclass state, then the byte array into native slot 0, mirroring
     * writeToParcel.
     */
    @Override
    protected void readFromParcel(Parcel src)
    {
        super.readFromParcel(src);
        native_setData(0, src.createByteArray());
    }


    public void setPrimaryData(byte[] data)
    {
        native_setData(65547, data);
    }

    /**
     * The config is deep-copied when present, and the emitter position gets its own PointF, so the
     * copy and the source share no mutable state through these fields.
     */
    public ParticleEffect(ParticleEffect src)
    {
        super(src);
        this.config = src.config != null ? new ParticleConfig(src.config) : null;
        this.emitterPos = new PointF(src.emitterPos.x, src.emitterPos.y);
        this.size = src.size;
    }

    /**
     * A null cfg is ignored. Otherwise the config is kept and its serialized bytes are sent as op
     * 0. Later edits to cfg are not sent until setConfig is called again.
     */
    public ParticleEffect setConfig(ParticleConfig cfg)
    {
        if (cfg != null)
        {
            config = cfg;
            setParamBytes(0, cfg.serialize());
        }
        return this;
    }

    /**
     * Sends only when the position or the scale differs. PointF.equals(null) is false, so a null
     * pos always sends, keeping the old position. Scale is capped at 32, so 40 is stored as 32.
     * The RectF handed to packRectF holds the position, then size*1000 twice: scale 0.5 at (10,20)
     * gives (10,20,500,500). Key 1 is recorded.
     */
    public void setEmitter(PointF pos, float scale)
    {
        if (!this.emitterPos.equals(pos) || this.size != scale)
        {
            if (pos != null)
                this.emitterPos = new PointF(pos.x, pos.y);
            this.size = Math.min(32, scale);
            native_setData(14,
                    packRectF(new RectF(emitterPos.x, emitterPos.y, size * 1000,
                            size * 1000)));
            changeTracker.addKey(1L);
        }
    }

    public void setSecondaryData(byte[] data)
    {
        native_setData(65548, data);
    }

    @Override
    public boolean setClipTime(int trimStart, int trimEnd)
    {
        EditorLog.error("AlvaZa(MediaObject)", "Not support!");
        return false;
    }

    /**
     * Payload for op 1 is dx followed by dy, as two floats.
     */
    public ParticleEffect setOffset(float dx, float dy)
    {
        ByteWriter bw = ByteWriter.obtain();
        bw.writeFloat(dx);
        bw.writeFloat(dy);
        setParamBytes(1, bw.toByteArray());
        bw.close();
        return this;
    }

    /**
     * A null offset throws NullPointerException.
     */
    public ParticleEffect setOffset(PointF offset)
    {
        return setOffset(offset.x, offset.y);
    }

    public VisualM setReversed(boolean reversed)
    {
        EditorLog.error("AlvaZa(MediaObject)", "Not support!");

        return this;
    }

    /**
     * Sends op 2 with a null payload.
     */
    public void clearParams()
    {
        setParamBytes(2, null);
    }


    public byte[] getSecondaryData()
    {
        return native_getByteArray(65548);
    }

    @Override
    public M clone()
    {
        return new ParticleEffect(this);
    }

    public byte[] getPrimaryData()
    {
        return native_getByteArray(65547);
    }

    @Override
    public void setMaxDuration(int maxDuration)
    {
        super.setMaxDuration(maxDuration);
    }

    @Override
    protected int getMediaType()
    {
        return 9;
    }

    /**
     * setAutoPlay, setRepeat and setLoop each toggle their own flag bit (1, 4 and 2) and return
     * this for chaining.
     */
    public ParticleEffect setAutoPlay(boolean enabled)
    {
        if (enabled)
            addFlags(1L);
        else
        {
            clearFlags(1L);
        }
        return this;
    }

    public ParticleEffect setRepeat(boolean enabled)
    {
        if (enabled)
            addFlags(4L);
        else
        {
            clearFlags(4L);
        }
        return this;
    }

    public ParticleEffect setLoop(boolean enabled)
    {
        if (enabled)
            addFlags(2L);
        else
        {
            clearFlags(2L);
        }
        return this;
    }

    /**
     * Writes the superclass state, then the native slot 0 bytes that readFromParcel restores.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(native_getByteArray(0));
    }

    /**
     * Mutable builder for emitter settings whose setters return this for chaining. serialize packs
     * all of it into the byte layout that setConfig sends, so edits made after setConfig reach the
     * effect only through another setConfig call.
     */
    public static class ParticleConfig
    {
        /**
         * Written by serialize as width, then height.
         */
        private final EnhanceVideoEditor.FrameSize canvasSize = new EnhanceVideoEditor.FrameSize();
        private final PointF emitterPosition = new PointF();
        private int count = 100;
        private float spawnRate = 0.5f;
        private float velocity;
        private float speed;
        private float angle;
        private float startAngle = -1f;
        private float lifetime = 0.05f;
        private float lifetimeVariance;
        private float spread = -1f;
        private float accel;
        /**
         * Written by serialize through writeList. setPoints and the copy constructor copy the list
         * itself, but not the PointF objects inside it.
         */
        private List points = new ArrayList();
        /**
         * serialize writes this path's nativePtr, or 0 when there is no path.
         */
        private Path path;
        private int blendMode = -1;
        private int textureRows;
        private int textureCols;
        private int frameCount;
        private float rotationSpeed;
        private float rotationSpeedVariance;
        private float alphaEnd;
        private float alphaEndVariance;
        private int blendFunc;
        private boolean looping;
        private String texturePath;
        private String imagePath;
        private boolean alphaEnabled;
        private float startSpeed;
        private float startSpeedVariance;
        private float endSpeed;
        private float endSpeedVariance;
        private float startSize;
        private float startSizeVariance;
        private boolean flipX;
        private float posX;
        private float posY;
        private float radius;
        private float radiusVariance;
        private float innerRadius;
        private float innerRadiusVariance;

        // 0: directional, 1: radial, 2: point
        private int emitterType = 2;

        private int orientation;

        public ParticleConfig()
        {
        }

        public ParticleConfig setImage(String imagePath, boolean enableAlpha)
        {
            this.imagePath = imagePath;
            this.alphaEnabled = enableAlpha;
            return this;
        }

        public float getSpread()
        {
            return spread;
        }

        public float getAccel()
        {
            return accel;
        }

        /**
         * For the directional type, the y that setDirectionalEmitter stored negated is flipped
         * back, so offset (3,4) is stored as (3,-4) and returned as (3,4). Other types return the
         * stored point as is. A new PointF is returned each time, so callers cannot change the
         * config through it.
         */
        public PointF getEmitterPosition()
        {
            if (emitterType == 0)
            {
                return new PointF(emitterPosition.x,
                        -emitterPosition.y);
            }
            return new PointF(emitterPosition.x,
                    emitterPosition.y);
        }

        public float getSpawnRate()
        {
            return spawnRate;
        }

        public float getVelocity()
        {
            return velocity;
        }

        public int getCount()
        {
            return count;
        }

        public float getRadius()
        {
            return innerRadius;
        }

        public float getRadiusVariance()
        {
            return innerRadiusVariance;
        }

        public float getPosX()
        {
            return radius;
        }

        public float getPosY()
        {
            return radiusVariance;
        }

        public float getEndSpeed()
        {
            return endSpeed;
        }

        public float getEndSpeedVariance()
        {
            return endSpeedVariance;
        }

        /**
         * Copies the settings field by field. points gets a new list holding the same point
         * objects, and emitterPosition is copied into this config's own PointF.
         */
        public ParticleConfig(ParticleConfig src)
        {
            count = src.count;
            spawnRate = src.spawnRate;
            velocity = src.velocity;
            speed = src.speed;
            angle = src.angle;
            startAngle = src.startAngle;
            lifetime = src.lifetime;
            lifetimeVariance = src.lifetimeVariance;
            spread = src.spread;
            accel = src.accel;
            this.points = new ArrayList(src.points);
            blendMode = src.blendMode;
            textureRows = src.textureRows;
            textureCols = src.textureCols;
            frameCount = src.frameCount;
            rotationSpeed = src.rotationSpeed;
            rotationSpeedVariance = src.rotationSpeedVariance;
            alphaEnd = src.alphaEnd;
            alphaEndVariance = src.alphaEndVariance;
            emitterType = src.emitterType;
            emitterPosition.set(src.emitterPosition);
            startSpeed = src.startSpeed;
            startSpeedVariance = src.startSpeedVariance;
            endSpeed = src.endSpeed;
            endSpeedVariance = src.endSpeedVariance;
            startSize = src.startSize;
            startSizeVariance = src.startSizeVariance;
            flipX = src.flipX;
            posX = src.posX;
            posY = src.posY;
            radius = src.radius;
            radiusVariance = src.radiusVariance;
            innerRadius = src.innerRadius;
            innerRadiusVariance = src.innerRadiusVariance;
            looping = src.looping;
            texturePath = src.texturePath;
            blendFunc = src.blendFunc;
            orientation = src.orientation;
            alphaEnabled = src.alphaEnabled;
            imagePath = src.imagePath;

        }

        public int getEmitterType()
        {
            return emitterType;
        }

        public ParticleConfig setAngle(float angle)
        {
            this.angle = angle;
            return this;
        }

        public ParticleConfig setStartAngle(float startAngle)
        {
            this.startAngle = startAngle;
            return this;
        }

        public ParticleConfig setSpread(float spread)
        {
            this.spread = spread;
            return this;
        }

        public ParticleConfig setAccel(float accel)
        {
            this.accel = accel;
            return this;
        }

        public ParticleConfig setAlphaEnd(float alphaEnd)
        {
            this.alphaEnd = alphaEnd;
            return this;
        }

        public ParticleConfig setAlphaEndVariance(float alphaEndVariance)
        {
            this.alphaEndVariance = alphaEndVariance;
            return this;
        }

        public ParticleConfig setSpawnRate(float spawnRate)
        {
            this.spawnRate = spawnRate;
            return this;
        }

        public ParticleConfig setVelocity(float velocity)
        {
            this.velocity = velocity;
            return this;
        }

        public ParticleConfig setLifetime(float lifetime)
        {
            this.lifetime = lifetime;
            return this;
        }

        public ParticleConfig setLifetimeVariance(float lifetimeVariance)
        {
            this.lifetimeVariance = lifetimeVariance;
            return this;
        }

        public ParticleConfig setRotationSpeed(float rotationSpeed)
        {
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        public ParticleConfig setRotationSpeedVariance(float rotationSpeedVariance)
        {
            this.rotationSpeedVariance = rotationSpeedVariance;
            return this;
        }

        public ParticleConfig setSpeed(float speed)
        {
            this.speed = speed;
            return this;
        }

        public ParticleConfig setTextureCols(int textureCols)
        {
            this.textureCols = textureCols;
            return this;
        }

        public ParticleConfig setFrameCount(int frameCount)
        {
            this.frameCount = frameCount;
            return this;
        }

        public ParticleConfig setCount(int count)
        {
            this.count = count;
            return this;
        }

        public ParticleConfig setOrientation(int orientation)
        {
            this.orientation = orientation;
            return this;
        }

        public ParticleConfig setBlendMode(int blendMode)
        {
            this.blendMode = blendMode;
            return this;
        }

        public ParticleConfig setTextureRows(int textureRows)
        {
            this.textureRows = textureRows;
            return this;
        }

        public ParticleConfig setBlendFunc(int blendFunc)
        {
            this.blendFunc = blendFunc;
            return this;
        }

        public ParticleConfig setTexturePath(String texturePath)
        {
            this.texturePath = texturePath;
            return this;
        }

        /**
         * Use a directional-shaped emitter. <br/>
         *
         * @param offset         The offset position, stored with y negated
         * @param speed          The start speed of the particle.
         * @param speedVariance  The start speed variance of the particle.
         * @param endSpeed       The end speed of the particle.
         * @param endSpeedVar    The end speed variance of the particle.
         * @param emissionAngle  The emission Angle for the shape
         * @param angleVariance  The emission Angle variance for the shape
         * @param isRandomRotate Whether to rotate randomly or not.
         * @return self
         */
        public ParticleConfig setDirectionalEmitter(PointF offset,
                                                    float speed,
                                                    float speedVariance,
                                                    float endSpeed,
                                                    float endSpeedVar,
                                                    float emissionAngle,
                                                    float angleVariance,
                                                    boolean isRandomRotate)
        {
            this.emitterType = 0;
            // serialize writes the stored, negated y, so offset (3,4) goes out as (3,-4).
            emitterPosition.set(new PointF(offset.x, -offset.y));
            startSpeed = speed;
            this.startSpeedVariance = speedVariance;
            this.endSpeed = endSpeed;
            this.endSpeedVariance = endSpeedVar;
            startSize = emissionAngle;
            startSizeVariance = angleVariance;
            flipX = isRandomRotate;
            return this;
        }

        /**
         * Fills the same fields as the directional emitter, except that y is kept as given and
         * flipX is left unchanged.
         */
        public ParticleConfig setPointEmitter(PointF offset, float speed,
                                              float speedVariance, float endSpeed,
                                              float endSpeedVar, float emitterAngle, float angleVariance)
        {
            this.emitterType = 2;
            emitterPosition.set(new PointF(offset.x, offset.y));
            startSpeed = speed;
            startSpeedVariance = speedVariance;
            this.endSpeed = endSpeed;
            this.endSpeedVariance = endSpeedVar;
            startSize = emitterAngle;
            startSizeVariance = angleVariance;
            return this;
        }


        /**
         * Use a radial shape of the launcher
         *
         * @param radius       The initial radius
         * @param radiusVar    The initial radius variance
         * @param endRadius    The end radius
         * @param endRadiusVar The end radius variance
         * @param angle        The initial rotation Angle
         * @param angleVar     The initial rotation Angle variance
         * @return self
         */
        public ParticleConfig setRadialEmitter(float radius,
                                               float radiusVar, float endRadius,
                                               float endRadiusVar, float angle, float angleVar)
        {
            // Type 1 makes serialize write these six radial values after the shared fields, in
            // place of the point-emitter block.
            this.emitterType = 1;
            this.radius = radius;
            radiusVariance = radiusVar;
            innerRadius = endRadius;
            innerRadiusVariance = endRadiusVar;
            posX = angle;
            posY = angleVar;
            return this;
        }

        public ParticleConfig addPoint(PointF point)
        {
            points.clear();
            points.add(new PointF(point.x, point.y));
            return this;
        }

        /**
         * Replaces the list with a copy, so later changes to the caller's list do not reach this
         * config. A null list throws NullPointerException.
         */
        public ParticleConfig setPoints(List points)
        {
            this.points = new ArrayList(points);
            return this;
        }

        public ParticleConfig setLooping(boolean looping)
        {
            this.looping = looping;
            return this;
        }

        public float getInnerRadius()
        {
            return posX;
        }

        public float getInnerRadiusVariance()
        {
            return posY;
        }

        public float getStartSpeed()
        {
            return startSpeed;
        }

        public float getStartSpeedVariance()
        {
            return startSpeedVariance;
        }

        public float getLifetime()
        {
            return lifetime;
        }

        public float getLifetimeVariance()
        {
            return lifetimeVariance;
        }

        public float getStartSize()
        {
            return startSize;
        }

        public float getStartSizeVariance()
        {
            return startSizeVariance;
        }

        public boolean isFlipX()
        {
            return flipX;
        }

        /**
         * The shared fields come first, in a fixed order, then emitterType, then a type-specific
         * tail. Types 0 and 2 share one block (point, speeds, sizes, flipX, orientation, image
         * path, alpha flag), type 1 writes six floats, and any other type writes nothing more.
         * This write order is the byte format, so reordering writes or changing a write's type
         * changes what native code receives. The writer is closed in finally.
         */
        protected byte[] serialize()
        {
            ByteWriter bw = ByteWriter.obtain();
            try
            {
                bw.writeInt(count);
                bw.writeFloat(spawnRate);
                bw.writeFloat(velocity);
                bw.writeFloat(speed);
                bw.writeFloat(angle);
                bw.writeFloat(startAngle);
                bw.writeInt(blendFunc);
                bw.writeFloat(lifetime);
                bw.writeFloat(lifetimeVariance);
                bw.writeFloat(spread);
                bw.writeFloat(accel);
                bw.writeList(points);
                bw.writeLong(path != null ? path.nativePtr : 0);
                bw.writeInt(canvasSize.width);
                bw.writeInt(canvasSize.height);
                bw.writeInt(blendMode);
                bw.writeInt(textureRows);
                bw.writeInt(textureCols);
                bw.writeInt(frameCount);
                bw.writeFloat(rotationSpeed);
                bw.writeFloat(rotationSpeedVariance);
                bw.writeFloat(alphaEnd);
                bw.writeFloat(alphaEndVariance);
                bw.writeBoolean(looping);
                bw.writeString(texturePath);
                bw.writeInt(emitterType);
                switch (emitterType)
                {
                    case 0:
                    case 2:
                        bw.writePoint(emitterPosition);
                        bw.writeFloat(startSpeed);
                        bw.writeFloat(startSpeedVariance);
                        bw.writeFloat(endSpeed);
                        bw.writeFloat(endSpeedVariance);
                        bw.writeFloat(startSize);
                        bw.writeFloat(startSizeVariance);
                        bw.writeBoolean(flipX);
                        bw.writeInt(orientation);
                        bw.writeString(imagePath);
                        bw.writeBoolean(alphaEnabled);
                        break;
                    case 1:
                        bw.writeFloat(radius);
                        bw.writeFloat(radiusVariance);
                        bw.writeFloat(innerRadius);
                        bw.writeFloat(innerRadiusVariance);
                        bw.writeFloat(posX);
                        bw.writeFloat(posY);
                        break;
                }
                return bw.toByteArray();
            } finally
            {
                bw.close();
            }
        }
    }
}
