/*
 * Describes effects as plain data and exposes them as an effect provider. An EffectList holds a
 * list of items and can hand itself to an EffectChain through createBuilder. Each Effect keeps its
 * typed EffectValue entries in their given order, and also in a SparseArray keyed by the hash of
 * each lower-cased value name, so findValue answers case-insensitive lookups without scanning. The
 * nested value classes only fix the constructor type of the wrapped value, and each of them stores
 * it as an Object in EffectValue.
 */
package effect;

import android.text.TextUtils;
import android.util.SparseArray;

import app.effect.EffectChain;

import env.RenderEnvironment;

import java.util.List;

import output.EffectInstance;

import provider.EffectProvider;

import request.EffectRequest;

import value.EnumValue;
import value.KeyframeValue;
import value.RangeValue;

public class EffectList implements EffectProvider {
    /**
     * Null when built with the no-argument constructor; it is set only through the list
     * constructor.
     */
    private final List items;

    public EffectList() {
        this.items = null;
    }

    @Override
    public EffectInstance create(EffectRequest request, RenderEnvironment context) {
        return null;
    }

    /**
     * Passes this provider to a new EffectChain on each call; no chain is kept here.
     */
    public EffectChain createBuilder() {
        return new EffectChain(this);
    }

    public static class StringValueEffect extends EffectValue {
        public StringValueEffect(String name, String tag, String value) {
            super(name, tag, value);
        }
    }

    public static class EnumValueEffect extends EffectValue {
        public EnumValueEffect(String name, String tag, EnumValue value) {
            super(name, tag, value);
        }
    }

    public static class RangeValueEffect extends EffectValue {
        public RangeValueEffect(String name, String tag, RangeValue value) {
            super(name, tag, value);
        }
    }

    public static class BooleanValueEffect extends EffectValue {

        public BooleanValueEffect(String name, String tag, Boolean sub) {
            super(name, tag, sub);
        }
    }


    public static class KeyframeValueEffect extends EffectValue {

        public KeyframeValueEffect(String name, String tag, KeyframeValue sub) {
            super(name, tag, sub);
        }
    }

    public static class FloatArrayValueEffect extends EffectValue {

        public FloatArrayValueEffect(String name, String tag, float[] sub) {
            super(name, tag, sub);
        }
    }

    public static class Effect {
        private final int type;
        private final int subType;
        private final String name;


        /**
         * Kept in caller order and returned as-is by getValues. The index below is built once in
         * the constructor, so values added to this list later cannot be found through findValue.
         */
        private final List values;
        // values indexed by the hash of their lower-cased name
        private final SparseArray valueIndex;

        public Effect(int type, int subType, String name, List values) {
            this.type = type;
            this.subType = subType;
            this.name = name;
            this.values = values;
            valueIndex = new SparseArray<EffectValue>();
            for (EffectValue value : (List<EffectValue>) values) {
                // Values with a null or empty name stay in the list but get no index entry, so
                // findValue cannot reach them.
                if (!TextUtils.isEmpty(value.getName()))
                    valueIndex.append(value.getName().toLowerCase().hashCode(), value);
            }
        }


        public List getValues() {
            return values;
        }

        public EffectValue findValue(String name) {
            // Lower-cases the query the same way as the constructor, so "Speed" and "speed" map to
            // the same key; a name that was never indexed gets null from the SparseArray.
            return (EffectValue) valueIndex.get(name.toLowerCase().hashCode());
        }


        public int getSubType() {
            return subType;
        }

        public boolean containsName(String name) {
            // Case-insensitive substring test: an effect named "Blur Soft" matches "blur", and an
            // effect with no name never matches.
            if (this.name != null)
                return this.name.toLowerCase().contains(name.toLowerCase());
            return false;
        }

        public int getType() {
            return type;
        }


        @Override
        public String toString() {
            return "Effect: " + name + ",type:" + type + ",sub type:" + subType + ",values:" + values;
        }
    }


    public abstract static class EffectValue {
        private final String name;
        private final String tag;
        private final Object value;

        /**
         * Package-private, so values are created only through the subclasses here or by code in
         * this package.
         */
        EffectValue(String name, String tag, Object value) {
            this.name = name;
            this.tag = tag;
            this.value = value;
        }


        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }
    }

    public EffectList(List items) {
        this.items = items;
    }

    public List getItems() {
        return items;
    }
}
