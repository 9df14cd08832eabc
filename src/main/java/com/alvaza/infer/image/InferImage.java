package com.alvaza.infer.image;

/**
 * An image handed to the face engine.
 */
public interface InferImage {
    /**
     * The frame description and pixel source, in the order the engine reads them.
     */
    Object[] getImageProperties();
}
