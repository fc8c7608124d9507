package com.quadarix.core;

import java.util.List;

/**
 * What the directions renderer needs from a map to draw a route leg: its line, its start, end
 * and stop markers, the camera fitted to it, and taps on its markers. Called on the main thread.
 */
public interface MPIRouteRenderer {
    /**
     * Taps on start and end markers arrive by tag, and taps on stop markers by leg index.
     */
    void setOnRouteMarkerClickedListener(MPOnRouteMarkerClickedListener listener);

    /** Removes the leg's line and all route markers. */
    void clear();

    /** Shows only these stop markers, with no line. */
    void setRouteStops(List<MPViewModel> stops);

    /**
     * Draws the leg in place of the one drawn before: its line in the foreground colour and width
     * over the background colour and width, and its markers; start and end may be null. Animated,
     * the foreground line grows from the start over the duration, again and again with repeat.
     */
    void apply(List<MPPoint> points, int backgroundColor, int foregroundColor, int backgroundWidth, int foregroundWidth,
               boolean animated, boolean repeat, int animationDurationMs,
               MPViewModel start, MPViewModel end, List<MPViewModel> stops);

    /** Fits the camera to the points inside the padding (pixels), tilted and turned as the fit mode says. */
    void moveCamera(List<MPPoint> points, boolean animated, int durationMs, float tilt, MPCameraViewFitMode fitMode,
                    int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);

    /**
     * Stop indexes follow the legs: the first stop ends leg 0, so it reports legIndex 0, and the
     * second stop reports 1.
     */
    interface MPOnRouteMarkerClickedListener {
        /** A start or end marker was tapped; the tag is the marker's. */
        void onRouteMarkerClicked(String tag);

        /** A stop marker was tapped; the index is that of the leg ending at the stop. */
        void onStopClicked(int legIndex);
    }
}
