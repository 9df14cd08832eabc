/*
 * Collects the settings of one shader filter through chained setters and serializes them, with any
 * nested input and item filters, into a byte array. Setters fill plain fields and several keyed
 * stores: float arrays, uniform value arrays with a flag, mixed-type overrides, render parameters,
 * and an int SparseArray tied to a flag mask. Getters read back the first stored uniform value in
 * the form asked for. toBytes writes the state in a fixed order through a pooled ByteWriter, so a
 * reader must take fields in that same order.
 */
package app.media2;

import android.renderscript.Matrix4f;
import android.util.SparseArray;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.internal.editor.modal.ShaderParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import garroro.ByteWriter;

public class FilterConfig implements ShaderParams {
    private String name;
    private String program;
    private int id = -1;
    private float strength = 1.0f;
    private float duration;
    private String label;
    private int mode = 0;
    private String source;
    private String filterName;
    private String key;
    private List items;
    private List inputs;
    /**
     * Starts as a single texture named inputImageTexture; setNames or setTextures replace it, and
     * a null or empty names array sets it to null.
     */
    private TextureResource[] textures = new TextureResource[] {new TextureResource("inputImageTexture")};
    /**
     * Float arrays from setArrayParam, read back by getFloatArray and written whole with writeMap.
     */
    private final Map floatArrays = new HashMap<>();
    /**
     * Maps a key to a UniformEntry; setUniformValues only stores non-empty arrays here, so a key
     * set with an empty array is never found.
     */
    private final Map uniformEntries = new HashMap<>();
    private int count;
    private int flags;

    /**
     * Pairs a uniform's value array with the boolean that writeUniforms writes before the values.
     */
    private static class UniformEntry {
        public final boolean flag;
        public final UniformValue[] values;

        public UniformEntry(boolean flag, UniformValue[] values) {
            this.flag = flag;
            this.values = values;
        }
    }

    /**
     * Holds Float, float[], String, Integer and int[] values in one key space, so a setter of any
     * of these types replaces an earlier value of another type under the same key; clear empties
     * it.
     */
    private final Map overrides = new HashMap<>();
    /**
     * Keyed RenderParam values from setUniformFloatEx; reset empties it.
     */
    private final Map renderParams = new HashMap<>();
    /**
     * Keys are the flags arguments given to setSize, and values are the matching sizes.
     */
    private final SparseArray intParams = new SparseArray<Integer>();

    /**
     * Holds the value passed to setUniformFloatEx as alpha, with a pass count and shader names;
     * writeTo writes them in that order.
     */
    private static class RenderParam {
        public final float alpha;
        public final int passes;
        public final String[] shaderNames;

        public RenderParam(float alpha, int passes, String[] shaderNames) {
            this.alpha = alpha;
            this.passes = passes;
            this.shaderNames = shaderNames;
        }

        public RenderParam writeTo(ByteWriter buffer) {
            buffer.writeFloat(alpha);
            buffer.writeInt(passes);
            buffer.writeStringArray(shaderNames);
            return this;
        }
    }

    /**
     * source is serialized only when mode is non-zero, so with mode 0 it is left out of the bytes.
     */
    public void setModeAndSource(int mode, String source) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public TextureResource[] getTextures() {
        return textures;
    }

