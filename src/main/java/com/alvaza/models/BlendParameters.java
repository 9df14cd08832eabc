package com.alvaza.models;

/** How a visual is blended onto what lies below it, packed for the engine. */
public interface BlendParameters {
    byte[] marshall();
}
