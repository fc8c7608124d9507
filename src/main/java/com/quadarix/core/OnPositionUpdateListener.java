/*
 * Receives position results, and hears when a provider starts positioning or fails.
 */
package com.quadarix.core;

public interface OnPositionUpdateListener {
    void onPositionUpdate(MPPositionResultInterface positionResult);

    void onPositioningStarted(MPPositionProvider positionProvider);

    void onPositionFailed(MPPositionProvider positionProvider);
}
