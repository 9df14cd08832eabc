package com.alvaza.models.internal;

/**
 * Marks that an effect's preset filters are stored and may be laid out as key frames.
 */
public class FilterPresetInfo {
}
