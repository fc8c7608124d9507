package com.quadarix.core;

/**
 * An icon size in dp.
 */
public class MPIconSize {
    private final int width;
    private final int height;

    public MPIconSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The size multiplied by a scale; a null scale leaves it as it is.
     */
    MPIconSize scaleUp(Float scale) {
        if (scale == null) {
            // Returns the same instance; the fields are final, so callers cannot tell it from a
            // copy.
            return this;
        }
        // Each side rounds half up: 25 × 1.5 = 37.5 gives 38, and 24 × 1.5 gives 36.
        return new MPIconSize(Math.round(width * scale), Math.round(height * scale));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MPIconSize)) return false;
        MPIconSize other = (MPIconSize) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }
}
