package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * How the labels on a route's leg-end markers look: text and background colours, and images by
 * key ("general" for a leg end with no level change).
 */
public class MPDirectionsLabel {
    private final Map<String, Bitmap> mImages = new HashMap<>();
    /**
     * The colours are fixed: black text on white.
     */
    private final int mTextColor = Color.BLACK;
    private final int mBackgroundColor = Color.WHITE;

    private MPDirectionsLabel() {
    }

    public boolean hasImage(String key) {
        // A key mapped to null counts as having no image.
        return mImages.get(key) != null;
    }

    public Bitmap getImage(String key) {
        return mImages.get(key);
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public static class Builder {
        public MPDirectionsLabel build() {
            // Each build returns a new label.
            return new MPDirectionsLabel();
        }
    }
}
