/*
 * A single call with no arguments and no result asks for a redraw.
 */
package com.alvaza.models.internal;

/**
 * Something shown that can be asked to draw again after a change.
 */
public interface Refreshable {
    void refresh();
}
