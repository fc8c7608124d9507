package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * Draws the user's position on a map: a marker at the position and a circle of its accuracy.
 */
public interface MPIPositionPresenter {
    void destroy();

    boolean isVisible();

    /**
     * Changes only the marker's opacity, which update also sets along with the position and
     * visibility.
     */
    void setMarkerOpacity(float opacity);

    void setVisible(boolean visible);

    /** Shows the position (a null one keeps the last), whether it is visible and the marker's opacity. */
    void update(@Nullable MPPositionResultInterface position, boolean visibility, float opacity);

    /** The rule the marker and circle are drawn with; null keeps the current one. */
    void updateDisplayRule(@Nullable MPDisplayRule displayRule);
}
