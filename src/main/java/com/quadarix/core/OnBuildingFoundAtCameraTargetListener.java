/*
 * Receives the building found at the camera target, or null.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

public interface OnBuildingFoundAtCameraTargetListener {
    void onBuildingFoundAtCameraTargetListener(@Nullable MPBuilding building);
}
