package com.quadarix.core;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Whether icons from the image service may be requested again at another size instead of being
 * rescaled in memory. Nothing turns this off, so it is on.
 */
final class ImageFlags {
    private ImageFlags() {
    }

    static boolean isEnabled(@Nullable Context context) {
        // The context is not read, so any context or null gives true.
        return true;
    }
}
