/*
 * Holds a matting result's payload, of any type T, together with its width and height; all three
 * are fixed at construction.
 */
package com.alvaza.matting;

/**
 * A matting result: its data and size.
 */
public abstract class MattingResultBase<T> {
    protected final T data;
    protected final int width;
    protected final int height;

    protected MattingResultBase(T data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
