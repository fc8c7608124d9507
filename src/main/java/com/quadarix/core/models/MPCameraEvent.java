package com.quadarix.core.models;

/**
 * What the camera is doing: starting a move (and who moves it), moving, or at rest again.
 */
public enum MPCameraEvent {
    /**
     * Only the MOVE_STARTED constants tell who moved the camera.
     */
    MOVE_STARTED_GESTURE,
    MOVE_STARTED_API_ANIMATION,
    MOVE_STARTED_DEVELOPER_ANIMATION,
    ON_MOVE,
    ON_IDLE
}
