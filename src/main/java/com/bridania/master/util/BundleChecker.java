package com.bridania.master.util;

import android.os.Bundle;

/**
 * Reads bundle values with a fallback.
 */
public class BundleChecker {

    /**
     * The value under key, or defaultValue when the bundle is null or has no such key; the value
     * must be of the default's type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getExtra(String key, T defaultValue, Bundle bundle) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }
        // Unchecked: a value of another type fails with ClassCastException where the caller uses
        // it, not here.
        return (T) bundle.get(key);
    }

    /**
     * The value under key, of the given type.
     *
     * @throws IllegalArgumentException naming the key when the bundle is null, lacks the key or holds
     *                                  another type under it
     */
    public static <T> T getExtraOrThrow(String key, Class<T> type, Bundle bundle) {
        Object value = bundle == null ? null : bundle.get(key);
        // isInstance is false for null, so a null bundle, an absent key and a stored null all
        // throw.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("Missing extra " + key + " of type " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
