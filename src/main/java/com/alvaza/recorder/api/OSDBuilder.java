package com.alvaza.recorder.api;

/**
 * An on-screen display that the caller registers with RecorderCore.registerOSD.
 */
public interface OSDBuilder {
}
