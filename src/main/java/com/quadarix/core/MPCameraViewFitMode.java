package com.quadarix.core;

/**
 * How the camera shows a route leg: fitted to the leg, and turned so that the leg's first step
 * points up the screen.
 */
public enum MPCameraViewFitMode {
    /**
     * The only mode, so a switch over this enum needs just this case.
     */
    FIRST_STEP_ALIGNED
}
