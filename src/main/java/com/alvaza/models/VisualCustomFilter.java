/*
 * Wraps a shader-based video filter so it can be used either as an ordinary effect or as a
 * transition, by name or by custom shader. A non-empty builtin name marks a predefined effect, and
 * such an instance holds no ShaderParams. Any other instance gets its own ShaderParams from
 * EnhanceVideoEditor.createFilter(), and almost every getter and fluent setter delegates to it.
 * Child filters set through setInput or setOther are kept as wrapper lists, and their ShaderParams
 * are also handed to the parent's ShaderParams.
 */
package com.alvaza.models;

import android.renderscript.Matrix4f;
import android.text.TextUtils;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ShaderParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VisualCustomFilter implements Serializable {
	/**
	 * Predefined effect name; an empty or null value means the instance is driven by its own
	 * ShaderParams instead.
	 */
	private final String builtin;
	/**
	 * Fixed at construction; selects the transition mapping in getTransition and forces getId to 0
	 * for builtin instances.
	 */
	private final boolean useTransition;
	/**
	 * Created only when builtin is empty, so on builtin instances every null-guarded accessor
	 * returns null or 0 and every setter does nothing.
	 */
	private ShaderParams filter;
	/**
	 * Wrapper lists that mirror the ShaderParams lists passed to setItems (other) and
	 * setAttributes (input); they are kept so getters and toString can return the wrappers
	 * themselves.
	 */
	private List other, input;
	private int version;

	public VisualCustomFilter() {
		this(false);
	}

	public VisualCustomFilter(boolean isTransition) {
		this(isTransition, null);
	}

	public VisualCustomFilter(String builtin) {
		// Passes no builtin name, so this builds a custom ShaderParams-backed filter and only
		// stores the string as its shader name.
		this(false);
		setName(builtin);
	}

	public VisualCustomFilter(boolean isTransition, String builtin) {
		this.builtin = builtin;
		this.useTransition = isTransition;
		if (TextUtils.isEmpty(builtin)) {
			filter = EnhanceVideoEditor.createFilter();
			// Transition filters start with their texture names cleared.
			if (isTransition) {
				filter.setNames(null);
			}
		}
	}

	public String get3DAnimConfig() {
		if (filter != null) {
			return filter.getFilterName();
		}
		return null;
	}

	public float[] getAttribute(String name) {
		if (filter != null) {
			return filter.getFloatArray(name);
		}
		return null;
	}

	public String getBuiltin() {
		return builtin;
	}

	public float getDuration() {
		float dur = 0;
		if (filter != null) {
			dur = filter.getDuration();
		}
		return dur;
	}

	public ShaderParams getFilterInternl() {
		return filter;
	}

	public float[] getFloatArrayUniform(String name) {
		if (filter != null) {
			return filter.getFloats(name);
		}
		return null;
	}

	public String getFragmentShader() {
		if (filter != null) {
			return filter.getKey();
		}
		return null;
	}

	/**
	 * For builtin instances the id comes from the name. A transition always gets 0, a
	 * non-transition named "illusion" in any case gets 65557, and any other name gets 0. Custom
	 * instances read the id from ShaderParams.
	 */
	public int getId() {
		if (isBuiltin()) {
			if (useTransition) {
				return 0;
			}
			if ("illusion".equalsIgnoreCase(builtin)) {
				return 65557;
			}

			return 0;
		}
		return filter.getId();
	}

	public List<VisualCustomFilter> getInput() {
		return input;
	}

	public int getIntegerUniform(String name) {
		if (filter != null) {
			return filter.getUniformLocation(name);
		}
		return 0;
	}

	public int getLevel() {
		int level = 0;
		if (filter != null) {
			level = filter.getCount();
		}
		return level;
	}

	public Matrix4f getMat4Uniform(String name) {
		if (filter != null) {
			return filter.getMatrix(name);
		}
		return null;
	}

	public String getName() {
		if (filter != null) {
			return filter.getName();
		}
		return null;
	}

	public List<VisualCustomFilter> getOther() {
		return other;
	}

	public String getScript() {
		if (filter != null) {
			return filter.getLabel();
		}
		return null;
	}

	public String[] getTextureNames() {
		if (filter != null) {
			return filter.getNames();
		}
		return null;
	}

	public TextureResource[] getTextureResources() {
		if (filter != null) {
			return filter.getTextures();
		}
		return null;
	}

	/**
	 * Maps case-insensitive builtin names to transition types, so "BlinkWhite" yields
	 * TRANSITION_BLINK_WHITE. An unknown builtin name, or any non-transition filter, yields
	 * TRANSITION_NULL. A custom transition is built from its ShaderParams id.
	 */
	public Transition getTransition() {
		if (useTransition) {
			if (isBuiltin()) {
				if ("blinkblack".equalsIgnoreCase(builtin)) {
					return new Transition(TransitionType.TRANSITION_BLINK_BLACK);
				} else if ("blinkwhite".equalsIgnoreCase(builtin)) {
					return new Transition(TransitionType.TRANSITION_BLINK_WHITE);
				} else if ("overlap".equalsIgnoreCase(builtin)) {
					return new Transition(TransitionType.TRANSITION_OVERLAP);
				} else if ("up".equalsIgnoreCase(builtin)) {
					return new Transition(TransitionType.TRANSITION_TO_UP);
				} else if ("down".equalsIgnoreCase(builtin)) {
					return new Transition(TransitionType.TRANSITION_TO_DOWN);
				} else if ("left".equalsIgnoreCase(builtin)) {
					return new Transition(TransitionType.TRANSITION_TO_LEFT);
				} else if ("right".equalsIgnoreCase(builtin)) {
					return new Transition(TransitionType.TRANSITION_TO_RIGHT);
				}
				return new Transition(TransitionType.TRANSITION_NULL);
			}
			return new Transition(filter.getId());
		}
		return new Transition(TransitionType.TRANSITION_NULL);
	}

	public UniformValue[] getUniformValues(String name) {
		if (filter != null) {
			return filter.getUniformValues(name);
		}
		return null;
	}

	public String getVertexShader() {
		if (filter != null) {
			return filter.getProgram();
		}
		return null;
	}

	public boolean isBuiltin() {
		return !TextUtils.isEmpty(builtin);
	}

	public VisualCustomFilter set3DAnimConfig(String config) {
		if (filter != null) {
			filter.setName(config);
		}
		return this;
	}

	public VisualCustomFilter setAttribute(String name, float[] values) {
		if (filter != null) {
			filter.setArrayParam(name, values);
		}
		return this;
	}

	public VisualCustomFilter setBufferImageScale(float val) {
		if (filter != null) {
			filter.setDuration(val);
		}
		return this;
	}

	public VisualCustomFilter setDuration(float dura) {
		if (filter != null) {
			filter.setStartTime(dura);
		}
		return this;
	}

	public VisualCustomFilter setFragmentShader(String frag) {
		if (filter != null) {
			filter.setFilter(frag);
		}
		return this;
	}

	/**
	 * Shared by both setInput and both setOther overloads. The is flag picks input over other, and
	 * fromList says whether to store a copy of the list. Every element is checked before any field
	 * changes, so a self reference or a null element throws and leaves the previous children in
	 * place. Because filter is used without a null guard here, children can only be attached to a
	 * non-builtin instance.
	 */
	private void assignFilters(List list, boolean fromList, boolean is) {
		if (list != null) {
			List arrayList = new ArrayList();
			for (Object o : list) {
				VisualCustomFilter pVideoCustomFilter = (VisualCustomFilter) o;
				// Rejects self first; for a null element the identity test is false, and the next
				// check throws NullPointerException.
				if (pVideoCustomFilter == this) {
					throw new IllegalArgumentException("Can`t add self,illeagal....");
				}
				if (pVideoCustomFilter == null) {
					throw new NullPointerException("Can`t add null,illeagal....");
				}
				// Collects the child's ShaderParams, which is null for a builtin child, in the
				// same order as the wrappers.
				arrayList.add(pVideoCustomFilter.getFilterInternl());
			}
			if (is) {
				if (fromList) {
					// A caller-supplied List is copied, so later changes to the caller's list do
					// not change input.
					input = new ArrayList(list);
				} else {
					// The varargs overloads pass an Arrays.asList view, which is fixed-size and
					// stays backed by the caller's array.
					input = list;
				}
				filter.setAttributes(arrayList);
			} else {
				if (fromList) {
					other = new ArrayList(list);
				} else {
					other = list;
				}
				filter.setItems(arrayList);
			}
		} else {
			// A null list clears both the wrapper list and the ShaderParams side.
			if (is) {
				input = null;
				filter.setAttributes(null);
			} else {
				other = null;
				filter.setItems(null);
			}
		}
	}

	public VisualCustomFilter setInput(VisualCustomFilter... input) {
		assignFilters(Arrays.asList(input), false, true);
		return this;
	}

	public VisualCustomFilter setInputsRepeatParam(String name, float val, int size, String[] namesT) {
		if (filter != null) {
			filter.setUniformFloatEx(name, val, size, namesT);
		}
		return this;
	}

	public VisualCustomFilter setLevel(int level) {
		if (filter != null) {
			filter.setId(level);
		}
		return this;
	}

	public VisualCustomFilter setName(String name) {
		if (filter != null) {
			filter.setShaderName(name);
		}
		return this;
	}

	public VisualCustomFilter setOther(VisualCustomFilter... other) {
		assignFilters(Arrays.asList(other), false, false);
		return this;
	}

	public VisualCustomFilter setRepeatMode(int mode) {
		if (filter != null) {
			// Only modes 0 and 1 are applied; any other value is silently ignored.
			if (mode >= 0 && mode <= 1) {
				filter.setSize(8, mode);
			}
		}
		return this;
	}

	public VisualCustomFilter setScript(String script) {
		if (filter != null) {
			filter.setFilePath(script);
		}
		return this;
	}

	public VisualCustomFilter setTextureNames(String[] names) {
		if (filter != null) {
			filter.setNames(names);
		}
		return this;
	}

	public VisualCustomFilter setTextureResources(TextureResource[] resources) {
		if (filter != null) {
			filter.setTextures(resources);
		}
		return this;
	}

	public VisualCustomFilter setUniform(String name, float val) {
		if (filter != null) {
			// Wraps the scalar in a one-element array, so it is stored the same way as
			// setUniform(name, new float[]{val}).
			setUniform(name, new float[] { val });
		}
		return this;
	}

	public VisualCustomFilter setUniform(String name, float[] values) {
		if (filter != null) {
			filter.setAttributeFloats(name, values);
		}
		return this;
	}

	public VisualCustomFilter setUniform(String name, int val) {
		if (filter != null) {
			filter.setUniformInt(name, val);
		}
		return this;
	}

	public VisualCustomFilter setUniform(String name, Matrix4f mat4) {
		if (filter != null) {
			filter.setUniformMatrix(name, mat4);
		}
		return this;
	}

	/**
	 * Defaults the attributes flag to false.
	 */
	public VisualCustomFilter setUniform(String name, UniformValue[] values) {
		return setUniform(name, values, false);
	}

	public VisualCustomFilter setUniform(String name, UniformValue[] values, boolean attributes) {
		if (filter != null) {
			filter.setUniformValues(name, values, attributes);
		}
		return this;
	}

	/**
	 * @param version
	 *            大于等于8时将参数128置为0。
	 */
	public void setVersion(int version) {
		// Stored even when there is no ShaderParams; the setSize call only runs on a custom
		// instance.
		this.version = version;
		if (version >= 8 && filter != null) {
			filter.setSize(128, 0);
		}
	}

	public VisualCustomFilter setVertexShader(String vervtex) {
		if (filter != null) {
			filter.setLabel(vervtex);
		}
		return this;
	}

	@Override
	public String toString() {
		String childName;
		if (filter != null) {
			// A custom instance prints its ShaderParams name, and a builtin one prints its builtin
			// string.
			childName = "name=" + filter.getName();
		} else {
			childName = "buildin:" + builtin;
		}
		// Only the first child of each list is shown. For example, inputs [a, b] where a is named
		// "blur" print inputs ='blur', and an empty or null list prints ''.
		String inputName = input != null && input.size() > 0 ? ((VisualCustomFilter) input.get(0)).getName() : "";
		String otherName = other != null && other.size() > 0 ? ((VisualCustomFilter) other.get(0)).getName() : "";

		return "VisualCustomFilter{" + childName + ", inputs ='" + inputName + '\'' + ", others='" + otherName + '\'' + '}';
	}

	public boolean useByTransition() {
		return useTransition;
	}

	public VisualCustomFilter setInput(List<VisualCustomFilter> input) {
		assignFilters(input, true, true);
		return this;
	}

	public VisualCustomFilter setOther(List<VisualCustomFilter> other) {
		assignFilters(other, true, false);
		return this;
	}

	/**
	 * The appendScriptConfig overloads store typed key/value entries through separate ShaderParams
	 * setters. This float overload uses setUniformFloat, while setUniform(name, float) goes
	 * through setAttributeFloats.
	 */
	public VisualCustomFilter appendScriptConfig(String key, float value) {
		ShaderParams shaderParams = filter;
		if (shaderParams == null) {
			return this;
		}
		shaderParams.setUniformFloat(key, value);
		return this;
	}

	public VisualCustomFilter appendScriptConfig(String key, int value) {
		ShaderParams shaderParams = filter;
		if (shaderParams == null) {
			return this;
		}
		shaderParams.setUniformInt(key, value);
		return this;
	}

	public VisualCustomFilter appendScriptConfig(String key, float[] value) {
		ShaderParams shaderParams = filter;
		if (shaderParams == null) {
			return this;
		}
		shaderParams.setUniformFloats(key, value);
		return this;
	}

	public VisualCustomFilter appendScriptConfig(String key, int[] value) {
		ShaderParams shaderParams = filter;
		if (shaderParams == null) {
			return this;
		}
		shaderParams.setUniformInts(key, value);
		return this;
	}

	public VisualCustomFilter appendScriptConfig(String key, String value) {
		ShaderParams shaderParams = filter;
		if (shaderParams == null) {
			return this;
		}
		shaderParams.setUniformString(key, value);
		return this;
	}

	/**
	 * Calls ShaderParams.clear().
	 */
	public VisualCustomFilter clearScriptConfig() {
		ShaderParams shaderParams = filter;
		if (shaderParams == null) {
			return this;
		}
		shaderParams.clear();
		return this;
	}

	/**
	 * Calls ShaderParams.reset(), not clear(). Like every other mutator, it does nothing on a
	 * builtin instance.
	 */
	public VisualCustomFilter clearInputsRepeatParams() {
		ShaderParams shaderParams = filter;
		if (shaderParams == null) {
			return this;
		}
		shaderParams.reset();
		return this;
	}
}
