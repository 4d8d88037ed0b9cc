/*
 * Static helpers that look up the private preferences file named by STORE_NAME on each call and
 * read or write one int or long under a key.
 */
package com.b2x.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters and dates kept in one SharedPreferences file of the app.
 */
public class StoreUtils {
    private static final String STORE_NAME = "b2x_store";

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return store(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after sees the new value.
        store(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return store(context).getLong(key, defValue);
    }

    /**
     * Ints and longs share one key space, so reading a key with the other type's getter throws
     * ClassCastException.
     */
    public static void putlong(Context context, String key, long value) {
        store(context).edit().putLong(key, value).apply();
    }
}
