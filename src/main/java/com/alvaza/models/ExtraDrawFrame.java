package com.alvaza.models;

/** One frame handed to an extra-draw listener: the texture, its size and transform. */
public class ExtraDrawFrame {
    public final float[] transforms = new float[16];
    public int textureId;
    public int flags;
    public int width;
    public int height;
    public int degress;
    public Object internalObj;
}