    public FilterConfig assignId(int id) {
        this.id = id;
        return this;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * The argument is stored in strength, which toBytes writes right after the overrides map.
     */
    @Override
    public ShaderParams setStartTime(float strength) {
        this.strength = strength;
        return this;
    }

    @Override
    public ShaderParams setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Stores the argument in count, not id; id changes only through assignId, and count is the
     * last int toBytes writes.
     */
    @Override
    public ShaderParams setId(int count) {
        this.count = count;
        return this;
    }

    @Override
    public ShaderParams setItems(List items) {
        this.items = items;
        return this;
    }

    /**
     * Reads the first stored UniformValue for the key as a matrix; null when nothing is stored.
     */
    @Override
    public Matrix4f getMatrix(String key) {
        UniformValue[] values = getUniformValues(key);
        if (values != null && values.length > 0) {
            return values[0].getMat4Value();
        }
        return null;
    }

    @Override
    public ShaderParams setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Looks only in uniformEntries, not in floatArrays, and returns the first value's float array,
     * or null.
     */
    @Override
    public float[] getFloats(String key) {
        if (uniformEntries.containsKey(key)) {
            UniformEntry entry = (UniformEntry) uniformEntries.get(key);
            if (entry != null) {
                UniformValue[] values = entry.values;
                if (values.length > 0) {
                    return values[0].getFloatArrayValue();
                }
            }
        }
        return null;
    }

    @Override
    public String getFilterName() {
        return filterName;
    }

    /**
     * Builds a new array of texture names in texture order; null when textures is null or empty.
     */
    @Override
    public String[] getNames() {
        if (textures != null && textures.length > 0) {
            String[] names = new String[textures.length];
            int i = 0;
            for (TextureResource res : textures) {
                names[i++] = res.getTextureName();
            }
            return names;
        }
        return null;
    }

    @Override
    public ShaderParams setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Returns the first value's integer, or 0 when nothing is stored, so callers cannot tell a
     * stored 0 from a missing key.
     */
    @Override
    public int getUniformLocation(String key) {
        UniformValue[] values = getUniformValues(key);
        if (values != null && values.length > 0) {
            return values[0].getIntegerValue();
        }
        return 0;
    }

    @Override
    public ShaderParams setTextures(TextureResource[] textures) {
        this.textures = textures;
        return this;
    }

    @Override
    public UniformValue[] getUniformValues(String key) {
        if (uniformEntries.containsKey(key)) {
            UniformEntry entry = (UniformEntry) uniformEntries.get(key);
            if (entry != null) {
                return entry.values;
            }
        }
        return null;
    }

    /**
     * Clears only renderParams; overrides are cleared by clear, and nothing in this class removes
     * uniforms, float arrays or int params.
     */
    @Override
    public ShaderParams reset() {
        renderParams.clear();
        return this;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public ShaderParams setShaderName(String program) {
        this.program = program;
        return this;
    }

    @Override
    public String getProgram() {
        return program;
    }

    @Override
    public ShaderParams setUniformFloat(String key, float value) {
        overrides.put(key, value);
        return this;
    }

    @Override
    public ShaderParams setArrayParam(String key, float[] values) {
        floatArrays.put(key, values);
        return this;
    }

    @Override
    public ShaderParams setNames(String[] names) {
        if (names != null && names.length > 0) {
            textures = new TextureResource[names.length];
            int i = 0;
            for (String name : names) {
                textures[i++] = new TextureResource(name);
            }
        }
        else {
            textures = null;
        }
        return this;
    }

    /**
     * A null or empty array is ignored and leaves any earlier entry for the key in place; a
     * non-empty one replaces it.
     */
    @Override
    public ShaderParams setUniformValues(String key, UniformValue[] values, boolean flag) {
        if (values != null && values.length > 0) {
            uniformEntries.put(key, new UniformEntry(flag, values));
        }
        return this;
    }

    @Override
    public ShaderParams clear() {
        overrides.clear();
        return this;
    }

    @Override
    public ShaderParams setAttributes(List inputs) {
        this.inputs = inputs;
        return this;
    }

    @Override
    public ShaderParams setUniformFloats(String key, float[] values) {
        overrides.put(key, values);
        return this;
    }

    @Override
    public ShaderParams setUniformString(String key, String value) {
        overrides.put(key, value);
        return this;
    }

    @Override
    public ShaderParams setUniformFloatEx(String key, float value, int passes, String[] shaderNames) {
        renderParams.put(key, new RenderParam(value, passes, shaderNames));
        return this;
    }

    /**
     * Uses flag false; setAttributeFloats, setUniformInt and setUniformMatrix all pass through
     * here, each wrapping one UniformValue.
     */
    public ShaderParams setUniformValues(String key, UniformValue[] values){
        return setUniformValues(key, values, false);
    }
    @Override
    public ShaderParams setAttributeInt(String key, int value) {
        overrides.put(key, value);
        return this;
    }

    @Override
    public ShaderParams setAttributeFloats(String key, float[] values) {
        return setUniformValues(key, new UniformValue[] {new UniformValue(values)});
    }

    @Override
    public ShaderParams setFilter(String category) {
        this.key = category;
        return this;
    }

    @Override
    public ShaderParams setUniformInt(String key, int value) {
        return setUniformValues(key, new UniformValue[] {new UniformValue(value)});
    }

    @Override
    public ShaderParams setUniformMatrix(String key, Matrix4f matrix) {
        // The matrix is stored as its float array inside a single UniformValue.
        return setUniformValues(key, new UniformValue[] {new UniformValue(matrix.getArray())});
    }

    @Override
    public ShaderParams setUniformInts(String key, int[] values) {
        overrides.put(key, values);
        return this;
    }

    @Override
    public float[] getFloatArray(String key) {
        return (float[]) floatArrays.get(key);
    }

    @Override
    public ShaderParams setFilePath(String filterName) {
        this.filterName = filterName;
        return this;
    }

    /**
     * ORs flags into the mask and appends size under the key flags. Example: setSize(1, 10) then
     * setSize(4, 20) leaves flags 5 and pairs 1:10 and 4:20. SparseArray.append with a key not
     * above the largest so far falls back to put, so repeating a key replaces its size.
     */
    @Override
    public ShaderParams setSize(int flags, int size) {
        this.flags |= flags;
        intParams.append(flags, Integer.valueOf(size));
        return this;
    }

    /**
     * Byte layout: id, name, duration, program, key, label, mode, source when mode is non-zero,
     * float arrays, uniforms, textures, flag mask, int params, filterName, overrides, strength,
     * render params, inputs, items, count.
     */
    @Override
    public byte[] toBytes() {
        ByteWriter buffer = ByteWriter.obtain();
        try {
            buffer.writeInt(id);
            buffer.writeString(name);

            buffer.writeFloat(duration);
            buffer.writeString(program);
            buffer.writeString(key);
            buffer.writeString(label);

            buffer.writeInt(mode);
            // A reader must read mode first to know whether a source string follows.
            if (mode != 0)
                buffer.writeString(source);

            buffer.writeMap(floatArrays);
            writeUniforms(buffer);

            writeTextures(buffer);
            buffer.writeInt(flags);
            buffer.writeSparseArray(intParams);

            buffer.writeString(filterName);
            buffer.writeObjectMap(overrides);
            buffer.writeFloat(strength);

            writeRenderParams(buffer);
            // Each nested filter is serialized by its own toBytes and written as a byte array
            // after the count; a null list writes 0, the same as an empty one. Elements that are
            // not ShaderParams fail the cast with ClassCastException.
            if (inputs != null) {
                buffer.writeInt(inputs.size());
                for(ShaderParams param : (List<ShaderParams>)inputs) {
                    buffer.writeByteArray(param.toBytes());
                }
            } else {
                buffer.writeInt(0);
            }

            // Items use the same count-then-byte-arrays form as inputs.
            if (items != null) {
                buffer.writeInt(items.size());
                for(ShaderParams param : (List<ShaderParams>)items) {
                    buffer.writeByteArray(param.toBytes());
                }
            } else {
                buffer.writeInt(0);
            }
            buffer.writeInt(count);
            return buffer.marshall();
        } finally {
            // The buffer goes back to its pool even when a nested toBytes or a write throws;
            // marshall has already produced the returned bytes by then.
            buffer.recycle();
        }
    }

    private void writeRenderParams(ByteWriter buffer) {
        buffer.writeInt(renderParams.size());
        // HashMap iteration order is unspecified, so a reader must match entries by key, not by
        // position.
        Iterator<Map.Entry<String, RenderParam>> entries = renderParams.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, RenderParam> entry = entries.next();
            buffer.writeString(entry.getKey());
            entry.getValue().writeTo(buffer);
        }
    }

    private void writeUniforms(ByteWriter buffer) {
        buffer.writeInt(uniformEntries.size());
        Iterator<Map.Entry<String, UniformEntry>> entries = uniformEntries.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, UniformEntry> entry = entries.next();
            buffer.writeString(entry.getKey());
            UniformEntry value = entry.getValue();
            UniformValue[] uniformValues = value.values;
            // Each entry is written as the key, the flag, then either the value count followed by
            // every value's timeline start, timeline end, interpolation ordinal and value, or -1
            // for a null or empty array.
            buffer.writeBoolean(value.flag);

            if (uniformValues != null && uniformValues.length > 0)
            {
                buffer.writeInt(uniformValues.length);
                for (UniformValue uniformValue: uniformValues) {
                    // A null element is written as UniformValue(0), so the number of records still
                    // equals the count written.
                    if (uniformValue == null) {
                        uniformValue = new UniformValue(0);
                    }

                    buffer.writeInt(uniformValue.getTimelineFrom());
                    buffer.writeInt(uniformValue.getTimelineTo());

                    // The interpolation is stored by enum ordinal, so reordering that enum changes
                    // what stored bytes mean.
                    buffer.writeInt(uniformValue.getInterpolation().ordinal());
                    buffer.writeValue(uniformValue.getValue());
                }
            }
            else
            {
                buffer.writeInt(-1);
            }
        }
    }

    private void writeTextures(ByteWriter buffer) {
        // Writes the texture count and then each texture's own parcel form, or -1 when there are
        // none; this is the same state in which getNames returns null.
        if (textures != null && textures.length > 0) {
            buffer.writeInt(textures.length);
            for(TextureResource res : textures) {
                res.writeParcel(buffer);
            }
        }
        else {
            buffer.writeInt(-1);
        }
    }
}
