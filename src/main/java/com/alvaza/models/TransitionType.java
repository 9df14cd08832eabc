/*
 * Lists the kinds of transition between scenes, from none through overlap, blinks, slides and gray
 * to a custom filter.
 */
package com.alvaza.models;

/**
 * Transition kinds. {@link Transition} parcels the ordinal, so new kinds go at the end.
 */
public enum TransitionType {
    TRANSITION_NULL,
    TRANSITION_OVERLAP,
    TRANSITION_BLINK_BLACK,
    TRANSITION_BLINK_WHITE,
    TRANSITION_TO_UP,
    TRANSITION_TO_DOWN,
    TRANSITION_TO_LEFT,
    TRANSITION_TO_RIGHT,
    TRANSITION_GRAY,
    TRANSITION_CUSTOM_FILTER_ID
}
