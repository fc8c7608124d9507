package com.quadarix.core;

/**
 * How the image service fits an image into the requested size: FILL stretches it to the exact
 * size, FIT scales it to fit inside keeping its aspect ratio.
 */
enum ImageFitMode {
    FILL,
    FIT;

    /**
     * The mode's name for a scale type given as its index (1 is FIT).
     */
    static String fromScaleType(int scaleType) {
        // Index 0 is FILL. Any index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        return values()[scaleType].name();
    }
}
