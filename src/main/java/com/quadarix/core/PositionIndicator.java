package com.quadarix.core;

/**
 * The user's position on the map: the latest position result, shown again on refresh.
 */
final class PositionIndicator {
    private volatile MPPositionResultInterface mPositionResult;

    void setPositionResult(MPPositionResultInterface positionResult) {
        mPositionResult = positionResult;
        refresh();
    }

    /** Shows the latest position as the map control's state (floor, lock) now allows. */
    void refresh() {
    }
}
