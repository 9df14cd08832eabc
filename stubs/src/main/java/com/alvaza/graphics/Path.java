package com.alvaza.graphics;

/**
 * Stand-in for the SDK's native path. The engine's renderer does not exist here, so no native
 * path is ever allocated and the handle stays 0.
 */
public class Path {
    public long nativePtr;
}
