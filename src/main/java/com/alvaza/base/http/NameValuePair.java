/*
 * An immutable key and value with no checks, so null is accepted; it is read back through the two
 * getters.
 */
package com.alvaza.base.http;

/**
 * One name and value: a request header or parameter.
 */
public class NameValuePair {
    private final String key;
    private final String value;

    public NameValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
