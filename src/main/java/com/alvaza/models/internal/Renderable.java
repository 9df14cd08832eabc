package com.alvaza.models.internal;

/**
 * A drawn span the recorder lays over its preview.
 */
public interface Renderable extends CustomDrawTimeline {
}
