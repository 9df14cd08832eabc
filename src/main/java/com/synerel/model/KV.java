/*
 * An immutable pair: both strings are set once and never change.
 */
package com.synerel.model;

/**
 * One key and value of an analytics event (EventUtils).
 */
public class KV {
    public final String key;
    public final String value;

    public KV(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
