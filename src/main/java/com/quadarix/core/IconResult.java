package com.quadarix.core;

import android.graphics.Bitmap;

/**
 * A bitmap from the icon cache and the key it is cached under, which serves as the icon's id.
 * The bitmap is null when it was evicted.
 */
class IconResult {
    private final Bitmap icon;
    private final String id;

    IconResult(Bitmap icon, String id) {
        this.icon = icon;
        this.id = id;
    }

    Bitmap getIcon() {
        return icon;
    }

    /**
     * The cache key, which still names the icon after its bitmap is evicted.
     */
    String getId() {
        return id;
    }
}
