package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * A position of the device: where, how exact (metres), its heading and its floor.
 */
public interface MPPositionResultInterface {
    @Nullable
    MPPoint getPoint();

    double getAccuracy();

    boolean hasBearing();

    /**
     * Meaningful only when hasBearing returns true.
     */
    double getBearing();

    boolean hasFloor();

    /**
     * Meaningful only when hasFloor returns true.
     */
    int getFloorIndex();
}
