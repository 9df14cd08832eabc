/*
 * Numbers the voice filters the engine applies to a music track: valueOf(int) turns a stored
 * filter number back into a type, falling back to NORMAL. MusicReverbOption describes one
 * reflection used by the custom filter. Because the ordinal is the number passed to the engine,
 * the constants must keep their order and new ones can only be appended.
 */
package com.alvaza.models;

/**
 * Voice filters of a music track. The ordinal is the filter number the engine takes, so the order
 * is fixed: it is also the order of the app's effect menu.
 */
public enum MusicFilterType {
    MUSIC_FILTER_NORMAL,
    MUSIC_FILTER_BOY,
    MUSIC_FILTER_GIRL,
    MUSIC_FILTER_MONSTER,
    MUSIC_FILTER_CARTOON,
    MUSIC_FILTER_REVERB,
    MUSIC_FILTER_ECHO,
    MUSIC_FILTER_ROOM,
    MUSIC_FILTER_DANCE,
    MUSIC_FILTER_KTV,
    MUSIC_FILTER_FACTORY,
    MUSIC_FILTER_ARENA,
    /**
     * Pitch from the custom value (0..1, 0.5 unchanged) with optional reverb and equalizer.
     */
    MUSIC_FILTER_CUSTOM;

    /**
     * The type with the given ordinal; NORMAL for a number outside the list.
     */
    public static MusicFilterType valueOf(int ordinal) {
        // This overloads the enum's own valueOf(String). With thirteen constants, 3 gives MONSTER
        // and 12 gives CUSTOM, while 13 or -1 give NORMAL, so a stale or corrupt number never
        // throws.
        MusicFilterType[] types = values();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : MUSIC_FILTER_NORMAL;
    }

    /**
     * One reverb reflection of the custom filter: its delay in milliseconds and how much of the
     * sound it returns (0..1).
     */
    public static class MusicReverbOption {
        public final float delay;
        public final float decay;

        public MusicReverbOption(float delay, float decay) {
            this.delay = delay;
            this.decay = decay;
        }
    }
}
