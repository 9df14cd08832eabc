/*
 * Holds a sampler name and writes only that name, as one string, to a ByteWriter.
 */
package com.alvaza.customFilter;

import garroro.ByteWriter;

/** A named sampler of a custom filter's shader. */
public class TextureResource {
    private final String textureName;

    public TextureResource(String textureName) {
        this.textureName = textureName;
    }

    public String getTextureName() {
        return textureName;
    }

    public void writeParcel(ByteWriter writer) {
        writer.writeString(textureName);
    }
}
