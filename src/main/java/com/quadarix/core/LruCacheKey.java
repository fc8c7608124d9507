package com.quadarix.core;

import java.util.function.Supplier;

/**
 * The key of an icon in the memory cache, with what it was made from: the raw URL (null for
 * icons not fetched by URL), the density it was scaled by and its size before that scaling.
 * Keys are equal when their key strings are.
 */
final class LruCacheKey<T> {
    private final String key;
    private final String url;
    private final Float density;
    private final MPIconSize size;
    /**
     * Makes the value again, for instance after it was evicted.
     */
    final Supplier<T> rebuild;

    LruCacheKey(String key, String url, Float density, MPIconSize size, Supplier<T> rebuild) {
        this.key = key;
        this.url = url;
        this.density = density;
        this.size = size;
        this.rebuild = rebuild;
    }

    String getKey() {
        return key;
    }

    String getUrl() {
        return url;
    }

    Float getDensity() {
        return density;
    }

    MPIconSize getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        // Only the key string counts: url, density, size and rebuild never affect equality.
        return o instanceof LruCacheKey && key.equals(((LruCacheKey<?>) o).key);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so keys with equal strings find the same cache entry whatever else
        // they carry.
        return key.hashCode();
    }
}
