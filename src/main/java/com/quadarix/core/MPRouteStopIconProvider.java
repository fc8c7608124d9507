package com.quadarix.core;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * Gives the marker image of a route stop; a stop whose provider gives no image is not shown.
 */
public abstract class MPRouteStopIconProvider {
    /**
     * Null hides this stop's marker.
     */
    @Nullable
    public abstract Bitmap getImage();
}
