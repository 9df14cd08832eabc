/*
 * Abstract frame contract: getImageProperties returns the subclass's getData array, so each
 * subclass decides what the engine receives. getFrameHeader builds a new four-int array on every
 * call from the abstract getters.
 */
package com.alvaza.infer.image;

/**
 * One frame for the face engine: its size, engine format code, timestamp and data.
 */
abstract class ImageFrameBase implements InferImage {

    public abstract int getImageFormat();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract long getTimestamp();

    public abstract int getFrameType();

    public abstract Object[] getData();

    public abstract void close();

    /**
     * Frame type, format, width and height.
     */
    protected int[] getFrameHeader() {
        return new int[]{getFrameType(), getImageFormat(), getWidth(), getHeight()};
    }

    @Override
    public Object[] getImageProperties() {
        return getData();
    }
}
