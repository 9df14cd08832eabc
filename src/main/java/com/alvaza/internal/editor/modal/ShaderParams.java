package com.alvaza.internal.editor.modal;

import android.renderscript.Matrix4f;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;

import java.util.List;

/**
 * shader params define
 *
 * @hide
 */
public interface ShaderParams {

    /**
     * set shader param duration
     */
    ShaderParams setDuration(float duration);

    /**
     * Set pre-defined complex filter id
     *
     * @param filterId filter id
     */
    ShaderParams setId(int filterId);

    /**
     * Set the size
     *
     * @param width  width
     * @param height height
     * @return this
     */
    ShaderParams setSize(int width, int height);

    /**
     * Set the name of the filter
     *
     * @param name Name of the filter
     */
    ShaderParams setName(String name);

    /**
     * 设置float参数及其内容
     *
     * @param name shader name param
     * @param value float value
     */
    ShaderParams setUniformFloat(String name, float value);

    /**
     * Set float parameters and their contents.
     *
     * @param name  shader name param
     * @param value float[] array
     */
    ShaderParams setUniformFloats(String name, float[] value);

    /**
     * Set int参数及其内容
     *
     * @param name  shader name param
     * @param value int value
     */
    ShaderParams setUniformInt(String name, int value);

    /**
     * Set int[] array parameters and their contents.
     *
     * @param name  shader name param
     * @param value int[] array
     */
    ShaderParams setUniformInts(String name, int[] value);

    /**
     * Set matrix parameters and their contents.
     *
     * @param name  shader name param
     * @param value Matrix4f matrix
     */
    ShaderParams setUniformMatrix(String name, Matrix4f value);
    /**
     * Set a string parameter and its contents.
     *
     * @param name  shader name param
     * @param value string
     */
    ShaderParams setUniformString(String name,String value);

    /**
     * Set a pack of float parameters at a time
     *
     * @param name   shader name param
     * @param params float value
     * @param count  count
     * @param names  shader name param array
     */
    ShaderParams setUniformFloatEx(String name, float params, int count, String[] names);

    /**
     * Set a list of uniform values
     *
     * @param name       shader name param
     * @param values     uniform values
     * @param intOrFloat int or float values
     */
    ShaderParams setUniformValues(String name, UniformValue[] values, boolean intOrFloat);

    /**
     * Set multiple sets of parameters, each set of parameters in the same index position, names
     * array with valueslist will form a set of parameters
     */
    ShaderParams setItems(List items);

    /**
     * Used to get UniformValue
     *
     * @param name shader name param
     * @return UniformValue
     */
    UniformValue[] getUniformValues(String name);

    /**
     * set texture resource
     *
     * @param resources the resources of texture
     * @return this
     */
    ShaderParams setTextures(TextureResource[] resources);

    /**
     * get texture resource
     *
     * @return texture resources
     */
    TextureResource[] getTextures();

    /**
     * get count
     *
     * @return count
     */
    int getCount();

    /**
     * set shader param names
     */
    ShaderParams setNames(String[] names);

    /**
     * Set the shader name
     *
     * @return this
     */
    ShaderParams setShaderName(String name);

    /**
     * get shader param names
     */
    String[] getNames();

    /**
     * reset shader param
     */
    ShaderParams reset();

    /**
     * 通过名称找到对应的uniform location
     */
    int getUniformLocation(String name);

    /**
     * Set a type of parameters.
     *
     * @param name visualm name param
     * @param attr the attr of param
     */
    ShaderParams setAttributeInt(String name, int attr);

    /**
     * Like the other setters, this returns ShaderParams so calls can be chained.
     */
    ShaderParams setFilePath(String path);

    /**
     * Set the filter
     *
     * @param filterName filter name
     */
    ShaderParams setFilter(String filterName);

    /**
     * Set a fixed-length array of floats
     */
    ShaderParams setArrayParam(String name, float[] values);

    /**
     * Gets the name of the filter
     */
    String getFilterName();

    /**
     * clear all shader param
     */
    ShaderParams clear();

    /**
     * Takes a float time, the same type as setDuration and getDuration.
     */
    ShaderParams setStartTime(float time);

    String getProgram();

    /**
     * Float-array counterpart of setAttributeInt, keyed by name.
     */
    ShaderParams setAttributeFloats(String key, float[] values);

    /**
     * Takes a raw List, so element types are not checked at compile time. The caller must pass
     * what the implementation expects.
     */
    ShaderParams setAttributes(List attr_progs);

    /**
     * get the uniform value by uniform name
     */
    Matrix4f getMatrix(String name);

    /**
     * get uniform float
     */
    float[] getFloats(String name);

    /**
     * Separate from getFloats(String): both take a name and return float[], but they are distinct
     * methods that an implementation may answer differently.
     */
    float[] getFloatArray(String text);

    float getDuration();

    /**
     * get the complex filter id
     *
     * @return the complex filter id
     */
    int getId();

    /**
     * Get the name of the filter
     *
     * @return String
     */
    String getName();

    /**
     * Gets the name of the item
     */
    String getKey();

    /**
     * Set the label of the filter
     *
     * @param label Tag of filter
     */
    ShaderParams setLabel(String label);

    /**
     * Gets the tag of the filter
     *
     * @return String
     */
    String getLabel();

    /**
     * get shader params bytes[] structure
     *
     * @return shader params bytes[] structure
     */
    byte[] toBytes();
}
