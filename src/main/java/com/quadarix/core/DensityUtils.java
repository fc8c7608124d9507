package com.quadarix.core;

import android.content.res.Resources;
import android.graphics.Color;

/**
 * Display helpers that read the system display metrics, so they ignore a Context's own
 * configuration.
 */
final class DensityUtils {

    private DensityUtils() {
    }

    static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28 px.
        return Math.round(dp * getDensity());
    }

    /**
     * The colour (#RRGGBB) lightened toward white by a factor above 0, or darkened toward black
     * by one below 0 (-1 to 1); 0 or none leaves it as it is.
     */
    static String scale(Float lightness, String color) {
        if (lightness == null || lightness == 0f || color == null) return color;
        // Color.parseColor throws IllegalArgumentException on a colour it cannot read, and any
        // alpha is dropped.
        int c = Color.parseColor(color);
        int[] rgb = {Color.red(c), Color.green(c), Color.blue(c)};
        for (int i = 0; i < 3; i++) {
            // Factor 0.5 on #804020 gives #C0A090, for example 128 + 127 * 0.5 = 191.5, rounded to
            // 192. The clamps keep each channel in 0 to 255.
            rgb[i] = Math.round(lightness > 0 ? rgb[i] + (255 - rgb[i]) * Math.min(lightness, 1f) : rgb[i] * (1 + Math.max(lightness, -1f)));
        }
        return String.format("#%02X%02X%02X", rgb[0], rgb[1], rgb[2]);
    }

    /**
     * A label's bearing (degrees, 0 without one) turned half round when the map's bearing would
     * show it upside down, so it reads left to right.
     */
    static float adjustBearing(Float bearing, float mapBearing) {
        float b = bearing != null ? bearing : 0f;
        // The label's bearing relative to the map, in -180 to 180. For example, label 0 on map 120
        // gives -120, so the label is turned to 180.
        double onScreen = GeoMath.wrapInRange(b - mapBearing, -180, 180);
        return (float) GeoMath.wrapInRange(Math.abs(onScreen) > 90 ? b + 180 : b, 0, 360);
    }

    static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
