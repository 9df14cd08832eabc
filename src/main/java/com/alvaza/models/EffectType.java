/*
 * Lists the effect kinds. Reordering the constants, or adding one between groups, shifts the
 * ordinals that the range tests read.
 */
package com.alvaza.models;

/**
 * Special effect types. The callers test ranges of ordinals: SLOW to REVERSE are the time
 * effects, TREMBLE to SPOTLIGHT the animated effects, so each group must stay together and keep
 * its first and last member.
 */
public enum EffectType {
    SLOW,
    REPEAT,
    REVERSE,
    TREMBLE,
    AWAKENE,
    HEARTBEAT,
    SPOTLIGHT
}
