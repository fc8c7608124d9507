package com.quadarix.core;

import android.util.LruCache;

import java.util.function.ToIntFunction;

/**
 * A thread-safe memory cache whose capacity is a budget in kB; the weigher gives each entry's
 * size in kB.
 */
final class LruMemoryCache<T> extends LruCache<LruCacheKey<T>, T> {
    private final ToIntFunction<T> weigher;

    LruMemoryCache(int capacityKB, ToIntFunction<T> weigher) {
        // LruCache's maxSize counts kB here because sizeOf returns each value's weight in kB.
        super(capacityKB);
        this.weigher = weigher;
    }

    @Override
    protected int sizeOf(LruCacheKey<T> key, T value) {
        // The weigher must give a cached value the same non-negative size every time.
        return weigher.applyAsInt(value);
    }
}
