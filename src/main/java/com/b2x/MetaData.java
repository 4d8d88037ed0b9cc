/*
 * Reads application meta-data through the Bundle given to the constructor, looking up the held
 * reference on every call.
 */
package com.b2x;

import android.os.Bundle;

/**
 * The manifest's application meta-data. Values that Android parses as numbers read as text too.
 */
public class MetaData {
    private final Bundle bundle;

    public MetaData(Bundle bundle) {
        this.bundle = bundle;
    }

    public boolean contains(String key) {
        // Bundle.containsKey is true for a key stored with a null value, which getRealString still
        // reads as null.
        return this.bundle.containsKey(key);
    }

    /** The value as text, or "" when the key is missing. */
    public String getString(String key) {
        String value = this.getRealString(key);
        return value == null ? "" : value;
    }

    /** The value as text, or null when the key is missing. */
    public String getRealString(String key) {
        Object value = this.bundle.get(key);
        // String.valueOf writes a number as Java prints it: an Integer 5 reads as "5" and a Float
        // 1.5 as "1.5".
        return value == null ? null : String.valueOf(value);
    }
}
